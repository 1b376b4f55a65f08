/*
 * Checks that the launcher activity, once set up, starts the system live-wallpaper picker, shows a
 * toast and finishes itself.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenLiveWallpaperListTest {

	@Test
	public void opensThePickerShowsTheToastAndFinishes() {
		OpenLiveWallpaperList activity = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.wallpaper.livepicker.LiveWallpaperListActivity", picker.getComponent().getClassName());
		// The whole flag word is compared, so the intent may carry NEW_TASK and no other flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, picker.getFlags());
		// The toast text is the three strings joined with no separator between them.
		assertEquals(activity.getString(R.string.app_chooseF) + activity.getString(R.string.app_name) + activity.getString(R.string.app_chooseB), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
