/*
 * Tests the app's start screen and the live view behind its driver tile. The start screen is
 * resolved from the manifest and must show four tappable tiles. The snapshot control must produce
 * a share chooser for a picture saved on the phone. Touches on the video surface must reach the
 * player: fingers builds multi-pointer MotionEvents, and ShadowMultiPlayer.getTouches records each
 * as the action constant and the pointer index.
 */
package dy.proj.careye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dy.proj.careye.Phone;
import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.stubs.ShadowGTJni;
import dy.proj.careye.stubs.ShadowMultiPlayer;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	@Test
	public void launcherActivityOpensWithItsFourTiles() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The activity class comes from the package's launch intent rather than being named here,
		// so the test follows whatever the manifest marks as the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(start instanceof MainActivity);
		for (int id : new int[] { R.id.hyopen_video, R.id.hyopen_driver, R.id.hyopen_set, R.id.hyopen_help }) {
			assertEquals(View.VISIBLE, start.findViewById(id).getVisibility());
			assertTrue(start.findViewById(id).hasOnClickListeners());
		}
	}

	@Test
	public void snapshotIsTakenOnTheCameraAndShared() throws Exception {
		File card = Files.createTempDirectory("card").toFile();
		ShadowGTJni.startCamera(card);
		Context app = RuntimeEnvironment.getApplication();
		// showBool is saved as true; the live view is expected to pass it to the player, which
		// ShadowMultiPlayer.getShowBool reports.
		app.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit()
				.putString("wifissid", "CarAP_01").putBoolean("showBool", true).commit();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_driver).performClick();
		ImageActivity view = (ImageActivity) Phone.next(main).get();
		assertEquals(Boolean.TRUE, ShadowMultiPlayer.getShowBool());

		// Waits for a started activity, which is a chooser; the share intent sits inside it as
		// EXTRA_INTENT. Its picture must be non-empty and must not exist under the same name on
		// the card, so it was saved on the phone.
		view.findViewById(R.id.bt_main).performClick();
		Phone.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
		assertFalse(new File(card, picture.getName()).exists());
		// pgLayout is static and read without an activity instance. It must show right after the
		// snapshot and be gone after 3 s of looper time, with ContentValue.isTakePG cleared.
		assertEquals(View.VISIBLE, ImageActivity.pgLayout.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, ImageActivity.pgLayout.getVisibility());
		assertFalse(ContentValue.isTakePG);
	}

	/** A drag, a second finger and a two-finger move all reach the player, each finger once */
	@Test
	public void liveViewHandsEveryFingersTouchToThePlayer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarAP_01").commit();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_driver).performClick();
		View surface = Phone.next(main).get().findViewById(R.id.sdl_surface);
		// A one-finger drag must give "0:0", "2:0", "1:0": ACTION_DOWN, ACTION_MOVE and ACTION_UP,
		// all for pointer 0.
		Phone.drag(surface, 0.2, 0.6);
		assertEquals(Arrays.asList("0:0", "2:0", "1:0"), ShadowMultiPlayer.getTouches());

		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 10));
		// Pointer index 1 is shifted into the action's index bits. The player must see it as
		// "5:1", ACTION_POINTER_DOWN for pointer 1, and the raise below as "6:1".
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 50));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 20, 60));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20, 60));
		surface.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, 20));
		// subList(3, ...) skips the three touches from the drag. The single MOVE event with two
		// fingers must be reported twice, as "2:0" and "2:1".
		assertEquals(Arrays.asList("0:0", "5:1", "2:0", "2:1", "6:1", "1:0"),
				ShadowMultiPlayer.getTouches().subList(3, ShadowMultiPlayer.getTouches().size()));
	}

	/** Fingers 0, 1, ... at the given x, all at y 10 */
	private static MotionEvent fingers(int action, float... xs) {
		// Pointer i gets id i, so ids equal indexes. All fingers are at y 10, and all events built
		// here share one time stamp.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xs[i];
			at[i].y = 10;
		}
		long t = SystemClock.uptimeMillis();
		// After the pointer arrays come metaState 0, buttonState 0, x and y precision 1, device 0,
		// edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(t, t, action, xs.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
