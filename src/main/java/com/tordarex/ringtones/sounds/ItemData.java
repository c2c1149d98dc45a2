package com.tordarex.ringtones.sounds;

import java.util.ArrayList;
import java.util.List;

final class ItemData
{

    /**
     * Fields start as empty strings and an empty list, never null.
     */
    ItemData(ItemParser parser)
    {
        owner = parser;
        title = "";
        artist = "";
        album = "";
        year = "";
        tags = new ArrayList();
    }

    final ItemParser owner;
    String title;
    String artist;
    String album;
    String year;
    List tags;
}
