package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Opens the screen that activity_classes names for the chosen entry of the navigation list. The
 * screen selects its own entry again when it starts.
 */
final class ActionBarNavigationCallback implements ActionBar.OnNavigationListener {
	private final Context context;
	private final int selectedAction;

	ActionBarNavigationCallback(Context context, int selectedAction, ActionBar actionBar) {
		this.context = context;
		this.selectedAction = selectedAction;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		if (itemPosition != selectedAction) {
			String[] classes = context.getResources().getStringArray(R.array.activity_classes);
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(),
					context.getPackageName() + "." + classes[itemPosition]);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}
}
