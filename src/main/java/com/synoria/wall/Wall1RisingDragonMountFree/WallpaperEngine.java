/*
 * Connects the wallpaper engine callbacks to a LiveWallpaperRenderer, which shares this engine's
 * surface and the settings preferences. Surface creation records the trial start, size changes
 * rescale and restart the animation, offsets scroll it, touches pause it, and surface destruction
 * releases the bitmap. Each visibility change rechecks the trial and opens DrawDialog when the
 * renderer reports a new expiry.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.synoria.wall.Library.LiveWallpaperRenderer;

final class WallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

	private SharedPreferences preferences;

	private LiveWallpaperRenderer renderer;

	private Wall1RisingDragonMountFreeActivity activity;

	public WallpaperEngine(Wall1RisingDragonMountFreeActivity theActivity) {
		// Engine is an inner class of WallpaperService, so its constructor needs the enclosing
		// service instance through this qualified super call.
		theActivity.super();
		activity = theActivity;
		preferences = activity.getSharedPreferences("com.synoria.wall.Wall1RisingDragonMount.settings", 0);
		renderer = new LiveWallpaperRenderer(this, activity.getResources(), preferences);
		preferences.registerOnSharedPreferenceChangeListener(this);
		// Calls the listener once with a null key so the renderer loads auto mode and speed before
		// any preference changes.
		onSharedPreferenceChanged(preferences, null);
	}

	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		// Without this, onTouchEvent is not delivered and touches cannot pause the animation.
		setTouchEventsEnabled(true);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset,  float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		renderer.setScrollOffset(xPixelOffset);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		renderer.loadSettings();
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		renderer.setSurfaceSize(width, height);
	}

	@Override
	public final void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder); 
		// Records the trial start time the first time a surface is created; checkTrialPeriod reads
		// it.
		renderer.initTimestamps();
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		renderer.release();
	}

	@Override
	public final void onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		renderer.onTouch(e);
	}

	@Override
	public final void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);

		// A true result comes only on the first expired check, so the dialog opens once per
		// expiry; NEW_TASK is required to start an activity from the service context.
		if(renderer.checkTrialPeriod(visible)) {
			Intent drawDialog = new Intent();
			drawDialog.setClassName("com.synoria.wall.Wall1RisingDragonMountFree", "com.synoria.wall.Wall1RisingDragonMountFree.DrawDialog");
			drawDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(drawDialog);
		}			
	}

}
