/*
 * Refreshes the seek bar and elapsed-time text from the playback service's position. While the
 * service plays, it reposts positionUpdater every 1000 ms, so the chain ends after the first
 * update that finds playback stopped.
 */
package com.tordarex.ringtones.sounds;

final class ProgressUpdater
    implements Runnable
{

    ProgressUpdater(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getCurrentPosition();
                // A position of -1 is still passed to the bar, but the text shows 0:00 instead of
                // a formatted time.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText(TimeFormatter.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTimeText("0:00");
                }
                // Keep updating once a second while playing
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.positionUpdater, 1000L);
            }
    }

    final Audio35519 audio;
}
