package com.tordarex.ringtones.sounds;

/**
 * Work the screen may keep for later. Only named as a field type.
 */
public interface DeferredTask {
}
