/*
 * Runnable posted by the renderer's Handler that draws the next frame, keeping the animation loop
 * going.
 */
package com.synoria.wall.Library;

final class RenderTask implements Runnable {
	private LiveWallpaperRenderer renderer;

	RenderTask(LiveWallpaperRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public final void run() {
		renderer.drawFrame();
	}
}
