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
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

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
		app.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit()
				.putString("wifissid", "CarAP_01").putBoolean("showBool", true).commit();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_driver).performClick();
		ImageActivity view = (ImageActivity) Phone.next(main).get();
		assertEquals(Boolean.TRUE, ShadowMultiPlayer.getShowBool());

		view.findViewById(R.id.bt_main).performClick();
		Phone.waitFor(() -> shadowOf(view).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(picture.length() > 0);
		assertFalse(new File(card, picture.getName()).exists());
		assertEquals(View.VISIBLE, ImageActivity.pgLayout.getVisibility());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, ImageActivity.pgLayout.getVisibility());
		assertFalse(ContentValue.isTakePG);
	}
}
