/*
 * Callback that receives the key and new CacheStatus when a cache entry's state changes.
 */
package com.tordarex.ringtones.sounds;

public interface CacheStateListener
{
    public abstract void onStateChanged(String key, CacheStatus cachestatus);
}
