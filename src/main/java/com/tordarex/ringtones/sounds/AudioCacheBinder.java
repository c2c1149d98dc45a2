package com.tordarex.ringtones.sounds;

import android.app.Service;
import android.os.Binder;

/**
 * The binder AudioService and AudioCacheService return; it hands the bound service to the client.
 */
public class AudioCacheBinder extends Binder {
	private final Service service;

	public AudioCacheBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
