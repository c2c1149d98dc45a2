/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled. DialogClickListener does
 * the same on a button click.
 */
package com.tordarex.ringtones.sounds;

import android.content.DialogInterface;

final class DialogCancelListener
    implements DialogInterface.OnCancelListener
{

    DialogCancelListener(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        audio.showingTrackInfo = false;
    }

    final Audio35519 audio;
}
