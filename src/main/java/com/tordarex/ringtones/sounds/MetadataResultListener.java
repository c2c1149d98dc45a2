package com.tordarex.ringtones.sounds;

/**
 * Shows file tags in the info dialog. Title and description always come from the item, not from
 * the tags.
 */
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
        Audio35519.access$4200(audio);
        audio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year blank. Stream status never applies here.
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
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio35519.access$4600(audio);
        audio.showingTrackInfo = true;
        Audio35519.access$4900(audio);
        audio.showDialog(2);
    }

    final Audio35519 audio;
    final AudioItem item;
}
