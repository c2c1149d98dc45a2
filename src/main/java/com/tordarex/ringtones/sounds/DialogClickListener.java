/*
 * Clears showingTrackInfo on any button click, whatever the which value. This drops the flag that
 * is set whenever dialog 2 is shown.
 */
package com.tordarex.ringtones.sounds;

import android.content.DialogInterface;

final class DialogClickListener
    implements DialogInterface.OnClickListener
{

    DialogClickListener(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        audio.showingTrackInfo = false;
    }

    final Audio35519 audio;
}
