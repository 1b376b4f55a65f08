/*
 * Positive-button handler for the trial dialog that opens a market: URI for a package in the store
 * app, then finishes the dialog activity.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketClickListener implements DialogInterface.OnClickListener {
	private DrawDialog dialog;
	
	MarketClickListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// The listing's package id is this app's own without the Free suffix.
		Uri uri = Uri.parse("market://details?id=com.synoria.wall.Wall1RisingDragonMount");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.dialog.startActivity(intent);
		this.dialog.finish();
	}
}
