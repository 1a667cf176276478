/*
 * Saves camera output to numbered files under the external storage DCIM folder and drives capture
 * through static members of gxSelectUFOActivity. takePhoto picks the next free IMG_n.png name,
 * asks the activity to shoot into it and, on success, has the media scanner index the file.
 * startRecord and stopRecord do the same for Media_n.avi, keeping the path in videoPath between
 * the two calls. startVideo and stopVideo toggle the activity background, and startVideo first
 * tries a Wi-Fi login when userID is 0.
 */
package com.ralmerex;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.milerix.gxSelectUFOActivity;

import java.io.File;

public class W60client {

	private String videoPath=null;
    /**
     * Returns the first IMG_n.png name, counting n from 1, that is not yet in bootname/DCIM, and
     * creates that folder if it is absent; with IMG_1 and IMG_2 present the result is IMG_3.png.
     * Only the name comes back, not the full path.
     */
    public String imageFilePath(String bootname){
    	long i=1;
    	String filePath=bootname+"/DCIM/";
    	File file=new File(filePath);
    	if(!file.exists()){
    		file.mkdirs();
    	}
		while(true){
			File f=new File(bootname+"/DCIM/","IMG_"+i+".png");
			if(f.exists()){
				i++;
			}else{
				break;
			}
		}
		return "IMG_"+i+".png";
	}

	public boolean takePhoto()
	{
		// A failed shot, or an exception while preparing the file, returns false.
		boolean flag=true;
		try {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String name = imageFilePath(sdCardDir.getAbsolutePath());
			File fileDir = new File(sdCardDir + "/DCIM/", name);
			if (!fileDir.exists()) {
				// The empty file makes a later imageFilePath call skip this name.
				fileDir.createNewFile();
			}
			String filename = fileDir.getAbsolutePath();
			// The shot uses the session in userID; the scan runs only when shot reports success,
			// so after a failed shot the empty file stays on disk unscanned.
			if (gxSelectUFOActivity.shot(gxSelectUFOActivity.userID, filename)) {
				// 通知系统更新
				MediaScannerConnection.scanFile(gxSelectUFOActivity.context,
						new String[] { filename }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {}
						});
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public boolean startVideo(){
		boolean flag=false;
		// A nonzero userID counts as an existing login. When it is 0, loginWifi is called and
		// userID is checked again, so the result depends on that call having set it before it
		// returns.
		if(gxSelectUFOActivity.userID!=0)
		{
		
			gxSelectUFOActivity.setBackgroundVisiable(false);
			flag=true;
		}
		else
		{
			
			gxSelectUFOActivity.loginWifi();
			
			if(gxSelectUFOActivity.userID!=0)
			{
				flag=true;
			}
		}
		return flag;
		
	}
	public  void stopVideo(){
		gxSelectUFOActivity.setBackgroundVisiable(true);
	}
	/**
	 * Uses the same numbering as imageFilePath, for Media_n.avi.
	 */
	public String videoFilePath(String bootname){
		long i=1;
		String filePath=bootname+"/DCIM/";
    	File file=new File(filePath);
    	if(!file.exists()){
    		file.mkdirs();
    	}
		while(true){
			File f=new File(bootname+"/DCIM/","Media_"+i+".avi");
			if(f.exists()){
				i++;
			}else{
				break;
			}
		}
		return "Media_"+i+".avi";
	}

	public void startRecord() 
	{
		try {
			
			
			// 判断SDCARD是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
			boolean isSDCardExist = Environment.getExternalStorageState()	.equals(Environment.MEDIA_MOUNTED);  
			if (isSDCardExist) {
				String sdcard_str = Environment.getExternalStorageDirectory()
						.getParent();
				String cdcard_path = sdcard_str + "/storage/sdcard1";
				File file = new File(cdcard_path);
				file.exists();
			}
			
			File sdCardDir = Environment.getExternalStorageDirectory();
			String name = videoFilePath(sdCardDir.getAbsolutePath());
			File fileDir = new File(sdCardDir + "/DCIM/", name);
			if (!fileDir.exists()) {
				fileDir.createNewFile();
			}
			String filename = fileDir.getAbsolutePath();
			// Kept so that stopRecord scans the same file.
			videoPath=filename;
			gxSelectUFOActivity.startLocalRecord(filename);
			
			
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}
	public void stopRecord() 
	{
		gxSelectUFOActivity.stopLocalRecord();
		// Scans the videoPath set by the last startRecord, so this call belongs after a
		// startRecord.
		MediaScannerConnection.scanFile(gxSelectUFOActivity.context,
				new String[] { videoPath }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {}
				});
		
		
	}
}
