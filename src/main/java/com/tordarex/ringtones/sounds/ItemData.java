package com.tordarex.ringtones.sounds;

import java.util.ArrayList;
import java.util.List;

final class ItemData
{

    /**
     * Fields start as empty strings and an empty list, never null. The byte in the other
     * constructor is ignored.
     */
    private ItemData(ItemParser parser)
    {
        owner = parser;
        title = "";
        artist = "";
        album = "";
        year = "";
        tags = new ArrayList();
    }

    ItemData(ItemParser parser, byte unused)
    {
        this(parser);
    }

    final ItemParser owner;
     String title;
     String artist;
     String album;
     String year;
     List tags;
}
