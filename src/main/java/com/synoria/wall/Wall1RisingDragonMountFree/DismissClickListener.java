/*
 * Negative-button handler for the trial dialog that finishes the DrawDialog activity without
 * opening anything.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private DrawDialog dialog;
	
	DismissClickListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		this.dialog.finish();
	}
}
