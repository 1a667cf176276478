/*
 * Drives the app's review screens under Robolectric against a temporary external-storage folder,
 * whose DCIM folder is filled by `file` with files dated to chosen days. The helpers walk from the
 * home screen to a list screen by building each activity the previous one started. They find
 * laid-out rows of the expandable list by their text and simulate a long press by holding a touch
 * past the long-press timeout while the main looper's clock advances. The tests check routing
 * between screens, grouping by day, filtering by extension, what each dialog answer does, and that
 * row tags stay consistent as rows disappear.
 */
package com.milerix;

import static com.milerix.HomeScreensTest.back;
import static com.milerix.HomeScreensTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import com.smart_fly.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Review menu, video list, photo list, FileAdapter's positions. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
	/**
	 * The rule gives each test a fresh folder and deletes it afterwards, so files from one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();
	File dcim;

	/**
	 * Runs before each test, so every activity built in the test sees the temporary folder as
	 * external storage.
	 */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageDirectory(sd.getRoot().toPath());
		dcim = new File(sd.getRoot(), "DCIM");
		dcim.mkdirs();
	}

	// A file modified at noon on the given day
	File file(String name, String day) throws Exception {
		File f = new File(dcim, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// PNGs get real image bytes so the photo list can decode a picture for the row; other
			// names get 2048 zero bytes.
			if (name.endsWith(".png"))
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			else
				out.write(new byte[2048]);
		}
		// valueOf parses "yyyy-MM-dd" as local midnight; adding 12 h (43,200,000 ms) keeps the day
		// unchanged when checkTags turns lastModified back into a java.sql.Date.
		f.setLastModified(java.sql.Date.valueOf(day).getTime() + 12 * 3600000L);
		return f;
	}

	// Builds the screen the app started last, as the phone would
	static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so successive calls follow
		// successive starts.
		Intent i = shadowOf(from).getNextStartedActivity();
		// Building with the started intent itself passes its extras on; setup() creates, starts,
		// resumes and shows the activity.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	// home -> start -> flight screen -> review -> the menu's photo or video button
	static gx_List_MediaActivity fromStart(int button) throws Exception {
		Activity home = Robolectric.buildActivity(Gx_HomeActivity.class).setup().get();
		// Only an ACTION_UP is sent; the start view is expected to react to it without a preceding
		// ACTION_DOWN.
		home.findViewById(R.id.start_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Activity ufo = follow(home);
		ufo.findViewById(R.id.lw_ufo_review).performClick();
		Activity menu = follow(ufo);
		menu.findViewById(button).performClick();
		return (gx_List_MediaActivity) follow(menu);
	}

	// The laid-out row showing a day or a file name, or null
	static View row(Activity a, String text) {
		ExpandableListView l = a.findViewById(R.id.LMedia);
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			// Day rows are bare TextViews; file rows are layouts with the name in list_name.
			TextView t = v instanceof TextView ? (TextView) v : v.findViewById(R.id.list_name);
			// Only laid-out children are searched, so a row scrolled off screen also gives null.
			if (t.getText().toString().equals(text))
				return v;
		}
		return null;
	}

	// A finger held on the row past the long-press time, then lifted
	static AlertDialog longPress(Activity a, String text) {
		ExpandableListView l = a.findViewById(R.id.LMedia);
		View v = row(a, text);
		// getLeft/getTop are relative to the list, which is the view that receives the events, so
		// this is the row's centre in the list's coordinates.
		float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock past the timeout while the finger is down lets the list's pending
		// long-press check fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Null if no alert dialog has been shown yet in this test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(AlertDialog d, int which) {
		// which is a DialogInterface button constant; idling afterwards runs the tasks the click
		// posted, so deletions and list refreshes happen before the asserts.
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Review menu: photos, videos, back to the flight screen, or home when "save"/"index" is 2 (button and key)
	@Test
	public void reviewMenuRoutes() {
		Activity a = Robolectric.buildActivity(gx_Select_ListActivity.class).setup().get();
		a.findViewById(R.id.lw_list_photo).performClick();
		assertEquals(gx_List_PhotoActivity.class.getName(), next(a));
		a.findViewById(R.id.lw_list_media).performClick();
		assertEquals(gx_List_MediaActivity.class.getName(), next(a));
		a.findViewById(R.id.lw_list_back).performClick();
		assertEquals(gxSelectUFOActivity.class.getName(), next(a));
		// With "index" 2 in the "save" preferences, both the back button and the back key lead
		// home instead of the flight screen.
		a.getSharedPreferences("save", 0).edit().putInt("index", 2).commit();
		a.findViewById(R.id.lw_list_back).performClick();
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
		back(a);
		assertEquals(Gx_HomeActivity.class.getName(), next(a));
	}

	// Video list: videos by day; long press + Cancel keeps (and opens nothing), tap opens a file: viewer, + OK deletes file
	// and row; the last one leaves "No File!"; back -> menu -> back -> flight screen
	@Test
	public void videoListFromStart() throws Exception {
		// Two videos on one day, an upper-case .AVI on another, a PNG and a directory named like a
		// video; only the three files become rows, in two day groups.
		File a1 = file("a.avi", "2024-01-10"), b1 = file("b.mp4", "2024-01-10"), c2 = file("c.AVI", "2024-01-11");
		file("p.png", "2024-01-10");
		new File(dcim, "dir.avi").mkdir();
		Activity list = fromStart(R.id.lw_list_media);
		assertEquals(2, ((ExpandableListView) list.findViewById(R.id.LMedia)).getExpandableListAdapter().getGroupCount());
		for (String s : new String[] {"2024-01-10", "2024-01-11", "a.avi", "b.mp4", "c.AVI"})
			assertNotNull(s, row(list, s));
		assertNull(row(list, "p.png"));
		assertNull(row(list, "dir.avi"));
		AlertDialog d = longPress(list, "a.avi");
		assertEquals("取消", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		answer(d, DialogInterface.BUTTON_NEGATIVE);
		// Nothing started, so the cancelled long press did not also count as a tap.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertTrue(a1.exists());
		ExpandableListView l = list.findViewById(R.id.LMedia);
		View v = row(list, "a.avi");
		// The flat position from getPositionForView is what a tap on the row passes to the list's
		// item listener.
		l.performItemClick(v, l.getPositionForView(v), 0);
		Intent viewer = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals(Uri.fromFile(a1), viewer.getData());
		assertEquals("video/*", viewer.getType());
		for (File f : new File[] {a1, b1, c2}) {
			d = longPress(list, f.getName());
			// Confirming is the neutral button, not the positive one.
			assertEquals("确定", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
			answer(d, DialogInterface.BUTTON_NEUTRAL);
			assertFalse(f.exists());
			assertNull(row(list, f.getName()));
		}
		// Once a day's last file is deleted, its group row goes as well.
		assertNull(row(list, "2024-01-10"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.mnotice).getVisibility());
		assertEquals("No File!", ShadowToast.getTextOfLatestToast());
		back(list);
		// Back from the list starts the menu again; following it lets its own back button be
		// checked.
		Activity menu = follow(list);
		assertTrue(menu instanceof gx_Select_ListActivity);
		menu.findViewById(R.id.lw_list_back).performClick();
		assertEquals(gxSelectUFOActivity.class.getName(), next(menu));
	}

	// Photo list: photos (.png, .jpg) by day with their own picture; long press + OK deletes; back -> menu
	@Test
	public void photoListFromStart() throws Exception {
		file("IMG_1.png", "2024-02-01");
		File jpg = file("IMG_2.jpg", "2024-02-02");
		// The .avi must not appear in the photo list.
		file("Media_1.avi", "2024-02-01");
		Activity list = fromStart(R.id.lw_list_photo);
		for (String s : new String[] {"2024-02-01", "2024-02-02", "IMG_1.png", "IMG_2.jpg"})
			assertNotNull(s, row(list, s));
		assertNull(row(list, "Media_1.avi"));
		assertNotNull(((ImageView) row(list, "IMG_1.png").findViewById(R.id.list_image)).getDrawable());
		answer(longPress(list, "IMG_2.jpg"), DialogInterface.BUTTON_NEUTRAL);
		assertFalse(jpg.exists());
		// IMG_2.jpg was alone on its day, so deleting it removes the 2024-02-02 row while
		// IMG_1.png stays.
		assertNull(row(list, "2024-02-02"));
		assertNotNull(row(list, "IMG_1.png"));
		back(list);
		assertEquals(gx_Select_ListActivity.class.getName(), next(list));
	}

	// Every laid-out row's tags lead to what it shows: a day row to its title (child -1), a file row to its file, of that day
	static void checkTags(Activity a) {
		ExpandableListView l = a.findViewById(R.id.LMedia);
		ExpandableListAdapter ad = l.getExpandableListAdapter();
		for (int i = 0; i < l.getChildCount(); i++) {
			View v = l.getChildAt(i);
			// Both tags are unboxed as Integer; a day row keeps -1 as its child.
			int g = (Integer) v.getTag(R.id.list_group), c = (Integer) v.getTag(R.id.list_child);
			if (v instanceof TextView)
				assertEquals(ad.getGroup(g) + "/" + -1, ((TextView) v).getText() + "/" + c);
			else {
				File f = (File) ad.getChild(g, c);
				// A file row must show its file's name under the group whose title equals the
				// file's day, in java.sql.Date's yyyy-mm-dd form.
				assertEquals(ad.getGroup(g) + "/" + f.getName(), new java.sql.Date(f.lastModified()) + "/" + ((TextView) v.findViewById(R.id.list_name)).getText());
			}
		}
	}

	// An empty DCIM shows the notice; a day row asks nothing; rows keep their positions right while files and days go
	@Test
	public void adapterPositionsAndEmptyFolder() throws Exception {
		Activity empty = Robolectric.buildActivity(gx_List_MediaActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.mnotice).getVisibility());
		file("1.avi", "2024-03-01");
		file("2.avi", "2024-03-01");
		file("3.avi", "2024-03-01");
		file("4.avi", "2024-03-02");
		Activity list = Robolectric.buildActivity(gx_List_MediaActivity.class).setup().get();
		assertEquals(View.GONE, list.findViewById(R.id.mnotice).getVisibility());
		// A day row opens no dialog.
		assertNull(longPress(list, "2024-03-01"));
		ExpandableListAdapter ad = ((ExpandableListView) list.findViewById(R.id.LMedia)).getExpandableListAdapter();
		checkTags(list);
		// Group order is not assumed: day 0 may be either date.
		String day = (String) ad.getGroup(0);
		// The count is taken once because it shrinks with each deletion; always deleting child 0
		// makes later rows shift up, and checkTags verifies their tags follow.
		for (int n = ad.getChildrenCount(0); n > 0; n--) {
			File f = (File) ad.getChild(0, 0);
			answer(longPress(list, f.getName()), DialogInterface.BUTTON_NEUTRAL);
			assertFalse(f.exists());
			checkTags(list);
		}
		assertNull(row(list, day));
		assertEquals(1, ad.getGroupCount());
		// Group 0 held either three files (2024-03-01), leaving 2024-03-02 with one, or one file,
		// leaving 2024-03-01 with three.
		assertEquals(day.equals("2024-03-01") ? 1 : 3, ad.getChildrenCount(0));
	}
}
