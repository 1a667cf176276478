package com.smart_fly.stubs;

import com.milerix.gxSelectUFOActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the FH board SDK (FHDEV_Net) and the native video layer (SDL, main): bodies for the
 * natives of gxSelectUFOActivity the flight screen calls. A session is a TCP connection to the
 * board (FhDrone) at the board.address setting: the board sends JPEG frames, each after a 4-byte
 * big-endian length; serial data goes back after a length byte.
 */
@Implements(value = gxSelectUFOActivity.class, isInAndroidSdk = false)
public class ShadowUFO extends ShadowActivity {
	private static Socket session;
	private static int sessionId, lastId;
	private static boolean serial, quit, zoom;
	private static byte[] frame;
	private static Avi record;

	// Each flight screen starts the SDK afresh, so a quit left by the last one does not end its loop.
	@Implementation
	protected static synchronized int apiInit() {
		quit = false;
		return 0;
	}

	// The ip the app names is not used: the board is at the board.address setting.
	@Implementation
	protected static int login(String ip, int port, String user, String pwd) {
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(System.getProperty("board.address", "192.168.10.123"), port), 1000);
		} catch (IOException e) {
			return 0;
		}
		int id;
		synchronized (ShadowUFO.class) {
			session = s;
			id = sessionId = ++lastId;
		}
		new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(s.getInputStream());
				while (true) {
					byte[] jpeg = new byte[in.readInt()];
					in.readFully(jpeg);
					frame(s, jpeg);
				}
			} catch (IOException e) {
			}
			end(s);
		}).start();
		return id;
	}

	private static synchronized void frame(Socket s, byte[] jpeg) throws IOException {
		if (session == s) {
			frame = jpeg;
			if (record != null)
				record.add(jpeg);
		}
	}

	// The session is over (the board closed it or logout did), and with it the native loop.
	private static synchronized void end(Socket s) {
		if (session == s) {
			session = null;
			frame = null;
			serial = false;
			quitVideoPlay();
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	@Implementation
	protected static synchronized int logout(int id) {
		if (session != null && id == sessionId)
			end(session);
		return quitVideoPlay();
	}

	@Implementation
	protected static synchronized boolean configSerial(int id) {
		return session != null && id == sessionId;
	}

	@Implementation
	protected static synchronized boolean startSerial(int id) {
		serial = configSerial(id);
		return serial;
	}

	@Implementation
	protected static synchronized boolean stopSerial(int id) {
		serial = false;
		return true;
	}

	@Implementation
	protected static synchronized boolean sendSerial(byte[] data, int len) {
		if (!serial)
			return false;
		try {
			OutputStream out = session.getOutputStream();
			out.write(len);
			out.write(data, 0, len);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static synchronized boolean shot(int id, String path) {
		if (frame == null)
			return false;
		try {
			Frames.writePng(frame, path);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static synchronized boolean startLocalRecord(String path) {
		if (session == null)
			return false;
		try {
			record = Avi.open(path);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Implementation
	protected static synchronized boolean stopLocalRecord() {
		if (record == null)
			return false;
		try {
			record.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			record = null;
		}
	}

	// The native main loop: runs until it is told to quit or the session ends.
	@Implementation
	protected static synchronized int nativeInit(gxSelectUFOActivity obj) {
		try {
			while (!quit)
				ShadowUFO.class.wait();
		} catch (InterruptedException e) {
		}
		return 0;
	}

	@Implementation
	protected static synchronized int quitVideoPlay() {
		quit = true;
		ShadowUFO.class.notifyAll();
		return 0;
	}

	@Implementation
	protected static void nativeQuit() {
		quitVideoPlay();
	}

	@Implementation
	protected static synchronized boolean getZoom() {
		return zoom;
	}

	@Implementation
	protected static synchronized void setZoom(boolean t) {
		zoom = t;
	}

	// Ends what a test left behind: the session, a recording and any native loop.
	public static synchronized void reset() {
		if (session != null)
			end(session);
		stopLocalRecord();
		quitVideoPlay();
	}
}
