/*
 * Shows a camera stream in an ImageView and can save frames as a photo or an AVI through native
 * gx_video routines. Start launches a worker thread that loops: it opens a raw socket, sends an
 * HTTP/1.0 GET, parses the multipart/x-mixed-replace reply with StreamSplit, decodes one image
 * part and posts it to a Handler on the calling thread's Looper, which sets it on the view.
 * Lw_Photo_Start and Lw_Recording_Start set photo_flag and video_flag, which make the worker pass
 * the raw frame bytes to doSnapshot or Run. SendCmd issues camera commands over HTTP GET after it
 * has fetched a pid.
 */
package com.ralmerex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.milerix.gxSelectUFOActivity;
import com.smart_fly.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

public class client {

	private FileOutputStream outStream;
	private Context mContext = null;
	private ImageView imView = null;
	/**
	 * True while no worker runs. Start clears it to launch one, and Stop sets it so the worker
	 * exits after its current frame.
	 */
	private volatile Boolean isStop = true;
	private String conStr = "http://192.168.10.123:7060";
	private HttpRequest http = new HttpRequest();
	/**
	 * Stays empty until SendCmd fetches the pid; after that it is reused for every command.
	 */
	private String cmdPid = "";

	private Bitmap image = null;
	private Bitmap buf = null;

	private Handler messageHandler = null;
	private Looper looper = null;

	private boolean show_start = false;
	/**
	 * Set by Lw_Photo_Start and cleared by the worker once it has passed one frame to doSnapshot.
	 */
	private volatile boolean photo_flag = false;
	/**
	 * While this is true, the worker feeds each frame to Run; Lw_Recording_Stop clears it.
	 */
	private volatile boolean video_flag = false;
	private int flag = 1;
	private Socket server = null;
	private String videoPath=null;
	public client(Context context, ImageView imageView) {
		this.mContext = context;
		this.imView = imageView;
	}

	/**
	 * Only the host and port are read later, and the path is empty, so the stream request asks for
	 * /.
	 */
	public void setIpAndPort(String ip, int port) {
		conStr = "http://" + ip + ":" + Integer.toString(port);
	}

	public void Start() {
		// Frames are delivered on the Looper of the thread calling Start, and the view update in
		// the handler needs that to be the UI thread.
		looper = Looper.myLooper();
		messageHandler = new MessageHandler(looper);
		// Calling Start while a worker runs starts no second one; it sets isStop so the running
		// worker exits after its current frame.
		if (isStop) {
			isStop = false;
			new Thread() {
				public void run() {
					try {
						while (true) {
							URL url = new URL(conStr);
							server = new Socket(url.getHost(), url.getPort());
							OutputStream os = server.getOutputStream();
							InputStream is = server.getInputStream();
							StringBuffer send = new StringBuffer();
							// An address with no path asks for "/".
							send.append("GET " + (url.getFile().length() == 0 ? "/" : url.getFile()) + " HTTP/1.0\r\n");
							send.append("Host: " + url.getHost() + "\r\n");
							send.append("\r\n");
							byte[] send_buf = send.toString().getBytes();
							// Writing send.length() bytes matches the array only while each char
							// encodes to one byte, as ASCII request text does.
							os.write(send_buf, 0, send.length());

							StreamSplit tcpClient = new StreamSplit(
									new DataInputStream(
											new BufferedInputStream(is)));

							Hashtable<String, String> firstPartHeaders = tcpClient.readHeaders();
							String ContentType = firstPartHeaders
									.get("content-type");

							String boundary = "--";
							// For multipart/x-mixed-replace;boundary=frame, the boundary becomes
							// --frame and the content type is cut to multipart/x-mixed-replace;,
							// which still passes the prefix test below. A missing content-type
							// header throws here and lands in the catch.
							int index = ContentType.indexOf("boundary=");
							if (index != -1) {
								boundary = ContentType.substring(index + 9);
								ContentType = ContentType.substring(0, index);
								if (!boundary.startsWith("--"))
									boundary = "--" + boundary;
							}
							if (ContentType.startsWith("multipart/x-mixed-replace")) {
								tcpClient.skipToBoundary(boundary);
							}
							// readPart
							if (boundary != null) {
								// Reads the headers of the first part; if the stream has ended
								// here, the loop ends without an error.
								Hashtable<String, String> partHeaders = tcpClient.readHeaders();
								if (tcpClient.isAtStreamEnd()) {
									break;
								}

								ContentType = partHeaders
										.get("content-type");
								if (ContentType == null) {
									throw new Exception("No part content type");
								}
							}
							// A part that is itself multipart switches to its own boundary and is
							// skipped. Any other part is read up to the boundary as one frame.
							if (ContentType
									.startsWith("multipart/x-mixed-replace")) {
								index = ContentType.indexOf("boundary=");
								boundary = ContentType.substring(index + 9);
								tcpClient.skipToBoundary(boundary);
							} else {
								byte[] part = tcpClient
										.readToBoundary(boundary);
								// An empty part ends the stream loop.
								if (part.length == 0) {
									break;
								}

								Message msg = Message.obtain();
								msg.arg1 = 0;
								// decodeByteArray returns null for bytes it cannot decode, and the
								// handler then sets a null bitmap.
								msg.obj = BitmapFactory.decodeByteArray(part, 0,
										part.length);
								messageHandler.sendMessage(msg);
								// Clearing the flag first means one photo per request, taken from
								// the frame just posted for display.
								if (photo_flag) {
									photo_flag = false;
									doSnapshot(part, part.length);
								}
								if (video_flag) {
									Run(part, part.length);
								}
							}
							// This frame's connection is done; the next pass opens its own.
							server.close();
							try {
								Thread.sleep(2);
							} catch (InterruptedException e) {

							}
							if (isStop) {
								break;
							}
						}
						server.close();
						// Also when the stream ended on its own, so the next Start starts it again.
						isStop = true;
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println("错误");
						isStop = true;
						try {
							if (server != null)
								server.close();
						} catch (Exception e1) {
						}
						// arg1 1 marks the failure, but the handler acts only on 0.
						Message msg = Message.obtain();
						msg.arg1 = 1;
						messageHandler.sendMessage(msg);
						return;
					}
				};
			}.start();

		} else
			isStop = true;
	}

