/*
 * Test helpers that play the system's part around a WallpaperEngine, shared with
 * WallpaperEngineTest. The calls go in order: startEngine() builds the service and engine, and
 * attach() installs a HostSurface and reports it created and sized. Then onVisibilityChanged(true)
 * starts drawing, and run() advances the main looper so that posted frames collect in the
 * surface's list.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the Android system's part, and no more. It opens the launcher activity, then,
 * as the live-wallpaper picker would, starts the wallpaper service, takes an engine, hands it a
 * bitmap-backed surface and makes it visible. Robolectric's main looper runs for the given time,
 * and each frame that the engine posts is written to target/frames.
 *
 * mvn -q test -Dtest=WallpaperStart [-Dsize=480x800] [-Dmillis=2000]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/** Stands in for the system's surface: each canvas draws on a new bitmap, kept when posted. */
	static final class HostSurface extends Surface {
		/**
		 * Callers keep this live list and read it after run(), so frames posted later appear in
		 * it.
		 */
		final List<Bitmap> frames = new ArrayList<>();
		private final int width, height;
		/**
		 * Set by each lockCanvas and added by the next post, so every post must follow a lock.
		 */
		private Bitmap bitmap;

		HostSurface(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// A new bitmap per lock keeps earlier frames as they were drawn. The dirty rectangle
			// is ignored and the whole surface is handed out.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames.add(bitmap);
		}
	}

	/** Starts the wallpaper service and creates an engine, as the picker does. */
	static WallpaperEngine startEngine() {
		Wall1RisingDragonMountFreeActivity service = Robolectric.buildService(Wall1RisingDragonMountFreeActivity.class).create().get();
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		// The system calls onCreate when it attaches an engine. Here it is called by hand, before
		// any surface exists.
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	/** Hands the engine a new surface, as the system's updateSurface does. */
	static HostSurface attach(WallpaperEngine engine, int width, int height) throws ReflectiveOperationException {
		// Goes into the holder's mSurface, which the holder's canvas calls use, so the engine's
		// drawing lands here.
		HostSurface surface = new HostSurface(width, height);
		((BaseSurfaceHolder) engine.getSurfaceHolder()).mSurface = surface;
		// Looked up on WallpaperEngine's direct superclass, so that class must declare
		// mDrawingAllowed. The holder refuses canvases while this is false.
		Field drawingAllowed = engine.getClass().getSuperclass().getDeclaredField("mDrawingAllowed");
		drawingAllowed.setAccessible(true);
		drawingAllowed.setBoolean(engine, true);
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
		return surface;
	}

	static void run(long millis) {
		// Moves the paused looper's clock forward and runs every task due within that span, so
		// test time is simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void start() throws Exception {
		OpenLiveWallpaperList launcher = Robolectric.buildActivity(OpenLiveWallpaperList.class).setup().get();
		System.out.println("Launcher starts: " + shadowOf(launcher).getNextStartedActivity());
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		// The property is width x height, e.g. 1080x2400 gives width 1080 and height 2400.
		String[] size = System.getProperty("size", "480x800").split("x");
		WallpaperEngine engine = startEngine();
		HostSurface surface = attach(engine, Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		engine.onVisibilityChanged(true);
		run(Long.parseLong(System.getProperty("millis", "2000")));

		File folder = new File("target/frames");
		folder.mkdirs();
		for (int i = 0; i < surface.frames.size(); i++) {
			File file = new File(folder, String.format("frame-%03d.png", i));
			try (FileOutputStream out = new FileOutputStream(file)) {
				surface.frames.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Frame: " + file.getPath());
		}
	}
}
