/*
 * Runs the splash, home, help and settings screens under Robolectric and checks which screen each
 * button or key opens, the icons shown and what gx_PreferenServer saves. The helpers next(),
 * back() and icon() are also imported statically by FlightScreenTest. The sensor-driven tests add
 * an accelerometer before setup() so that the activity finds it when it registers, and they send
 * tilt events through the shadow sensor manager.
 */
package com.milerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import com.smart_fly.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Splash, home, help and settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

	static String next(Activity a) {
		// Takes the next started intent; if nothing was started it throws, which fails the test.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static int icon(Activity a, int id) {
		// Reads which drawable resource the view shows through Robolectric's record of the
		// resource id it was created from; the view must be an ImageView.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	// Splash: the fade only ends when the window draws, then home opens; back ends the app
	@Test
	public void splashFadesToHomeAndBackEndsApp() {
		Gx_Cloud_Rover_Activity a = Robolectric.buildActivity(Gx_Cloud_Rover_Activity.class).create().start().resume().get();
		// Resume alone does not make the window visible, so mDecor is set and makeVisible is
		// called by hand; without this the window never draws and the fade never ends.
		ReflectionHelpers.setField(a, "mDecor", a.getWindow().getDecorView());
		ReflectionHelpers.callInstanceMethod(a, "makeVisible");
		long t0 = SystemClock.uptimeMillis();
		// Each step runs one main-looper task and moves the clock 20 ms, for at most 400 steps (8
		// s), until the splash finishes; the fade must have used at least 1300 ms of that clock.
		for (int i = 0; i < 400 && !a.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		}
		assertTrue(a.isFinishing());
		assertTrue(SystemClock.uptimeMillis() - t0 >= 1300);
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
		back(a);
		// Back on the splash kills the process instead of returning.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// Home: the three buttons act on ACTION_UP; odd manual-rotate flips with the tilt; back ends the app
	@Test
	public void homeButtonsTiltAndBack() {
		// A second value of 1 makes manual rotate odd, so home follows the tilt.
		new gx_PreferenServer(org.robolectric.RuntimeEnvironment.getApplication()).Save_Data(1, 1, 48, 48, 48);
		ActivityController<Gx_HomeActivity> c = Robolectric.buildActivity(Gx_HomeActivity.class);
		ShadowSensorManager sm = shadowOf((SensorManager) c.get().getSystemService(Activity.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before setup() so that the activity finds the sensor when it registers its
		// listener.
		sm.addSensor(acc);
		Gx_HomeActivity a = c.setup().get();
		int[] buttons = {R.id.start_view, R.id.help_view, R.id.setting_view};
		String[] to = {gxSelectUFOActivity.class.getName(), gx_Info_Interface.class.getName(), gx_Setting.class.getName()};
		for (int i = 0; i < 3; i++) {
			View v = a.findViewById(buttons[i]);
			// ACTION_DOWN alone must start nothing; only ACTION_UP opens the screen.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			assertNull(shadowOf(a).getNextStartedActivity());
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
			assertEquals(to[i], next(a));
		}
		// x -6 turns to 8 (reverse landscape), x 3 falls between the thresholds and keeps 8, and x
		// 6 goes back to 0 (landscape).
		float[] tilt = {-6, 3, 6};
		int[] want = {8, 8, 0};
		for (int i = 0; i < 3; i++) {
			sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {tilt[i], 0, 9}).build());
			assertEquals(want[i], a.getRequestedOrientation());
		}
		back(a);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Destroying the activity must unregister its sensor listener.
		c.pause().stop().destroy();
		assertFalse(sm.hasListener(a));
	}

	// Help: three pages, clamped; version text and QR only on page 3; back arrow and key go home
	@Test
	public void helpPagesClampAndBack() {
		gx_Info_Interface a = Robolectric.buildActivity(gx_Info_Interface.class).setup().get();
		View left = a.findViewById(R.id.left_move), right = a.findViewById(R.id.right_move);
		View version = a.findViewById(R.id.version_textview), qr = a.findViewById(R.id.erweima_img);
		assertEquals(View.INVISIBLE, left.getVisibility());
		// Starting from help_info0 with the left arrow hidden, three right clicks reach
		// help_info1, then help_info2, and then stay on help_info2; the version text shows only on
		// help_info2.
		int[] pages = {R.drawable.help_info1, R.drawable.help_info2, R.drawable.help_info2};
		for (int p : pages) {
			right.performClick();
			assertEquals(p, icon(a, R.id.info_bg_id));
			assertEquals(p == R.drawable.help_info2 ? View.VISIBLE : View.INVISIBLE, version.getVisibility());
		}
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		assertEquals(R.drawable.help_info1, icon(a, R.id.info_bg_id));
		assertEquals(View.INVISIBLE, version.getVisibility());
		assertEquals(View.INVISIBLE, qr.getVisibility());
		// Two left clicks from help_info1 reach help_info0 and stop there, hiding the left arrow
		// again.
		left.performClick();
		left.performClick();
		assertEquals(R.drawable.help_info0, icon(a, R.id.info_bg_id));
		assertEquals(View.INVISIBLE, left.getVisibility());
		right.performClick();
		assertEquals(R.drawable.help_info1, icon(a, R.id.info_bg_id));
		a.findViewById(R.id.info_back).performClick();
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
		back(a);
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
	}

	// Settings: each toggle is saved; reset OK puts the trims back to 48, Cancel keeps them; back goes home
	@Test
	public void settingsTogglesResetAndBack() {
		gx_PreferenServer prefs = new gx_PreferenServer(org.robolectric.RuntimeEnvironment.getApplication());
		// Stored as 1, 0 and trims 50, 40, 60; the toggles change the first two values to 2 and 1,
		// leave the trims alone and keep the hand flag apart from Get_Data.
		prefs.Save_Data(1, 0, 50, 40, 60);
		gx_Setting a = Robolectric.buildActivity(gx_Setting.class).setup().get();
		assertEquals(R.drawable.open_icon, icon(a, R.id.lw_auto_saveImage));
		a.findViewById(R.id.lw_auto_saveImage).performClick();
		a.findViewById(R.id.lw_manual_image).performClick();
		a.findViewById(R.id.lw_replacement_hand_image).performClick();
		assertArrayEquals(new int[] {2, 1, 50, 40, 60}, prefs.Get_Data());
		assertEquals(1, prefs.Get_Hand_Flag());
		assertEquals(R.drawable.close_icon, icon(a, R.id.lw_auto_saveImage));
		assertEquals(R.drawable.open_icon, icon(a, R.id.lw_manual_image));
		assertEquals(R.drawable.open_icon, icon(a, R.id.lw_replacement_hand_image));
		a.findViewById(R.id.lw_replacement_hand_image).performClick();
		assertEquals(0, prefs.Get_Hand_Flag());
		a.findViewById(R.id.lw_clean_parameters).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cancle", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dialog button work goes through the main looper, so the looper is idled before the data
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new int[] {2, 1, 50, 40, 60}, prefs.Get_Data());
		a.findViewById(R.id.lw_clean_parameters).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the neutral OK button resets the three trims to 48.
		assertArrayEquals(new int[] {2, 1, 48, 48, 48}, prefs.Get_Data());
		a.findViewById(R.id.lw_setting_back).performClick();
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
	}
}
