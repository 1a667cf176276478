package com.evroRix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.milerix.gx_PreferenServer;
import com.smart_fly.R;

/**
 * The two on-screen sticks. With hand flag 0 the left stick is throttle (vertical, stays where it
 * is left) and rudder (horizontal), the right one elevator and aileron; hand flag 1 swaps them.
 * The send thread reads the four channel values every 50 ms.
 */
public class gx_Rudder extends View {
	public int ailevalue = 128;
	public int elevvalue = 128;
	public int throvalue = 0;
	public int rudovalue = 128;
	public int Gr_Flag = 0;

	private gx_PreferenServer preferenServer;
	// Get_Data order: auto_save, manual_rotate, vertical, level, left_level. 2..4 are the trims.
	private int[] data;
	private int hand = 0;
	private int top_height = 0;
	private int flag = 1;
	private int type = 1;
	private float percentage = 1f;
	// Stick centres and travel radius in pixels, hit areas, set by Set_Rudder
	private int dir_x, dir_y, thr_x, thr_y, radius;
	private Rect dir_rect = new Rect();
	private Rect thr_rect = new Rect();
	// Knob positions as parts of the travel: ail, ele, rud -1..1, thr 0..1, up and right positive
	private float ail, ele, rud, thr;
	// Pointer id holding each stick (-1 none) and the finger's offset from the knob when it grabbed
	private int dir_id = -1, thr_id = -1;
	private float dir_dx, dir_dy, thr_dx, thr_dy;
	private Bitmap knob = null;

	public gx_Rudder(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferenServer = new gx_PreferenServer(context);
		data = preferenServer.Get_Data();
	}

	/**
	 * Takes the top bar's height and hooks the six trim arrows, which are elsewhere in the window.
	 */
	public void init(int height) {
		top_height = height;
		int[] ids = {R.id.lw_ufo_wt_left, R.id.lw_ufo_wt_right, R.id.lw_ufo_middom_left,
				R.id.lw_ufo_middom_right, R.id.lw_ufo_leftbottom_left, R.id.lw_ufo_leftbottom_right};
		for (int id : ids)
			getRootView().findViewById(id).setOnClickListener(new TrimListener());
	}

