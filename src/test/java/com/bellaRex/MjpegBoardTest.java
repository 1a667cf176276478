package com.bellaRex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroRix.WiFiHandler;
import com.evroRix.WiFiHandlerSocketDev;
import com.evroRix.gx_Rudder;
import com.milerix.gxSelectUFOActivity;
import com.ralmerex.client;
import com.smart_fly.R;
import com.smart_fly.stubs.Drone;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

// The MJPEG board (WiFi, flying, live video, photo, recording, camera command) against the stand-in drone on board.address.
@RunWith(RobolectricTestRunner.class)
public class MjpegBoardTest {
	/**
	 * The drone, the local stream server and the handler all use this host.
	 */
	private static final String BOARD = System.getProperty("board.address");
	private gxSelectUFOActivity ufo;
	private bellaRex_Manager wifi;
	private ImageView bg;
	private Drone drone;

	@Before
	public void setUp() throws Exception {
		ufo = Robolectric.buildActivity(gxSelectUFOActivity.class).setup().get();
		// The private field "wifi" is read by reflection; the cast fails if the field holds
		// another type.
		wifi = (bellaRex_Manager) get(ufo, "wifi");
		bg = ufo.findViewById(R.id.lw_ufo_bg);
	}

	@After
	public void tearDown() throws Exception {
		// Closes the manager's socket before stopping the drone; drone stays null in tests that
		// never start one.
		wifi.Socket_Close();
		if (drone != null)
			drone.stop();
	}

