package com.tordarex.ringtones.sounds;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
    implements Parcelable.Creator
{

    AudioCacheMapCreator()
    {
    }

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The byte 0 only selects the parcel constructor.
        return new AudioCacheMap(parcel, (byte)0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        // Returns an array of nulls of the given size.
        return new AudioCacheMap[size];
    }
}
