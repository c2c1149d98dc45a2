/*
 * Links Audio35519 to AudioCacheService. On connect it stores the service, marks it connected and
 * selects the cache file "Audio35519_cache.dat". On disconnect it clears both the flag and the
 * reference.
 */
package com.tordarex.ringtones.sounds;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
    implements ServiceConnection
{

    CacheServiceConnection(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioCacheService = (AudioCacheService)((AudioCacheBinder)ibinder).getService();
        audio.cacheServiceConnected = true;
        audio.audioCacheService.selectCacheFile("Audio35519_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.cacheServiceConnected = false;
        // With the reference cleared, CacheRefreshTask skips its pass until the service connects
        // again.
        audio.audioCacheService = null;
    }

    final Audio35519 audio;
}
