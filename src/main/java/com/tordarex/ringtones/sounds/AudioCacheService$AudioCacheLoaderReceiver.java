package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies loader outcomes to the service. A result for any file other than the one currently
 * loading is ignored as stale.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.cacheFileName = fileName;
                // The loaded cache replaces the current one wholesale. The extra must be an
                // AudioCacheMap, and it must not be null because a listener is added to it next.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.tordarex.ringtones.sounds.extra.AUDIO_CACHE");
                //clear pending cache if this cache is the one it's waiting for
                if (fileName.equals(service.pendingFile)) {
                    service.pendingFile = "";
                }
                //event forwarders will start...
                service.cache.addListener(new CacheLoaderStateForwarder(this));
                service.sendLoadedBroadcast(fileName);
                //reset flags
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                service.sendCancelledBroadcast(fileName);
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.tordarex.ringtones.sounds.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FILENAME");
            if (fileName != null && fileName.equals(service.loadingFile)) {
                // An ERROR for a load carries no file name, because sendErrorBroadcast sends an
                // empty FILE extra.
                service.sendErrorBroadcast();
                service.loading = false;
                service.loadingFile = "";
            }
        }
    }
}
