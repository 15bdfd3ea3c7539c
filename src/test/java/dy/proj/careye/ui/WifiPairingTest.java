/*
 * Drives camera pairing from the start screen's driver tile through WifiListActivity. The shadow
 * WifiManager supplies scan results and connection state. The list shows CarAP_01 but not HomeNet,
 * and it follows later scans. A password shorter than 8 characters is refused. A valid one is
 * saved, the network is joined, and the app returns to MainActivity. A failed network add leaves
 * nothing saved, and leaving the list stops its rescan thread.
 */
package dy.proj.careye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import dy.proj.careye.R;
import dy.proj.careye.stubs.ShadowGTJni;

@RunWith(RobolectricTestRunner.class)
public class WifiPairingTest {

	/** From the start screen's driver tile to the camera list, with a camera and a home network in range. */
	private static WifiListActivity openList(ShadowWifiManager wifi) {
		wifi.setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -40, 2412),
				ShadowScanResult.newInstance("CarAP_01", "00:11:22:33:44:66", "[WPA2-PSK]", -65, 2437)));
		ShadowGTJni.setVersion("DVR-0.2.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No SSID is saved in a fresh test, so the click starts WifiListActivity. Its recorded
		// intent is handed to buildActivity so the list gets the same extras the app sent.
		main.findViewById(R.id.hyopen_driver).performClick();
		return Robolectric.buildActivity(WifiListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Taps the listed camera at row and confirms the password. */
	private static void join(WifiListActivity list, int row, String ssid, String password) {
		ListView rows = list.findViewById(R.id.listView);
		// performItemClick needs a row view. getView with a null convertView builds one, and the
		// click opens the password dialog that getLatestDialog returns.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// The dialog's title is checked against the expected SSID so a wrong row fails here rather
		// than later.
		assertEquals(ssid, ((TextView) dlg.findViewById(R.id.textView1)).getText().toString());
		((EditText) dlg.findViewById(R.id.password)).setText(password);
		dlg.findViewById(R.id.wifi_zd).performClick();
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void pairingSavesTheCameraAndReturnsToTheStart() throws InterruptedException {
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiListActivity list = openList(shadowOf(manager));
		ListView rows = list.findViewById(R.id.listView);
		// One row: of the two scan results, only CarAP_01 is listed.
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(manager).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("CarAP_01", "00:11:22:33:44:66", "[WPA2-PSK]", -65, 2437),
				ShadowScanResult.newInstance("CarAP_02", "00:11:22:33:44:77", "[WPA2-PSK]", -70, 2462)));
		// The list rescans on its own thread. Each pass runs the main looper's posted updates and
		// then sleeps to give that thread time. It gives up after 50 × 100 ms = 5 s and stops as
		// soon as a second row appears.
		for (int i = 0; i < 50 && rows.getAdapter().getCount() < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(2, rows.getAdapter().getCount());

		// Seven characters: only the "at least 8" toast appears and no SSID is saved.
		join(list, 0, "CarAP_01", "1234567");
		assertEquals("密码至少为8位", ShadowToast.getTextOfLatestToast());
		assertNull(prefs("wifi").getString("wifissid", null));

		// Eight characters are accepted. The SSID goes to "wifi" and the password to
		// "wifipassword" under the SSID as key, and the progress bar shows while joining.
		join(list, 0, "CarAP_01", "12345678");
		assertEquals("CarAP_01", prefs("wifi").getString("wifissid", null));
		assertEquals("12345678", prefs("wifipassword").getString("CarAP_01", null));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ftpPBar).getVisibility());
		// Running ten seconds of delayed main-looper tasks finishes the join. The shadow then
		// reports the SSID in quotes, the list starts MainActivity with a success toast, and it
		// finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("\"CarAP_01\"", manager.getConnectionInfo().getSSID());
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());
	}

	/** Leaving the camera list ends its rescanning. */
	@Test
	public void leavingTheListEndsItsRescans() throws InterruptedException {
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(manager).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("CarAP_01", "00:11:22:33:44:66", "[WPA2-PSK]", -65, 2437)));
		ShadowGTJni.setVersion("DVR-0.2.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_driver).performClick();
		// The controller is kept, unlike in openList, so the test can run the list through pause,
		// stop and destroy.
		ActivityController<WifiListActivity> screen = Robolectric.buildActivity(WifiListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		assertTrue(screen.get().refreshListThread.isAlive());

		screen.get().onBackPressed();
		screen.pause().stop().destroy();
		// join waits up to 5 s so a pass already under way can end before the thread is checked.
		screen.get().refreshListThread.join(5000);
		assertFalse(screen.get().refreshListThread.isAlive());
	}

	@Test
	public void notJoiningForgetsTheCamera() {
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The shadow now fails to add networks, so the join cannot succeed even though the
		// password is long enough.
		shadowOf(manager).setAddNetworkFailure();
		WifiListActivity list = openList(shadowOf(manager));
		join(list, 0, "CarAP_01", "wrongpassword");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After the wait nothing is saved. An authentication-error toast shows, the progress bar
		// is hidden again, and no screen is started.
		assertNull(prefs("wifi").getString("wifissid", null));
		assertEquals("发生验证错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.ftpPBar).getVisibility());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
