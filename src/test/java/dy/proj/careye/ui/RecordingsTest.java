/*
 * Exercises the recordings screens on a camera whose storage is a temporary card folder laid out
 * the way the camera writes it. Day folders hold a playlist and, per clip, an .hls folder and a
 * thumbnail; crash holds .ts, .wav and .jpg files for each emergency clip. The helpers build that
 * layout (day, clip, crash), point ShadowGTJni at the card, save the camera's Wi-Fi and reach each
 * screen through MainActivity's videos tile. Tests then poll with waitFor while the screens list
 * and download in the background, and check both the rows on screen and the files written under
 * Util's and LoadPropertie's phone paths. clearPhone runs before and after each test because those
 * paths and the screens' static selection flags persist between tests.
 */
package dy.proj.careye.ui;

import static dy.proj.careye.Phone.idle;
import static dy.proj.careye.Phone.swipeUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.proj.careye.Phone;
import dy.proj.careye.R;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.sharefile.FileMainActivity;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.stubs.ShadowGTJni;

/** The camera's recordings: the videos hub, the card's days and clips, streaming, emergency videos. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	/**
	 * Folder name of the day used by the clip tests; openDay opens the first listed day, which is
	 * this one when it is the only day.
	 */
	private static final String DAY = "20150301.day";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Recreated by layOutCard for each test, inside the TemporaryFolder rule's directory.
	 */
	private File card;

	/** The phone's downloads and the screens' selection mode outlive a test: start and leave clean. */
	@Before
	@After
	public void clearPhone() throws IOException {
		// Both screens keep their multi-choice mode in static fields, so a test that ends in
		// selection mode would otherwise start the next test in it.
		SDCardDayFile.isMulChoice = false;
		FTPDayFileActivity.isMulChoice = false;
		File careye = new File(Util.BASE_FILE_PATH).getParentFile();
		if (careye.exists()) {
			try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(careye.toPath())) {
				// Walks the whole tree under the parent of Util.BASE_FILE_PATH. Reverse path order
				// lists children before their parents, so each directory is already empty when it
				// is deleted.
				all.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
		}
	}

	@Before
	public void layOutCard() throws IOException {
		card = tmp.newFolder("card");
		// These four folders are created on every card; emptyCardShowsNoFile expects them to
		// produce neither days nor emergency videos.
		for (String reserved : new String[] { "crash", "lost+found", "cache", "upgrade" }) {
			new File(card, reserved).mkdir();
		}
	}

	@Test
	public void videosHubOpensTheCameraScreensOnlyForASavedCamera() {
		VideoImg hub = openVideos();
		hub.findViewById(R.id.ll_set1).performClick();
		assertEquals("请配置摄像头", ShadowToast.getTextOfLatestToast());
		hub.findViewById(R.id.ll_set2).performClick();
		// With no camera saved, ll_set1 only shows a toast and ll_set2 starts nothing.
		assertNull(shadowOf(hub).getNextStartedActivity());

		saveCamera(true);
		hub.findViewById(R.id.ll_set1).performClick();
		Intent crash = shadowOf(hub).getNextStartedActivity();
		assertEquals(FTPDayFileActivity.class.getName(), crash.getComponent().getClassName());
		// The emergency screen is the day screen opened on the crash folder; the folder is passed
		// in the FLODER extra.
		assertEquals("crash", crash.getStringExtra("FLODER"));
		hub.findViewById(R.id.ll_set2).performClick();
		assertEquals(SDCardFile.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.ll_set3).performClick();
		assertEquals(FileMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cardDaysShowNewestFirstAndOpenTheirClips() throws Exception {
		day("20150301.day");
		day("20150302.day");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		SDCardFile days = (SDCardFile) open(openVideos(), R.id.ll_set2);
		AdapterView<?> list = days.findViewById(R.id.filelist);
		// Two days are expected, newest first: the label of the later day's folder must be at row
		// 0.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("2015.03.02", text(list.getChildAt(0), R.id.title));
		assertEquals("2015.03.01", text(list.getChildAt(1), R.id.title));

		// Row 1 is the older day; its intent must carry that folder's name in FLODER.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent it = shadowOf(days).getNextStartedActivity();
		assertEquals(SDCardDayFile.class.getName(), it.getComponent().getClassName());
		assertEquals("20150301.day", it.getStringExtra("FLODER"));
	}

	/** A long press on a day offers its download, which converts the day's playlist. */
	@Test
	public void cardDayLongPressOffersDownload() throws Exception {
		day("20150301.day");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		SDCardFile days = (SDCardFile) open(openVideos(), R.id.ll_set2);
		AdapterView<?> list = days.findViewById(R.id.filelist);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performLongClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press dialog's message is the folder name. The download's output is named after
		// the day without ".day" and with ".mp4" appended.
		assertEquals("20150301.day", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Util.TS_FILE_PATH + "20150301.mp4").exists());
	}

	/** A card with only its reserved folders: no days, no emergency videos. */
	@Test
	public void emptyCardShowsNoFile() throws Exception {
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		VideoImg hub = openVideos();
		SDCardFile days = (SDCardFile) open(hub, R.id.ll_set2);
		View image = days.findViewById(R.id.image);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		// The empty-card image must be visible and the adapter must hold no rows. The emergency
		// screen, opened from the same hub, must show its tv view.
		assertEquals(0, ((AdapterView<?>) days.findViewById(R.id.filelist)).getCount());
		View tv = open(hub, R.id.ll_set1).findViewById(R.id.tv);
		waitFor(() -> tv.getVisibility() == View.VISIBLE);
	}

	/** The card's last day goes while the list is shown: back on the list, no row is left to tap. */
	@Test
	public void cardDaysListEmptiesWhenTheLastDayGoes() throws Exception {
		File day = day("20150301.day");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		VideoImg hub = openVideos();
		hub.findViewById(R.id.ll_set2).performClick();
		ActivityController<SDCardFile> days = Phone.next(hub);
		AdapterView<?> list = days.get().findViewById(R.id.filelist);
		waitFor(() -> list.getChildCount() == 1);
		// Files go first because File.delete does not remove a directory that is not empty.
		for (File f : day.listFiles()) f.delete();
		day.delete();
		// Pausing and resuming the screen makes it read the card again; the test expects the list
		// to empty and the empty image to appear.
		days.pause().resume();
		View image = days.get().findViewById(R.id.image);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void dayClipsShowNewestFirstAndDownloadThenPlayLocally() throws Exception {
		File day = day(DAY);
		clip(day, "20150301093005");
		clip(day, "20150301101500");
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("10:15:00", text(grid.getChildAt(0), R.id.textView));
		assertEquals("09:30:05", text(grid.getChildAt(1), R.id.textView));
		// The thumbnail is checked by its width of 4, the size jpeg writes, so a placeholder image
		// cannot pass for it.
		ImageView thumb = grid.getChildAt(0).findViewById(R.id.image);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 4);

		// Before any download, tapping a clip must stream it in FTPPlayActivity.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent stream = shadowOf(clips).getNextStartedActivity();
		assertEquals(FTPPlayActivity.class.getName(), stream.getComponent().getClassName());

		select(grid, 0);
		clips.findViewById(R.id.dlFile).performClick();
		File mp4 = new File(Util.TS_FILE_PATH + "20150301101500.mp4");
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// Each clip's only segment holds its stamp, so the downloaded mp4 holding exactly the
		// stamp shows it was built from that segment.
		assertEquals("20150301101500", new String(Files.readAllBytes(mp4.toPath()), StandardCharsets.UTF_8));
		// Once the download is done the row's label gains a suffix, and the same tap now plays the
		// local file in VlcVideoActivity, whose path is passed in the LP extra.
		waitFor(() -> text(grid.getChildAt(0), R.id.textView).endsWith("(已下载)"));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent play = shadowOf(clips).getNextStartedActivity();
		assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(mp4.getPath(), play.getStringExtra("LP"));
	}

	/** A clip already on the phone: the download ends at once and its dialog closes. */
	@Test
	public void dayClipAlreadyDownloadedCompletesTheDownload() throws Exception {
		clip(day(DAY), "20150301101500");
		new File(Util.TS_FILE_PATH).mkdirs();
		// The mp4 already exists on the phone before the screen opens, so the download must report
		// completion and close its dialog.
		write(new File(Util.TS_FILE_PATH + "20150301101500.mp4"), "20150301101500");
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 1);
		select(grid, 0);
		clips.findViewById(R.id.dlFile).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Two clips downloaded at once, the first picked failing: the failure is reported. */
	@Test
	public void dayClipsBatchReportsAFailureOfAnEarlierClip() throws Exception {
		File day = day(DAY);
		clip(day, "20150301093005");
		clip(day, "20150301101500");
		// The later clip, shown first at position 0 and picked first, loses its segment, so its
		// download fails while the other clip can still succeed.
		new File(day, "20150301101500.hls/seg0.ts").delete();
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		select(grid, 0);
		select(grid, 1);
		clips.findViewById(R.id.dlFile).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The other clip still gets downloaded. A further second of idling must leave the failure
		// toast in place, so the batch's later success does not replace it.
		waitFor(() -> new File(Util.TS_FILE_PATH + "20150301093005.mp4").exists());
		idle(1000);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	/** A clip picked by hand, then select all: the five clips are downloaded, each once. */
	@Test
	public void dayClipsSelectAllAfterAPickDownloadsFive() throws Exception {
		File day = day(DAY);
		for (int i = 0; i < 5; i++) {
			// Five clips whose stamps differ only in the last digit, 0 to 4.
			clip(day, "2015030110000" + i);
		}
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getCount() == 5);
		// Picking a clip by hand before select all must not add it twice. Each of the five files
		// must hold its own stamp.
		select(grid, 0);
		clips.findViewById(R.id.checkAll).performClick();
		clips.findViewById(R.id.dlFile).performClick();
		waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		for (int i = 0; i < 5; i++) {
			assertEquals("2015030110000" + i, read(new File(Util.TS_FILE_PATH + "2015030110000" + i + ".mp4")));
		}
	}

	/** Back on a day scrolled past its first 18 clips, a scroll to its end loads their thumbnails again. */
	@Test
	public void dayClipsPastTheFirst18ShowThumbnailsAfterAReload() throws Exception {
		File day = day(DAY);
		// 24 clips, with stamps ending 10 to 33, more than a screen of rows, so the later rows get
		// their thumbnails only after scrolling.
		for (int i = 10; i < 34; i++) {
			clip(day, "201503011000" + i);
		}
		// Position 20 is clip 13, the only one with a 5 px wide thumbnail: no other's can pass for it.
		try (OutputStream out = new FileOutputStream(new File(day, "20150301100013.jpg"))) {
			Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		SDCardFile days = (SDCardFile) open(openVideos(), R.id.ll_set2);
		AdapterView<?> list = days.findViewById(R.id.filelist);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ActivityController<SDCardDayFile> clips = Phone.next(days);
		AdapterView<?> grid = clips.get().findViewById(R.id.video_list);
		waitFor(() -> grid.getCount() == 24);
		// Scrolls to the end and keeps the current adapter. After pause and resume the test waits
		// for a different adapter with all 24 rows, which shows the list was rebuilt.
		scrollToEnd(grid);
		android.widget.Adapter shown = grid.getAdapter();
		clips.pause().resume();
		waitFor(() -> grid.getAdapter() != shown && grid.getCount() == 24);
		scrollToEnd(grid);
		// getChildAt counts visible children, so position 20 is offset by the first visible
		// position.
		ImageView thumb = grid.getChildAt(20 - grid.getFirstVisiblePosition()).findViewById(R.id.image);
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 5);
	}

	/** Flings up until the last item shows; a fling that comes to rest short of it (rows change as thumbnails arrive) is followed by another, as a user does. */
	private static void scrollToEnd(AdapterView<?> grid) {
		flingUp(grid);
		// A one-element array, because the lambda can only change captured state through an
		// effectively final reference; it holds the last visible position from the previous poll.
		int[] before = {-1};
		waitFor(() -> {
			int last = grid.getLastVisiblePosition();
			// Flings again only when the last visible position has not changed since the previous
			// poll and is not yet the final item, so a scroll still in motion is left alone.
			if (last == before[0] && last < grid.getCount() - 1) {
				flingUp(grid);
			}
			before[0] = last;
			return last == grid.getCount() - 1;
		});
	}

	/** A finger put on the last item shown and drawn up the whole view, then lifted. */
	private static void flingUp(AdapterView<?> v) {
		// Starts at the centre of the last visible child and moves up by a tenth of the view's
		// height every 10 ms. It lifts at 110 ms, a full height above the start.
		View last = v.getChildAt(v.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		float x = last.getLeft() + last.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - v.getHeight() * i / 10f, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - v.getHeight(), 0));
	}

	/** A clip picked, select all and cancel all, then a scroll comes to rest: no box is left checked. */
	@Test
	public void dayClipsCancelAllStaysUncheckedAfterAScroll() throws Exception {
		File day = day(DAY);
		clip(day, "20150301093005");
		clip(day, "20150301101500");
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		select(grid, 0);
		clips.findViewById(R.id.checkAll).performClick();
		clips.findViewById(R.id.cancelAll).performClick();
		idle(100);
		swipeUp(grid);
		idle(100);
		assertFalse(checked(grid, 0));
		assertFalse(checked(grid, 1));
	}

	@Test
	public void dayClipsDeleteAfterConfirmingAndDownloadAtMostFive() throws Exception {
		File day = day(DAY);
		// Six clips: with all six selected the download is refused with a toast, and the stamp
		// ending 5 is never written to the phone.
		for (int i = 0; i < 6; i++) {
			clip(day, "2015030110000" + i);
		}
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getCount() == 6);
		select(grid, 0);
		clips.findViewById(R.id.checkAll).performClick();
		clips.findViewById(R.id.dlFile).performClick();
		assertEquals("建议下载文件数目小于5个", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Util.TS_FILE_PATH + "20150301100005.mp4").exists());

		// back leaves selection mode. Position 0 is then the newest clip, the stamp ending 5,
		// which is deleted after confirming with ftpButConf. The stamp ending 4 must remain, with
		// five rows left.
		clips.findViewById(R.id.back).performClick();
		select(grid, 0);
		clips.findViewById(R.id.delFile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ftpButConf).performClick();
		waitFor(() -> !new File(day, "20150301100005.hls").exists());
		assertEquals(5, grid.getCount());
		assertTrue(new File(day, "20150301100004.hls").exists());
	}

	@Test
	public void streamingPlaysTheCameraPlaylistAndTapTogglesTheBar() throws Exception {
		clip(day(DAY), "20150301101500");
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FTPPlayActivity player = (FTPPlayActivity) Phone.next(clips).get();
		View video = player.findViewById(R.id.ftpPVV);
		// The stream address is the camera IP, a double slash, the day folder and the clip's .hls
		// playlist.
		assertEquals("http://" + MultiPlayer.getCameraIp() + "//" + DAY + "/20150301101500.hls/video.m3u8",
				shadowOf((android.widget.VideoView) video).getVideoURIString());
		// After one idle the progress bar must be gone. The control bar starts invisible and each
		// tap on the video toggles it.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, player.findViewById(R.id.progressBar1).getVisibility());
		View bar = player.findViewById(R.id.ll);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		video.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		video.performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
	}

	/** A stream that fails is handed, by its address, to another player */
	@Test
	public void streamingThatFailsHandsTheStreamToAnotherPlayer() throws Exception {
		clip(day(DAY), "20150301101500");
		SDCardDayFile clips = openDay();
		AdapterView<?> grid = clips.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		FTPPlayActivity player = (FTPPlayActivity) Phone.next(clips).get();
		android.widget.VideoView video = player.findViewById(R.id.ftpPVV);
		// The error listener is called directly, with a null player and error 1. The screen must
		// pass the same address to an ACTION_VIEW intent and finish.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		Intent view = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://" + MultiPlayer.getCameraIp() + "//" + DAY + "/20150301101500.hls/video.m3u8",
				view.getDataString());
		assertTrue(player.isFinishing());
	}

	@Test
	public void emergencyVideosDownloadOnTapThenPlay() throws Exception {
		crash("20150301080000");
		crash("20150302101500");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		FTPDayFileActivity crashes = (FTPDayFileActivity) open(openVideos(), R.id.ll_set1);
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		// Emergency labels put the date and the time on two lines, newest first.
		assertEquals("2015/03/02\n10:15:00", text(grid.getChildAt(0), R.id.textView));
		assertEquals("2015/03/01\n08:00:00", text(grid.getChildAt(1), R.id.textView));

		// Tapping in normal mode shows the download dialog. The test then waits for
		// VlcVideoActivity to start on the .ts copied under LoadPropertie.localVideoPartPath, and
		// for the .wav to arrive later under Util.MP4_FILE_PATH.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		File ts = new File(LoadPropertie.localVideoPartPath + "20150302101500.ts");
		Intent play = waitForStart(crashes);
		assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ts.getPath(), play.getStringExtra("LP"));
		assertEquals(ts("20150302101500"), read(ts));
		File wav = new File(Util.MP4_FILE_PATH + "20150302101500.wav");
		waitFor(wav::exists);
		assertEquals("wav20150302101500", read(wav));
	}

	/** The clip is gone from the card since the list was read: the camera refuses it, the dialog closes, nothing plays. */
	@Test
	public void emergencyVideoRemovedSinceListingClosesTheDownload() throws Exception {
		crash("20150302101500");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		FTPDayFileActivity crashes = (FTPDayFileActivity) open(openVideos(), R.id.ll_set1);
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 1);
		// The clip is removed after the list has been read, so the screen still shows a row for a
		// file the camera no longer has.
		assertTrue(new File(card, "crash/20150302101500.ts").delete());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		android.app.AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(download.isShowing());
		// The download dialog must close on its own, and no player may start.
		Phone.waitFor(() -> !download.isShowing());
		assertNull(shadowOf(crashes).getNextStartedActivity());
	}

	@Test
	public void emergencyVideosBatchDownloadThenDelete() throws Exception {
		crash("20150301080000");
		crash("20150302101500");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		FTPDayFileActivity crashes = (FTPDayFileActivity) open(openVideos(), R.id.ll_set1);
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		// Position 1, the older clip, is downloaded first. Then position 0 is deleted, and its
		// .ts, .wav and .jpg must all go from the card, leaving one row.
		select(grid, 1);
		crashes.findViewById(R.id.dlFile).performClick();
		waitFor(() -> text(grid.getChildAt(1), R.id.textView).endsWith("(已下载)"));
		assertEquals(ts("20150301080000"), read(new File(LoadPropertie.localVideoPartPath + "20150301080000.ts")));

		select(grid, 0);
		crashes.findViewById(R.id.delFile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ftpButConf).performClick();
		waitFor(() -> !new File(card, "crash/20150302101500.wav").exists());
		assertFalse(new File(card, "crash/20150302101500.ts").exists());
		assertFalse(new File(card, "crash/20150302101500.jpg").exists());
		assertEquals(1, grid.getCount());
	}

	/** The first clip resumes from its partial copy; the next one, with no copy, comes whole. */
	@Test
	public void emergencyVideosBatchResumesAPartialCopyAndFetchesTheNextWhole() throws Exception {
		new File(LoadPropertie.localVideoPartPath).mkdirs();
		// A 50-byte partial copy of the older clip's 160 bytes. When the download finishes, the
		// file must hold the full 160 bytes.
		write(new File(LoadPropertie.localVideoPartPath + "20150301080000.ts"), ts("20150301080000").substring(0, 50));
		FTPDayFileActivity crashes = openTwoCrashes();
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		select(grid, 1);
		// Already in selection mode from select, so this tap adds position 0 instead of starting a
		// download.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		crashes.findViewById(R.id.dlFile).performClick();
		waitFor(() -> text(grid.getChildAt(0), R.id.textView).endsWith("(已下载)")
				&& text(grid.getChildAt(1), R.id.textView).endsWith("(已下载)"));
		assertEquals(ts("20150301080000"), read(new File(LoadPropertie.localVideoPartPath + "20150301080000.ts")));
		assertEquals(ts("20150302101500"), read(new File(LoadPropertie.localVideoPartPath + "20150302101500.ts")));
	}

	/** A video picked, select all, then that video tapped off: the delete keeps it. */
	@Test
	public void emergencyVideosUncheckedAfterSelectAllIsKept() throws Exception {
		FTPDayFileActivity crashes = openTwoCrashes();
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		select(grid, 0);
		crashes.findViewById(R.id.checkAll).performClick();
		idle(100);
		// After select all, tapping position 0 unchecks it, so the delete removes only position 1,
		// the older clip. The second of idling after it must leave position 0's file in place.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		crashes.findViewById(R.id.delFile).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ftpButConf).performClick();
		waitFor(() -> !new File(card, "crash/20150301080000.ts").exists());
		idle(1000);
		assertTrue(new File(card, "crash/20150302101500.ts").exists());
	}

	/** Select all, then a scroll comes to rest: every box stays checked. */
	@Test
	public void emergencyVideosSelectAllStaysCheckedAfterAScroll() throws Exception {
		FTPDayFileActivity crashes = openTwoCrashes();
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		select(grid, 0);
		crashes.findViewById(R.id.checkAll).performClick();
		idle(100);
		swipeUp(grid);
		idle(100);
		assertTrue(checked(grid, 0));
		assertTrue(checked(grid, 1));
	}

	/** A video picked, select all and cancel all, then a scroll comes to rest: no box is left checked. */
	@Test
	public void emergencyVideosCancelAllStaysUncheckedAfterAScroll() throws Exception {
		FTPDayFileActivity crashes = openTwoCrashes();
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		select(grid, 0);
		crashes.findViewById(R.id.checkAll).performClick();
		crashes.findViewById(R.id.cancelAll).performClick();
		idle(100);
		swipeUp(grid);
		idle(100);
		assertFalse(checked(grid, 0));
		assertFalse(checked(grid, 1));
	}

	private FTPDayFileActivity openTwoCrashes() throws Exception {
		crash("20150301080000");
		crash("20150302101500");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		FTPDayFileActivity crashes = (FTPDayFileActivity) open(openVideos(), R.id.ll_set1);
		AdapterView<?> grid = crashes.findViewById(R.id.video_list);
		waitFor(() -> grid.getChildCount() == 2);
		return crashes;
	}

	/**
	 * getChildAt counts visible children, so this matches the position only while the list is
	 * scrolled to its top.
	 */
	private static boolean checked(AdapterView<?> grid, int position) {
		return ((CheckBox) grid.getChildAt(position).findViewById(R.id.check)).isChecked();
	}


	/** The phone is elsewhere and the camera not reachable yet: the screens join its Wi-Fi and list again. */
	@Test
	public void cameraScreensJoinTheCameraWifiAndListOnceJoined() throws Exception {
		// saveCamera(false) leaves the phone on another network. Opening the emergency screen must
		// switch the connection to the saved SSID, in quotes, and toast a failure while the camera
		// is not yet started.
		crash("20150302101500");
		clip(day(DAY), "20150301101500");
		saveCamera(false);
		VideoImg hub = openVideos();
		FTPDayFileActivity crashes = (FTPDayFileActivity) open(hub, R.id.ll_set1);
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		assertEquals("\"CarEye\"", wifi.getConnectionInfo().getSSID());
		waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
		// Puts the phone off the camera network again before building the day screen directly with
		// FLODER.
		saveCamera(false);
		SDCardDayFile clips = (SDCardDayFile) Robolectric.buildActivity(SDCardDayFile.class,
				new Intent().putExtra("FLODER", DAY)).setup().get();

		// Starting the camera only now makes both screens, already open, list again; each must
		// reach one item.
		ShadowGTJni.startCamera(card);
		AdapterView<?> crashGrid = crashes.findViewById(R.id.video_list);
		AdapterView<?> dayGrid = clips.findViewById(R.id.video_list);
		waitFor(() -> crashGrid.getCount() == 1 && dayGrid.getCount() == 1);
	}

	@Test
	public void unstartedFolderScreensListTheCameraFolders() throws Exception {
		day("20150301.day");
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		// These two screens are built without an intent and must still list the card's day
		// folders.
		for (Class<? extends Activity> screen : new Class[] { FTPFileActivity.class, CopyOfFTPFileActivity.class }) {
			Activity folders = Robolectric.buildActivity(screen).setup().get();
			AdapterView<?> list = folders.findViewById(R.id.listView);
			waitFor(() -> list.getChildCount() > 0);
			assertEquals("2015.03.01", text(list.getChildAt(0), R.id.listview_item_imageview));
		}
	}

	// ---- the app's screens

	private VideoImg openVideos() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_video).performClick();
		return (VideoImg) Phone.next(main).get();
	}

	/**
	 * Starts the camera, saves it with the phone on its network, and opens the first row of the
	 * day list.
	 */
	private SDCardDayFile openDay() throws Exception {
		ShadowGTJni.startCamera(card);
		saveCamera(true);
		SDCardFile days = (SDCardFile) open(openVideos(), R.id.ll_set2);
		AdapterView<?> list = days.findViewById(R.id.filelist);
		waitFor(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return (SDCardDayFile) Phone.next(days).get();
	}

	private static Activity open(Activity from, int row) {
		from.findViewById(row).performClick();
		return Phone.next(from).get();
	}

	/**
	 * peekNextStartedActivity leaves the intent in place while polling; getNextStartedActivity
	 * then takes it.
	 */
	private static Intent waitForStart(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** Long press the item, which also selects it (the click that follows the press). */
	private static void select(AdapterView<?> grid, int position) {
		// Idles first so the rows are laid out; getChildAt returns null for a row that is not yet
		// built.
		shadowOf(Looper.getMainLooper()).idle();
		View item = grid.getChildAt(position);
		// Calls the long-click listener directly rather than performing a long click on the view,
		// then follows it with the item click.
		grid.getOnItemLongClickListener().onItemLongClick(grid, item, position, position);
		grid.performItemClick(item, position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The camera's Wi-Fi is saved; the phone is on it, or elsewhere. */
	private static void saveCamera(boolean phoneOnIt) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("wifi", Context.MODE_PRIVATE).edit().putString("wifissid", "CarEye").commit();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(phoneOnIt ? "CarEye" : "Home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/**
	 * Up to 200 rounds, each advancing the main looper by 100 ms and sleeping 50 ms for background
	 * threads, about 10 s of real time. The last assert turns a timeout into a test failure.
	 */
	private static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	// ---- the card, laid out as the camera writes it

	private File day(String name) throws IOException {
		File day = new File(card, name);
		day.mkdir();
		// A day's own playlist with no segments, just the header and the end tag.
		write(new File(day, "video.m3u8"), "#EXTM3U\n#EXT-X-ENDLIST\n");
		return day;
	}

	/** A clip folder (playlist and one segment holding the stamp) and its thumbnail. */
	private static void clip(File day, String stamp) throws IOException {
		File hls = new File(day, stamp + ".hls");
		hls.mkdir();
		// One 1-second segment per clip, holding the stamp as its bytes.
		write(new File(hls, "video.m3u8"), "#EXTM3U\n#EXTINF:1.0,\nseg0.ts\n#EXT-X-ENDLIST\n");
		write(new File(hls, "seg0.ts"), stamp);
		jpeg(new File(day, stamp + ".jpg"));
	}

	private void crash(String stamp) throws IOException {
		File crash = new File(card, "crash");
		write(new File(crash, stamp + ".ts"), ts(stamp));
		write(new File(crash, stamp + ".wav"), "wav" + stamp);
		jpeg(new File(crash, stamp + ".jpg"));
	}

	/** A crash clip's bytes: at least 100, as the download's percentage needs. */
	private static String ts(String stamp) {
		// "ts" plus a 14-character stamp is 16 characters, repeated 10 times: 160 bytes.
		return ("ts" + stamp).repeat(10);
	}

	private static void jpeg(File f) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			// 4 by 3 pixels: the thumbnail tests check for this width of 4.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	private static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
