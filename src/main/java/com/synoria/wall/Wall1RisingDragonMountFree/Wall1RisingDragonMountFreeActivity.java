/*
 * Wallpaper service whose only added behaviour is creating a new WallpaperEngine, bound to this
 * service, for each engine the system requests.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.service.wallpaper.WallpaperService;

public class Wall1RisingDragonMountFreeActivity extends WallpaperService {


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}

}
