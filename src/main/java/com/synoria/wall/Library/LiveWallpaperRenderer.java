/*
 * Animates the wallpaper by drawing one decoded frame per tick onto the engine's surface, scaled
 * and shifted to fill it, then decoding the next frame resource and rescheduling itself on a
 * Handler through RenderTask. setSurfaceSize computes the scale and crop and starts the loop,
 * setScrollOffset shifts the picture and onTouch pauses it. checkTrialPeriod compares the
 * timestamps that initTimestamps stored in the shared preferences with the clock. Once the trial
 * has expired it stops the loop and blocks scrolling and touch pausing.
 */
package com.synoria.wall.Library;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synoria.wall.Wall1RisingDragonMountFree.R;

public final class LiveWallpaperRenderer {

	// base delay between frames in milliseconds, overridden by the "animespeed_key" setting
	private int   		frameDelay 		= 105;  

	// extra delay added to frameDelay before the next frame, in milliseconds
	private int 		frameInterval;			

	// total frames
	private int 		frameCount;

	/**
	 * scaledWidth stays 0 until setSurfaceSize runs, and drawFrame only draws once it is nonzero.
	 */
	private int 		scaledWidth 	= 0;
	private int   		scaledHeight 	= 0;
	private int 		offsetX;
	private int 		offsetY;
	private int			scrollOffset 	= 0;
	/**
	 * Share of the extra scaled height cut off the top when the frame is taller than the surface;
	 * 0.5 centres it.
	 */
	private double 		offsetRatio;

	private int 		sourceWidth; 
	private int 		sourceHeight;

	private int			firstFrameId;
	private int 		currentFrameId;

	private boolean 	trialExpired = false;
	private int 		trialShownCount = 0;
	private boolean 	autoMode = false;

	private WallpaperService.Engine	engine;
	private SharedPreferences 		prefs;
	private Resources 				resources;

	private final Handler handler = new Handler();
	private final Runnable frameTask = new RenderTask(this);

	private Bitmap bitmap;

	// Constructor
	public LiveWallpaperRenderer(WallpaperService.Engine engine, Resources resources, SharedPreferences prefs) {
		this.engine = engine;

		frameCount 		= 54;

		firstFrameId 	= R.drawable.top_00001;
		currentFrameId 	= R.drawable.top_00006;

		this.resources = resources;
		this.prefs = prefs;

		frameInterval = 56;
		sourceWidth = 960;
		sourceHeight = 854;
		offsetRatio = 0.5;
	}

	// Draw a single frame
	final void drawFrame() {
		Canvas c = null; 
		long start = System.currentTimeMillis();

		handler.removeCallbacks(frameTask);
		if(scaledWidth != 0) {
			final SurfaceHolder holder = engine.getSurfaceHolder();
			try {
				c = holder.lockCanvas();
				// The held bitmap is drawn, recycled and replaced by the decode of the next id, so
				// it holds the next frame to show. Ids are treated as consecutive from
				// firstFrameId: with frameCount 54, an id 53 past it wraps to offset 0.
				if (c != null) {
					// Draw the bitmap
					c.drawBitmap(bitmap, new Rect(0, 0, sourceWidth, sourceHeight), new Rect(-offsetX + scrollOffset, -offsetY, scaledWidth - offsetX + scrollOffset, scaledHeight - offsetY), null);

					// Recycle old bitmap for memory	
					bitmap.recycle();

					// Calculate the next frame ID
					currentFrameId = (currentFrameId + 1 - firstFrameId) % frameCount + firstFrameId;

					// Load the next frame
					bitmap = BitmapFactory.decodeResource(resources, currentFrameId, null);

					// Draw a single pixel of the newly loaded frame
					c.drawBitmap(bitmap, new Rect(0, 0, 1, 1), new Rect(0, 0, 1, 1), null);
				}
			} catch(Exception e) {
			} finally {
				// An exception skips the rest of the frame, yet the canvas is still posted and the
				// next frame still scheduled.
				if (c != null) holder.unlockCanvasAndPost(c);
			}
		}
		// Subtracts the time this frame took: with the default 50 ms speed plus 56, a 30 ms frame
		// queues the next one 76 ms later.
		handler.postDelayed(frameTask, frameDelay + frameInterval - (System.currentTimeMillis() - start));
	}


