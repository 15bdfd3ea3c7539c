package dy.proj.careye.ui;

import static org.junit.Assert.assertArrayEquals;
import static dy.proj.careye.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dy.proj.careye.Phone;
import dy.proj.careye.R;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.stubs.FtpStandIn;
import dy.proj.careye.stubs.HttpStandIn;
import dy.proj.careye.stubs.ShadowGTJni;

/** Phone settings, help, FAQ, feedback and the app update, from MainActivity's tiles. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

	/**
	 * Per-test scratch space: it is the FTP server root for feedback tests and the HTTP document
	 * root for update tests, where updateServer writes into its careye subfolder.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void phoneSettingsSaveTheToggleChangeThePasswordClearTheCacheAndReset() throws Exception {
		// The settings activity is the one started by MainActivity's hyopen_set tile.
		Activity set = click(start(), R.id.hyopen_set);
		SharedPreferences wifi = set.getSharedPreferences("wifi", Context.MODE_PRIVATE);
		// The preference default is false, so reading true proves the toggle click wrote showBool
		// into the "wifi" preferences.
		set.findViewById(R.id.mTogBtn).performClick();
		assertTrue(wifi.getBoolean("showBool", false));

		// A saved SSID is required before the password dialog accepts input; the new password is
		// stored under that SSID as key in the "wifipassword" preferences and also passed to the
		// GT JNI shadow.
		wifi.edit().putString("wifissid", "CarEye_01").commit();
		Dialog dlg = passwordDialog(set, "12345678", "12345678");
		assertFalse(dlg.isShowing());
		assertEquals("12345678", ShadowGTJni.getPassword());
		assertEquals("12345678", set.getSharedPreferences("wifipassword", Context.MODE_PRIVATE).getString("CarEye_01", null));

		// A real file is placed in the thumbnail folder so that clearing the cache has to remove
		// the whole folder, not only leave it empty.
		File thumb = new File(Util.LOCAL_IMG_PATH, "a.jpg");
		thumb.getParentFile().mkdirs();
		assertTrue(thumb.createNewFile());
		set.findViewById(R.id.clear).performClick();
		assertFalse(new File(Util.LOCAL_IMG_PATH).exists());

		// ll_set5 opens a reset dialog whose wifi_zd confirm button removes the saved SSID and
		// moves on to the Wi-Fi list.
		set.findViewById(R.id.ll_set5).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_zd).performClick();
		assertNull(wifi.getString("wifissid", null));
		assertEquals(WifiListActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

		assertTrue(click(set, R.id.gywm) instanceof HyHelp);
	}

	@Test
	public void passwordNeedsASavedCameraAndTwoEqualEntriesOfEightCharacters() {
		// Built directly with no SSID saved, so opening the password dialog is refused with a
		// toast instead.
		HyPhoneSet set = Robolectric.buildActivity(HyPhoneSet.class).setup().get();
		set.findViewById(R.id.ll_set2).performClick();
		assertEquals("请配置摄像头", ShadowToast.getTextOfLatestToast());

		set.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarEye_01").commit();
		// Seven characters fails the length rule; the dialog stays open so the user can retry.
		Dialog dlg = passwordDialog(set, "1234567", "1234567");
		assertEquals("密码至少为8位", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		// Eight characters each, but the last one differs, so only the matching rule fails.
		dlg = passwordDialog(set, "12345678", "12345679");
		assertEquals("密码二次输入不一致", ShadowToast.getTextOfLatestToast());
		assertTrue(dlg.isShowing());
		// Still null because neither rejected attempt reached the JNI layer.
		assertNull(ShadowGTJni.getPassword());
	}

	@Test
	public void helpShowsTheVersionAndOpensItsPages() {
		Activity help = click(start(), R.id.hyopen_help);
		// The shown version is the package versionName, which is 1.0 unless a test overrides it
		// through the package manager shadow.
		assertEquals("怡驾 Ver：1.0", text(help, R.id.version));
		// license and ll_set1 open the same WebView page, differing only in title and the asset
		// URL loaded.
		Activity page = click(help, R.id.license);
		assertEquals("用户使用协议", page.getTitle());
		assertEquals("file:///android_asset/license.htm", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		page = click(help, R.id.ll_set1);
		assertEquals("功能介绍", page.getTitle());
		assertEquals("file:///android_asset/function.htm", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(click(help, R.id.ll_set3) instanceof ConnectUs);
		// ll_set2 opens WTFanKui, which holds both the FAQ list and the feedback form used by the
		// tests below.
		assertTrue(click(help, R.id.ll_set2) instanceof WTFanKui);
	}

	@Test
	public void faqQuestionOpensItsAnswer() {
		Activity faq = click(click(start(), R.id.hyopen_help), R.id.ll_set2);
		ListView list = (ListView) faq.findViewById(R.id.problem_list);
		// Five questions; position 3 is the fourth item, so its answer title begins with "4、".
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Activity answer = Phone.next(faq).get();
		assertEquals("4、用手机操作行车记录仪时，是否会消耗网络流量？", text(answer, R.id.title));
		assertTrue(text(answer, R.id.content).startsWith("不会。"));
	}

	@Test
	public void feedbackFetchesTheFileAppendsTheTextAndSendsItBack() throws Exception {
		// The server copy starts with "earlier\n"; submitting appends a blank line, the text and a
		// newline, giving "earlier\n\n黑屏\n".
		File server = tmp.newFolder();
		Files.write(new File(server, "problem.txt").toPath(), "earlier\n".getBytes(StandardCharsets.UTF_8));
		FtpStandIn ftp = FtpStandIn.startFeedback(server);
		try {
			Activity fk = click(click(start(), R.id.hyopen_help), R.id.ll_set2);
			View form = fk.findViewById(R.id.rl);
			// tjproblem first downloads problem.txt to careye on external storage and only then
			// shows the form, so the wait ends after the download.
			fk.findViewById(R.id.tjproblem).performClick();
			waitFor(() -> form.getVisibility() == View.VISIBLE);
			assertEquals("earlier\n", read(new File(Environment.getExternalStorageDirectory(), "careye/problem.txt")));
			// Cancel hides the form and shows the question list again, without uploading anything.
			fk.findViewById(R.id.cancel).performClick();
			assertEquals(View.GONE, form.getVisibility());
			assertEquals(View.VISIBLE, fk.findViewById(R.id.problem_list).getVisibility());

			fk.findViewById(R.id.tjproblem).performClick();
			waitFor(() -> form.getVisibility() == View.VISIBLE);
			// An empty problem field is rejected with a toast and nothing is sent.
			fk.findViewById(R.id.sure).performClick();
			assertEquals("请填写...", ShadowToast.getTextOfLatestToast());
			((EditText) fk.findViewById(R.id.problem)).setText("黑屏");
			fk.findViewById(R.id.sure).performClick();
			// A successful upload finishes the activity, which is the signal to check the server
			// file.
			waitFor(fk::isFinishing);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			assertEquals("earlier\n\n黑屏\n", read(new File(server, "problem.txt")));
		} finally {
			ftp.stop();
		}
	}

	@Test
	public void feedbackThatCannotBeSentSaysSoAndStaysOpen() throws Exception {
		// The server runs long enough for the download, then is stopped so only the upload fails.
		FtpStandIn ftp = FtpStandIn.startFeedback(tmp.newFolder());
		Activity fk = click(click(start(), R.id.hyopen_help), R.id.ll_set2);
		fk.findViewById(R.id.tjproblem).performClick();
		waitFor(() -> fk.findViewById(R.id.rl).getVisibility() == View.VISIBLE);
		ftp.stop();
		((EditText) fk.findViewById(R.id.problem)).setText("黑屏");
		fk.findViewById(R.id.sure).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fk.isFinishing());
	}

	@Test
	public void feedbackNeedsTheServerAndProblemNeedsBothFields() {
		WTFanKui fk = Robolectric.buildActivity(WTFanKui.class).setup().get();
		fk.findViewById(R.id.tjproblem).performClick();
		waitFor(() -> "无法连接网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, fk.findViewById(R.id.rl).getVisibility());

		// Problem requires both phone number and text; with only the text filled it toasts and
		// stays open.
		Problem p = Robolectric.buildActivity(Problem.class).setup().get();
		((EditText) p.findViewById(R.id.problem)).setText("黑屏");
		p.findViewById(R.id.post).performClick();
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
	}

	@Test
	public void newerAppVersionDownloadsWithProgressThenOffersTheInstall() throws Exception {
		// 20000 zero bytes; the version list has two entries, 1.0 matching the installed version
		// and 1.1, and the offer names 1.1.
		byte[] apk = new byte[20000];
		HttpStandIn http = updateServer("[{\"verN\":\"1.0\"},{\"verN\":\"1.1\"}]", apk);
		try {
			Activity help = click(start(), R.id.hyopen_help);
			help.findViewById(R.id.ll_set0).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verRstYText) != null);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("当前版本：[1.0]\n发现新版本：[1.1]\n是否更新？", text(offer.findViewById(R.id.verRstYText)));
			offer.findViewById(R.id.verRstYUpImg).performClick();
			ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
			// The install question replaces the progress dialog as the latest alert, so waiting
			// for a different alert waits out the download.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != bar);
			assertEquals(100, bar.getProgress());
			assertArrayEquals(apk, Files.readAllBytes(new File(LoadPropertie.updatePartPath, "careye_1.1.apk").toPath()));

			AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("现在安装吗？", shadowOf(install).getMessage());
			install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Running the main looper lets the positive button's handler start the install
			// activity before it is read back.
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(help).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.fromFile(new File(LoadPropertie.updatePartPath, "careye_1.1.apk")), view.getData());
		} finally {
			http.stop();
		}
	}

	@Test
	public void appDownloadTheServerRefusesIsNotOfferedForInstall() throws Exception {
		// The served apk is deleted after the server starts, so the download request fails: the
		// progress closes, no install alert follows and no local apk is left.
		HttpStandIn http = updateServer("[{\"verN\":\"1.1\"}]", new byte[1]);
		try {
			new File(tmp.getRoot(), "careye/careye_1.1.apk").delete();
			ProgressDialog bar = acceptAppUpdateOffer();
			waitFor(() -> !bar.isShowing());
			assertSame(bar, ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(new File(LoadPropertie.updatePartPath, "careye_1.1.apk").exists());
		} finally {
			http.stop();
		}
	}

	@Test
	public void failedAppDownloadClosesItsProgress() throws Exception {
		// The server is stopped after the offer appears, so the download cannot connect; stopping
		// it here replaces the finally block.
		HttpStandIn http = updateServer("[{\"verN\":\"1.1\"}]", new byte[1]);
		Activity help = click(start(), R.id.hyopen_help);
		help.findViewById(R.id.ll_set0).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verRstYText) != null);
		http.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.verRstYUpImg).performClick();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !bar.isShowing());
		assertSame(bar, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void appDownloadSentWithoutLengthIsOfferedForInstall() throws Exception {
		byte[] apk = new byte[20000];
		HttpStandIn http = updateServer("[{\"verN\":\"1.1\"}]", apk);
		// The response carries no content length, yet the download still completes and the install
		// is offered.
		http.noLength = true;
		try {
			ProgressDialog bar = acceptAppUpdateOffer();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != bar);
			assertEquals("现在安装吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertArrayEquals(apk, Files.readAllBytes(new File(LoadPropertie.updatePartPath, "careye_1.1.apk").toPath()));
		} finally {
			http.stop();
		}
	}

	@Test
	public void updateCheckSaysLatestOrNetworkError() throws Exception {
		HyHelp help = Robolectric.buildActivity(HyHelp.class).setup().get();
		// With no server running the check reports the network error.
		assertEquals("网络异常[没有连接到互联网]", checkResult(help));
		// A version entry of "../1.1" yields the same network-error text, not an offer.
		HttpStandIn http = updateServer("[{\"verN\":\"../1.1\"}]", new byte[1]);
		try {
			assertEquals("网络异常[没有连接到互联网]", checkResult(help));
			// The server file is rewritten to match the installed 1.0, so the next check answers
			// that the version is current.
			Files.write(new File(tmp.getRoot(), "careye/version.json").toPath(), "[{\"verN\":\"1.0\"}]".getBytes());
			assertEquals("当前已是最新版本", checkResult(help));
		} finally {
			http.stop();
		}
	}

	@Test
	public void updateCheckOffersVersionTenAfterNine() throws Exception {
		// Compared as strings "1.10" sorts before "1.9", so the offer appears only because the
		// parts are compared as numbers, 10 against 9.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("dy.proj.careye").versionName = "1.9";
		HttpStandIn http = updateServer("[{\"verN\":\"1.10\"}]", new byte[1]);
		try {
			Activity help = click(start(), R.id.hyopen_help);
			help.findViewById(R.id.ll_set0).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verRstYText) != null);
			assertEquals("当前版本：[1.9]\n发现新版本：[1.10]\n是否更新？", text(ShadowDialog.getLatestDialog().findViewById(R.id.verRstYText)));
		} finally {
			http.stop();
		}
	}

	@Test
	public void problemSendsNumberAndTextAndBaoXianShowsTheVersion() throws Exception {
		File server = tmp.newFolder();
		FtpStandIn ftp = FtpStandIn.startFeedback(server);
		try {
			Problem p = Robolectric.buildActivity(Problem.class).setup().get();
			((EditText) p.findViewById(R.id.tel)).setText("13800000000");
			((EditText) p.findViewById(R.id.problem)).setText("黑屏");
			p.findViewById(R.id.post).performClick();
			waitFor(p::isFinishing);
			assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
			// The server folder starts empty, and the upload holds a leading newline, the number,
			// the text, each followed by a newline.
			assertEquals("\n13800000000\n黑屏\n", read(new File(server, "problem.txt")));
		} finally {
			ftp.stop();
		}
		BaoXian b = Robolectric.buildActivity(BaoXian.class).setup().get();
		assertEquals("怡驾 Ver：1.0", text(b, R.id.version));
		// BaoXian's back button finishes it.
		b.findViewById(R.id.back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void problemThatCannotBeSentSaysSoAndStaysOpen() {
		Problem p = Robolectric.buildActivity(Problem.class).setup().get();
		((EditText) p.findViewById(R.id.tel)).setText("13800000000");
		((EditText) p.findViewById(R.id.problem)).setText("黑屏");
		p.findViewById(R.id.post).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(p.isFinishing());
	}

	private static Activity start() {
		// setup runs MainActivity through create, start and resume so its tiles can be clicked.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks the view and builds the activity that the click started. */
	private static Activity click(Activity from, int id) {
		from.findViewById(id).performClick();
		return Phone.next(from).get();
	}

	/**
	 * Opens the password dialog with ll_set2, fills both fields and confirms with wifi_zd; the
	 * dialog is returned so callers can check whether it closed.
	 */
	private static Dialog passwordDialog(Activity set, String pw, String pw2) {
		set.findViewById(R.id.ll_set2).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.password)).setText(pw);
		((EditText) dlg.findViewById(R.id.password2)).setText(pw2);
		dlg.findViewById(R.id.wifi_zd).performClick();
		return dlg;
	}

	private HttpStandIn updateServer(String versions, byte[] apk) throws Exception {
		// Files go under careye in the temporary root, which is served as the document root, so
		// request paths include careye/.
		File dir = new File(tmp.getRoot(), "careye");
		dir.mkdirs();
		Files.write(new File(dir, "version.json").toPath(), versions.getBytes(StandardCharsets.UTF_8));
		// The apk is always named careye_1.1.apk, whatever versions the list offers.
		Files.write(new File(dir, "careye_1.1.apk").toPath(), apk);
		return HttpStandIn.startUpdate(tmp.getRoot());
	}

	/** Runs HyHelp's update check and returns the text of its result dialog. */
	private static String checkResult(HyHelp help) {
		help.findViewById(R.id.ll_set0).performClick();
		// verRstNText exists only in the no-update or error dialog, which tells that result apart
		// from an offer.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verRstNText) != null);
		Dialog result = ShadowDialog.getLatestDialog();
		// The dialog is dismissed before its text is read; the view stays readable after
		// dismissal.
		result.dismiss();
		return text(result.findViewById(R.id.verRstNText));
	}

	/** From the app's start: help, the update check, then the offer's update button; returns the download's progress. */
	private static ProgressDialog acceptAppUpdateOffer() {
		Activity help = click(start(), R.id.hyopen_help);
		help.findViewById(R.id.ll_set0).performClick();
		// verRstYText marks the offer dialog; its verRstYUpImg button starts the download and
		// shows the progress dialog.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verRstYText) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.verRstYUpImg).performClick();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private static String text(View v) {
		// The view must be a TextView or the cast throws.
		return ((TextView) v).getText().toString();
	}

	private static String read(File f) throws Exception {
		// Decoded as UTF-8 so the Chinese feedback text compares exactly.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
