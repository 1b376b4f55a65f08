/*
 * Cancel handler for the trial dialog that finishes the DrawDialog activity, so cancelling the
 * alert also closes the screen behind it.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	private DrawDialog dialog;
	
	DismissCancelListener(DrawDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
    public final void onCancel(DialogInterface dialog) {
    	this.dialog.finish();
    }
}
