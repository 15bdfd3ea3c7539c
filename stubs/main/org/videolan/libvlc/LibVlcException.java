/*
 * Stand-in for libVLC's LibVlcException (the native VLC player can't be had here; see README, Stand-ins).
 */
package org.videolan.libvlc;

public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;
}
