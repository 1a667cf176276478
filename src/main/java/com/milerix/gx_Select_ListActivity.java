/*
 * Shows a full-screen menu with three image buttons that lead back, to the photo list or to the
 * media list. One listener class sends each click by view id to a small method, and every route
 * goes through StartIntent, which finishes this screen before starting the next. Leaving by the
 * back button or the back key follows the same rule: Gx_HomeActivity when "index" in the "save"
 * preference file is 2, otherwise gxSelectUFOActivity. The index field is loaded from a different
 * file, "gx_car_toy", when the screen is created.
 */
package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.smart_fly.R;

public class gx_Select_ListActivity extends Activity{
	
	private ImageView lw_list_back = null;
	private ImageView lw_list_photo = null;
	private ImageView lw_list_media = null;
	
	private int index = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is why the window is
		// configured first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gx_select_list);
		init();
		Lw_List_Listener();
		// Holds the stored value, or -1 when "gx_car_toy" has no "index" key.
		index =  ReadSharedPreferences();
	}
	
	private void init(){
		
		lw_list_back = (ImageView) findViewById(R.id.lw_list_back);
		lw_list_photo = (ImageView) findViewById(R.id.lw_list_photo);
		lw_list_media = (ImageView) findViewById(R.id.lw_list_media);		
	}
	
	private void Lw_List_Listener(){
		lw_list_back.setOnClickListener(new List_Listener());
		lw_list_photo.setOnClickListener(new List_Listener());
		lw_list_media.setOnClickListener(new List_Listener());
	}
	
	private void Lw_List_Back(){
		// "index" in "save" defaults to 0, so with nothing stored the back button leads to
		// gxSelectUFOActivity.
		if(ReadSharedPreferences1() == 2){
			StartIntent(this,Gx_HomeActivity.class);			
		}else{
			StartIntent(this,gxSelectUFOActivity.class);
		}
	}
	
	private void Lw_List_Media(){
		StartIntent(this,gx_List_MediaActivity.class);
	}
	
	private void Lw_List_Photo(){
		StartIntent(this,gx_List_PhotoActivity.class);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(ReadSharedPreferences1() == 2){
				StartIntent(this,Gx_HomeActivity.class);			
			}else{
				StartIntent(this,gxSelectUFOActivity.class);
			}
		}
		// The key event still goes on to the default handling after the redirect has been started.
		return super.onKeyDown(keyCode, event);
	}
	
	private void StartIntent(Context packageContext, Class<?> cls) {
		// Finishing first keeps this menu off the back stack, so returning from the target screen
		// does not land here again.
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}
	private int ReadSharedPreferences(){
		SharedPreferences preferenServer = getSharedPreferences("gx_car_toy", MODE_PRIVATE);//私有
		return preferenServer.getInt("index", -1);
	}
	private int ReadSharedPreferences1(){
  		SharedPreferences preferenServer = getSharedPreferences("save", MODE_PRIVATE);//私有
  		return preferenServer.getInt("index", 0);		
  	}
	
	/**
	 * A new instance is attached to each button; clicks on views whose ids are not listed do
	 * nothing.
	 */
	private class List_Listener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			switch(arg0.getId()){
			case R.id.lw_list_back:
				Lw_List_Back();
				break;
			case R.id.lw_list_media:
				Lw_List_Media();
				break;
			case R.id.lw_list_photo:
				Lw_List_Photo();
				break;
			}
		}	
	}
}