	public void SendCmd(final String cmd) {
		new Thread() {
			public void run() {
				try {
					URL u = new URL(conStr);

					// The command URL uses the stream host on the default HTTP port, not the
					// stream port.
					String httpStr = "http://" + u.getHost()
										+ "/cgi/action.cgi?cmd=";
					if (cmdPid == "") {
						// The pid is the text between the first > and the last <, trimmed:
						// <p>42</p> gives indices 3 to 5, so the pid is 42. An empty reply makes
						// substring throw; the exception is caught and cmdPid stays empty, so the
						// next call asks again.
						String strReturn = http.doGet(httpStr + "p");
						cmdPid = strReturn.substring(strReturn.indexOf(">") + 1,
								strReturn.lastIndexOf("<")).trim();
					}
					if (!cmdPid.equals("")) {
						http.doGet(httpStr + cmd + "&pid=" + cmdPid);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Names the next Media_n.avi under DCIM, hands the name to the native writer and sets
	 * video_flag. Frames reach Run only while Start's worker is running.
	 */
	public void Lw_Recording_Start(){
		try{
			//判断SDCARD是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]     
			boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
			if( isSDCardExist )   
			{     
				String sdcard_str=Environment.getExternalStorageDirectory().getParent();
				String cdcard_path = sdcard_str+"/storage/sdcard1";
				File file = new File(cdcard_path);
				file.exists();
			} 
			File sdCardDir = Environment.getExternalStorageDirectory();   
			String name = Lw_Get_Video(sdCardDir.getAbsolutePath());
			File fileDir = new File(sdCardDir + "/DCIM/", name);       
			if(!fileDir.exists())
			{
			   fileDir.createNewFile();   
			}
			String filename = fileDir.getAbsolutePath();
			videoPath=filename;
			SetAviFileName(filename);
			video_flag=true;
			on();   
		}catch(Exception e){
			e.printStackTrace();
			// A failed setup leaves recording off.
			video_flag=false;
		}
	}
	
	public boolean Lw_Recording_Stop()
	{
		// Only an active recording is stopped and scanned; the method returns true either way.
		if(video_flag){
			
			video_flag=false;
			off();
			MediaScannerConnection.scanFile(gxSelectUFOActivity.context,
					new String[] { videoPath }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {}
					});
			
		}
		
	   return true;   
	}
	
	/**
	 * Returns the first free IMG_n.png in bootname/DCIM, counting n from 1, and creates the folder
	 * first if it is missing.
	 */
	public String Lw_Get_Photo(String bootname){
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

	public String Lw_Get_Video(String bootname){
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
		
	/**
	 * Reserves the next IMG_n.png, gives its name to the native code, calls Snapshot and sets
	 * photo_flag, so the worker sends its next frame to doSnapshot. The elapsed time is then
	 * logged.
	 */
	public void Lw_Photo_Start()  
	{   
		long time = System.currentTimeMillis();
	   try {   
				File sdCardDir = Environment.getExternalStorageDirectory();   
				String name = Lw_Get_Photo(sdCardDir.getAbsolutePath());
	            
	            File fileDir = new File(sdCardDir + "/DCIM/", name);
	           
	            if(!fileDir.exists())
	            {
	               fileDir.createNewFile();   
	            }
				String filename = fileDir.getAbsolutePath();
			
				SetImaFileName(filename);
				// Opening and then closing the stream leaves the file empty.
				outStream=new FileOutputStream(fileDir);
				outStream.close();
	           
	        Snapshot();   
	        photo_flag=true;
	   } catch (Exception e) { 
		   e.printStackTrace();
	          photo_flag=false;
	   }   
	   Log.e("", "take one photo time" + (System.currentTimeMillis() - time));
	}   
	// 加载mjpeg的jni库
	static {
		// The native methods below come from this library, which is loaded when the class is
		// initialized.
		System.loadLibrary("gx_video");
	}

	private native void doSnapshot(byte[] b, int len);

	private native void Run(byte[] b, int len);

	private native void Snapshot();

	public static native void SetImaFileName(String str);

	private native void SetAviFileName(String str);

	private native void on();

	private native void off();

	private native void End();

	/**
	 * Resets the view at once, but the worker checks isStop only at the end of its current pass.
	 */
	public void Stop() {
		show_start = false;
		isStop = true;
		imView.setImageResource(R.drawable.background);
	}

	/**
	 * Runs on the Looper captured in Start. A message with arg1 0 carries a Bitmap in obj, and
	 * messages with any other value are ignored.
	 */
	class MessageHandler extends Handler {
		private Bitmap bitmap = null;

		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				imView.setImageBitmap((Bitmap) msg.obj);
				break;
			default:
				break;
			}
		}
	}

}
