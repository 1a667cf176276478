/*
 * Runs a settings screen with three on/off switches (auto save, manual rotate, replacement hand)
 * and a reset action for three position values. onCreate loads the five "mysave" values and the
 * hand flag through gx_PreferenServer, and init copies them into fields and sets the switch icons,
 * so init must run after both loads. Each tap bumps a counter, redraws the icon from its parity
 * and writes the result back at once. Reset goes through a confirmation dialog. The back button
 * and back key both finish this screen and open Gx_HomeActivity.
 */
package com.milerix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart_fly.R;

public class gx_Setting extends Activity {
	
	private gx_PreferenServer preferenServer;
	private TextView lw_clean_parameter = null;
	private ImageView lw_setting_back = null;
	private ImageView lw_auto_saveImge = null;
	private ImageView lw_manual_image = null;
	private ImageView lw_replacement_hand = null;
	
	private RelativeLayout gx_setting_xml = null;
	
	/**
	 * These are tap counters, not booleans: an odd value means on, and the raw counter is what
	 * gets stored, so it keeps growing with every tap.
	 */
	private int count = 0;
	private int count1 = 0;
	private int V_index = 0;
	private int L_index = 0;
	private int LL_index = 0;
	/**
	 * onCreate replaces this with the five-element array from Get_Data, so the six-slot array is
	 * never read.
	 */
	private int buf[] = new int[6];
	
	private int hand_flag = 0;	
	/**
	 * Counter whose parity gives hand_flag; starting it from the saved flag keeps the first tap a
	 * real toggle.
	 */
	private int hand_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gx_setting2);
		preferenServer =new gx_PreferenServer(this);
		// Five values in Get_Data order: auto_save, manual_rotate, vertical, level, left_level.
		buf = preferenServer.Get_Data();
		hand_flag = preferenServer.Get_Hand_Flag();
		// init reads buf and hand_flag, so both must be loaded before this call.
		init();
		Lw_setting_Listener();
	}
	
	private void init(){
		lw_auto_saveImge = (ImageView)findViewById(R.id.lw_auto_saveImage);
		lw_setting_back = (ImageView)findViewById(R.id.lw_setting_back);
		lw_clean_parameter = (TextView)findViewById(R.id.lw_clean_parameters);
		lw_manual_image = (ImageView)findViewById(R.id.lw_manual_image);
		lw_replacement_hand = (ImageView)findViewById(R.id.lw_replacement_hand_image);
		
		count = buf[0];
		count1 = buf[1];
		V_index = buf[2];
		L_index = buf[3];
		LL_index = buf[4];
		// 让切换计数从已保存的状态开始
		hand_count = hand_flag;
		
		// Any nonzero saved flag shows the open icon.
		if(hand_flag == 0){
			lw_replacement_hand.setImageResource(R.drawable.close_icon);	
		}else{
			lw_replacement_hand.setImageResource(R.drawable.open_icon);
		}
		
		// With the Get_Data default of 1, a first run shows auto save as open.
		if(count%2 == 1){
			lw_auto_saveImge.setImageResource(R.drawable.open_icon);
		}
		else{
			lw_auto_saveImge.setImageResource(R.drawable.close_icon);
		}
		
		if(count1%2 == 1){
			lw_manual_image.setImageResource(R.drawable.open_icon);
		}else{
			lw_manual_image.setImageResource(R.drawable.close_icon);
		}
	}
	
	private void Lw_setting_Listener(){
		lw_auto_saveImge.setOnClickListener(new Setting_Listener());
		lw_setting_back.setOnClickListener(new Setting_Listener());
		lw_clean_parameter.setOnClickListener(new Setting_Listener());
		lw_manual_image.setOnClickListener(new Setting_Listener());
		lw_replacement_hand.setOnClickListener(new Setting_Listener());
	}
	
	private void Lw_Setting_Back(){
		StartIntent(this, Gx_HomeActivity.class);
	}
	
	private void Lw_Setting_CleanParameters(){
		Clean_Dialog();
	}
	
	private void Lw_Setting_SaveImage(){
		// Example: stored 1 shows open; a tap makes it 2, shows the close icon and saves 2.
		count++;
		if(count%2 == 1){
			lw_auto_saveImge.setImageResource(R.drawable.open_icon);
		}
		else{
			lw_auto_saveImge.setImageResource(R.drawable.close_icon);
		}
		// Save_Data rewrites all five values, so the unchanged position values are passed back
		// with the new counter.
		preferenServer.Save_Data(count,count1, V_index,L_index,LL_index);
	}
	
	private void Lw_Setting_Rotate(){
		count1++;
		if(count1%2 == 1){
			lw_manual_image.setImageResource(R.drawable.open_icon);
		}else{
			lw_manual_image.setImageResource(R.drawable.close_icon);
		}
		preferenServer.Save_Data(count,count1,V_index, L_index, LL_index);
	}
	
	private void Lw_Hand_Replacement(){
		hand_count ++;
		// Unlike the other two switches only 0 or 1 is stored: saved 1 gives hand_count 1, a tap
		// makes 2 and saves 0.
		hand_flag = hand_count % 2;
		if(hand_flag == 0){
			lw_replacement_hand.setImageResource(R.drawable.close_icon);
		}else{
			lw_replacement_hand.setImageResource(R.drawable.open_icon);
		}
		preferenServer.Save_Replacement_Data(hand_flag);
	}
	
	private void Clean_Dialog(){
		// show() does not block, so Lw_Setting_CleanParameters returns at once and the choice is
		// handled only in the button callbacks.
		android.app.AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);  
		alertBuilder.setTitle("                   Prompt")  
		.setMessage("Reset parameters!")  
		.setNeutralButton("OK",new DialogInterface.OnClickListener() {  
		    @Override
		    public void onClick(DialogInterface dialog, int which) {	
		    	// 48 matches the Get_Data defaults. Both toggle counters are kept as they are.
		    	V_index = 48;
		    	L_index = 48;
		    	LL_index = 48;
		    	preferenServer.Save_Data(count,count1,V_index,L_index, LL_index);
		    } 
		})
		.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {  
			@Override
		    public void onClick(DialogInterface dialog, int which) {	
		        dialog.dismiss();
		    }  
		});
		alertBuilder.create().show();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			StartIntent(this, Gx_HomeActivity.class);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Finishing before starting the target keeps the settings screen off the back stack.
	 */
	private void StartIntent(Context packageContext, Class<?> cls) {
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}
	
	/**
	 * Dispatches by view id to the switch, reset or back handlers; any other id is ignored.
	 */
	class Setting_Listener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			
			case R.id.lw_setting_back:
				Lw_Setting_Back();
				break;
			case R.id.lw_auto_saveImage:
				Lw_Setting_SaveImage();
				break;
			case R.id.lw_clean_parameters:
				Lw_Setting_CleanParameters();
				break;
			case R.id.lw_manual_image:
				Lw_Setting_Rotate();
				break;
			case R.id.lw_replacement_hand_image:
				Lw_Hand_Replacement();
				break;
			}
		}
	}
	
    /**
     * onStop and onRestart only call through to the superclass.
     */
    @Override   
    protected void onStop() {   
        super.onStop();   
    }     
    /**
     * Java names are case-sensitive, so this is a separate public method, not the lifecycle
     * onPause; it runs only if something calls it by name.
     */
    public void OnPause() {       
    	super.onPause();   
    } 
    @Override
    protected void onRestart() {
    	super.onRestart();       
    }   
}
