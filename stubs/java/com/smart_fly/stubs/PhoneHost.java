// Stand-in for the phone: runs the app under Robolectric from its launcher screen and follows it from
// screen to screen, with a screen, fingers, keys, an accelerometer, the WiFi radio and external storage.
// Reads a person's commands from standard input, one a line, and prints the screen after each.
// Run it with stubs/phone (see README.md); its name keeps it out of `mvn test`.
package com.smart_fly.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PhoneHost {
	public static void main(String[] args) {
		Result r = new JUnitCore().run(PhoneHost.class);
		for (Failure f : r.getFailures()) f.getException().printStackTrace();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** Log tags of Android itself and of the test harness, not the app's. */
	private static final Set<String> FRAMEWORK_TAGS = Set.of("LifecycleMonitor", "WindowOnBackDispatcher", "Choreographer");
	private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	/** The app's screens, the shown one last. */
	private final List<ActivityController<?>> screens = new ArrayList<>();
	private final TreeMap<Integer, float[]> fingers = new TreeMap<>();
	private final Set<SurfaceView> surfaced = new HashSet<>();
	private Application app;
	private SensorManager sensors;
	private ShadowLooper looper;
	private Activity printed;
	private boolean background;
	private long downTime;
	private int logs, toasts, dialogs, broadcasts;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		looper = ShadowLooper.shadowMainLooper();
		// A frame then waits for the clock, rather than moving it on.
		ShadowChoreographer.setPaused(true);
		File storage = new File(System.getProperty("phone.storage", "target/phone-storage")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		logs = ShadowLog.getLogs().size();
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		step(100);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank()) continue;
			out.println("> " + line.trim());
			command(line.trim().split("\\s+"));
			print();
		}
	}

	private void command(String[] w) throws Exception {
		Activity a = top();
		switch (w[0]) {
		case "tap":
		case "hold": {
			View v = view(w[1], w.length > 2 ? w[2] : null);
			if (v == null) return;
			a = top();
			float[] c = centre(v, v.getWidth() / 2f, v.getHeight() / 2f);
			finger(a, "down", 0, c);
			// A hold keeps the finger down past the long-press time.
			step(w[0].equals("hold") ? ViewConfiguration.getLongPressTimeout() + 200 : 60);
			finger(a, "up", 0, c);
			step(300);
			break;
		}
		case "touch": {
			View v = view(w[1], null);
			if (v == null) return;
			a = top();
			finger(a, w[2], w.length > 5 ? Integer.parseInt(w[5]) : 0, centre(v, Float.parseFloat(w[3]), Float.parseFloat(w[4])));
			step(60);
			break;
		}
		case "back": {
			// The key goes to the window in front: a shown dialog, else the screen.
			Dialog d = ShadowDialog.getLatestDialog();
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (d != null && d.isShowing()) d.dispatchKeyEvent(e);
				else a.dispatchKeyEvent(e);
			}
			step(300);
			break;
		}
		case "home":
			// The phone's home button: the app goes to the background until "return".
			if (!background) hide(screens.get(screens.size() - 1));
			background = true;
			step(300);
			break;
		case "return":
			// Back to the app from the phone's recent apps.
			if (background) {
				ActivityController<?> c = screens.get(screens.size() - 1);
				c.restart().resume();
			}
			background = false;
			step(300);
			break;
		case "wifi": {
			boolean on = w[1].equals("connected");
			Intent i = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			i.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			app.sendBroadcast(i);
			broadcasts++;
			step(300);
			break;
		}
		case "tilt":
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(SystemClock.elapsedRealtimeNanos())
					.setValues(new float[] {Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3])}).build());
			step(100);
			break;
		case "wait":
			step(Long.parseLong(w[1]));
			break;
		case "dialog": {
			String label = String.join(" ", w).substring(7);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (!(shown.get(i) instanceof AlertDialog) || !shown.get(i).isShowing()) continue;
				for (int b = -3; b <= -1; b++) {
					View button = ((AlertDialog) shown.get(i)).getButton(b);
					if (button != null && label.equals(((TextView) button).getText().toString())) {
						button.performClick();
						step(300);
						return;
					}
				}
			}
			out.println("no dialog button: " + label);
			break;
		}
		case "screenshot": {
			View d = a.getWindow().getDecorView();
			Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
			// Drawing starts a view animation that has not started yet, and Robolectric's runner of
			// that animation then stops for good (the splash fade would never end): put each back.
			Map<Animation, Long> starts = new HashMap<>();
			for (View v : views(a)) if (v.getAnimation() != null) starts.put(v.getAnimation(), v.getAnimation().getStartTime());
			d.draw(new Canvas(b));
			starts.forEach((an, t) -> { if (an.getStartTime() != t) an.setStartTime(t); });
			try (FileOutputStream f = new FileOutputStream(w[1])) {
				b.compress(Bitmap.CompressFormat.PNG, 100, f);
			}
			out.println("saved " + w[1]);
			break;
		}
		default:
			out.println("unknown command: " + w[0]);
		}
	}

	private Activity top() {
		return screens.get(screens.size() - 1).get();
	}

	/**
	 * The view named by its id, or the list row at that flat index. Like a person, it waits up to 3 s
	 * for the view to show (the splash gives way to home after about 1.3 s).
	 */
	private View view(String id, String row) throws InterruptedException {
		int res = app.getResources().getIdentifier(id, "id", app.getPackageName());
		for (int waited = 0; !laidOut(top().findViewById(res)) && waited < 3000; waited += 100) step(100);
		View v = top().findViewById(res);
		if (v != null && row != null) {
			AdapterView<?> l = (AdapterView<?>) v;
			v = l.getChildAt(Integer.parseInt(row) - l.getFirstVisiblePosition());
		}
		if (v == null) out.println("no view: " + id + (row == null ? "" : " row " + row));
		return v;
	}

	private static boolean laidOut(View v) {
		return v != null && v.isShown() && v.isLaidOut();
	}

	/** A point of the view in window coordinates. */
	private float[] centre(View v, float x, float y) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		return new float[] {l[0] + x, l[1] + y};
	}

	/** A finger going down, moving or lifting; the others stay where they are. */
	private void finger(Activity a, String what, int id, float[] at) {
		long now = SystemClock.uptimeMillis();
		if (fingers.isEmpty()) downTime = now;
		fingers.put(id, at);
		int index = fingers.headMap(id).size();
		int action = what.equals("move") ? MotionEvent.ACTION_MOVE
				: fingers.size() == 1 ? (what.equals("down") ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP)
				: (what.equals("down") ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
						| index << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[fingers.size()];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[fingers.size()];
		int i = 0;
		for (int f : fingers.keySet()) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = f;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = fingers.get(f)[0];
			c[i].y = fingers.get(f)[1];
			c[i++].pressure = 1;
		}
		if (what.equals("up")) fingers.remove(id);
		MotionEvent e = MotionEvent.obtain(downTime, now, action, p.length, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Runs the main looper for ms of app time, a task at a time. The clock follows real time, never
	 * ahead of it, so the app's own threads keep pace, but moves at most 10 ms a task, so frames
	 * come steadily.
	 */
	private void step(long ms) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + ms, last = System.nanoTime();
		while (SystemClock.uptimeMillis() < end) {
			if (!looper.isIdle()) looper.runOneTask();
			else Thread.sleep(1);
			follow();
			long gone = Math.min(10, (System.nanoTime() - last) / 1000000);
			ShadowSystemClock.advanceBy(Duration.ofMillis(gone));
			last += gone * 1000000;
		}
	}

	/** Shows the screens the app starts, and drops the ones that finish. */
	private void follow() {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName())) {
				if (!background) hide(screens.get(screens.size() - 1));
				launch(i);
			} else {
				out.println("started: " + i.getAction() + " " + i.getData() + " " + i.getType());
			}
		}
		for (ActivityController<?> c : new ArrayList<>(screens)) {
			if (!c.get().isFinishing()) continue;
			if (c.get() != printed && c == screens.get(screens.size() - 1)) print();
			if (!background && c == screens.get(screens.size() - 1)) hide(c);
			c.destroy();
			screens.remove(c);
		}
		if (screens.isEmpty() || ShadowProcess.wasKilled(Process.myPid())) {
			news();
			out.println("== app ended");
			System.exit(0);
		}
		if (!background) surfaces(top(), true);
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent i) {
		try {
			ActivityController<?> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
			screens.add(c);
			c.create().start().postCreate(null).resume().postResume();
			// The window shows as the phone's window manager does it (not visible(), which idles the looper).
			c.get().getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
			ReflectionHelpers.setField(Activity.class, c.get(), "mDecor", c.get().getWindow().getDecorView());
			ReflectionHelpers.callInstanceMethod(Activity.class, c.get(), "makeVisible");
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The shown screen goes: paused, its surfaces taken away, stopped. */
	private void hide(ActivityController<?> c) {
		c.pause();
		surfaces(c.get(), false);
		c.stop();
	}

	/** As on a phone, a SurfaceView has its surface, the size of the screen, while it is shown. */
	private void surfaces(Activity a, boolean shown) {
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		for (View v : views(a)) {
			if (!(v instanceof SurfaceView) || (shown && v.isShown()) == surfaced.contains(v)) continue;
			SurfaceHolder h = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
				if (surfaced.contains(v)) {
					cb.surfaceDestroyed(h);
				} else {
					cb.surfaceCreated(h);
					cb.surfaceChanged(h, PixelFormat.RGBA_8888, dm.widthPixels, dm.heightPixels);
				}
			}
			if (!surfaced.remove(v)) surfaced.add((SurfaceView) v);
		}
	}

	/** The screen's views, its window's root first. */
	private static List<View> views(Activity a) {
		List<View> all = new ArrayList<>();
		all.add(a.getWindow().getDecorView());
		for (int n = 0; n < all.size(); n++) {
			View v = all.get(n);
			if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) all.add(((ViewGroup) v).getChildAt(k));
		}
		return all;
	}

	/** The shown screen, then what the app showed, sent and logged since the last print. */
	private void print() {
		Activity a = top();
		printed = a;
		out.println("== " + a.getClass().getSimpleName()
				+ (a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? " (reverse landscape)" : "")
				+ (background ? " (in the background)" : ""));
		print(a.findViewById(android.R.id.content), "");
		news();
	}

	private void print(View v, String pad) {
		if (v.getVisibility() == View.GONE) return;
		if (v.getId() != View.NO_ID && v.getId() != android.R.id.content) {
			out.println(pad + v.getResources().getResourceEntryName(v.getId()) + " " + v.getClass().getSimpleName()
					+ (v.getVisibility() == View.INVISIBLE ? " invisible" : "") + show(v));
			pad += "  ";
		}
		if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return;
		ViewGroup g = (ViewGroup) v;
		for (int i = 0; i < g.getChildCount(); i++) {
			if (v instanceof AdapterView) out.println(pad + "row " + (((AdapterView<?>) v).getFirstVisiblePosition() + i) + ":" + row(g.getChildAt(i)));
			else print(g.getChildAt(i), pad);
		}
	}

	private String row(View v) {
		if (!(v instanceof ViewGroup)) return show(v);
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += row(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** A view's text or image. */
	private String show(View v) {
		if (v instanceof TextView) return " \"" + ((TextView) v).getText() + "\"";
		if (!(v instanceof ImageView)) return "";
		Drawable d = ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
		if (d == null) return "";
		d = d.getCurrent();
		int res = shadowOf(d).getCreatedFromResId();
		if (res > 0) return " " + v.getResources().getResourceEntryName(res);
		if (d instanceof BitmapDrawable) return " bitmap " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight();
		return " " + d.getClass().getSimpleName();
	}

	/** New toasts, dialogs, broadcasts and log lines. */
	private void news() {
		List<Toast> t = shadowOf(app).getShownToasts();
		for (; toasts < t.size(); toasts++) out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(t.get(toasts)), "text"));
		List<Dialog> d = ShadowDialog.getShownDialogs();
		for (; dialogs < d.size(); dialogs++) {
			if (!(d.get(dialogs) instanceof AlertDialog)) continue;
			AlertDialog ad = (AlertDialog) d.get(dialogs);
			String s = "dialog: " + shadowOf(ad).getTitle() + " / " + shadowOf(ad).getMessage() + " [";
			for (int b = -1; b >= -3; b--) {
				if (ad.getButton(b) != null && ad.getButton(b).getVisibility() == View.VISIBLE) s += " " + ad.getButton(b).getText();
			}
			out.println(s + " ]");
		}
		List<Intent> b = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < b.size(); broadcasts++) out.println("broadcast: " + b.get(broadcasts).getAction() + " " + b.get(broadcasts).getData());
		List<ShadowLog.LogItem> l = ShadowLog.getLogs();
		for (; logs < l.size(); logs++) {
			if (!FRAMEWORK_TAGS.contains(l.get(logs).tag)) out.println("log " + l.get(logs).tag + ": " + l.get(logs).msg);
		}
	}
}
