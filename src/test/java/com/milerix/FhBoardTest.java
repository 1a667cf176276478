package com.milerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.bellaRex.bellaRex_Manager;
import com.evroRix.ControlDataFormatUtil;
import com.evroRix.WiFiHandlerFHDev;
import com.evroRix.gx_Rudder;
import com.ralmerex.W60client;
import com.smart_fly.R;
import com.smart_fly.stubs.FhDrone;
import com.smart_fly.stubs.ShadowUFO;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

// The FH board (phone on 172.16.10.x): login, serial control, photo, recording and the native loop.
@RunWith(RobolectricTestRunner.class)
public class FhBoardTest {
	/**
	 * Null when the screen is opened without a board.
	 */
	private FhDrone drone;
	private ActivityController<gxSelectUFOActivity> c;

	@Before
	public void clear() {
		// These static fields outlive an activity, so they are reset before each test; a stale
		// mSDLThread would otherwise be what surface() returns.
		gxSelectUFOActivity.mSDLThread = null;
		gxSelectUFOActivity.mIsSurfaceReady = false;
		gxSelectUFOActivity.mIsPaused = false;
	}

	@After
	public void end() throws Exception {
		close();
		ShadowUFO.reset();
	}

	private void close() throws Exception {
		// Calling this a second time does nothing, since both references are nulled afterwards.
		if (c != null)
			c.destroy();
		if (drone != null)
			drone.stop();
		c = null;
		drone = null;
	}

	// Opens the flight screen, which logs in to the board at the board.address setting.
	private gxSelectUFOActivity open(boolean board) throws Exception {
		close();
		// The drone must be listening before create(), because the login happens while the
		// activity starts; with board false nothing answers and the login fails.
		if (board)
			drone = new FhDrone("127.0.0.1").start();
		c = Robolectric.buildActivity(gxSelectUFOActivity.class).create().start().resume();
		return c.get();
	}

	// What bellaRex_Manager does on "connected" with the phone on 172.16.10.x.
	private static void connect(gxSelectUFOActivity a) throws Exception {
		// The wifi field holds the activity's bellaRex_Manager; its handler is swapped for a CC33
		// FH handler and connectingAvailable is set, which is the state the connected broadcast
		// leaves.
		Field f = gxSelectUFOActivity.class.getDeclaredField("wifi");
		f.setAccessible(true);
		bellaRex_Manager m = (bellaRex_Manager) f.get(a);
		f = bellaRex_Manager.class.getDeclaredField("mWiFiHandler");
		f.setAccessible(true);
		f.set(m, new WiFiHandlerFHDev(new W60client(), ControlDataFormatUtil.FORMAT_CC33));
		m.connectingAvailable = true;
	}

