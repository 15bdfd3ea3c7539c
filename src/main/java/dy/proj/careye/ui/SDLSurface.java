/*
 * A SurfaceView that sets up EGL for rendering on its own window, passes size changes and touches
 * to native code, and forwards player events to one listener. start() publishes the view in the
 * static Surface field before starting the player, and the static createGLContext and flipBuffers
 * route through that field, so they work only between start() and stop(). initEGL picks a config,
 * stores display, config and major version, then builds the context and window surface.
 * surfaceDestroyed releases all EGL objects and clears isEGLUsed.
 */
package dy.proj.careye.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dy.lib.util.DYLog;
import dy.proj.careye.player.INotifier;
import dy.proj.careye.player.MultiPlayer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Set by start() and cleared by stop(); the static EGL entry points dereference it, so calling
	 * them outside that window throws NullPointerException.
	 */
	public static SDLSurface Surface = null;

	public static final int MULTIPLAYER_EVENT_PLAYED = 1;
	public static final int MULTIPLAYER_EVENT_MIXSWITCH = 2;
	public static final int MULTIPLAYER_EVENT_STOPED = 3;

	/**
	 * Shared by all instances: set true when initEGL succeeds and cleared by surfaceDestroyed.
	 */
	private static volatile boolean isEGLUsed = false;

	// EGL private objects
	private EGLContext  mEGLContext;
	private EGLSurface  mEGLSurface;
	private EGLDisplay  mEGLDisplay;
	private EGLConfig   mEGLConfig;
	/**
	 * Requested major version, reused as the client version when a context is created.
	 */
	private int mGLMajor;

	private MultiPlayer mmultiPlayer = null;
	private INotifier mNotify = null;

	public SDLSurface(Context context)
	{
		super(context);
		init();
	}

	public SDLSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SDLSurface(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// In the layout editor no player is created, so getPlayer returns null there and start or
		// stop would throw.
		if (!this.isInEditMode())
			mmultiPlayer = new MultiPlayer();
		// Registers this view for its own surface lifecycle callbacks below.
		getHolder().addCallback(this);
	}

	public void start()
	{
		Surface = this;
		mmultiPlayer.start();
	}
	
	public void stop()
	{
		mmultiPlayer.stop();
		// Cleared only after the player has stopped, so the static entry points still resolve
		// while it stops.
		Surface = null;
	}

	public MultiPlayer getPlayer()
	{
		return mmultiPlayer;
	}

	public  void setNotify(INotifier notify)
	{
		mNotify = notify;
	}

	public void notify(int what, int exArg)       //called by player, here is just a forwarder
	{
		// Events are dropped while no listener is set.
		if (mNotify != null)
			mNotify.onNotify(what, exArg);
	}

	private volatile boolean mIsSurfaceChanged = false;

	//
	///////////////////
	// Surface CallBack
	//
	public void surfaceCreated(SurfaceHolder holder)
	{
		DYLog.v("surfaceCreated()");
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		// Does nothing until initEGL has stored a display and config; surfaceDestroyed clears
		// both, so a recreated surface gets no EGL surface here until initEGL runs again.
		createEGLSurface();
	}

	public void surfaceChanged(SurfaceHolder holder,
							   int format, int width, int height)
	{
		// The RGB565 code is kept for formats the switch only logs: A_8, LA_88, L_8 and unknown
		// values.
		int sdlFormat = 0x85151002; // SDL_PIXELFORMAT_RGB565 by default
		switch (format)
		{
			case PixelFormat.A_8:
				DYLog.v("pixel format A_8");
				break;
			case PixelFormat.LA_88:
				DYLog.v("pixel format LA_88");
				break;
			case PixelFormat.L_8:
				DYLog.v("pixel format L_8");
				break;
			case PixelFormat.RGBA_4444:
				DYLog.v("pixel format RGBA_4444");
				sdlFormat = 0x85421002; // SDL_PIXELFORMAT_RGBA4444
				break;
			case PixelFormat.RGBA_5551:
				DYLog.v("pixel format RGBA_5551");
				sdlFormat = 0x85441002; // SDL_PIXELFORMAT_RGBA5551
				break;
			case PixelFormat.RGBA_8888:
				DYLog.v("pixel format RGBA_8888");
				sdlFormat = 0x86462004; // SDL_PIXELFORMAT_RGBA8888
				break;
			case PixelFormat.RGBX_8888:
				DYLog.v("pixel format RGBX_8888");
				sdlFormat = 0x86261804; // SDL_PIXELFORMAT_RGBX8888
				break;
			case PixelFormat.RGB_332:
				DYLog.v("pixel format RGB_332");
				sdlFormat = 0x84110801; // SDL_PIXELFORMAT_RGB332
				break;
			case PixelFormat.RGB_565:
				DYLog.v("pixel format RGB_565");
				sdlFormat = 0x85151002; // SDL_PIXELFORMAT_RGB565
				break;
			case PixelFormat.RGB_888:
				DYLog.v("pixel format RGB_888");
				// Not sure this is right, maybe SDL_PIXELFORMAT_RGB24 instead?
				sdlFormat = 0x86161804; // SDL_PIXELFORMAT_RGB888
				break;
			default:
				DYLog.v("pixel format unknown " + format);
				break;
		}

		// For example an RGBA_8888 surface of 1280x720 reports 1280, 720 and the RGBA8888 code.
		onNativeResize(width, height, sdlFormat);
		DYLog.v("On surface changed with Window size:" + width + "x" + height);
		mIsSurfaceChanged = true;
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
	{
		DYLog.d("On surfaceDestroyed");
		if (mEGLDisplay != null) {
			EGL10 egl = (EGL10)EGLContext.getEGL();

			// Context and surface are unbound before they are destroyed, since EGL defers
			// destroying objects that are still current.
			egl.eglMakeCurrent(mEGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);

			egl.eglDestroyContext(mEGLDisplay, mEGLContext);
			egl.eglDestroySurface(mEGLDisplay, mEGLSurface);
			egl.eglTerminate(mEGLDisplay);

			mEGLContext = null;
			mEGLSurface = null;
			mEGLDisplay = null;
			mEGLConfig  = null;
		}
		// Cleared even when no display was stored, which ends the wait in initEGL.
		isEGLUsed = false;
	}

	//
	////////////////
	// EGL Mgmnt.
	//
	public static boolean createGLContext(int majorVersion, int minorVersion) {
		return Surface.initEGL(majorVersion, minorVersion);
	}
	public static void flipBuffers() {
		Surface.flipEGL();
	}
	public boolean initEGL(int majorVersion, int minorVersion)
	{
		// Spins without sleeping until surfaceDestroyed clears the flag.
		while (isEGLUsed) {
			DYLog.d("Waiting for egl free");
		}
		// A stored config means EGL is already set up, so later calls return false instead of
		// building a second context.
		if (mEGLConfig != null)
			return false;

		try
		{
			EGL10 egl = (EGL10)EGLContext.getEGL();

			EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

			int[] version = new int[2];
			egl.eglInitialize(dpy, version);

			// EGL10 has no constants for these renderable-type bits; any major version other than
			// 1 or 2 leaves renderableType at 0.
			int EGL_OPENGL_ES_BIT = 1;
			int EGL_OPENGL_ES2_BIT = 4;
			int renderableType = 0;
			if (majorVersion == 2)
			{
				renderableType = EGL_OPENGL_ES2_BIT;
			}
			else if (majorVersion == 1)
			{
				renderableType = EGL_OPENGL_ES_BIT;
			}
			int[] configSpec = {
					EGL10.EGL_RENDERABLE_TYPE, renderableType,
					EGL10.EGL_NONE
			};
			EGLConfig[] configs = new EGLConfig[1];
			int[] num_config = new int[1];
			// Only one config is requested; a failed call or zero matches returns false before any
			// field is stored.
			if (!egl.eglChooseConfig(dpy, configSpec, configs, 1, num_config) || num_config[0] == 0)
			{
				return false;
			}

			EGLConfig config = configs[0];
			mEGLDisplay = dpy;
			mEGLConfig  = config;
			mGLMajor = majorVersion;
			createEGLSurface();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		// Reached whatever createEGLSurface returned, since its result is not checked.
		isEGLUsed = true;
		return true;
	}
	public void flipEGL()
	{
		try
		{
			EGL10 egl = (EGL10)EGLContext.getEGL();

			// Native and GL rendering are waited for before the swap; exceptions are only printed,
			// so the caller continues.
			egl.eglWaitNative(EGL10.EGL_CORE_NATIVE_ENGINE, null);

			egl.eglWaitGL();

			egl.eglSwapBuffers(mEGLDisplay, mEGLSurface);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean createEGLContext()
	{
		EGL10 egl = (EGL10)EGLContext.getEGL();
		// EGL10 does not define this attribute; with mGLMajor 2 the context is requested as client
		// version 2.
		int EGL_CONTEXT_CLIENT_VERSION=0x3098;
		int contextAttrs[] = new int[] {
				EGL_CONTEXT_CLIENT_VERSION, mGLMajor, EGL10.EGL_NONE };
		mEGLContext = egl.eglCreateContext(mEGLDisplay, mEGLConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
		if (mEGLContext == EGL10.EGL_NO_CONTEXT) {
			DYLog.e("Couldn't create context");
			return false;
		}
		return true;
	}

	public boolean createEGLSurface()
	{
		if (mEGLDisplay == null || mEGLConfig == null)
			return false;

		EGL10 egl = (EGL10)EGLContext.getEGL();
		// The context is built on first use; its creation result is not checked here.
		if (mEGLContext == null)
			createEGLContext();

		EGLSurface surface = egl.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, this, null);

		if (surface == EGL10.EGL_NO_SURFACE) {
			DYLog.e("Couldn't create surface");
			return false;
		}

		if (!egl.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext)) {
			// Context may be lost; recreate it and try once more
			createEGLContext();
			if (!egl.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext))
				return false;
		}
		// Stored only after a successful make-current, so a failed attempt keeps the previous
		// mEGLSurface.
		mEGLSurface = surface;
		return true;
	}

	// C functions we call
	public static native void onNativeResize(int x, int y, int format);

	//
	///////////////
	// Touch Mgmnt
	//
	@Override
	public boolean onTouchEvent(MotionEvent event){
		super.onTouchEvent(event);

		// get ids
		final int touchDevId = event.getDeviceId();
		final int pointerCount = event.getPointerCount();
		// Index of the pointer that caused this event.
		int pointerFingerId = event.getPointerId(event.getActionIndex()); // intialise with last
		int action = event.getActionMasked();

		// get last touch parameter
		float x = event.getX(event.getActionIndex());
		float y = event.getY(event.getActionIndex());
		float p = event.getPressure(event.getActionIndex());

		// move of several fingers
		if(action == MotionEvent.ACTION_MOVE && pointerCount > 1){
			// loop through all fingers/pointers and tell native code about it
			for (int i = 0; i < pointerCount; i++) {
				pointerFingerId = event.getPointerId(i);
				x = event.getX(i);
				y = event.getY(i);
				p = event.getPressure(i);
				MultiPlayer.onNativeTouch(touchDevId, pointerFingerId, action, x, y, p);
			}
		} else {
			// any other: a finger down or up, or a single finger's move
			MultiPlayer.onNativeTouch(touchDevId, pointerFingerId, action, x, y, p);
		}

		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}


}