	public void Set_Rudder(int ld_x, int ld_y, int rd_x, int rd_y) {
		int w = getResources().getDisplayMetrics().widthPixels;
		int h = getResources().getDisplayMetrics().heightPixels;
		int sw = w*300/800;
		int sh = h*306/480;
		int low = h*45/480;
		hand = preferenServer.Get_Hand_Flag();
		if (hand == 0) {
			thr_x = ld_x; thr_y = ld_y;
			dir_x = rd_x; dir_y = rd_y;
		} else {
			thr_x = rd_x; thr_y = rd_y;
			dir_x = ld_x; dir_y = ld_y;
		}
		// Half the image height less the 45 px lowering, so the direction travel ends where the
		// throttle rests, and the throttle runs 2 * radius up from its rest point (0) to 255.
		radius = h*108/480;
		dir_rect.set(dir_x - sw/2, dir_y - sh/2, dir_x + sw/2, dir_y + sh/2);
		thr_rect.set(thr_x - sw/2, thr_y + low - sh, thr_x + sw/2, thr_y + low);
		int size = w*100/800;
		knob = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.knob), size, size, true);
		ail = 0;
		ele = 0;
		rud = 0;
		thr = throvalue / 255f;
		Lw_Update();
		invalidate();
	}

	public void Set_Percentage(float p) {
		percentage = p;
		Lw_Update();
	}

	public void Set_Flag(int f) {
		flag = f;
		invalidate();
	}

	public void SetType(int t) {
		// Switching between touch and gravity hands the direction stick back at its centre
		if (t != type) {
			dir_id = -1;
			ail = 0;
			ele = 0;
			Lw_Update();
			invalidate();
		}
		type = t;
	}

	public void SetPosition(int x, int y) {
		if (type != 2)
			return;
		// ±15 is full travel: positive x raises the aileron, positive y the elevator
		ail = x / 15f;
		ele = y / 15f;
		Lw_Update();
		invalidate();
	}

	public void updateThrottleDobber() {
		thr = throvalue / 255f;
		invalidate();
	}

	public boolean hasPointerTouch() {
		return dir_id != -1 || thr_id != -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (flag == 0)
			return false;
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		int id = event.getPointerId(index);
		float x = event.getX(index);
		float y = event.getY(index);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// The knob is dragged from where it is, it does not jump to the finger
			if (y >= top_height && type == 1 && dir_id == -1 && dir_rect.contains((int) x, (int) y)) {
				dir_id = id;
				dir_dx = x - (dir_x + ail * radius);
				dir_dy = y - (dir_y - ele * radius);
			} else if (y >= top_height && thr_id == -1 && thr_rect.contains((int) x, (int) y)) {
				thr_id = id;
				thr_dx = x - (thr_x + rud * radius);
				thr_dy = y - (thr_y - thr * 2 * radius);
			} else if (action == MotionEvent.ACTION_DOWN) {
				return false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				id = event.getPointerId(i);
				if (id == dir_id) {
					ail = Clamp((event.getX(i) - dir_dx - dir_x) / radius, -1);
					ele = Clamp((dir_y - event.getY(i) + dir_dy) / radius, -1);
				} else if (id == thr_id) {
					rud = Clamp((event.getX(i) - thr_dx - thr_x) / radius, -1);
					thr = Clamp((thr_y - event.getY(i) + thr_dy) / (2 * radius), 0);
					throvalue = Math.round(thr * 255);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Release(id);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Release(dir_id);
			Release(thr_id);
			break;
		}
		Lw_Update();
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (flag == 0 || knob == null)
			return;
		int half = knob.getWidth() / 2;
		canvas.drawBitmap(knob, dir_x + ail * radius - half, dir_y - ele * radius - half, null);
		canvas.drawBitmap(knob, thr_x + rud * radius - half, thr_y - thr * 2 * radius - half, null);
	}

	// Aileron, elevator and rudder spring back; the throttle stays where it was left
	private void Release(int id) {
		if (id == -1)
			return;
		if (id == dir_id) {
			dir_id = -1;
			ail = 0;
			ele = 0;
		}
		if (id == thr_id) {
			thr_id = -1;
			rud = 0;
		}
	}

	private float Clamp(float v, float min) {
		return Math.max(min, Math.min(1, v));
	}

	// The horizontal bar under the direction stick trims the aileron, the one under the throttle
	// stick the rudder: wt (level) and leftbottom (left_level) swap roles with the hand flag.
	private void Lw_Update() {
		ailevalue = Channel(ail, hand == 0 ? data[3] : data[4]);
		elevvalue = Channel(ele, data[2]);
		rudovalue = Channel(rud, hand == 0 ? data[4] : data[3]);
	}

	// 128 + position * 128 * percentage + (trim - 48), kept in 0..255
	private int Channel(float pos, int trim) {
		return Math.max(0, Math.min(255, 128 + Math.round(pos * 128 * percentage) + trim - 48));
	}

	/**
	 * Each tap moves one saved trim by 1 within 0..96 (48 neutral): the right arrows and the top
	 * arrow of the vertical bar raise it, the others lower it.
	 */
	class TrimListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			data = preferenServer.Get_Data();
			switch (v.getId()) {
			case R.id.lw_ufo_middom_left:
				data[2]++;
				break;
			case R.id.lw_ufo_middom_right:
				data[2]--;
				break;
			case R.id.lw_ufo_wt_left:
				data[3]--;
				break;
			case R.id.lw_ufo_wt_right:
				data[3]++;
				break;
			case R.id.lw_ufo_leftbottom_left:
				data[4]--;
				break;
			case R.id.lw_ufo_leftbottom_right:
				data[4]++;
				break;
			}
			for (int i = 2; i < 5; i++)
				data[i] = Math.max(0, Math.min(96, data[i]));
			preferenServer.Save_Data(data[0], data[1], data[2], data[3], data[4]);
			Lw_Update();
		}
	}
}