	// The phone's surface comes up: the native loop starts.
	private static Thread surface(gxSelectUFOActivity a) {
		// The holder never creates a surface by itself, so each registered callback is called by
		// hand, first created and then changed to 800x480 RGBA_8888; the loop thread is read
		// afterwards.
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.surfaceView1)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : h.getCallbacks()) {
			cb.surfaceCreated(h);
			cb.surfaceChanged(h, PixelFormat.RGBA_8888, 800, 480);
		}
		return gxSelectUFOActivity.mSDLThread;
	}

	private static void until(BooleanSupplier b) throws Exception {
		// Polls at most 500 times, 10 ms apart (about 5 s), then asserts once more, so a condition
		// that never comes true fails instead of hanging.
		for (int i = 0; i < 500 && !b.getAsBoolean(); i++)
			Thread.sleep(10);
		assertTrue(b.getAsBoolean());
	}

	private static File dcim(String name) {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
	}

	@Test
	public void loginShowsVideoOnlyWithBoard() throws Exception {
		gxSelectUFOActivity a = open(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lw_ufo_bg).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.surfaceView1).getVisibility());
		// Without a board the background stays up, the video surface is hidden and the failure is
		// logged under the activity's tag.
		assertTrue(ShadowLog.getLogsForTag("gxSelectUFOActivity").stream().anyMatch(l -> l.msg.equals("Connect failed or wrong wifi")));
		a = open(true);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lw_ufo_bg).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.surfaceView1).getVisibility());
		// Exactly one session: a second login would make the count 2 and this poll would fail.
		until(() -> drone.sessions.size() == 1);
	}

	@Test
	public void controlFrameReachesBoard() throws Exception {
		gxSelectUFOActivity a = open(true);
		// A separate handler builds and sends the frame, so this checks the packing and the serial
		// path on their own.
		WiFiHandlerFHDev h = new WiFiHandlerFHDev(new W60client(), ControlDataFormatUtil.FORMAT_CC33);
		h.initSendControlData(null);
		gx_Rudder r = a.findViewById(R.id.lw_ufo_rudder);
		r.throvalue = 200;
		r.rudovalue = 40;
		h.sendControlData(ControlDataFormatUtil.packageControlData(r, 0x08, h.controlDataFormat));
		until(() -> drone.serial.size() == 1);
		// Bytes 1 and 2 stay centred at 0x80, throttle 200 is c8, rudder 40 is 28 and the flag is
		// 08; e8 equals 80^80^c8^28^08, between the cc and 33 ends.
		assertEquals("cc 80 80 c8 28 08 e8 33", drone.serial.get(0));
	}

	@Test
	public void photoSavesBoardFrame() throws Exception {
		gxSelectUFOActivity a = open(false);
		connect(a);
		a.findViewById(R.id.lw_ufo_photo).performClick();
		// With no board there is no frame to save.
		assertEquals("Take photo failed!", ShadowToast.getTextOfLatestToast());
		a = open(true);
		connect(a);
		// At least three frames must have arrived so that there is a picture to save.
		until(() -> drone.sent >= 3);
		a.findViewById(R.id.lw_ufo_photo).performClick();
		assertEquals("Take photo successfully!", ShadowToast.getTextOfLatestToast());
		assertEquals(320, ImageIO.read(dcim("IMG_2.png")).getWidth());
	}

	@Test
	public void recordingWritesAvi() throws Exception {
		gxSelectUFOActivity a = open(true);
		connect(a);
		View v = a.findViewById(R.id.lw_ufo_video);
		v.performClick();
		// Frames are counted from the first click, and five more are awaited so that the file
		// holds several.
		int n = drone.sent;
		until(() -> drone.sent >= n + 5);
		v.performClick();
		// Offset 4 holds the RIFF size, which is the file length minus the 8-byte header. Offset
		// 48 holds the main header's total-frame count. The first frame's length is at 228 and its
		// data starts at 232.
		ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(dcim("Media_1.avi").toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(avi.array(), 0, 4));
		assertEquals(avi.limit() - 8, avi.getInt(4));
		assertTrue(avi.getInt(48) >= 3);
		assertEquals(320, ImageIO.read(new ByteArrayInputStream(avi.array(), 232, avi.getInt(228))).getWidth());
	}

	@Test
	public void backAndBackKeyCleanUp() throws Exception {
		// k 0 leaves through the back button and k 1 through the back key; both must open home,
		// refuse serial sends, end the loop within 5 s and close the board session.
		for (int k = 0; k < 2; k++) {
			gxSelectUFOActivity a = open(true);
			Thread loop = surface(a);
			until(() -> drone.sessions.size() == 1);
			if (k == 0)
				a.findViewById(R.id.lw_ufo_back).performClick();
			else
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(Gx_HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertFalse(gxSelectUFOActivity.sendSerial(new byte[8], 8));
			loop.join(5000);
			assertFalse(loop.isAlive());
			until(() -> drone.sessions.isEmpty());
		}
	}

	// The native audio thread's write ends once back, review or quit has let go of the track.
	@Test
	public void audioWriteEndsWithoutTrack() throws Exception {
		// Lets go of the track first; the write must then return within 2 s, and as a daemon the
		// thread cannot keep the JVM alive if it hangs.
		gxSelectUFOActivity.audioQuit();
		Thread write = new Thread(() -> gxSelectUFOActivity.audioWriteShortBuffer(new short[64]));
		write.setDaemon(true);
		write.start();
		write.join(2000);
		assertFalse(write.isAlive());
	}

	@Test
	public void loopEndingClosesScreen() throws Exception {
		gxSelectUFOActivity a = open(true);
		Thread loop = surface(a);
		assertTrue(loop.isAlive());
		// Stopping the drone ends the native loop, after which the screen must finish by itself.
		drone.stop();
		until(() -> a.isFinishing());
		assertFalse(loop.isAlive());
	}
}
