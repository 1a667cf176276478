/*
 * A WiFiHandler for devices reached by IP address. The client gets iP and the video port at
 * construction and handles video, photo and recording. Control packets go out as UDP datagrams
 * from a socket bound to controlPort. sendControlData sends nothing until initSendControlData has
 * run, and stopVideo closes that socket.
 */
package com.evroRix;

import com.ralmerex.client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class WiFiHandlerSocketDev extends WiFiHandler {
	
	private DatagramSocket socket = null;
	private InetAddress Inetaddress = null;
	private String iP;
	private int videoPort;
	private int controlPort;
	private client show;
		
	public WiFiHandlerSocketDev(String iP, String videoPort, String controlPort, int controlDataFormat, client show) {
		super(controlDataFormat);
		this.iP = iP;
		// Port strings must be decimal, e.g. "7060" becomes 7060; anything else throws
		// NumberFormatException here.
		this.videoPort = Integer.parseInt(videoPort);
		this.controlPort = Integer.parseInt(controlPort);
		this.show = show;
		show.setIpAndPort(iP, this.videoPort);
	}

	@Override
	public boolean startVideo(Object object) {
		show.Start();
		// Always reports success, whatever show.Start did.
		return true;
	}

	@Override
	public void stopVideo(Object object) {
		show.Stop();
		// The manager's teardown, so the control socket goes too and 60034 is free again.
		if (socket != null)
			socket.close();
	}

	@Override
	public void initSendControlData(Object object) {
		try {
			// If the port is still bound, for example by a socket from an earlier connect that was
			// never closed, the exception is printed and socket stays null, so every later send is
			// dropped.
			socket = new DatagramSocket(controlPort);
			Inetaddress = InetAddress.getByName(iP);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendControlData(byte[] data) {
		// Nothing goes out while initSendControlData has not bound the socket and found iP.
		if (socket == null || Inetaddress == null)
			return;
		try {
			// Packets always go to port 60034 at iP.
			DatagramPacket send_packet = new DatagramPacket(data, data.length, Inetaddress,  60034);
			socket.send(send_packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean takePhoto(Object object, String imagePath) {
		show.Lw_Photo_Start();
		// Always true, so the manager's "successfully" toast is shown whatever the client did.
		return true;
	}

	@Override
	public void startRecord(Object object) {
		show.Lw_Recording_Start();
	}

	@Override
	public void stopRecord(Object object) {
		show.Lw_Recording_Stop();
	}

}
