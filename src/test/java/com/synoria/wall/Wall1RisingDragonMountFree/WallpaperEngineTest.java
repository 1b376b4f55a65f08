/*
 * Drives a wallpaper engine through the WallpaperStart helpers and reads back the bitmaps it
 * posts. It checks frame order and wraparound, pauses while invisible or touched, scrolling,
 * scaling, the speed and auto settings, trial expiry and surface loss. Most tests start a fresh
 * engine on a 480x800 surface with play(), advance simulated time with run() and compare frame
 * counts or pixels.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import static com.synoria.wall.Wall1RisingDragonMountFree.WallpaperStart.attach;
import static com.synoria.wall.Wall1RisingDragonMountFree.WallpaperStart.run;
import static com.synoria.wall.Wall1RisingDragonMountFree.WallpaperStart.startEngine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import com.synoria.wall.Wall1RisingDragonMountFree.WallpaperStart.HostSurface;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {

	private static SharedPreferences settings() {
		// Mode 0 is Context.MODE_PRIVATE. Tests write preferences here, before or during play, to
		// steer the engine.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.synoria.wall.Wall1RisingDragonMount.settings", 0);
	}

	/** The placeholder frame's number: its disc's red channel is 4 times it. */
	private static int frame(Bitmap b) {
		// Samples the centre of a 480x800 surface, so it only reads frames drawn at that size.
		return Color.red(b.getPixel(240, 400)) / 4;
	}

	/** First and last pixel of the disc along row y (column at x when y is negative). */
	private static int[] disc(Bitmap b, int x, int y) {
		int first = -1, last = -1, n = y < 0 ? b.getHeight() : b.getWidth();
		for (int i = 0; i < n; i++) {
			int p = y < 0 ? b.getPixel(x, i) : b.getPixel(i, y);
			// A pixel counts as disc when its red or green channel is above 100. With no such
			// pixel, both ends stay -1.
			if (Math.max(Color.red(p), Color.green(p)) > 100) {
				if (first < 0) first = i;
				last = i;
			}
		}
		return new int[] {first, last};
	}

	private static MotionEvent touch(int action) {
		return MotionEvent.obtain(0, 0, action, 0, 0, 0);
	}

	private static WallpaperEngine engine;

	private static HostSurface play() throws Exception {
		engine = startEngine();
		HostSurface surface = attach(engine, 480, 800);
		engine.onVisibilityChanged(true);
		return surface;
	}

	@Test
	public void playsFromFrameSixWrapsAfterTheLastAndStopsWhileInvisible() throws Exception {
		List<Bitmap> frames = play().frames;
		run(6000);
		assertEquals(6, frame(frames.get(0)));
		assertTrue(frames.size() > 50);
		// Each frame must be its predecessor plus one, with 54 followed by 1, e.g. 53, 54, 1, 2.
		for (int i = 1; i < frames.size(); i++) assertEquals(frame(frames.get(i - 1)) % 54 + 1, frame(frames.get(i)));

		engine.onVisibilityChanged(false);
		int shown = frames.size();
		run(1000);
		assertEquals(shown, frames.size());
		engine.onVisibilityChanged(true);
		run(1000);
		assertTrue(frames.size() > shown + 5);
		// Becoming visible again continues from the frame after the last one shown instead of
		// restarting.
		assertEquals(frame(frames.get(shown - 1)) % 54 + 1, frame(frames.get(shown)));
	}

	@Test
	public void scrollingRedrawsTheFrameShifted() throws Exception {
		List<Bitmap> frames = play().frames;
		engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -100, 0);
		// No looper run comes between, so the last two frames are the one before the offset change
		// and the one the change drew at once. An xPixels of -100 must move the disc 100 pixels
		// left.
		int[] before = disc(frames.get(frames.size() - 2), 0, 400), after = disc(frames.get(frames.size() - 1), 0, 400);
		assertEquals(before[0] - 100, after[0]);
		assertEquals(before[1] - 100, after[1]);
	}

	@Test
	public void surfaceSizeScalesShortAndTallSurfacesUndistorted() throws Exception {
		List<Bitmap> frames = attach(startEngine(), 480, 800).frames;
		// At 480x800 the disc spans columns 120 to 360 on row 400 and rows 280 to 520 at column
		// 240, so it is 240 pixels each way.
		assertArrayEquals(new int[] {120, 360}, disc(frames.get(0), 0, 400));
		assertArrayEquals(new int[] {280, 520}, disc(frames.get(0), 240, -1));

		// 1080x2400: scaled to 2697x2400 with 268 cropped on the left, so source x 240 lands at 406.
		Bitmap tall = attach(startEngine(), 1080, 2400).frames.get(0);
		int[] row = disc(tall, 0, 1200), column = disc(tall, 406, -1);
		// The delta of 2 allows for rounding. The centre must land on 406 and the width must match
		// the height.
		assertEquals(406, (row[0] + row[1]) / 2, 2);
		assertEquals(column[1] - column[0], row[1] - row[0], 2);
	}

	@Test
	public void touchPausesUntil300MsAfterRelease() throws Exception {
		List<Bitmap> frames = play().frames;
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
		int shown = frames.size();
		run(1000);
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP));
		run(299);
		// Nothing is drawn while held or for 299 ms after release, and one frame comes by 301 ms.
		assertEquals(shown, frames.size());
		run(2);
		assertEquals(shown + 1, frames.size());
	}

	@Test
	public void animationSpeedIsReadAtStart() throws Exception {
		// Written before play() because the engine reads the speed when it starts. The frame count
		// after three seconds is exact.
		settings().edit().putInt("animespeed_key", 944).commit();
		List<Bitmap> frames = play().frames;
		run(3000);
		assertEquals(2 + 3, frames.size());
	}

	@Test
	public void autoModeSetWhilePlayingIgnoresTouch() throws Exception {
		List<Bitmap> frames = play().frames;
		// Written after the engine started, so auto mode must take effect while the engine runs:
		// the touch does not pause drawing.
		settings().edit().putBoolean("auto_key", true).commit();
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN));
		int shown = frames.size();
		run(1000);
		assertTrue(frames.size() > shown + 5);
	}

	@Test
	public void trialExpiresAfterADayOrWithTheClockSetBackAndOpensTheDialogOnce() throws Exception {
		long now = System.currentTimeMillis(), hour = 60 * 60 * 1000;
		// Pairs of time1 and time2: both over a day ago, both an hour ahead as if the clock was
		// set back, and one behind with one ahead.
		long[][] times = {{now - 25 * hour, now - 25 * hour}, {now + hour, now + hour}, {now - hour, now + hour}};
		for (long[] time : times) {
			settings().edit().putLong("time1", time[0]).putLong("time2", time[1]).commit();
			List<Bitmap> frames = play().frames;
			// getNextStartedActivity also removes the intent, so the null check below means the
			// dialog was not started a second time.
			assertEquals(DrawDialog.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			int shown = frames.size();
			engine.onTouchEvent(touch(MotionEvent.ACTION_UP));
			engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -100, 0);
			run(1000);
			// Once the trial has expired, touch, scrolling and a second of time draw nothing.
			assertEquals(shown, frames.size());
			engine.onVisibilityChanged(false);
			engine.onVisibilityChanged(true);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void destroyedSurfaceStopsDrawingAndANewOnePlaysOn() throws Exception {
		List<Bitmap> frames = play().frames;
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		int shown = frames.size();
		run(1000);
		assertEquals(shown, frames.size());
		List<Bitmap> next = attach(engine, 480, 800).frames;
		run(1000);
		assertTrue(next.size() > 5);
		// The new surface picks up the numbering where the old one stopped.
		assertEquals(frame(frames.get(shown - 1)) + 1, frame(next.get(0)));
	}
}
