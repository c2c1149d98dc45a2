package com.tordarex.ringtones.sounds;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Tells whether the device has a network interface other than loopback that is up.
 */
final class NetworkUtil {
	private NetworkUtil() {
	}

	static boolean isOnline() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (face.isUp() && !face.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return false;
	}
}
