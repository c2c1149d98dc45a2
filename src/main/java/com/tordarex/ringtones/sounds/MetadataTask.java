/*
 * Reads tag metadata from an asset file descriptor on a background thread and hands it to a
 * MetadataListener on the main thread. loadMetadata feeds the first descriptor to a
 * MediaMetadataRetriever and reads the tags through readTags. A null descriptor or any runtime
 * failure yields TrackMetadata.empty(). Cancelling drops the listener, so no result is delivered.
 */
package com.tordarex.ringtones.sounds;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements BackgroundTask
{
    /**
     * Set to null on cancel. onPostExecute checks both the cancellation and the null before
     * delivering.
     */
    private MetadataListener listener;

    public MetadataTask(MetadataListener listener)
    {
        this.listener = listener;
    }

    private static TrackMetadata loadMetadata(AssetFileDescriptor descriptors[])
    {
        // Only the first descriptor is used. A null first entry returns empty metadata without
        // creating a retriever.
        if (descriptors[0] == null)
            return TrackMetadata.empty();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try
        {
            AssetFileDescriptor descriptor = descriptors[0];
            // The start offset and length restrict reading to the asset's slice of the underlying
            // file.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            return readTags(retriever);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
        	// Both catches only log the exception and fall through to the empty result at the end.
        	// IllegalArgumentException is caught first, and every other runtime failure lands in
        	// the second catch.
        	illegalargumentexception.printStackTrace();
        }
        catch(RuntimeException runtimeException)
        {
        	runtimeException.printStackTrace();
        }
        finally
        {
            // release() declares IOException since API 29.
            try
            {
            	// The finally block runs after readTags has built its result, so the tags are read
            	// before the retriever is released, on every path.
            	retriever.release();
            }
            catch(IOException ioException)
            {
            	ioException.printStackTrace();
            }
        }

         // Reached only when a runtime exception was caught.
         return TrackMetadata.empty();
    }

    /**
     * Reads the tags of the retriever's data source; UriMetadataTask reads its own with it.
     */
    static TrackMetadata readTags(MediaMetadataRetriever retriever)
    {
            // Falls back to the album artist when no artist is set
            return new TrackMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                    : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // The params are cast to an AssetFileDescriptor array, so execute has to be given
        // descriptors.
        return loadMetadata((AssetFileDescriptor[])params);
    }

    @Override
    protected final void onCancelled()
    {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        TrackMetadata metadata = (TrackMetadata)result;
        if(!isCancelled() && listener != null)
            listener.onMetadataLoaded(metadata);
    }
}
