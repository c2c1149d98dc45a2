package com.tordarex.ringtones.sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader progress into the cache and rebroadcasts it under AudioCache actions.
 * Keys no longer in the cache are ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //always check if library item exists in case it has been removed meanwhile
        if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
            if (key != null && key.length() > 0) {
                if (service.cache.contains(key)){
                    String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.TO_PATH");
                    service.cache.setState(key, CacheStatus.DOWNLOADING);
                    service.sendDownloadingBroadcast(key, fileName);
                }
            }
        }

        if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
            if (key != null && key.length() > 0) {
                if (service.cache.contains(key)){
                    String fileName = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.TO_PATH");
                    //use flag to check if local item represent remote item
                    service.cache.setFlag(key, true);
                    // A fresh download ends in DOWNLOADED. READY is set only when an existing file
                    // is reused or a file is deleted.
                    service.cache.setState(key, CacheStatus.DOWNLOADED);
                    boolean auto_play = intent.getBooleanExtra("com.tordarex.ringtones.sounds.extra.AUTOPLAY", false);
                    service.sendDownloadedBroadcast(key, fileName, auto_play);
                }
            }
        } else if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
            if (key != null && key.length() > 0) {
                if (service.cache.contains(key)){
                    // A cancelled download only updates the item state. No AudioCache broadcast is
                    // sent.
                    service.cache.setState(key, CacheStatus.CANCELLED);
                }
            }
        } else if ("com.tordarex.ringtones.sounds.FileDownloader.broadcast.ERROR".equals(action)) {
            String key = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.FROM_URI");
            if (key != null && key.length() > 0) {
                if (service.cache.contains(key)){
                    service.cache.setState(key, CacheStatus.ERROR);
                    String errorMessage = intent.getStringExtra("com.tordarex.ringtones.sounds.extra.ERROR_MESSAGE");
                    // A non-empty downloader message is forwarded. Otherwise a generic ERROR with
                    // an empty FILE extra is sent.
                    if (errorMessage != null && errorMessage.length() > 0) {
                        service.sendErrorFileBroadcast(errorMessage);
                    } else {
                        service.sendErrorBroadcast();
                    }
                }
            }
        }
    }
}
