package com.tordarex.ringtones.sounds;

/**
 * One entry of the download cache: where its file goes, its saved position, its state and whether
 * its file was downloaded.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	String title = "";
	int progress;
	CacheStatus status = CacheStatus.NONE;
	boolean downloaded;

	static CacheItem empty() {
		return EMPTY;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public CacheStatus getStatus() {
		return status;
	}
}
