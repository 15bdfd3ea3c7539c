package dy.proj.careye.stubs;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dy.proj.careye.player.MultiPlayer;

/**
 * Stand-in for the native live-view player (libmain with SDL and ffmpeg) behind MultiPlayer:
 * nativeInit holds the player's thread until nativeQuit, as the real one plays until then, and
 * decodes nothing. The lane type the player would detect is what a test sets; the flags and touches
 * the app hands to the player are kept for tests to read. Other natives answer 0.
 */
@Implements(MultiPlayer.class)
public class ShadowMultiPlayer {
	private static final Object LOCK = new Object();
	private static boolean playing;
	private static String avPath;
	private static int laneType = -1;
	private static Boolean laneBool;
	private static Boolean showBool;
	private static final List<String> touches = new ArrayList<>();

	@Implementation
	protected static void nativeInit(String path) {
		synchronized (LOCK) {
			avPath = path;
			playing = true;
			while (playing) {
				try {
					LOCK.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Implementation
	protected static void nativeQuit() {
		synchronized (LOCK) {
			playing = false;
			LOCK.notifyAll();
		}
	}

	@Implementation
	protected static int nativeGetLaneType() {
		return laneType;
	}

	@Implementation
	protected static int nativeSetLaneBool(boolean value) {
		laneBool = value;
		return 0;
	}

	@Implementation
	protected static int nativeSetShowBool(boolean value) {
		showBool = value;
		return 0;
	}

	@Implementation
	protected static void onNativeTouch(int touchDevId, int pointerFingerId, int action, float x, float y, float p) {
		touches.add(action + ":" + pointerFingerId);
	}

	/** Called by HostApplication at each test's end. */
	public static void reset() {
		nativeQuit();
		avPath = null;
		laneType = -1;
		laneBool = null;
		showBool = null;
		touches.clear();
	}

	/** 0 or 1: a lane warning; 2 or 3: polled again soon; other values end the polling. */
	public static void setLaneType(int type) {
		laneType = type;
	}

	/** The last value given to nativeSetShowBool, or null. */
	public static Boolean getShowBool() {
		return showBool;
	}

	/** The touches handed to the player, oldest first, each as "action:finger". */
	public static List<String> getTouches() {
		return touches;
	}

	/** The last value given to nativeSetLaneBool, or null. */
	public static Boolean getLaneBool() {
		return laneBool;
	}

	/** The address the player was started with while it plays, else null. */
	public static String getPlayingPath() {
		synchronized (LOCK) {
			return playing ? avPath : null;
		}
	}
}
