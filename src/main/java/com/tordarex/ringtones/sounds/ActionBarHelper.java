package com.tordarex.ringtones.sounds;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar work the screens share.
 */
final class ActionBarHelper {
	private ActionBarHelper() {
	}

	static void setHomeButtonEnabled(ActionBar actionBar, boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	/**
	 * The navigation title of the screen at the index of activity_classes, or the app name.
	 */
	static String getActivityTitle(Context context, int activityIndex) {
		String[] titles = context.getResources().getStringArray(R.array.activity_titles);
		return ((activityIndex >= 0) && (activityIndex < titles.length)) ? titles[activityIndex]
				: context.getString(R.string.app_name);
	}

	/**
	 * Handles the items a screen leaves: a checkable item gets its check mark.
	 */
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.isCheckable()) {
			item.setChecked(true);
			return true;
		}
		return false;
	}
}
