/*
 * Activity that opens the system live wallpaper list, shows a long toast built from three string
 * resources, and finishes at once, leaving no screen of its own.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class OpenLiveWallpaperList extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Intent liveWallpaperPicker = new Intent();
		// Names the picker component explicitly, and NEW_TASK starts it in its own task, so it
		// stays open after this activity finishes.
		liveWallpaperPicker.setClassName("com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
		liveWallpaperPicker.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(liveWallpaperPicker);

		Toast toast = Toast.makeText(this,getResources().getString(R.string.app_chooseF) + getResources().getString(R.string.app_name) + getResources().getString(R.string.app_chooseB), Toast.LENGTH_LONG);
		toast.show();	
		finish();
    }
}
