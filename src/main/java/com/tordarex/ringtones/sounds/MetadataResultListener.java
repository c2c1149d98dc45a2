/*
 * Receives loaded metadata for one item, removes dialog 3, fills the screen's track-info fields
 * and shows dialog 2. A null result leaves artist, album and year empty. The title and description
 * always come from the item itself.
 */
package com.tordarex.ringtones.sounds;

final class MetadataResultListener
    implements MetadataListener
{

    MetadataResultListener(Audio35519 audio, AudioItem audioitem)
    {
        this.audio = audio;
        this.item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        audio.removeDialog(3);
        audio.loadingTask = null;
        audio.trackInfoTitle = item.getTitle();
        if(metadata != null)
        {
            audio.trackInfoArtist = metadata.getArtist();
            audio.trackInfoAlbum = metadata.getAlbum();
            audio.trackInfoYear = metadata.getYear();
        } else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Only StatusCallback fills the shoutcast text, so it is emptied for metadata results.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Each newly shown dialog starts scrolled to the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.currentItem = null;
        audio.showDialog(2);
    }

    final Audio35519 audio;
    final AudioItem item;
}
