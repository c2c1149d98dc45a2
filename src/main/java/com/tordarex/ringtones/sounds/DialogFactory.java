package com.tordarex.ringtones.sounds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Makes the plain alert dialog of a screen.
 */
final class DialogFactory {
	private DialogFactory() {
	}

	static Dialog createAlertDialog(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(activity.getTitle())
				.setPositiveButton(R.string.ok, null).create();
	}
}
