/*
 * Relays each cache state change to the service. It sends a status broadcast first, then calls the
 * service's own listener if one is registered.
 */
package com.tordarex.ringtones.sounds;

final class CacheStateForwarder
    implements CacheStateListener
{

    CacheStateForwarder(AudioCacheService audiocacheservice)
    {
        this.service = audiocacheservice;
    }

    @Override
    public final void onStateChanged(String key, CacheStatus cachestatus)
    {
        service.sendStatusChangeBroadcast(key, cachestatus);
        if(service.listener != null)
            service.listener.onStateChanged(key, cachestatus);
    }

    final AudioCacheService service;
}
