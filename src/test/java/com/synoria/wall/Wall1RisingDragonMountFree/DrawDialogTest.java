/*
 * Robolectric tests for the DrawDialog activity. Each test builds the activity through create,
 * start and resume and takes the alert dialog it showed. It then clicks a button or cancels, and
 * checks the intent started and that the activity finishes.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawDialogTest {

	/**
	 * Static so the helper can set it. Each show() replaces it, so checks after a second show()
	 * look at the new activity.
	 */
	private static DrawDialog activity;

	private static AlertDialog show() {
		activity = Robolectric.buildActivity(DrawDialog.class).setup().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void okShowsTheTrialAndOpensTheFullVersionInTheStore() {
		AlertDialog dialog = show();
		assertEquals(activity.getString(R.string.trial_title), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.trial_text), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.synoria.wall.Wall1RisingDragonMount", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelButtonAndBackFinish() {
		show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Cancelling acts like the back key, and this time the check is on the second activity.
		show().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
