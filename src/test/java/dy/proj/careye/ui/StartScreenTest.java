/*
 * Checks the start screen, MainActivity, under Robolectric. Building it must leave the app's four
 * storage folders in place. Each tile must start its screen; the driver tile's target depends on
 * whether a camera SSID is saved and whether Wi-Fi is on. The back key must quit only on a second
 * press within two seconds of the first.
 */
package dy.proj.careye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dy.proj.careye.R;
import dy.proj.careye.module.ModuleManager;
import dy.proj.careye.module.TrafficLaneModule;
import dy.proj.careye.sharefile.Util;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/** Clicks a tile and returns the name of the activity it opened, or null. */
	private static String open(MainActivity main, int tile) {
		// performClick runs the tile's listener at once. getNextStartedActivity takes the oldest
		// recorded start off the shadow's queue, so each call uses up one start, and null means
		// the click started nothing.
		main.findViewById(tile).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreensAndFoldersAreMade() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The paths are static fields of Util, and setup() is expected to have made every one of
		// them a directory. The assertion message names any folder that is missing.
		for (String dir : new String[] { Util.TS_FILE_PATH, Util.MP4_FILE_PATH, Util.TS_CLIPFILE_PATH, Util.UPDATE_FILE_PATH })
			assertTrue(dir, new File(dir).isDirectory());

		assertEquals(VideoImg.class.getName(), open(main, R.id.hyopen_video));
		assertEquals(HyPhoneSet.class.getName(), open(main, R.id.hyopen_set));
		assertEquals(HyHelp.class.getName(), open(main, R.id.hyopen_help));
		// 未保存摄像头: 先选摄像头WiFi
		assertEquals(WifiListActivity.class.getName(), open(main, R.id.hyopen_driver));

		// A saved "wifissid" in the "wifi" preferences counts as a paired camera. From then on the
		// driver tile stops opening the Wi-Fi list and checks Wi-Fi instead.
		main.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarAP_01").commit();
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// With Wi-Fi off, the tile starts nothing and only shows a toast asking the user to turn
		// Wi-Fi on by hand.
		assertNull(open(main, R.id.hyopen_driver));
		assertEquals("请手动开启wifi", ShadowToast.getTextOfLatestToast());
		wifi.setWifiEnabled(true);
		assertEquals(ImageActivity.class.getName(), open(main, R.id.hyopen_driver));
	}

	@Test
	public void twoBackPressesWithin2sEndTheApp() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed (true) and only warns that one more press exits.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// MainActivity reads the wall clock, which Robolectric does not move
		Thread.sleep(2100);
		// Clearing the toasts makes the next assertion see a toast from the second press, not the
		// one left over from the first. After more than 2 s the second press counts as a new first
		// press and must not finish the activity.
		ShadowToast.reset();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The third press comes within 2 s of the second and ends the app through System.exit.
		// This manager allows everything but turns exit into a SecurityException, so the test JVM
		// survives.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("the app did not end");
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally, so the manager is gone even when fail throws its
			// AssertionError.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		try {
			// A throw from getModule here shows that quitting removed the lane module from
			// ModuleManager before the exit.
			ModuleManager.getInstance().getModule(TrafficLaneModule.class);
			fail("the lane module is still there");
		} catch (IllegalArgumentException expected) {
		}
	}
}
