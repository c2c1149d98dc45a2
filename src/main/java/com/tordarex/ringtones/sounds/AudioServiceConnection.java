/*
 * Links the Audio35519 screen to AudioService when the bind completes. It stores the service,
 * marks it connected, refreshes the seek bar, then reconciles the screen's playlist with the
 * service's one before refreshing cache state. On disconnect only the connected flag is cleared,
 * and the service reference stays set.
 */
package com.tordarex.ringtones.sounds;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{

    AudioServiceConnection(Audio35519 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder is cast to AudioCacheBinder, so any other binder type throws
        // ClassCastException here.
        audio.audioService = (AudioService)((AudioCacheBinder)ibinder).getService();
        audio.serviceConnected = true;
        audio.updateSeekBar();
        // Only a paused service schedules the controls to hide.
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.scheduleControlsHide();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // The service has no playlist yet, so hand it this one
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.selectTrack(Audio35519.CURRENT_TRACK);
            } else
            if(audio.playlist.hasSameItems(servicePlaylist))
            {
            	audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.selectTrack(Audio35519.CURRENT_TRACK);
                PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
                if(listAdapter != null)
                    listAdapter.setPlaylist(servicePlaylist);
            }
        }
        // Runs on every connect, whether or not a playlist was handed over.
        audio.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceConnected = false;
    }

    final Audio35519 audio;
}
