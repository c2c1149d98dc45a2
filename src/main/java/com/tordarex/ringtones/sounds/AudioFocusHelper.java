package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
    implements android.media.AudioManager.OnAudioFocusChangeListener
{

    public AudioFocusHelper(Context context, AudioFocusCallback callback)
    {
        audioManager = (AudioManager)context.getSystemService("audio");
        listener = callback;
    }

    public final boolean abandonFocus()
    {
        // Returns true only when the manager returns 1, the granted result.
        return 1 == audioManager.abandonAudioFocus(this);
    }

    /**
     * Stream 3 is the music stream, and durationHint is passed through unchanged. Returns true
     * only when focus is granted.
     */
    public final boolean requestFocus(int durationHint)
    {
        return 1 == audioManager.requestAudioFocus(this, 3, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        // Focus changes are ignored while no callback is set.
        if(listener == null)
        	return;
        
        switch(focusChange)
        {
        case 1:
            listener.onFocusGained();
            return;

        // Transient and permanent loss are reported alike, with false.
        case -2:
        case -1:
            listener.onFocusLost(false);
            return;
        
        // Loss where playback may continue at a lower volume
        case -3: 
        	listener.onFocusLost(true);
        	return;

        // All other codes are ignored.
        default:
            return;
        }
    }

    AudioManager audioManager;
    AudioFocusCallback listener;
}
