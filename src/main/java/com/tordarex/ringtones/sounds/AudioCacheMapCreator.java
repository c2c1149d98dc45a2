/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel through its Parcel constructor,
 * and allocates typed arrays of the requested size.
 */
package com.tordarex.ringtones.sounds;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
    implements Parcelable.Creator<AudioCacheMap>
{

    AudioCacheMapCreator()
    {
    }

    @Override
    public final AudioCacheMap createFromParcel(Parcel parcel)
    {
        return new AudioCacheMap(parcel);
    }

    @Override
    public final AudioCacheMap[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
