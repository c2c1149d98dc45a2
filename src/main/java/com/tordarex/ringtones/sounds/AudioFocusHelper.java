package com.tordarex.ringtones.sounds;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
    implements AudioManager.OnAudioFocusChangeListener
{

    public AudioFocusHelper(Context context, AudioFocusCallback callback)
    {
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        listener = callback;
    }

    public final boolean abandonFocus()
    {
        // Returns true only when the manager grants the request.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * Asks focus for the music stream, with durationHint passed through unchanged. Returns true
     * only when focus is granted.
     */
    public final boolean requestFocus(int durationHint)
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        // Focus changes are ignored while no callback is set.
        if(listener == null)
        	return;
        
        switch(focusChange)
        {
        case AudioManager.AUDIOFOCUS_GAIN:
            listener.onFocusGained();
            return;

        // Transient and permanent loss are reported alike, with false.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        case AudioManager.AUDIOFOCUS_LOSS:
            listener.onFocusLost(false);
            return;
        
        // Loss where playback may continue at a lower volume
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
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
