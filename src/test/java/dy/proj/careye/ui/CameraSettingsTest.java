/*
 * Drives the camera settings screen (HyCameraSet) through Robolectric, opened the way a user
 * reaches it: openSettings taps MainActivity's driver tile, then the live view's settings control,
 * and next checks and reuses each started intent. Each test taps a settings row, waits with
 * waitForDialogWith for the dialog that row shows, then compares that dialog with the GTJni values
 * stored under SRV and checks what a choice writes back. Several tests swap the AsyncTask executor
 * for a list, so they can check the screen before the background camera call runs and then run the
 * held tasks by hand. The @Before step saves a Wi-Fi network and reports the phone as connected to
 * it.
 */
package dy.proj.careye.ui;

import static dy.proj.careye.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.data.CameraInfo;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.stubs.ShadowGTJni;

/** Camera settings (HyCameraSet), reached from MainActivity's driver tile and the live view's settings control. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Key for every GTJni call here: the camera IP with port 9090. Reading and writing through the
	 * same key lets a test compare the camera's values with what the screen set.
	 */
	private static final String SRV = MultiPlayer.getCameraIp() + ":9090";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs before each test. It stores the camera SSID in the "wifi" preferences and reports a
	 * connection to that same network. The connection's SSID carries surrounding quotes, the form
	 * WifiInfo uses for UTF-8 names, while the saved preference has none.
	 */
	@Before
	public void phoneOnTheCamerasWifi() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarEye").commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"CarEye\"");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is enabled before the connection info is set, so the manager reports an enabled
		// adapter along with the connection.
		wifi.setWifiEnabled(true);
		shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void versionShowsTheSavedOneThenTheCamerasWhichIsSaved() {
		Context app = RuntimeEnvironment.getApplication();
		// A saved version is seeded first, so the label's first text can be told apart from the
		// version the camera returns later.
		app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putString("sVersion", "DVR-0.1.9").commit();
		List<Runnable> held = new ArrayList<>();
		// From here on, background AsyncTasks are added to held instead of running, so the first
		// assertion sees the label before the camera's answer arrives.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		HyCameraSet set = openSettings();
		TextView label = set.findViewById(R.id.serverversion);
		assertEquals("DVR-0.1.9", label.getText().toString());

		// Runs the held fetch, then idles the main looper so the result posted back reaches both
		// the label and the "version" preferences.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DVR-0.2.0", label.getText().toString());
		assertEquals("DVR-0.2.0", app.getSharedPreferences("version", Context.MODE_PRIVATE).getString("sVersion", null));
	}

	@Test
	public void durationTicksTheCamerasAndSetsTheChosenOne() throws Exception {
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set3).performClick();
		// The duration dialog is recognised by its time_two view. A visible time_two mark and an
		// invisible time_ten mark show which duration the camera currently reports.
		Dialog dlg = waitForDialogWith(R.id.time_two);
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.time_two).getVisibility());
		assertEquals(View.INVISIBLE, dlg.findViewById(R.id.time_ten).getVisibility());

		// Tapping the time_llten row picks a duration. The test waits for the confirmation toast,
		// then expects GTJni to report 3 and the dialog to be closed.
		dlg.findViewById(R.id.time_llten).performClick();
		waitFor(() -> "录像时长设为3分钟".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, GTJni.getInstance().getDuration(SRV));
		assertFalse(dlg.isShowing());
	}

	@Test
	public void pictureBarsShowTheCamerasValuesAndMovingThemSetsTheCamera() throws Exception {
		// Seeds luma, contrast, hue and saturation as 40, 60, 45 and 55. The luma and contrast
		// bars must open at the first two values.
		GTJni.getInstance().setGradation(SRV, "40", "60", "45", "55");
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set4).performClick();
		Dialog dlg = waitForDialogWith(R.id.seekBar1);
		SeekBar luma = dlg.findViewById(R.id.seekBar1);
		SeekBar contrast = dlg.findViewById(R.id.seekBar2);
		assertEquals(40, luma.getProgress());
		assertEquals(60, contrast.getProgress());

		// Both bars are moved. The wait watches contrast, the later write, and then all four
		// values are read back: luma must be 30 and contrast 70, while hue and saturation keep 45
		// and 55.
		luma.setProgress(30);
		contrast.setProgress(70);
		waitFor(() -> GTJni.getInstance().getCameraSelfInfo(new CameraInfo(), SRV).u32ContrVal == 70);
		CameraInfo info = GTJni.getInstance().getCameraSelfInfo(new CameraInfo(), SRV);
		assertEquals(30, info.u32LumaVal);
		assertEquals(70, info.u32ContrVal);
		assertEquals(45, info.u32HueVal);
		assertEquals(55, info.u32SatuVal);
	}

	/** A bar's move shows its value at once and leaves the camera call to a background task. */
	@Test
	public void pictureBarMoveCallsTheCameraOffTheScreensThread() throws Exception {
		GTJni.getInstance().setGradation(SRV, "40", "60", "45", "55");
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set4).performClick();
		Dialog dlg = waitForDialogWith(R.id.seekBar1);
		List<Runnable> held = new ArrayList<>();
		// The executor is swapped only after the dialog is open, so the only tasks held are those
		// started by the bar move.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		((SeekBar) dlg.findViewById(R.id.seekBar1)).setProgress(30);
		assertEquals("30", ((TextView) dlg.findViewById(R.id.textView4)).getText().toString());
		// The label already shows 30 while the camera still reports 40: the write stays in held
		// until it is run below.
		assertEquals(40, GTJni.getInstance().getCameraSelfInfo(new CameraInfo(), SRV).u32LumaVal);

		held.forEach(Runnable::run);
		assertEquals(30, GTJni.getInstance().getCameraSelfInfo(new CameraInfo(), SRV).u32LumaVal);
	}

	@Test
	public void sdCardShowsItsSizesAndFormatsUntilMountedAgain() throws Exception {
		File card = tmp.newFolder("card");
		new File(card, "20260101120000.jpg").createNewFile();
		// The camera is started on a card folder that holds one file, so the format's effect can
		// be checked by counting the folder's entries.
		ShadowGTJni.startCamera(card);
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set7LL).performClick();
		Dialog dlg = waitForDialogWith(R.id.sdcard1);
		// Both size labels are expected to read 30000 M for this card.
		assertEquals("30000 M", ((TextView) dlg.findViewById(R.id.sdcard1)).getText().toString());
		assertEquals("30000 M", ((TextView) dlg.findViewById(R.id.sdcard2)).getText().toString());

		// wifi_zd is the format control. After it, the card folder must be empty and the SD state
		// must read mounted again.
		dlg.findViewById(R.id.wifi_zd).performClick();
		waitFor(() -> "格式化成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, card.list().length);
		assertEquals("mounted", GTJni.getInstance().getSDCardInfo(SRV).getState());
	}

	/** The format tap shows the spinner at once and leaves the camera call to a background task. */
	@Test
	public void formatTapShowsTheSpinnerAndCallsTheCameraOffTheScreensThread() throws Exception {
		File card = tmp.newFolder("card");
		new File(card, "20260101120000.jpg").createNewFile();
		ShadowGTJni.startCamera(card);
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set7LL).performClick();
		Dialog dlg = waitForDialogWith(R.id.sdcard1);
		List<Runnable> held = new ArrayList<>();
		// Tasks are held from this point, so held.get(0) is the first camera call made by the
		// format tap.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		dlg.findViewById(R.id.wifi_zd).performClick();
		// The spinner must be a ProgressDialog that is already showing while the card still holds
		// its file, before any held task has run.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, card.list().length);

		held.get(0).run();
		assertEquals(0, card.list().length);
	}

	/** The camera reporting its card formatted and mounted after a format is a success. */
	@Test
	public void formatEndingFormattedAndMountedIsASuccess() throws Exception {
		// Starts on an empty card: this test only checks how the state reported after the format
		// is handled.
		ShadowGTJni.startCamera(tmp.newFolder("card"));
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set7LL).performClick();
		Dialog dlg = waitForDialogWith(R.id.sdcard1);
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		dlg.findViewById(R.id.wifi_zd).performClick();
		// The first held task runs the format. The state is then set to formated_mounted before
		// the second held task runs, and the main looper is idled so its toast is posted.
		held.get(0).run();
		ShadowGTJni.setSdState("formated_mounted");
		held.get(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("格式化成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gSensorTicksTheCamerasAndSetsTheChosenOne() throws Exception {
		HyCameraSet set = openSettings();
		set.findViewById(R.id.ll_set5).performClick();
		Dialog dlg = waitForDialogWith(R.id.time_five);
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.time_five).getVisibility());
		assertEquals(View.INVISIBLE, dlg.findViewById(R.id.time_two).getVisibility());

		dlg.findViewById(R.id.time_lltwo).performClick();
		waitFor(() -> "Gsensor设为0.5g".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0.5, GTJni.getInstance().getGsensorSensitivity(SRV), 0);
	}

	/** Answers the settings can't use end in a toast, not in a settings dialog. */
	@Test
	public void failedOrBusyAnswersAreToldInAToast() throws Exception {
		HyCameraSet set = openSettings();
		// Each bad answer is set up just before its row is tapped: duration 0, all four gradation
		// values 0, card unmounted, card formatting, and G-sensor sensitivity 0.3. Each is
		// expected to produce its own toast.
		ShadowGTJni.setDuration(0);
		assertToast(set, R.id.ll_set3, "获取录像时长失败 ");
		GTJni.getInstance().setGradation(SRV, "0", "0", "0", "0");
		assertToast(set, R.id.ll_set4, "获取图像亮度异常 ");
		ShadowGTJni.setSdState("umount");
		assertToast(set, R.id.ll_set7LL, "SD卡不存在 ");
		ShadowGTJni.setSdState("formating");
		assertToast(set, R.id.ll_set7LL, "SD卡正在格式化");
		GTJni.getInstance().setGsensorSensitivity(SRV, 0.3);
		assertToast(set, R.id.ll_set5, "获取失败 ");
	}

	/**
	 * Clears the toast record before tapping, so a toast left from an earlier row with the same
	 * text cannot satisfy the wait.
	 */
	private static void assertToast(Activity set, int row, String text) throws Exception {
		ShadowToast.reset();
		set.findViewById(row).performClick();
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the app's start: the driver tile opens the live view, its settings control the camera settings. */
	private static HyCameraSet openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_driver).performClick();
		// The intent checked by next is the one used to build the next activity, so any extras set
		// by the caller reach it.
		ImageActivity live = Robolectric.buildActivity(ImageActivity.class, next(main, ImageActivity.class)).setup().get();
		live.findViewById(R.id.main_set).performClick();
		return Robolectric.buildActivity(HyCameraSet.class, next(live, HyCameraSet.class)).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call sees the one started
	 * after it. A null result fails with a NullPointerException at getComponent rather than with
	 * an assertion message.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * The dialog appears only after a background read, so this polls. It matches only a showing
	 * dialog that contains viewId, which keeps an older dialog from satisfying the wait.
	 */
	private static Dialog waitForDialogWith(int viewId) throws Exception {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(viewId) != null;
		});
		return ShadowDialog.getLatestDialog();
	}
}
