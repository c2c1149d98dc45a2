package com.tordarex.ringtones.sounds;

/**
 * The owner of ItemData. Only named.
 */
final class ItemParser {
}
