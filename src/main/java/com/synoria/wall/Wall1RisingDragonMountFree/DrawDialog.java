/*
 * Activity that exists only to show a trial-expired alert. The positive button opens the store
 * listing through MarketClickListener, and the negative button or a cancel finishes the activity
 * through the dismiss listeners.
 */
package com.synoria.wall.Wall1RisingDragonMountFree;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class DrawDialog extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.trial_title));
		alert.setMessage(getResources().getString(R.string.trial_text));
		alert.setPositiveButton(getResources().getString(R.string.trial_ok), new MarketClickListener(this));
		alert.setNegativeButton(getResources().getString(R.string.trial_cancel), new DismissClickListener(this));
		alert.setOnCancelListener(new DismissCancelListener(this));
		// Because the alert is cancelable, back dismisses it, and DismissCancelListener then
		// closes the otherwise empty activity.
		alert.setCancelable(true);
		alert.create().show();

    }
}
