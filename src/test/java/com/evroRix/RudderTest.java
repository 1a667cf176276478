package com.evroRix;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import com.milerix.gxSelectUFOActivity;
import com.milerix.gx_PreferenServer;
import com.smart_fly.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flight screen's own sticks and trims (flying frames without a board, trims). 800x480, hand 0:
 * throttle/rudder stick rests at (180, 361), aileron/elevator stick at (520, 253), travel 108 px. */
@RunWith(RobolectricTestRunner.class)
public class RudderTest {
	gx_PreferenServer prefs = new gx_PreferenServer(RuntimeEnvironment.getApplication());
	gxSelectUFOActivity a;
	gx_Rudder r;

	void open(int percentFactor) {
		prefs.savePositionControlPercentageFactor(percentFactor);
		a = Robolectric.buildActivity(gxSelectUFOActivity.class).setup().get();
		r = a.findViewById(R.id.lw_ufo_rudder);
	}

	// Pointer i has id i at (xy[2i], xy[2i+1]); sent through the window like a real touch
	boolean touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	// aileron, elevator, throttle, rudder as the send loop packs them (AA5561 for the MJPEG board)
	int[] frame() {
		byte[] f = ControlDataFormatUtil.packageControlData(r, 0, ControlDataFormatUtil.FORMAT_AA5561);
		return new int[] {f[3] & 0xff, f[4] & 0xff, f[5] & 0xff, f[6] & 0xff};
	}

	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	// The job: two fingers fly, the direction stick springs back to 128, the throttle stays, a trim arrow moves its channel
	@Test
	public void twoFingersFlyThenSpringBackThrottleHoldsTrimMoves() {
		open(1);
		assertArrayEquals(new int[] {128, 128, 0, 128}, frame());
		assertTrue(touch(MotionEvent.ACTION_DOWN, 180, 361));
		assertTrue(touch(SECOND_DOWN, 180, 361, 520, 253));
		touch(MotionEvent.ACTION_MOVE, 234, 307, 574, 199);
		assertArrayEquals(new int[] {192, 192, 64, 192}, frame());
		touch(SECOND_UP, 234, 307, 574, 199);
		assertArrayEquals(new int[] {128, 128, 64, 192}, frame());
		touch(MotionEvent.ACTION_UP, 234, 307);
		assertArrayEquals(new int[] {128, 128, 64, 128}, frame());
		assertFalse(r.hasPointerTouch());
		a.findViewById(R.id.lw_ufo_wt_right).performClick();
		assertArrayEquals(new int[] {129, 128, 64, 128}, frame());
	}

	// Drags are relative to where the finger lands, clamp at full travel; hit areas (throttle's is lowered 45 px)
	@Test
	public void relativeDragClampsAndHitAreas() {
		open(1);
		touch(MotionEvent.ACTION_DOWN, 560, 300);
		touch(MotionEvent.ACTION_MOVE, 580, 300);
		assertArrayEquals(new int[] {128 + 24, 128, 0, 128}, frame());
		touch(MotionEvent.ACTION_MOVE, 900, 700);
		assertArrayEquals(new int[] {255, 0, 0, 128}, frame());
		touch(MotionEvent.ACTION_UP, 900, 700);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 180, 410));
		assertFalse(touch(MotionEvent.ACTION_DOWN, 350, 253));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 180, 110));
		touch(MotionEvent.ACTION_MOVE, 0, -200);
		assertArrayEquals(new int[] {128, 128, 255, 0}, frame());
		touch(MotionEvent.ACTION_MOVE, 180, 479);
		assertArrayEquals(new int[] {128, 128, 0, 128}, frame());
	}

	// Gravity (type 2): only SetPosition moves the direction stick, scaled by the speed step (50 % here);
	// back to touch (type 1) it is centred
	@Test
	public void gravityPositionScaled() {
		open(2);
		r.SetPosition(6, -3);
		assertEquals(128, r.ailevalue);
		r.SetType(2);
		r.SetPosition(6, -3);
		assertArrayEquals(new int[] {128 + 26, 128 - 13, 0, 128}, frame());
		assertFalse(touch(MotionEvent.ACTION_DOWN, 520, 253));
		assertTrue(touch(MotionEvent.ACTION_DOWN, 180, 361));
		r.SetType(1);
		assertArrayEquals(new int[] {128, 128, 0, 128}, frame());
	}

	// Hidden sticks (Set_Flag(0)) draw nothing and take no touch; shown, the knob is drawn where the stick is
	@Test
	public void hiddenSticksDrawNothing() {
		open(1);
		touch(MotionEvent.ACTION_DOWN, 520, 253);
		touch(MotionEvent.ACTION_MOVE, 574, 253);
		Bitmap b = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		r.draw(new Canvas(b));
		assertNotEquals(0, b.getPixel(574, 253) >>> 24);
		assertEquals(0, b.getPixel(520, 253) >>> 24);
		touch(MotionEvent.ACTION_UP, 574, 253);
		r.Set_Flag(0);
		b.eraseColor(0);
		r.draw(new Canvas(b));
		assertEquals(0, b.getPixel(520, 253) >>> 24);
		assertEquals(0, b.getPixel(180, 361) >>> 24);
		assertFalse(touch(MotionEvent.ACTION_DOWN, 520, 253));
		assertFalse(r.hasPointerTouch());
	}

	// Hand 1 swaps the sticks: direction at (240, 253), throttle at (620, 361); the bar under each stick trims it
	@Test
	public void mirroredSticksAndTrims() {
		prefs.Save_Replacement_Data(1);
		open(1);
		touch(MotionEvent.ACTION_DOWN, 240, 253);
		touch(MotionEvent.ACTION_MOVE, 294, 253);
		assertArrayEquals(new int[] {192, 128, 0, 128}, frame());
		touch(MotionEvent.ACTION_UP, 294, 253);
		touch(MotionEvent.ACTION_DOWN, 620, 361);
		touch(MotionEvent.ACTION_MOVE, 674, 307);
		touch(MotionEvent.ACTION_UP, 674, 307);
		assertArrayEquals(new int[] {128, 128, 64, 128}, frame());
		a.findViewById(R.id.lw_ufo_wt_right).performClick();
		a.findViewById(R.id.lw_ufo_leftbottom_left).performClick();
		assertArrayEquals(new int[] {127, 128, 64, 129}, frame());
	}

	// Saved trims offset their channels from the start; each tap re-reads, steps by 1 within 0..96 and saves all five
	@Test
	public void trimsSavedClampedAndApplied() {
		prefs.Save_Data(1, 0, 50, 96, 0);
		open(1);
		assertArrayEquals(new int[] {176, 130, 0, 80}, frame());
		a.findViewById(R.id.lw_ufo_wt_right).performClick();
		a.findViewById(R.id.lw_ufo_leftbottom_left).performClick();
		a.findViewById(R.id.lw_ufo_middom_left).performClick();
		assertArrayEquals(new int[] {1, 0, 51, 96, 0}, prefs.Get_Data());
		assertArrayEquals(new int[] {176, 131, 0, 80}, frame());
		prefs.Save_Data(1, 0, 48, 48, 48);
		a.findViewById(R.id.lw_ufo_middom_right).performClick();
		a.findViewById(R.id.lw_ufo_wt_left).performClick();
		a.findViewById(R.id.lw_ufo_leftbottom_right).performClick();
		assertArrayEquals(new int[] {1, 0, 47, 47, 49}, prefs.Get_Data());
		assertArrayEquals(new int[] {127, 127, 0, 129}, frame());
	}
}
