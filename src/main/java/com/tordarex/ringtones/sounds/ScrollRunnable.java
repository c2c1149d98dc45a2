/*
 * Scrolls the given ScrollView to trackInfoScrollY, with x kept at 0. The field is read when run
 * executes, not when the runnable is built.
 */
package com.tordarex.ringtones.sounds;

import android.widget.ScrollView;

final class ScrollRunnable
    implements Runnable
{

    ScrollRunnable(Audio35519 audio, ScrollView scrollview)
    {
        this.audio = audio;
        this.view = scrollview;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }

    final Audio35519 audio;
    final ScrollView view;
}
