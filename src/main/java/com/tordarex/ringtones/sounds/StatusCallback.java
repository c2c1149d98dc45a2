/*
 * Builds the track-info dialog for a stream from its StreamStatus. It removes dialog 3, places the
 * stream's current title under the item title, puts a listener summary in trackInfoShoutcast, and
 * then shows dialog 2. A null or empty status falls back to the item title alone.
 */
package com.tordarex.ringtones.sounds;

final class StatusCallback
    implements StreamStatusListener
{

    StatusCallback(Audio35519 audio, AudioItem audioitem)
    {
        this.audio = audio;
        this.item = audioitem;
    }

    @Override
    public final void onStatusLoaded(StreamStatus streamstatus)
    {
        audio.removeDialog(3);
        audio.loadingTask = null;
        // empty() is compared by reference, so only that exact instance counts as empty.
        if(streamstatus != null && streamstatus != StreamStatus.empty())
        {
            String newline = System.getProperty("line.separator");
            // Two line separators leave a blank line between the item title and a non-empty stream
            // title.
            if(streamstatus.getStreamTitle().length() > 0)
                audio.trackInfoTitle = item.getTitle() + newline + newline + streamstatus.getStreamTitle();
            else
                audio.trackInfoTitle = item.getTitle();
            // Any nonzero status reads as online. Unique listeners follow the current count in
            // parentheses, for example "Current Listeners: 12 (9 unique)".
            audio.trackInfoShoutcast = (streamstatus.getStatus() != 0 ? "Status: online" : "Status: offline") + newline
                    + "Current Listeners: " + streamstatus.getCurrentListeners() + " (" + streamstatus.getUniqueListeners() + " unique)" + newline
                    + "Peak Listeners: " + streamstatus.getPeakListeners() + newline
                    + "Max Listeners: " + streamstatus.getMaxListeners() + newline
                    + "Bitrate: " + streamstatus.getBitrate();
        } else
        {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
       
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
       
        audio.showingTrackInfo = true;
        audio.currentItem = null;
        audio.showDialog(2);
    }

    final Audio35519 audio;
    final AudioItem item;
}
