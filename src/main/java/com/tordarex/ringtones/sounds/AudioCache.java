/*
 * Contract for a cache of audio entries keyed by string. Callers look up an entry's item, path,
 * title and state, and update its flag, path, progress and state. A CacheStateListener can be
 * registered to hear about state changes.
 */
package com.tordarex.ringtones.sounds;

public interface AudioCache
{
    public abstract void addListener(CacheStateListener cachestatelistener);

    public abstract boolean contains(String key);

    public abstract String getKey(String key);

    public abstract CacheItem getItem(String key);

    public abstract String getName();

    public abstract String getPath(String key);

    public abstract CacheStatus getState(String key);

    public abstract String getTitle(String key);

    public abstract boolean isCached(String key);

    public abstract void setFlag(String key, boolean flag);

    public abstract void setPath(String key, String path);

    public abstract void setProgress(String key, int progress);

    /**
     * Updates progress and status together in one call.
     */
    public abstract void setProgressState(String key, int progress, CacheStatus cachestatus);

    public abstract void setState(String key, CacheStatus cachestatus);
}
