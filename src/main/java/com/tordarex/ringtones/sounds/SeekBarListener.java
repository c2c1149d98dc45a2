/*
 * Applies user drags on the seek bar. The time text always follows the thumb, but the service
 * seeks only when the screen's playlist is the one playing. Changes made in code, such as
 * ProgressUpdater's setProgress calls, are filtered out by fromUser.
 */
package com.tordarex.ringtones.sounds;

import android.widget.SeekBar;

final class SeekBarListener
    implements SeekBar.OnSeekBarChangeListener
{

    SeekBarListener(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        if(fromUser && audio.audioService != null)
        {
            if(audio.isPlaylistPlaying())
                audio.audioService.seekTo(progress);
            audio.setCurrentTimeText(TimeFormatter.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio35519 audio;
}