	public final void initTimestamps() {
		// Only writes when time1 is unset, so later surface creations keep the original trial
		// start.
		if(prefs.getLong("time1", 0) == 0) {
			long time = System.currentTimeMillis();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("time1", time);//the long "time1" is the timestamp of first execution
			editor.putLong("time2", time);//the long"time2" is current timestamp 
			editor.commit();
		}
	}

	/**
	 * Redraws the current bitmap at once at the new horizontal shift; while the trial is expired
	 * the offset is neither stored nor drawn.
	 */
	public final void setScrollOffset(int offset) {
		Canvas c = null; 
		if(!trialExpired) {
			this.scrollOffset = offset;
			final SurfaceHolder holder = engine.getSurfaceHolder();
			try {
				c = holder.lockCanvas();
				if (c != null) {
					c.drawBitmap(bitmap, new Rect(0, 0, sourceWidth, sourceHeight), new Rect(-offsetX + scrollOffset, -offsetY, scaledWidth - offsetX + scrollOffset, scaledHeight - offsetY), null);
				}
			} catch(Exception e) {
			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}
		}
	}

	public final void setSurfaceSize(int width, int height) {
		handler.removeCallbacks(frameTask);
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = BitmapFactory.decodeResource(resources, currentFrameId);
		// Scales to at least twice the short side to leave room for horizontal scrolling. On
		// 480x800: minWidth 960, width 960*800/854 = 899, which is too narrow. So width becomes
		// 960, height 854, and offsetY is (854-800)*0.5 = 27.
		int minWidth = (width < height) ? (width * 2) : (height * 2);
		scaledWidth = sourceWidth * height / sourceHeight;
		if(scaledWidth < minWidth) {
			offsetX = 0;
			scaledWidth = minWidth;
			scaledHeight = minWidth * sourceHeight / sourceWidth;
			offsetY = (int) ((scaledHeight - height) * offsetRatio);
		} else {
			// Example: on 720x1440, minWidth is 1440 and scaledWidth is 960*1440/854 = 1618, so
			// the height fits and offsetX (1618-1440)/2 = 89 crops both sides evenly.
			offsetX = (scaledWidth - minWidth) / 2;
			offsetY = 0;
			scaledHeight = height;
		}
		drawFrame();
	}

	public final void onTouch(MotionEvent e) {
		// Pauses the loop while a finger is down and restarts it 300 ms after lift, unless auto
		// mode is on or the trial has expired.
		if(!trialExpired && !autoMode) {
			if(e.getAction() == MotionEvent.ACTION_DOWN) {
				handler.removeCallbacks(frameTask);
			} else if(e.getAction() == MotionEvent.ACTION_UP) {
				handler.postDelayed(frameTask, 300);
			}
		}
	}

	public final boolean checkTrialPeriod(boolean isVisible) {
		boolean ret = false;
		long currentTime = System.currentTimeMillis();
		long expireTime = 1000 * 60 * 60 * 24;

		// Expired after more than a day (86,400,000 ms) since time1, if the clock reads earlier
		// than time1, or if time2, the last valid check, is later than now. An unset time1 reads 0
		// and counts as expired, so initTimestamps must run first.
		if(currentTime - prefs.getLong("time1", 0) > expireTime || currentTime < prefs.getLong("time1", 0) || prefs.getLong("time2", 0) > currentTime) {
			//expired
			trialExpired = true;
			handler.removeCallbacks(frameTask);
			// Returns true only on the first expired check after a valid one.
			if(trialShownCount == 0) {
				trialShownCount++;
				ret = true;
			}
		} else {
			//not expired
			trialExpired	= false;
			trialShownCount = 0;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("time2", currentTime);
			editor.commit();
			if(isVisible) {//visible
				drawFrame();
			} else {//become invisible
				handler.removeCallbacks(frameTask);
			}
		}
		return ret;
	}
	public final void release() {
		// Release all resources
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		handler.removeCallbacks(frameTask);
	}


	public final void loadSettings() {
		autoMode = prefs.getBoolean("auto_key", false);
		frameDelay = prefs.getInt("animespeed_key", 50);
	}

}
