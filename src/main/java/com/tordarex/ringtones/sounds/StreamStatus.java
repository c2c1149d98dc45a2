package com.tordarex.ringtones.sounds;

/**
 * The status of a live stream as its server's status page /7.html gives it: a body of
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 */
public final class StreamStatus {
	private static final StreamStatus EMPTY = new StreamStatus(new String[0]);

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String streamTitle;

	private StreamStatus(String[] fields) {
		currentListeners = number(fields, 0);
		status = number(fields, 1);
		peakListeners = number(fields, 2);
		maxListeners = number(fields, 3);
		uniqueListeners = number(fields, 4);
		bitrate = number(fields, 5);
		streamTitle = (fields.length > 6) ? fields[6].trim() : "";
	}

	/**
	 * Parses a status page; the markup around the fields goes, a missing or bad number is 0 and
	 * the title may hold commas.
	 */
	static StreamStatus parse(String page) {
		String body = page.replaceAll("<[^>]*>", "").trim();
		return body.isEmpty() ? EMPTY : new StreamStatus(body.split(",", 7));
	}

	private static int number(String[] fields, int index) {
		try {
			return (index < fields.length) ? Integer.parseInt(fields[index].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static StreamStatus empty() {
		return EMPTY;
	}

	public String getStreamTitle() {
		return streamTitle;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}
