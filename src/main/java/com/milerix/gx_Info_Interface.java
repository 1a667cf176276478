/*
 * Shows a three-page help screen. key_num holds the page, from 1 to 3. The arrow listeners step
 * and clamp it, set which arrows are visible, and call draw_page to swap the image. The version
 * text and erweimaImg appear when page 3 is reached and are hidden when the left arrow lands on
 * page 2. The back image or the Back key finishes this screen and reopens Gx_HomeActivity, while
 * Home ends the process.
 */
package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart_fly.R;

/*********************************************************************************************
 *
 *说明：
 *      说明界面，共3p。
 *
 *********************************************************************************************/
public class gx_Info_Interface extends Activity {
ImageView ImgView=null;
private ImageView back =null;
private int Width=0;
private int Height=0;
private ImageView leftkey=null;
private ImageView rightkey=null;
private ImageView erweimaImg=null;
private TextView versionText=null;
/**
 * Current page, from 1 to 3. It starts at 1, which is why init hides the left arrow.
 */
private int key_num=1;
	
	@Override
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gx_info);
		
		
		
		 DisplayMetrics dm = getResources().getDisplayMetrics();
  		 Width= dm.widthPixels;
		 Height= dm.heightPixels;

		init();
		leftkey.setOnClickListener(new Left_listener());
		rightkey.setOnClickListener(new Right_listener());
	}	
	
	
		
	    private void init(){
	    	ImgView=(ImageView)findViewById(R.id.info_bg_id);
	    	back = (ImageView)this.findViewById(R.id.info_back);
	    	back.setOnClickListener(new ClickListener());
	    	leftkey = (ImageView)this.findViewById(R.id.left_move);
	    	rightkey = (ImageView)this.findViewById(R.id.right_move);
	    	erweimaImg = (ImageView)this.findViewById(R.id.erweima_img);
	    	versionText = (TextView)this.findViewById(R.id.version_textview);
	      	PackageManager packageManager = this.getPackageManager();
	      	try {
	      		
	      	
				packageManager.getPackageInfo(this.getPackageName(), 0);
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
	     	// The label shown is this fixed string.
	     	versionText.setText("    GX_R1.9");
	    	if(key_num==1)
	    		leftkey.setVisibility(View.INVISIBLE);
	    }
		
		/**
		 * 1 and 2 pick the first two images. Every other value, including 3, shows the third.
		 */
		private void draw_page(int num){
			if(num==1){
				ImgView.setImageResource(R.drawable.help_info0);
			}
			else if(num==2){
				ImgView.setImageResource(R.drawable.help_info1);
	
			}
			else{
				ImgView.setImageResource(R.drawable.help_info2);
			}
			
		}
		


   private class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
					case R.id.info_back:
				 		StartIntent(gx_Info_Interface.this,Gx_HomeActivity.class);
						break;
				
					default:
						break;
			}
		}			
	} 
   private class Left_listener implements View.OnClickListener{
		@Override 
		public void onClick(View v) {
			// Example: from page 2, key_num becomes 1, the left arrow hides and help_info0 is
			// drawn. From page 3 it becomes 2, both arrows show and the version text and
			// erweimaImg hide. Extra clicks stay clamped at 1.
			key_num--;
			if(key_num<=1){
				key_num=1;
				leftkey.setVisibility(View.INVISIBLE);
				rightkey.setVisibility(View.VISIBLE);
			}
			else{
				leftkey.setVisibility(View.VISIBLE);
				rightkey.setVisibility(View.VISIBLE);	
				versionText.setVisibility(View.INVISIBLE);
				erweimaImg.setVisibility(View.INVISIBLE);
			}
			draw_page(key_num);
		}			
	}
	
   private class Right_listener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Example: from page 2, key_num becomes 3, the right arrow hides, the version text and
			// erweimaImg appear and help_info2 is drawn. A further click clamps back to 3.
			key_num++;
			if(key_num>=3){
				key_num=3;
				leftkey.setVisibility(View.VISIBLE);
				rightkey.setVisibility(View.INVISIBLE);	
				versionText.setVisibility(View.VISIBLE);
				erweimaImg.setVisibility(View.VISIBLE);
			}
			else{
				leftkey.setVisibility(View.VISIBLE);
				rightkey.setVisibility(View.VISIBLE);	
			}
			draw_page(key_num);
		}			
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event){   
   	 	// Back reopens the home screen and still passes the key to super.onKeyDown. Home ends the
   	 	// process and returns true.
   	 	if(keyCode==KeyEvent.KEYCODE_BACK){
		 		StartIntent(gx_Info_Interface.this,Gx_HomeActivity.class);

   	 	}
		if (keyCode== KeyEvent.KEYCODE_HOME) {
              finish();
		      android.os.Process.killProcess(android.os.Process.myPid());
		      return true;
		      }     
	       return super.onKeyDown(keyCode, event);
		}
	  /**
	   * Finishes before starting, so this screen leaves the back stack.
	   */
	  private void StartIntent(Context packageContext, Class<?> cls){
		  	finish();
		  	Intent i = new Intent(packageContext, cls);
	  		startActivity(i);
	  		
	  }
	  
	   /**
	    * These lifecycle methods only call their superclass versions.
	    */
	   protected void onStop() {
			super.onStop();
			


		}
		public void OnPause() {
			super.onPause();
			


		}
		 protected void onRestart() {
			super.onRestart();
		}
		 /**
		  * Reads the same "index" value that Gx_HomeActivity stores, defaulting to 0.
		  */
		 private int ReadSharedPreferences() {
		     	//getSharedPreferences是创建一个存放数据的文件
		     	SharedPreferences user = getSharedPreferences("save", MODE_PRIVATE);
		     	//参一是关键字，参二是如果没找到所给的关键字默认返回的值
		     	return user.getInt("index", 0);
		 } 
}
