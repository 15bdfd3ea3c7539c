package dy.proj.careye.player;

import android.view.InputDevice;
import android.view.Surface;

import dy.lib.util.DYLog;
import dy.proj.careye.data.Rect;
import dy.proj.careye.ui.SDLSurface;

import java.util.Arrays;

/**
 * {@link MultiPlayer} Wraps a video display and controls the various
 * functionality of the player's perspective.
 */
public class MultiPlayer {
	/**
	 * Load required libraries
	 */
	static {
		// Dependencies load before the libraries that link against them. main, which backs the
		// native methods below, loads last.
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("opencv_java");
		System.loadLibrary("avutil-52");
		System.loadLibrary("swresample-0");
		System.loadLibrary("avcodec-55");
		System.loadLibrary("avformat-55");
		System.loadLibrary("swscale-2");
		System.loadLibrary("avfilter-4");
		System.loadLibrary("SDL2");

		System.loadLibrary("main");
	}

	/**
	 * Read once by nativeInit when the SDL thread starts, so a change after start does not reach
	 * the running player. Its host is getCameraIp() as this class loads.
	 */
	public static String avPath="ssp://" + getCameraIp() + ";";
	
	private Thread mSDLThread;

	public void start() {
		DYLog.i("------------ PLAYER");
		
		// Only one SDL thread at a time. Calling start while it exists does nothing and skips the
		// wait.
		if (mSDLThread == null) {
			mSDLThread = new Thread(new SDLMain(), "SDLThread");
			mSDLThread.start();
			
		/*
		 * Wait a while for SDL to initialize since the native methods can only be called after SDL(Play) has been
		 * initialized.
		 */
		try {
			// A fixed 200 ms, not a readiness signal. A slower SDL start still leaves native calls
			// too early.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		}
	}

	public void stop() {
		// nativeQuit has to make nativeInit return, or the join below blocks this thread forever.
		nativeQuit();

		// Wait for the SDL thread to die
		if (mSDLThread != null) {
			try {
				DYLog.d("Before join thread: " + mSDLThread);
				mSDLThread.join();
				DYLog.d("After join thread: " + mSDLThread);
			} catch (Exception e) {
				DYLog.e("Problem stopping thread: " + e);
			}
			// Cleared so a later start creates a fresh thread.
			mSDLThread = null;
		}
	}

	public int snapshot(String file) {
		return nativeSnapshot(file);
	}
	
	public int videoStorage(int id, int time, String file) {
		return nativeVideoStorage(id, time, file);
	}

	public int setMixDisplayCamera(int cameraNo) {
		return nativeSetMixDisplayCamera(cameraNo);
	}

	public int getDisplayMode() {
		return nativeGetDisplayMode();
	}

	public Rect getLeftRect(Rect rect) {
		return nativeGetLeftRect(rect);
	}

	public Rect getRightRect(Rect rect) {
		return nativeGetRightRect(rect);
	}

	public void setZoom_h(double zoom_h) {
		nativeSetZoomh(zoom_h);
	}

	public static void chanelCameraModeDown(int mode) {
		onNativeKeyDown(mode);

	}

	public static void chanelCameraModeUp(int mode) {
		onNativeKeyUp(mode);
	}

	/**
	 * Needs the static SDLSurface.Surface to be set before this is called.
	 */
	public static Surface getNativeSurface() {
		return SDLSurface.Surface.getHolder().getSurface();
	}

	/**
	 * Returns the ids of the input devices that support any of the given sources.
	 */
	public static int[] inputGetInputDeviceIds(int sources) {
		// Example: ids {2,5,7} with only 5 matching gives filtered {5,0,0}, then copyOf trims it
		// to {5}.
		int[] ids = InputDevice.getDeviceIds();
		int[] filtered = new int[ids.length];
		int used = 0;
		for (int i = 0; i < ids.length; ++i) {
			InputDevice device = InputDevice.getDevice(ids[i]);
			if ((device != null) && ((device.getSources() & sources) != 0)) {
				filtered[used++] = device.getId();
			}
		}
		return Arrays.copyOf(filtered, used);
	}

	/**
	 * Forwards the event to the static SDLSurface.Surface, which must already exist.
	 */
	public static void playerProcdule(int event, int args) {
		DYLog.i("Function playerProcdule with event "+event+" and args "+args);
		SDLSurface.Surface.notify(event, args);

	}
	
    class SDLMain implements Runnable {
        @Override
        public void run() {
        	DYLog.i("avPath========="+avPath);
            MultiPlayer.nativeInit(avPath);
        }
    }

	/**
	 * The camera's address: the system property careye.camera.ip, by default the camera's own
	 * 192.168.100.1. avPath takes its host from here.
	 */
	public static String getCameraIp(){
		return System.getProperty("careye.camera.ip", "192.168.100.1");
	}
	
	public static native int  nativeCheckFileExists();

	public static native void  nativeInit(String avPath);
	public static native void nativeQuit();
	public static native int  nativeSnapshot(String filePath);
	public static native void onNativeKeyDown(int mode);
	public static native void onNativeKeyUp(int mode);
	public static native int nativeSetMixDisplayCamera(int mode);
	public static native int nativeGetDisplayMode();
	public static native Rect nativeGetLeftRect(Rect constrainRect);
	public static native Rect nativeGetRightRect(Rect constrainRect);
	public static native void nativeSetZoomh(double zoom_h);

	public static native void onNativeTouch(int touchDevId, int pointerFingerId,
                                            int action, float x, 
                                            float y, float p);
	public static native int  nativeVideoStorage(int camera, int time, String filePath);
	public static native int nativeSetLaneBool(boolean value);
	public static native int nativeSetShowBool(boolean value);
	public static native int nativeGetLaneType();

}
