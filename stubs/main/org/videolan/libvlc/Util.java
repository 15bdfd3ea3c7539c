/*
 * Stand-in for libVLC's Util (the native VLC player can't be had here; see README, Stand-ins).
 */
package org.videolan.libvlc;

public class Util {
	private static LibVLC instance;

	/** 全进程共用一个播放器 */
	public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}
}
