/*
 * Checks the firmware upgrade offer that MainActivity shows at start, and the Update screen behind
 * it. answerOffer builds a MainActivity, checks that the offer dialog is showing with its text,
 * presses one of its buttons and returns the intent that button started. The upgrade tests build
 * Update from that intent, then poll the main looper until a step appears or the screen finishes.
 * The success path compares the upgrade.tar written to the card with the bundled package and
 * checks the card's two MD5 files against the package's digest.
 */
package dy.proj.careye.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dy.proj.careye.R;
import dy.proj.careye.stubs.ShadowGTJni;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Casts to TextView, so a null or non-text view fails the calling test here.
	 */
	private static String text(Object view) {
		return ((TextView) view).getText().toString();
	}

	/** Opens the app and answers its firmware offer; returns the screen that answer opened, or null. */
	private static Intent answerOffer(int button) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("已检测到固件新版本是否升级", text(offer.findViewById(R.id.verRstYText)));
		offer.findViewById(button).performClick();
		assertFalse(offer.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void oldFirmwareAtStartOffersTheUpgrade() {
		// The verRstYUnupImg button starts no screen, while verRstYUpImg starts Update.
		assertNull(answerOffer(R.id.verRstYUnupImg));
		assertEquals(Update.class.getName(), answerOffer(R.id.verRstYUpImg).getComponent().getClassName());
	}

	@Test
	public void currentFirmwareGetsNoOffer() {
		// When the camera reports this version, MainActivity creates no alert dialog at all.
		ShadowGTJni.setVersion("DVR-0.2.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The user paired with the camera before; the camera accepts the upgrade and reports 0.2.1 after it. */
	@Test
	public void upgradeUploadsTheFirmwareAndWaitsForTheNewVersion() throws Exception {
		File card = tmp.newFolder("card");
		ShadowGTJni.startCamera(card);
		RuntimeEnvironment.getApplication().getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarAP_01").commit();
		Update update = Robolectric.buildActivity(Update.class, answerOffer(R.id.verRstYUpImg)).setup().get();
		assertEquals("开始上传固件包...", text(update.findViewById(R.id.content)));
		// Polls up to 100 times, idling the main looper and sleeping 100 ms each round. This gives
		// the background upload about 10 s to bring step3 into view.
		for (int i = 0; i < 100 && update.findViewById(R.id.step3).getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals(View.VISIBLE, update.findViewById(R.id.step2).getVisibility());
		assertEquals("摄像头重启中...", text(update.findViewById(R.id.content)));
		byte[] tar = Files.readAllBytes(new File(card, "upgrade.tar").toPath());
		File bundled = new File(Environment.getExternalStorageDirectory(), "careye/update/upgrade.tar");
		assertArrayEquals(Files.readAllBytes(bundled.toPath()), tar);
		// The MD5 digest as 32 lowercase hex digits: %032x puts back the leading zeros that
		// BigInteger's value drops. Each MD5 file only needs to start with it, so text after the
		// digest is allowed.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(tar)));
		assertTrue(Files.readString(new File(card, "md5_upgrade_tar.txt").toPath()).startsWith(md5));
		assertTrue(Files.readString(new File(card, "md5_upgrade.txt").toPath()).startsWith(md5));

		// Moves the looper clock forward 10 s so the delayed work after the restart runs. The test
		// then expects the success text, step4, the same text as a toast, and the screen
		// finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("固件升级成功", text(update.findViewById(R.id.content)));
		assertEquals(View.VISIBLE, update.findViewById(R.id.step4).getVisibility());
		assertEquals("固件升级成功", ShadowToast.getTextOfLatestToast());
		assertTrue(update.isFinishing());
	}

	/** The camera's FTP server can't be reached: the upload is checked and reported failed, without a crash. */
	@Test
	public void upgradeWithoutTheCameraSaysTheUploadFailed() throws Exception {
		Update update = Robolectric.buildActivity(Update.class, answerOffer(R.id.verRstYUpImg)).setup().get();
		// No camera is started in this test, so the upload has nothing to reach. The loop waits up
		// to about 10 s for Update to finish, and the same failure text is expected on screen and
		// as a toast.
		for (int i = 0; i < 100 && !update.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertEquals("固件包上传失败", text(update.findViewById(R.id.content)));
		assertEquals("固件包上传失败", ShadowToast.getTextOfLatestToast());
	}
}
