package com.tordarex.ringtones.sounds;

import android.view.View;

final class BlinkRunnable
    implements Runnable
{

    BlinkRunnable(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Each run flips the time view. INVISIBLE hides the view but keeps its space, so the layout
        // does not shift. Nothing happens while the view is null.
        if(audio.currentTimeView != null)
        {
            if(audio.blinkOn)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkOn = !audio.blinkOn;
        }
    }

    final Audio35519 audio;
}
