package com.milerix;

import static com.milerix.HomeScreensTest.back;
import static com.milerix.HomeScreensTest.icon;
import static com.milerix.HomeScreensTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.bellaRex.bellaRex_Manager;
import com.evroRix.ControlDataFormatUtil;
import com.evroRix.WiFiHandlerFHDev;
import com.evroRix.gx_Rudder;
import com.ralmerex.W60client;
import com.smart_fly.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The flight screen without a board: opening, speed step, one-key, gravity, on/off, rotation, back and review, throttle in the background. */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {
	gx_PreferenServer prefs = new gx_PreferenServer(RuntimeEnvironment.getApplication());
	Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ActivityController<gxSelectUFOActivity> c;

	// Laid out, so the global-layout listener has placed the sticks; the accelerometer is listed before create
	gxSelectUFOActivity open() {
		c = Robolectric.buildActivity(gxSelectUFOActivity.class);
		shadowOf((SensorManager) c.get().getSystemService(SensorManager.class)).addSensor(acc);
		return c.setup().get();
	}

	void tilt(float x, float y) {
		shadowOf(c.get().getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {x, y, 9}).build());
	}

	static gx_Rudder rudder(gxSelectUFOActivity a) {
		return a.findViewById(R.id.lw_ufo_rudder);
	}

	static boolean touch(View v, int action, float x, float y) {
		return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static int flag(gxSelectUFOActivity a) {
		return ((bellaRex_Manager) ReflectionHelpers.getField(a, "wifi")).flagvalue;
	}

	static void click(gxSelectUFOActivity a, int id) {
		a.findViewById(id).performClick();
	}

	// Opening: placed from the 800x480 grid, mirrored with the hand setting; speed step restored; overlay shown
	@Test
	public void layoutNormalAndMirrored() {
		prefs.savePositionControlPercentageFactor(1);
		int[] ids = {R.id.lw_ufo_left, R.id.lw_ufo_right, R.id.lw_ufo_middom_bg, R.id.lw_ufo_wt_bg, R.id.lw_ufo_review};
		int[][] lefts = {{30, 370, 730, 425, 244}, {90, 470, 10, 520, 244}};
		for (int hand = 0; hand < 2; hand++) {
			gxSelectUFOActivity a = open();
			for (int i = 0; i < ids.length; i++)
				assertEquals(lefts[hand][i], a.findViewById(ids[i]).getLeft());
			assertEquals(100, a.findViewById(R.id.lw_ufo_left).getTop());
			assertEquals(View.VISIBLE, a.findViewById(R.id.lw_ufo_state).getVisibility());
			assertEquals(hand == 0 ? R.drawable.bai : R.drawable.san, icon(a, R.id.lw_ufo_turnround));
			assertEquals(hand * 8, flag(a) & 0x08);
			prefs.Save_Replacement_Data(1);
			prefs.savePositionControlPercentageFactor(2);
		}
	}

	// Speed step: 100 -> 50 -> 80 -> 100 %, icon, bit 0x08, the rudder's scaling, saved; 80 % comes back as 75 %
	@Test
	public void speedStepCycleSavedAndRestored() {
		prefs.savePositionControlPercentageFactor(1);
		gxSelectUFOActivity a = open();
		gx_Rudder r = rudder(a);
		touch(r, MotionEvent.ACTION_DOWN, 520, 253);
		touch(r, MotionEvent.ACTION_MOVE, 700, 253);
		assertEquals(255, r.ailevalue);
		int[][] steps = {{R.drawable.san, 192, 8, 2}, {R.drawable.liu, 230, 0, 0}, {R.drawable.bai, 255, 0, 1}, {R.drawable.san, 192, 8, 2}, {R.drawable.liu, 230, 0, 0}};
		for (int[] s : steps) {
			click(a, R.id.lw_ufo_turnround);
			assertEquals(s[0], icon(a, R.id.lw_ufo_turnround));
			assertEquals(s[1], r.ailevalue);
			assertEquals(s[2], flag(a) & 0x08);
			assertEquals(s[3], prefs.getPositionControlPercentageFactor());
		}
		c.pause();
		a = open();
		r = rudder(a);
		assertEquals(R.drawable.liu, icon(a, R.id.lw_ufo_turnround));
		touch(r, MotionEvent.ACTION_DOWN, 520, 253);
		touch(r, MotionEvent.ACTION_MOVE, 700, 253);
		assertEquals(128 + 96, r.ailevalue);
	}

	// One 50 ms round of the send loop; returns the frame it sends
	static byte[] send(bellaRex_Manager w) {
		ReflectionHelpers.callInstanceMethod(w, "Update_Buffer", ClassParameter.from(int.class, 2));
		shadowOf(Looper.getMainLooper()).idle();
		return ReflectionHelpers.getField(w, "SBuf");
	}

	// One-key: a press puts bit 0x01 in the frames, the 10th round clears it (a speed step does not bring it back),
	// then presses are blocked for 22 rounds.
	// The send loop only starts on a board connection, so the connected branch's handlers are set here and
	// bellaRex_Manager's own Update_Buffer is run (FH board: CC33, flag in byte 5).
	@Test
	public void oneKeyBitThenBlocked() throws Exception {
		gxSelectUFOActivity a = open();
		bellaRex_Manager w = ReflectionHelpers.getField(a, "wifi");
		ReflectionHelpers.setField(w, "mWiFiHandler", new WiFiHandlerFHDev(new W60client(), ControlDataFormatUtil.FORMAT_CC33));
		ReflectionHelpers.setField(w, "messageHandler", ReflectionHelpers.callConstructor(Class.forName("com.bellaRex.bellaRex_Manager$MessageHandler"),
				ClassParameter.from(bellaRex_Manager.class, w), ClassParameter.from(Looper.class, Looper.getMainLooper())));
		View ring = a.findViewById(R.id.lw_ufo_ring);
		assertEquals(0, send(w)[5] & 0x01);
		touch(ring, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(R.drawable.turnround2, icon(a, R.id.lw_ufo_ring));
		touch(ring, MotionEvent.ACTION_UP, 5, 5);
		assertEquals(R.drawable.turnround, icon(a, R.id.lw_ufo_ring));
		for (int i = 1; i <= 10; i++)
			assertEquals("frame " + i, i < 10 ? 1 : 0, send(w)[5] & 0x01);
		click(a, R.id.lw_ufo_turnround);
		for (int i = 11; i <= 31; i++) {
			assertTrue(w.ring_busy);
			touch(ring, MotionEvent.ACTION_DOWN, 5, 5);
			assertEquals("frame " + i, 0, send(w)[5] & 0x01);
		}
		assertFalse(w.ring_busy);
		touch(ring, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(1, send(w)[5] & 0x01);
	}

	// While gravity is on a tilt moves the direction stick; off, it springs back and tilts do nothing
	@Test
	public void gravityToggleMovesDirectionStick() {
		prefs.savePositionControlPercentageFactor(1);
		gxSelectUFOActivity a = open();
		gx_Rudder r = rudder(a);
		tilt(2, 4);
		assertEquals(128, r.ailevalue);
		click(a, R.id.lw_ufo_gra);
		assertEquals(R.drawable.gravityen, icon(a, R.id.lw_ufo_gra));
		tilt(2, 4);
		assertEquals(128 + 51, r.ailevalue);
		assertEquals(128 + 26, r.elevvalue);
		click(a, R.id.lw_ufo_gra);
		assertEquals(R.drawable.gravitydis, icon(a, R.id.lw_ufo_gra));
		tilt(-3, -8);
		assertEquals(128, r.ailevalue);
		assertEquals(128, r.elevvalue);
	}

	// On/off: off hides the sticks and trims and the rudder ignores touches; on brings them back; no switch under a finger
	@Test
	public void onOffHidesSticksAndTrims() {
		gxSelectUFOActivity a = open();
		gx_Rudder r = rudder(a);
		int[] ids = {R.id.lw_ufo_left, R.id.lw_ufo_right, R.id.lw_ufo_wt_bg, R.id.lw_ufo_wt_left, R.id.lw_ufo_wt_right,
				R.id.lw_ufo_middom_bg, R.id.lw_ufo_middom_left, R.id.lw_ufo_middom_right, R.id.lw_ufo_leftbottom_bg,
				R.id.lw_ufo_leftbottom_left, R.id.lw_ufo_leftbottom_right};
		// the third tap comes while a finger is on the stick and is ignored
		for (int n = 0; n < 3; n++) {
			click(a, R.id.lw_ufo_on);
			boolean shown = n != 0;
			assertEquals(shown ? R.drawable.on_icon : R.drawable.off_icon, icon(a, R.id.lw_ufo_on));
			for (int id : ids)
				assertEquals(shown ? View.VISIBLE : View.INVISIBLE, a.findViewById(id).getVisibility());
			if (n < 2)
				assertEquals(shown, touch(r, MotionEvent.ACTION_DOWN, 520, 253));
		}
	}

	// Rotation: even setting: the button toggles 8/0 (not under a finger), tilt does nothing; odd: no button, tilt rotates
	@Test
	public void manualRotateOrTilt() {
		gxSelectUFOActivity a = open();
		View m = a.findViewById(R.id.lw_ufo_manualturnround);
		assertEquals(View.VISIBLE, m.getVisibility());
		m.performClick();
		assertEquals(8, a.getRequestedOrientation());
		m.performClick();
		assertEquals(0, a.getRequestedOrientation());
		tilt(-6, 0);
		assertEquals(0, a.getRequestedOrientation());
		touch(rudder(a), MotionEvent.ACTION_DOWN, 520, 253);
		m.performClick();
		assertEquals(0, a.getRequestedOrientation());
		prefs.Save_Data(1, 1, 48, 48, 48);
		a = open();
		assertEquals(View.INVISIBLE, a.findViewById(R.id.lw_ufo_manualturnround).getVisibility());
		tilt(-6, 0);
		assertEquals(8, a.getRequestedOrientation());
		tilt(3, 0);
		assertEquals(8, a.getRequestedOrientation());
		tilt(6, 0);
		assertEquals(0, a.getRequestedOrientation());
	}

	// Back and review do nothing while a finger is on a stick; then review opens the lists, back goes home,
	// and the back key goes home and drops the WiFi receiver
	@Test
	public void backAndReviewNotUnderFinger() {
		gxSelectUFOActivity a = open();
		gx_Rudder r = rudder(a);
		touch(r, MotionEvent.ACTION_DOWN, 520, 253);
		assertTrue(r.hasPointerTouch());
		click(a, R.id.lw_ufo_back);
		click(a, R.id.lw_ufo_review);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		touch(r, MotionEvent.ACTION_UP, 520, 253);
		click(a, R.id.lw_ufo_review);
		assertTrue(a.isFinishing());
		assertEquals(gx_Select_ListActivity.class.getName(), next(a));
		a = open();
		click(a, R.id.lw_ufo_back);
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
		a = open();
		bellaRex_Manager w = ReflectionHelpers.getField(a, "wifi");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("connected")).contains(w.lw_wifi_boardcast));
		back(a);
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("connected")).contains(w.lw_wifi_boardcast));
	}

	// Closing lets go of the sensors; a playback screen pauses and closes, its progress updates ending with it
	@Test
	public void destroyLetsGo() {
		gxSelectUFOActivity a = open();
		c.pause().stop().destroy();
		assertFalse(shadowOf(a.getSystemService(SensorManager.class)).hasListener(a));
		gxSelectUFOActivity.isPlayBack = 1;
		try {
			c = Robolectric.buildActivity(gxSelectUFOActivity.class).setup();
			c.pause().stop().destroy();
			android.os.Handler h = ReflectionHelpers.getField(c.get(), "hPBUpdate");
			assertFalse(h.hasCallbacks(c.get().updateProgressThread));
		} finally {
			gxSelectUFOActivity.isPlayBack = 0;
		}
	}

	// Throttle: in the background the throttle eases down on its own thread; back in front it stops and the knob follows.
	// A pause without a stop (behind a dialog) stops it on resume.
	@Test
	public void throttleEasesDownInBackground() throws Exception {
		gx_Rudder r = rudder(open());
		r.throvalue = 100;
		c.pause().resume();
		Thread.sleep(150);
		int held = r.throvalue;
		Thread.sleep(250);
		assertEquals(held, r.throvalue);
		r.throvalue = 100;
		c.pause();
		Thread.sleep(350);
		int v = r.throvalue;
		assertTrue("throttle " + v, v < 100 && v >= 88);
		c.stop().restart();
		Thread.sleep(250);
		v = r.throvalue;
		Thread.sleep(250);
		assertEquals(v, r.throvalue);
		// a drag that does not move keeps the knob's value
		touch(r, MotionEvent.ACTION_DOWN, 180, 361);
		touch(r, MotionEvent.ACTION_MOVE, 180, 361);
		assertEquals(v, r.throvalue);
	}
}
