package com.milerix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void homeOpens() {
		Gx_HomeActivity a = Robolectric.buildActivity(Gx_HomeActivity.class).setup().get();
		assertNotNull(a.findViewById(com.smart_fly.R.id.start_view));
	}
	@Test
	public void ufoOpens() {
		ActivityController<gxSelectUFOActivity> c = Robolectric.buildActivity(gxSelectUFOActivity.class).create().start().resume();
		assertNotNull(c.get().findViewById(com.smart_fly.R.id.lw_ufo_state));
	}
}
