/*
 * Shows the track-info dialog for an item without fetched data. It removes dialog 3 and clears the
 * loading task. The title and description come from the item, all other fields are empty, and
 * dialog 2 is shown.
 */
package com.tordarex.ringtones.sounds;

final class ShowTrackInfoRunnable
    implements Runnable
{

    ShowTrackInfoRunnable(Audio35519 audio, AudioItem audioitem)
    {
        this.audio = audio;
        this.item = audioitem;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.loadingTask = null;
        // Here currentItem is cleared before the fields are filled, unlike the other track info
        // callbacks.
        audio.currentItem = null;
        audio.trackInfoTitle = item.getTitle();
        
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // The dialog starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio35519 audio;
    final AudioItem item;
}
