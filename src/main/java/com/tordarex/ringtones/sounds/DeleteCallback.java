/*
 * Handles the result of deleting one key's cached file. On success the entry's flag is cleared,
 * its state is reset to READY, and a deleted broadcast carries the key and path. On failure an
 * error broadcast names the path.
 */
package com.tordarex.ringtones.sounds;

final class DeleteCallback
    implements DeleteListener
{

    DeleteCallback(AudioCacheService audiocacheservice, String key, String path)
    {
        this.service = audiocacheservice;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleted(boolean deleted)
    {
        if(deleted)
        {
            service.cache.setFlag(key, false);
            service.cache.setState(key, CacheStatus.READY);
            service.sendDeletedBroadcast(key, path);
        } else
        {
            String message = "Unable to delete file: '" + path + "'";
            service.sendErrorMessageBroadcast(key, message);
        }
    }

    final AudioCacheService service;
    final String key;
    final String path;
}
