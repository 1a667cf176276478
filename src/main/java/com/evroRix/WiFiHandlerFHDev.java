/*
 * A WiFiHandler that hands video, photo and recording to a W60client. Control packets go out
 * through gxSelectUFOActivity's serial calls, once initSendControlData has configured and started
 * the serial link for gxSelectUFOActivity.userID.
 */
package com.evroRix;

import android.util.Log;
import android.widget.Toast;

import com.milerix.gxSelectUFOActivity;
import com.ralmerex.W60client;

public class WiFiHandlerFHDev extends WiFiHandler {
	
	private W60client show;
		
	public WiFiHandlerFHDev(W60client show, int controlDataFormat) {
		super(controlDataFormat);
		this.show = show;
	}
		
	@Override
	public boolean startVideo(Object object) {
		return show.startVideo();
	}

	@Override
	public void stopVideo(Object object) {
		show.stopVideo();
	}

	@Override
	public void initSendControlData(Object object) {
		// startSerial is tried only after configSerial succeeds. A false result from startSerial
		// means another user holds the link, and this user is told so with a toast.
		if (gxSelectUFOActivity.configSerial(gxSelectUFOActivity.userID)){
            if (!gxSelectUFOActivity.startSerial(gxSelectUFOActivity.userID))
            {             	
            	Toast.makeText(gxSelectUFOActivity.context, "Some one is controlling, you can't control!", Toast.LENGTH_LONG).show();
            }else{
            	Log.e("gxSelectUFOActivity", "Initialize serial successfully!");
            }
		}else{
         	Log.e("gxSelectUFOActivity", "Initialize serial failed!");
		}	
	}

	@Override
	public void sendControlData(byte[] data) {
		// The whole packet is passed with its own length; nothing here checks whether the serial
		// start succeeded.
		gxSelectUFOActivity.sendSerial(data, data.length);
	}

	@Override
	public boolean takePhoto(Object object, String imagePath) {
		// imagePath is not used; W60client picks where the image goes.
		return show.takePhoto();
	}

	@Override
	public void startRecord(Object object) {
		show.startRecord();
	}

	@Override
	public void stopRecord(Object object) {
		show.stopRecord();
	}
}
