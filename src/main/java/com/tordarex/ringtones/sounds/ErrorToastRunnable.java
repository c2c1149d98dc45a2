/*
 * Reports a failed track-info lookup by removing dialog 3 and then showing a long toast. It leaves
 * loadingTask and currentItem untouched.
 */
package com.tordarex.ringtones.sounds;

import android.widget.Toast;

final class ErrorToastRunnable
    implements Runnable
{

    ErrorToastRunnable(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        // The long toast shows after dialog 3 is removed.
        Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }

    final Audio35519 audio;
}
