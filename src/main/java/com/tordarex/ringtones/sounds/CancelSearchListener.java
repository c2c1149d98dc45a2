/*
 * When the dialog is cancelled, stops a pending track-info load. It cancels the task with
 * interruption, clears the current item and the task, and removes dialog 3. Nothing happens when
 * no task is pending.
 */
package com.tordarex.ringtones.sounds;

import android.content.DialogInterface;

final class CancelSearchListener
    implements DialogInterface.OnCancelListener
{

    CancelSearchListener(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if(audio.loadingTask != null)
        {
            audio.loadingTask.cancel(true);
            audio.currentItem = null;
            audio.loadingTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio35519 audio;
}
