/*
 * Forwards each cache state change seen by the loader receiver to its owning service. It first
 * sends a status broadcast, then calls the service's listener when one is set.
 */
package com.tordarex.ringtones.sounds;

final class CacheLoaderStateForwarder
    implements CacheStateListener
{

    CacheLoaderStateForwarder(AudioCacheService.AudioCacheLoaderReceiver audiocachereceiver)
    {
        this.receiver = audiocachereceiver;
    }

    @Override
    public final void onStateChanged(String key, CacheStatus cachestatus)
    {
        receiver.service.sendStatusChangeBroadcast(key, cachestatus);
        if(receiver.service.listener != null)
            receiver.service.listener.onStateChanged(key, cachestatus);
    }

    final AudioCacheService.AudioCacheLoaderReceiver receiver;
}
