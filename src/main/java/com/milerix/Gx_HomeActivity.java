/*
 * Runs the main menu, where lifting a finger on one of three images finishes this screen and opens
 * gx_Info_Interface, gxSelectUFOActivity or gx_Setting. onCreate reads stored settings through
 * gx_PreferenServer and keeps entry 1 as the sensor flag. It then registers for accelerometer and
 * orientation events, switches WiFi on if it is off, and starts a looping frame animation on pb.
 * While the flag is odd, sideways tilt picks landscape or reverse landscape in onSensorChanged.
 * The listeners are unregistered in onDestroy.
 */
package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart_fly.R;

import java.util.ArrayList;
import java.util.List;

/*********************************************************************************************
 *
 *说明：
 *      刚进入软件时的浏览界面
 *
 *********************************************************************************************/
public class Gx_HomeActivity extends Activity implements SensorEventListener{
	private ImageView gx_play_id=null;
	private ImageView gx_help_id=null;
	private ImageView gx_review_id=null;
	private ImageView gx_updata_id=null;
	private ImageView gx_game_id=null;
	private ImageView gx_user_id=null;
	private SensorManager sensormanager=null;
	private ImageView gx_info_id=null;
	private ImageView gx_gif_id=null;
	private RelativeLayout home=null;
	List<ImageView> list = new ArrayList<ImageView>();
	private int Width;
	private int Height;
    private int i=1;
	private	WifiManager wifi=null;
	private int [] buf=new int[10];
	private gx_PreferenServer preferenServer=null;
    private int Flag_Sensor=0;
    private ImageView pb;
    private boolean isStop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		

		
		 DisplayMetrics dm = getResources().getDisplayMetrics();
  		 Width= dm.widthPixels;
		 Height= dm.heightPixels;
	
		init();
		preferenServer = new  gx_PreferenServer(Gx_HomeActivity.this);
		buf=preferenServer.Get_Data();
		// Get_Data must return at least two entries. Index 1 is the sensor flag, and odd values
		// turn on tilt-driven landscape flipping in onSensorChanged.
		Flag_Sensor=buf[1];

		// Registered only after Flag_Sensor is set, so the first sensor event already sees the
		// stored flag.
		Init_Sensor();
		wifi=(WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) {
			wifi.setWifiEnabled(true); 	
		}
		
