package com.tordarex.ringtones.sounds;

/**
 * The state of a playlist task (serializer or builder).
 */
public enum TaskState {
	PENDING, RUNNING, DONE, ERROR, CANCELLED
}
