/*
 * Runs a background pass over the screen's playlist that reconciles cache entries with storage and
 * playback. It clears download flags for files that cannot be found and starts queued downloads
 * when online. It also resets stray PLAYING or STREAMING states and marks the service's current
 * track. Nothing runs unless both the playlist and the cache service are set. The pass returns
 * whether anything changed, and onPostExecute then refreshes the list adapter unless the task was
 * cancelled.
 */
package com.tordarex.ringtones.sounds;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{

    CacheRefreshTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Becomes true only when a setFlag or setState call below is made. The Boolean result
        // decides whether the adapter is refreshed.
        boolean dataChanged = false;
        if(audio.playlist != null && audio.audioCacheService != null)
        {
            String storageState = Environment.getExternalStorageState();
            // Read-only mounts count as available. Any other storage state makes every downloaded
            // entry in the playlist lose its flag.
            boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(storageState)
                    || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState);
            boolean online = NetworkUtil.isOnline();
            if(audio.audioService != null)
            {
                // With the playback service bound, the full reconciliation runs. Without it, only
                // the flag check further down runs.
                boolean samePlaylist = audio.playlist.isSamePlaylist(audio.audioService.getPlaylist());
                AudioItem currentAudioItem = null;
                if(samePlaylist)
                {
                    currentAudioItem = audio.audioService.getCurrentItem();
                } else
                {
                    // When the screen's playlist is not the one the service plays, an empty item
                    // stands in so that no entry matches as current.
                    currentAudioItem = AudioItem.empty();
                }
                int count = audio.playlist.size();
                for(int i = 0; i < count; i++)
                {
                    // Cancelling stops the loop between items. Changes already made stay, and the
                    // partial result is still returned.
                    if(isCancelled())
                        break;
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        boolean isCurrent = AudioItem.isSame(audioitem, currentAudioItem);
                        if(audio.audioCacheService.contains(key))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(key);
                            // Clear the flag when the cached file can no longer be found
                            if(cacheitem.isDownloaded() && (!storageAvailable || !audio.isCached(key)))
                            {
                                // The flag is also cleared whenever storage is unmounted, because
                                // isCached is not consulted then.
                                audio.audioCacheService.setFlag(key, false);
                                dataChanged = true;
                            }
                            CacheStatus status = cacheitem.getStatus();
                            // A queued item is downloaded only when the device is online, the item
                            // is cacheable and it is not a live stream.
                            if(online && status == CacheStatus.QUEUED)
                            {
                                if(audioitem.isCacheable() && !audioitem.getType().isLiveStream())
                                {
                                    audio.audioCacheService.downloadFile(audioitem.getUri(), false, false);
                                }
                            } else
                            if((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // A PLAYING or STREAMING state on any item that is not the
                                // service's current track is reset to STOPPED. After this, only
                                // the current track can carry a playback state.
                                audio.audioCacheService.setState(key, CacheStatus.STOPPED);
                                dataChanged = true;
                            }
                        }
                        // The current track gets STREAMING, PLAYING or PAUSED from the service
                        // even when it had no cache entry. A service that is neither playing nor
                        // paused leaves its state as it is.
                        if(samePlaylist && isCurrent)
                            if(audio.audioService.isPlaying())
                            {
                                if(audio.audioService.isStreaming())
                                {
                                    audio.audioCacheService.setState(key, CacheStatus.STREAMING);
                                    dataChanged = true;
                                } else
                                {
                                    audio.audioCacheService.setState(key, CacheStatus.PLAYING);
                                    dataChanged = true;
                                }
                            } else
                            if(audio.audioService.isPaused())
                            {
                                audio.audioCacheService.setState(key, CacheStatus.PAUSED);
                                dataChanged = true;
                            }
                    }
                }

            } else
            {
                // Without the playback service only download flags are checked, and states are
                // left untouched.
                int count = audio.playlist.size();
                for(int i = 0; i < count; i++)
                {
                    if(isCancelled())
                        break;
                    AudioItem audioitem = audio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUri();
                        if(audio.audioCacheService.contains(key))
                        {
                            CacheItem cacheitem = audio.audioCacheService.getItem(key);
                            if(cacheitem.isDownloaded() && (!storageAvailable || !audio.isCached(key)))
                            {
                                audio.audioCacheService.setFlag(key, false);
                                dataChanged = true;
                            }
                        }
                    }
                }

            }
        }

        return dataChanged;
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // Once the task is cancelled the change result is ignored.
        if(!isCancelled() && changed)
        {
            BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
            if(listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The screen whose playlist, cache service, playback service and list adapter the task reads
     * and updates.
     */
    Audio35519 audio;
}