	    pb = (ImageView)this.findViewById(R.id.ProgressBar01);
		pb.setBackgroundResource(R.anim.gx_gif);  
		// The cast needs R.anim.gx_gif to inflate to an AnimationDrawable. It replaces the empty
		// drawable the field started with, so starAnim_Lalian drives the animation that pb shows.
		animDown = (AnimationDrawable) pb.getBackground(); 
		starAnim_Lalian(); 
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Init_Sensor's listeners end with the screen.
		sensormanager.unregisterListener(this);
	}
	/*****************************************以下加动态图****************************************************/
	private AnimationDrawable animDown = new AnimationDrawable();
	/**
	 * Created while the activity is built on the main thread, so runnables posted here run on the
	 * UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The worker thread only posts. On the UI thread the drawable is stopped if running and
	 * started again, so it begins from its first frame, and setOneShot(false) makes it loop.
	 */
	private void starAnim_Lalian() { 
		new Thread() {
			public void run() {
				super.run();
			
					handler.post(new Runnable() {
						public void run() {
							if (animDown.isRunning()) {
								animDown.stop();
							}
							animDown.start();
							animDown.setOneShot(false); 
						}
					});
				}
		}.start();
	}
	
	
	/**
	 * The same pattern in reverse: on the UI thread it stops the frame animation and clears pb's
	 * view animation and drawing cache.
	 */
	private void stopAnim_Lalian() {
		new Thread() {
			public void run() {
				super.run();
				handler.post(new Runnable() {
					public void run() {
						animDown.stop();
						pb.clearAnimation();
						pb.destroyDrawingCache();
					}
				});
			}
		}.start();
	}
    /**
     * With no accelerometer the method returns before the orientation lookup, so neither sensor is
     * registered. Each pass of both loops registers the default sensor of that type, not s.
     */
    private void Init_Sensor(){
		sensormanager=(SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> list = sensormanager.getSensorList(Sensor.TYPE_ACCELEROMETER); 	
		if(list == null || list.size() == 0){
			return ;
		} 		
		for (Sensor s : list) {
			sensormanager.registerListener(this, sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		}
		
		list = sensormanager.getSensorList(Sensor.TYPE_ORIENTATION); 
		
		if(list == null || list.size() == 0){		
			return ;	
		}
			
		for (Sensor s : list) {
			sensormanager.registerListener(this, sensormanager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
		}    
    }
    


	private void init() {
		gx_play_id = (ImageView)this.findViewById(R.id.start_view);
		gx_help_id = (ImageView)this.findViewById(R.id.help_view);	
		gx_user_id = (ImageView)this.findViewById(R.id.setting_view);
		gx_help_id.setOnTouchListener(new help_listener());
		gx_play_id.setOnTouchListener(new play_listener());
		gx_user_id.setOnTouchListener(new user_listener());	
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}	
	/**
	 * Acts only on ACTION_UP, when the finger lifts. Returning true for every action, including
	 * ACTION_DOWN, keeps the later events of the gesture coming to this listener.
	 */
	private class help_listener implements View.OnTouchListener{
		@Override
			public boolean onTouch(View v, MotionEvent event) {
		      switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
				 		StartIntent(Gx_HomeActivity.this,gx_Info_Interface.class);
	            	break;
		      }
		          return true;
		        }
	}
	private class play_listener implements View.OnTouchListener{
		@Override
			public boolean onTouch(View v, MotionEvent event) {
		      switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
				 		StartIntent(Gx_HomeActivity.this,gxSelectUFOActivity.class);

	            	break;
		      }
		          return true;
		        }
	}
	private class user_listener implements View.OnTouchListener{
		@Override
			public boolean onTouch(View v, MotionEvent event) {
		      switch (event.getAction()) {
	            	case MotionEvent.ACTION_UP:
				 		StartIntent(Gx_HomeActivity.this,gx_Setting.class);

	            	break;
		      }
		          return true;
		        }
	}
	/**
	 * Finishing first takes this screen off the back stack, so Back on the next screen does not
	 * return here.
	 */
	private void StartIntent(Context packageContext, Class<?> cls){
	    finish();
		Intent i = new Intent(packageContext, cls);
		startActivity(i);

	}	

	  /**
	   * Stores one int under the key "index" in the private "save" preferences, and commit writes
	   * it synchronously.
	   */
	  private void WriteSharedPreferences(int buf) {
	     	SharedPreferences user = getSharedPreferences("save", MODE_PRIVATE);
	     	SharedPreferences.Editor edit = user.edit();
	     	edit.putInt("index",buf);
	     	//commit()提交
	     	edit.commit();
	     }
	     /**
	      * Returns 0 when "index" has never been written.
	      */
	     private int ReadSharedPreferences() {
	     	//getSharedPreferences是创建一个存放数据的文件
	     	SharedPreferences user = getSharedPreferences("save", MODE_PRIVATE);
	     	//参一是关键字，参二是如果没找到所给的关键字默认返回的值
	     	return user.getInt("index", 0);
	     } 
	    public boolean onKeyDown(int keyCode, KeyEvent event){                      
			// Either key finishes the screen and kills the process, so super.onKeyDown runs only
			// for other keys.
			if ((keyCode== KeyEvent.KEYCODE_HOME || keyCode==KeyEvent.KEYCODE_BACK)) {
	              finish();
			      android.os.Process.killProcess(android.os.Process.myPid());
			      
			      }     
		       return super.onKeyDown(keyCode, event);
			}

		  /**
		   * Only accelerometer events act, and orientation events fall through the switch.
		   * values[0] is acceleration along the device x axis in m/s². With Flag_Sensor 3, a
		   * reading of 7 requests landscape, -6 requests reverse landscape, and anything from -5
		   * to 5 leaves the orientation unchanged. With an even flag, nothing changes.
		   */
		  @Override
		  public void onSensorChanged(SensorEvent event) {  
		    switch (event.sensor.getType()) { 
		    case Sensor.TYPE_ACCELEROMETER: 
		    	 
		         if(Flag_Sensor % 2 == 1){
		         if (event.values[0] > 5) 
		   			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		   		if (event.values[0] < -5)
		   			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		         
		        }

		    break; 
		    } 
		  } 
		  
		  /**
		   * Accuracy changes are ignored.
		   */
		  @Override
		  public void onAccuracyChanged(Sensor sensor, int accuracy) { 

		  } 
		 
			

}
