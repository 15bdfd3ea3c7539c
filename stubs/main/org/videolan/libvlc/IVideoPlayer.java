/*
 * Stand-in for libVLC's IVideoPlayer (the native VLC player can't be had here; see README, Stand-ins).
 * The player calls it back with the size of the video; the stand-in renders nothing and never calls it.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
