/*
 * Connects the app to a remote-controlled device over Wi-Fi and streams control packets to it.
 * When lw_wifi_boardcast sees the network reach CONNECTED, the local IP address picks a
 * WiFiHandler; then the control channel is opened, the send thread and video are started, and the
 * status overlay is hidden. Every 50 ms the send thread packs the gx_rudder stick values and
 * flagvalue into a packet and hands it to the handler. Any other network state stops video, ends
 * the loop and shows the overlay again. The photo and recording calls use mWiFiHandler, which
 * stays null until a connect has set it.
 */
package com.bellaRex;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.milerix.gxSelectUFOActivity;
import com.ralmerex.W60client;
import com.ralmerex.client;
import com.evroRix.ControlDataFormatUtil;
import com.evroRix.WiFiHandler;
import com.evroRix.WiFiHandlerFHDev;
import com.evroRix.WiFiHandlerSocketDev;
import com.evroRix.gx_Rudder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class bellaRex_Manager {
	/**
	 * Counts send cycles while bit 0 of flagvalue is set; at 10 the bit is cleared.
	 */
	private int timer_num;
	/**
	 * Counts MessageHandler messages while ring_busy is true; at 21 ring_busy is cleared.
	 */
	private int second_num;
	private Context context = null;
	private WifiManager manager = null;
	private ProgressDialog dialog = null;
	private ImageView gx_tank_signal = null;
	private DatagramSocket socket = null;
	private InetAddress Inetaddress = null;
	private byte[] SBuf = new byte[9];
	private RelativeLayout gx_state = null;
	private DatagramPacket send_packet = null;
	private Thread send = null;
	private boolean isStop = false;
	private client show = null;
	private gx_Rudder gx_rudder = null;
	private int index = -1;
	public int throvalue = 0;
	public int rudovalue = 128;
	public int elevvalue = 128;
	public int ailevalue = 128;
	public int flagvalue = 0;
	private Handler messageHandler = null;
	private Looper looper = null;
	public Boolean ring_busy = false;
	/**
	 * Only setWiFiHandlerType2 sets this true, and only when a local address matches a known
	 * subnet.
	 */
	public boolean connectingAvailable = false;
	private WiFiHandler mWiFiHandler = null;
	/**
	 * Keeps the views and client for later use, and turns Wi-Fi on if it is off.
	 */
	public bellaRex_Manager(Context context,RelativeLayout gx_state,client show,gx_Rudder gx_rudder,int page_index,ImageView lw_ufo_ring)
	{
		this.context = context;
		this.gx_state = gx_state;
		this.show = show;
		this.gx_rudder = gx_rudder;
		this.index = page_index;
		this.lw_ufo_ring = lw_ufo_ring;
		manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		if(!manager.isWifiEnabled())
			manager.setWifiEnabled(true);
	}

    //打开WiFi
    public void Lw_Wifi_Open(){
    	if(!manager.isWifiEnabled())
			manager.setWifiEnabled(true);
    }

    //拍照
	public void Lw_Take_Photo(){
		if (mWiFiHandler.takePhoto(null, null)) {
			Toast.makeText(context, "Take photo successfully!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "Take photo failed!", Toast.LENGTH_SHORT).show();
		}
	}

    //录像
	public void Lw_Recording(){
		mWiFiHandler.startRecord(null);
	}

	//停止录像
	public void Lw_Recording_Stop(){
		mWiFiHandler.stopRecord(null);		
	}
	
	 ImageView lw_ufo_ring;

	//关闭WiFi
    public void Lw_Wifi_Close(){
    	if (manager.isWifiEnabled())
    		manager.setWifiEnabled(false);
    }

	public void CreateProgressDialog(String text,int flag)
	{
		dialog = new ProgressDialog(context);	
		//不使用不确定进度模式
		dialog.setIndeterminate(false);
		//设置正在显示的文本
		dialog.setMessage(text);
		dialog.show();					
	}
	
	/**
	 * Shares the instance lock with Update_Buffer, so a new flag value cannot be lost while the
	 * send thread clears bit 0.
	 */
	public synchronized void SetPower(int power_fg)
	{
		this.flagvalue = power_fg;
	}
	
	public BroadcastReceiver lw_wifi_boardcast = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING);
				switch (wifiState) 
				{			
				}
			}		
			if ("connected".equals(intent.getAction())) {
				final Parcelable extra = intent.getParcelableExtra("networkInfo");
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) 
			{
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra)
				{
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// Only CONNECTED starts the link; every other state falls to the teardown
					// branch below.
					if(state == NetworkInfo.State.CONNECTED)
					{
						WifiInfo wifiInfo = manager.getConnectionInfo();
						wifiInfo.getSSID();
						
						connectingAvailable = false;
						setWiFiHandlerType2(null);
						
						if(!connectingAvailable)
						{
							Toast.makeText(context, "Connect to wrong WiFi!", Toast.LENGTH_LONG).show();
						}else{
							// The control channel is opened before the send thread starts, so the
							// first packets have a socket to go out on.
							mWiFiHandler.initSendControlData(null);
							gx_state.setVisibility(View.GONE);
					    	Lw_Send_Data();
					    	// MessageHandler runs on the looper of the thread running onReceive,
					    	// not on the send thread.
					    	looper = Looper.myLooper();
							messageHandler = new MessageHandler(looper);
							
							if (!mWiFiHandler.startVideo(null)) {
								Toast.makeText(context, "Connect to wrong WiFi!", Toast.LENGTH_LONG).show();
							}
						}
					}else{
						connectingAvailable = false;
						gx_state.setVisibility(View.VISIBLE);
						if (mWiFiHandler != null) {
							mWiFiHandler.stopVideo(null);
						}
						// The send thread sees this after its current 50 ms sleep and leaves its
						// loop.
						isStop = true;
						if (socket != null)
						{
							if (!socket.isClosed())
							    socket.close();
						}					
					}
				}
			}
		}
	};
	
	private void setWiFiHandlerType(String SSID) {
		if (SSID.startsWith("MJX")) {
			mWiFiHandler = null;
		} else if (SSID.startsWith("gx")) {
			mWiFiHandler = null;
		} else if (SSID.startsWith("x-spy")) {
			mWiFiHandler = null;
		} else if (SSID.startsWith("cx_wifiufo")) {
			mWiFiHandler = null;
		} else if (SSID.startsWith("cx_ufo")) {
			mWiFiHandler = null;
		} else {
			connectingAvailable = false;
		}		
	}
	
	// Picks the handler from the local address on the joined network.
	private void setWiFiHandlerType2(String BSSID) {
		connectingAvailable = false;
		
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress.getHostAddress().startsWith(
								"192.168.10.")) {
							mWiFiHandler = new WiFiHandlerSocketDev(System.getProperty("board.address", "192.168.10.123"), "7060", "60034", ControlDataFormatUtil.FORMAT_AA5561, show);
							connectingAvailable = true;
							return;
						} else if (inetAddress.getHostAddress().startsWith(
								"172.16.10.")) {	
							mWiFiHandler = new WiFiHandlerFHDev(new W60client(), ControlDataFormatUtil.FORMAT_CC33);
							connectingAvailable = true;
							return;
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
	}	
	
	public void CreateSocket(String BSSID)
	{
		try {
			socket = new DatagramSocket(60034);
			isStop = false;
		} catch (SocketException e) {
			isStop = true;
			e.printStackTrace();
		}
		try {
			Inetaddress = InetAddress.getByName(BSSID);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
	
	private void senddata(byte[] buff)
	{
		gxSelectUFOActivity.sendSerial(buff, buff.length);
	}
	
	private void Lw_Send_Data()
	{
			// A connect after a disconnect runs the loop again.
			isStop = false;
			// If the old thread is still alive, having been stopped but still sleeping, no second
			// thread is made; resetting isStop keeps that thread running.
			if(send == null || !send.isAlive())
			{
				send = new Thread()
				{
					public void run()
					{
						while(!isStop)
						{
							try {
								// Roughly 20 packets a second; an interrupt is only logged and the
								// loop goes on.
								sleep(50);
								Lw_Update_Data(index);								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				send.start();
			}
	}
	
	class MessageHandler extends Handler
	{
		public MessageHandler(Looper looper)
		{
			super(looper);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			if(ring_busy)
			{
				// The comparison uses the value before the increment, so counts 0 through 20 pass;
				// the 22nd busy message, seen at 21, clears ring_busy.
				if(second_num++ > 20)
				{
					second_num = 0;
					ring_busy = false;															
				}				
			}
		}
	}

	/**
	 * Gives lowercase digits and two's complement for negatives, e.g. 255 gives "ff" and -1 gives
	 * "ffffffff".
	 */
	public static String convertDecimalToHex(int number) {
		return Integer.toHexString(number);
	}
	
	private void Lw_Update_Data(int page_index)
	{
			Update_Buffer(page_index);						
	}

	/**
	 * Worked case: after SetPower(1), the tenth call clears bit 0 and sets ring_busy. The packet
	 * below is built after the clear, so nine packets carry flag 1 and the tenth carries 0.
	 */
	private synchronized void Update_Buffer(int page_index)
	{		
		//发送数据
		    if((flagvalue & 0x01) == 0x01)
		    {
		    	timer_num++;
		    	if(timer_num >= 10)
		    	{
		    		timer_num = 0;
		    		flagvalue = flagvalue & 0xfe;
		    		if(!ring_busy)
		    		{
		    			ring_busy = true;		    			
		    		}
		    		// Restarts MessageHandler's count, so ring_busy is held for about 22 more
		    		// cycles.
		    		second_num = 0;
		    	}		    	
		    }
		    Message message = Message.obtain();
			message.arg1 = 0;
			// One message goes out every cycle, busy or not, and drives MessageHandler's count.
			messageHandler.sendMessage(message);

            SBuf = ControlDataFormatUtil.packageControlData(gx_rudder, flagvalue, mWiFiHandler.controlDataFormat);

			mWiFiHandler.sendControlData(SBuf);
			
			Log.e("S", byteToHex(SBuf));			
	}

	/**
	 * Gives two lowercase hex digits per byte, each followed by a space, e.g. {0x0A, (byte)0xFF}
	 * gives "0a ff ".
	 */
	public static String byteToHex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				s = '0' + s;
			}
			s = s + " ";
			sb.append(s);
		}
		return sb.toString();
	}
	
    /**
     * The same teardown as a disconnect, except that gx_state and connectingAvailable are left as
     * they are.
     */
    public void Socket_Close(){
    	isStop = true;
    	if (mWiFiHandler != null) {
    		mWiFiHandler.stopVideo(null);
    	}
		if (socket != null) {
			if (!socket.isClosed())
				socket.close();
		}
    }
}
