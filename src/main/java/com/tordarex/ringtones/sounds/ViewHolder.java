/*
 * Plain holder for one row's icon, title and subtitle views; all three start null.
 */
package com.tordarex.ringtones.sounds;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder
{

    ViewHolder()
    {
    }

    ImageView icon;
    TextView title;
    TextView subtitle;
}