	@Test
	public void boardJob() throws Exception {
		drone = new Drone(BOARD).start();
		((gx_Rudder) ufo.findViewById(R.id.lw_ufo_rudder)).throvalue = 77;
		WiFiHandler h = connect();
		assertTrue(h.startVideo(null));

		DatagramSocket control = (DatagramSocket) get(h, "socket");
		DatagramPacket p = receive(control);
		// The first seven bytes are the frame header aa 55 61, then aileron 0x80 (128), elevator
		// 0x80, throttle 0x4d (77) and rudder 0x80, in the order RudderTest's frame reads them.
		assertEquals(12, p.getLength());
		assertEquals("aa 55 61 80 80 4d 80 ", bellaRex_Manager.byteToHex(Arrays.copyOf(p.getData(), 7)));

		Drawable frame = waitFrame(null);
		// A second, different frame shows that the stream keeps updating rather than showing one
		// image.
		waitFrame(frame);

		ufo.findViewById(R.id.lw_ufo_photo).performClick();
		assertEquals("Take photo successfully!", ShadowToast.getTextOfLatestToast());

		View video = ufo.findViewById(R.id.lw_ufo_video);
		TextView time = ufo.findViewById(R.id.lw_ufo_time);
		video.performClick();
		// Waits until the recording clock reads one second, so the AVI has time to collect frames
		// before the second click stops it.
		waitFor(() -> time.getText().toString().equals("00:01"));
		video.performClick();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		File media = new File(dcim, "Media_1.avi");
		byte[] avi = Files.readAllBytes(media.toPath());
		ByteBuffer a = ByteBuffer.wrap(avi).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(avi, 0, 4));
		// A RIFF file stores its length less the 8-byte "RIFF" and size header at offset 4.
		assertEquals(avi.length - 8, a.getInt(4));
		// Offset 48 is the total-frames field of the AVI main header.
		assertTrue(a.getInt(48) >= 2);
		assertEquals("00dc", new String(avi, 224, 4));
		// Little-endian 0xd8ff means the bytes ff d8, the JPEG start-of-image marker, just after
		// the 8-byte "00dc" chunk header.
		assertEquals(0xd8ff, a.getShort(232) & 0xffff);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media.getAbsolutePath()));
		// The photo is saved as a PNG at the drone frame's 320-pixel width.
		assertEquals(320, ImageIO.read(new File(dcim, "IMG_1.png")).getWidth());

		ufo.sendBroadcast(network(NetworkInfo.State.DISCONNECTED));
		waitFor(() -> ufo.findViewById(R.id.lw_ufo_state).getVisibility() == View.VISIBLE);
		// After 500 ms for the disconnect to settle, the drawable must stay the same for 300 ms
		// more, which shows that no further frames arrive.
		step(500);
		Drawable last = bg.getDrawable();
		step(300);
		assertSame(last, bg.getDrawable());
		assertTrue(control.isClosed());
	}

	// The disconnect lets go of port 60034 and the next connect's send loop runs again.
	@Test
	public void reconnectSendsAgain() throws Exception {
		connect();
		ufo.sendBroadcast(network(NetworkInfo.State.DISCONNECTED));
		// The second connect needs port 60034 again, so it only receives a frame if the disconnect
		// released the port.
		step(200);
		assertEquals(12, receive((DatagramSocket) get(connect(), "socket")).getLength());
	}

	// Each frame's connection asks for "/" and is closed before the next; a stream that ends lets the next Start
	// connect again.
	@Test
	public void streamConnections() throws Exception {
		// Reuses the activity's own client, pointed at a local server socket on port 7060 in place
		// of the drone.
		client c = (client) get(ufo, "show");
		c.setIpAndPort(BOARD, 7060);
		try (ServerSocket board = new ServerSocket(7060, 50, InetAddress.getByName(BOARD))) {
			// Accepts time out after 3 s, so a client that never connects fails the test instead
			// of hanging it.
			board.setSoTimeout(3000);
			c.Start();
			Socket first = board.accept();
			first.setSoTimeout(3000);
			assertEquals("GET / HTTP/1.0", new BufferedReader(new InputStreamReader(first.getInputStream())).readLine());
			// One multipart response holding a single part, "DATA", closed by a boundary line.
			first.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n"
					+ "--frame\r\nContent-Type: image/jpeg\r\n\r\nDATA\r\n--frame\r\n").getBytes());
			// The client's connection for the next frame is accepted and closed at once, which
			// ends that stream.
			board.accept().close();
			// -1 shows that the client closed the first connection after reading its part.
			assertEquals(-1, first.getInputStream().read());
			step(100);
			c.Start();
			board.accept().close();
		}
	}

	// A control port that can't be bound sends nothing, and the send loop keeps running.
	@Test
	public void controlPortInUse() throws Exception {
		// Holding port 60034 here makes the handler's bind fail.
		try (DatagramSocket taken = new DatagramSocket(60034)) {
			connect();
			step(200);
			assertTrue(((Thread) get(wifi, "send")).isAlive());
		}
	}

	@Test
	public void wrongWifi() {
		ufo.sendBroadcast(network(NetworkInfo.State.CONNECTED));
		// Runs the queued receiver so its toast and state view are in place; connect is never
		// called, so no handler is set up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Connect to wrong WiFi!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ufo.findViewById(R.id.lw_ufo_state).getVisibility());
		ufo.findViewById(R.id.lw_ufo_photo).performClick();
		assertEquals("Please connect to the WiFi Video Board first!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendCmdFetchesPidOnce() throws Exception {
		drone = new Drone(BOARD).start();
		// A separate client on the background view, not the activity's own.
		client c = new client(ufo, bg);
		c.setIpAndPort(BOARD, 7060);
		c.SendCmd("snap");
		// The first command produces two requests at the drone: a pid fetch and then the command
		// carrying the pid.
		waitFor(() -> drone.cmds.size() == 2);
		c.SendCmd("rec");
		// The second command adds a single request, reusing the pid it already has.
		waitFor(() -> drone.cmds.size() == 3);
		assertEquals(Arrays.asList("cmd=p", "cmd=snap&pid=1234", "cmd=rec&pid=1234"), drone.cmds);
	}

	// This machine is not on 192.168.10.x: the handler is built as setWiFiHandlerType2 builds it
	// there, then the CONNECTED branch's steps run.
	private WiFiHandler connect() throws Exception {
		WiFiHandler h = new WiFiHandlerSocketDev(BOARD, "7060", "60034", 1, (client) get(ufo, "show"));
		set(wifi, "mWiFiHandler", h);
		// Set directly, as the CONNECTED branch would set it.
		wifi.connectingAvailable = true;
		h.initSendControlData(null);
		// An inner class constructor takes its outer instance first; the handler is bound to the
		// test thread's looper.
		Constructor<?> mh = Class.forName("com.bellaRex.bellaRex_Manager$MessageHandler").getDeclaredConstructor(bellaRex_Manager.class, Looper.class);
		mh.setAccessible(true);
		set(wifi, "messageHandler", mh.newInstance(wifi, Looper.myLooper()));
		// The private send step is called by reflection; it starts the manager's send thread,
		// which controlPortInUse reads as field "send".
		Method send = bellaRex_Manager.class.getDeclaredMethod("Lw_Send_Data");
		send.setAccessible(true);
		send.invoke(wifi);
		return h;
	}

	// On one machine the handler's own socket on 60034 gets the frames it sends to 127.0.0.1.
	private static DatagramPacket receive(DatagramSocket control) throws Exception {
		// With a 2 s timeout, a missing frame fails as SocketTimeoutException instead of blocking.
		control.setSoTimeout(2000);
		// The 64-byte buffer is larger than a 12-byte frame, so getLength reports the real frame
		// size.
		DatagramPacket p = new DatagramPacket(new byte[64], 64);
		control.receive(p);
		return p;
	}

	private static Intent network(NetworkInfo.State state) {
		// Builds the WiFi state broadcast, carrying a TYPE_WIFI NetworkInfo in the given state.
		return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	// Waits for a drone frame (320 px wide) other than prev in lw_ufo_bg.
	private Drawable waitFrame(Drawable prev) throws InterruptedException {
		// The 320-pixel width check skips drawables that are not drone frames.
		waitFor(() -> bg.getDrawable() != prev && bg.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth() == 320);
		return bg.getDrawable();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// Fails with "timed out" once the 10 s limit passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			step(0);
		}
	}

	// Runs main looper tasks one at a time, for ms or once: the recording clock never lets it idle.
	private static void step(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			// Sleeps 5 ms when the looper is idle, so background threads can post work without the
			// loop spinning.
			if (looper.isIdle())
				Thread.sleep(5);
			else
				looper.runOneTask();
		} while (System.currentTimeMillis() < end);
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so fields declared in a
		// superclass are not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void set(Object o, String name, Object v) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}
}
