/*
 * Keeps a handful of integer settings in four private SharedPreferences files: "mysave" holds five
 * values that are always written together, "replacement" holds one flag, and two files named by
 * the POSITION_PERCENTAGE and THROTTLE_BUTTON_SWITCH constants each hold one value under a key
 * equal to the file name. Every method opens its file afresh through the stored context, so no
 * state is cached between calls. Writes use commit, which finishes the write before returning.
 * Reads fall back to fixed defaults when a key was never written.
 */
package com.milerix;

import android.content.Context;
import android.content.SharedPreferences;

public class gx_PreferenServer {
	/**
	 * Every preference lookup goes through this context.
	 */
	private Context context;

	/**
	 * gx_PreferenServer
	 * 构造参数传了一个context上下文，用来获取sharepreferrence文件
	 * @param context context上下文 
	 */
	public gx_PreferenServer(Context context) {
		super();
		this.context = context;
	}
	
	public final String POSITION_PERCENTAGE = "POSITION_PERCENTAGE";
	public final String THROTTLE_BUTTON_SWITCH = "THROTTLE_BUTTON_SWITCH";

	/**
	 * 根据设置参数名存储参数
	 */
	public void Save_Data(int save,int manual,int v_index,int l_index,int ll_index){
		// All five keys are rewritten on each call, so a caller changing one value must pass the
		// current values of the other four or they are overwritten.
		SharedPreferences preferenServer = context.getSharedPreferences("mysave", context.MODE_PRIVATE);//私有
		SharedPreferences.Editor editor = preferenServer.edit();
		editor.putInt("auto_save", save);
		editor.putInt("manual_rotate", manual);
		editor.putInt("vertical", v_index);
		editor.putInt("level", l_index);
		editor.putInt("left_level", ll_index);		
		editor.commit();
	}
	
	public void Save_Replacement_Data(int Flag){
		SharedPreferences preferencesServer = context.getSharedPreferences("replacement", context.MODE_PRIVATE);//私有
		SharedPreferences.Editor editor = preferencesServer.edit();
		editor.putInt("Hand_Flag", Flag);
		editor.commit();
	}
	
	public int Get_Hand_Flag(){
		SharedPreferences preferencesServer = context.getSharedPreferences("replacement", context.MODE_PRIVATE);//私有

		// Returns 0 until Save_Replacement_Data has stored a flag.
		return preferencesServer.getInt("Hand_Flag", 0);
	}	
	
	public int[] Get_Data(){
		SharedPreferences preferenServer = context.getSharedPreferences("mysave", context.MODE_PRIVATE);//私有
		// The array order matches the Save_Data parameters; before any save it is {1, 0, 48, 48,
		// 48}.
		int[] buf = {preferenServer.getInt("auto_save", 1),
		preferenServer.getInt("manual_rotate", 0),
		preferenServer.getInt("vertical", 48),
		preferenServer.getInt("level", 48),
		preferenServer.getInt("left_level", 48)
		};
		return buf;
	}
		
	/*
	 * 
	 * 保存方向比例系数
	 * 
	 * */
	public void savePositionControlPercentageFactor(int factor){
		SharedPreferences preferencesServer = context.getSharedPreferences(POSITION_PERCENTAGE, context.MODE_PRIVATE);//私有
		SharedPreferences.Editor editor = preferencesServer.edit();
		editor.putInt(POSITION_PERCENTAGE, factor);
		editor.commit();
	}
	/*
	 * 
	 * 获取方向比例系数
	 * 
	 * */
	public int getPositionControlPercentageFactor(){
		SharedPreferences preferencesServer = context.getSharedPreferences(POSITION_PERCENTAGE, context.MODE_PRIVATE);//私有
		// Returns 2 until a factor has been saved.
		return preferencesServer.getInt(POSITION_PERCENTAGE, 2);
	}
	
	
	/*
	 * 
	 * 保存油门按钮开关
	 * 
	 * */
	public void saveThrottleButtonSwitch(int factor){
		SharedPreferences preferencesServer = context.getSharedPreferences(THROTTLE_BUTTON_SWITCH, context.MODE_PRIVATE);//私有
		SharedPreferences.Editor editor = preferencesServer.edit();
		editor.putInt(THROTTLE_BUTTON_SWITCH, factor);
		editor.commit();
	}
	/*
	 * 
	 * 获取油门按钮开关
	 * 
	 * */
	public int getThrottleButtonSwitch(){
		SharedPreferences preferencesServer = context.getSharedPreferences(THROTTLE_BUTTON_SWITCH, context.MODE_PRIVATE);//私有
		// Returns 0 until a value has been saved.
		return preferencesServer.getInt(THROTTLE_BUTTON_SWITCH, 0);
	}
	
}
