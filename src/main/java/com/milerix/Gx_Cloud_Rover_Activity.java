/*
 * Shows a fullscreen splash image, fades it from full to 70 percent opacity, then opens
 * Gx_HomeActivity. onCreate starts the fade and posts runnable. runnable sends a message to
 * handler, and handleMessage posts runnable again and checks alphaAnimation1, so the two keep
 * calling each other until the fade has ended. Then the pending post is removed, and StartIntent
 * finishes this screen before opening the home screen.
 */
package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart_fly.R;

import java.util.ArrayList;
import java.util.List;

public class Gx_Cloud_Rover_Activity extends Activity{
	private ImageView gx_homebg=null;
	private RelativeLayout wifitoy_home_layout=null;
	List<ImageView> list = new ArrayList<ImageView>();
	private int Width;
	private int Height;


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.home);
		

		
		 DisplayMetrics dm = getResources().getDisplayMetrics();
  		 Width= dm.widthPixels;
		 Height= dm.heightPixels;
		
		init();	
		NextPage();

		// Must come after NextPage, because handleMessage reads alphaAnimation1 on its first pass
		// and that field is null until NextPage sets it.
		handler.post(runnable);
	}


	
	
	static AlphaAnimation alphaAnimation1 =null;
	private void NextPage() {
		// With the 500 ms start offset and 800 ms duration set below, the fade ends about 1.3 s
		// after it starts, and that is when the polling loop switches screens.
		alphaAnimation1 = new AlphaAnimation(1, 0.7f);
		alphaAnimation1.setDuration(800);//设置动画持续时间
		alphaAnimation1.setStartOffset(500);
		alphaAnimation1.setRepeatCount(0);
		gx_homebg.setAnimation(alphaAnimation1);
		alphaAnimation1.start();

	}
	public class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
		}			
	}
	private void init() {

			gx_homebg = (ImageView)this.findViewById(R.id.first_home_bg);
			gx_homebg.setOnClickListener(new ClickListener());

	}
	
	private void StartIntent(Context packageContext, Class<?> cls){
	    finish();
		Intent i = new Intent(packageContext, cls);
		startActivity(i);
		
	}
		// 反复检查淡出动画是否结束，结束后进入主界面
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The repost comes before the check, so the loop keeps going. Once the fade has
				// ended, removeCallbacks drops the run that was just posted and the cycle stops.
				handler.post(runnable);	
				if(Gx_Cloud_Rover_Activity.alphaAnimation1.hasEnded()){
					removeCallbacks(runnable);
					StartIntent(Gx_Cloud_Rover_Activity.this,Gx_HomeActivity.class);
				}
			}
		};	
	 	Runnable runnable = new Runnable() {
			int i = 0;
			@Override
			public void run() {
			Message msg = handler.obtainMessage();
			try {
				// Paces the loop at about one check every 20 ms. arg1 counts the passes, but
				// handleMessage never reads it.
				Thread.sleep(20);	
				msg.arg1 = i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}	
			handler.sendMessage(msg);
			}
		};
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {               
		        // Home or Back closes the screen and ends the whole process.
		        if (keyCode== KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_BACK)
		                        {
		        	finish();
		        	android.os.Process.killProcess(android.os.Process.myPid());
		                        }
		        return super.onKeyDown(keyCode, event);
		}		
		
		
	 
		
		

		
}
