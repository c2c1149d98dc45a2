package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies saver outcomes. SAVED, CANCELLED and ERROR all free the saving slot and then start any
 * pending load, so switching caches goes ahead even when the save fails.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            // A result for a file other than the one currently saving is ignored.
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.sendSavedBroadcast(fileName);
                //reset flags
                service.saving = false;
                service.savingFile = "";
                //start loading pending file
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    // loadCache clears pendingFile itself when it matches. Clearing it again
                    // afterwards also covers a load that was skipped because the same file was
                    // already loading.
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.sendCancelledBroadcast(fileName);
                //reset flags
                service.saving = false;
                service.savingFile = "";
                //start loading pending file
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        } else if ("com.tordarex.ringtones.sounds.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            if (fileName != null && fileName.equals(service.savingFile)) {
                service.sendErrorBroadcast();
                //reset flags
                service.saving = false;
                service.savingFile = "";
                //start loading pending file
                if (service.pendingFile != null && service.pendingFile.length() > 0) {
                    service.loadCache(service.pendingFile);
                    service.pendingFile = "";
                }
            }
        }
    }
}
