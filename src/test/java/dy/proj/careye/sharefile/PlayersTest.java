/*
 * Robolectric tests play a downloaded recording through each player screen, VlcVideoActivity,
 * VlcVideoActivity_lqr and VideoPlayerActivity, and check the time labels, seeking, snapshots,
 * clipping, sharing and deletion, plus the HLS download screen and the FAcitivity demo grid. Audio
 * is observed through ShadowAudioTrack data listeners, which see every write to any track, so
 * tests count bytes or collect the tracks written. Clips are named after the clock second they
 * start at, worked out from the recording's date and time plus the clip's offset, and a clip whose
 * name would be the recording's own must fail and leave it untouched. Several tests close a screen
 * and then check the main looper holds no further task, so no tick or timer outlives it.
 */
package dy.proj.careye.sharefile;

import static dy.proj.careye.Phone.VIDEO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.tordevia.vlc.ui.VlcVideoActivity;
import com.tordevia.vlc.ui.VlcVideoActivity_lqr;

import dy.proj.careye.Phone;
import dy.proj.careye.R;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.stubs.ShadowGTJni;
import dy.proj.careye.ui.TestHLSActivity;
import dy.proj.careye.ui.VideoPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the chooser that a started last was asked to send */
	private static Uri shared(android.app.Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call checks a different
		// share; the stream is read from the ACTION_SEND wrapped in the chooser's EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	@Test
	public void videoPlaysSnapsClipsSharesAndDeletes() throws Exception {
		Phone.downloads();
		AtomicInteger audio = new AtomicInteger();
		// The listener adds the byte count of every write to any track.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio.addAndGet(data.length));
		ActivityController<FileMainActivity> files = Phone.localFiles();
		GridView grid = files.get().findViewById(R.id.video_list);
		Phone.idle(100);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<VlcVideoActivity> player = Phone.next(files.get());
		files.pause().stop();
		VlcVideoActivity v = player.get();
		// The date and time labels come from the recording: 2016/02/16 at 10:01:09.
		assertEquals("2016/02/16", text(v, R.id.date));
		assertEquals("10:01:09", text(v, R.id.time));
		Phone.waitFor(() -> audio.get() == 16000); // the .wav from where the video is, here its start
		Phone.idle(1500);
		// After 1.5 s of play the position reads 00:01 of 0:03, and the clock label adds that
		// whole second: 10:01:09 + 1 s = 10:01:10.
		assertEquals("00:01", text(v, R.id.textView1));
		assertEquals("0:03", text(v, R.id.textView2));
		assertEquals("10:01:10", text(v, R.id.time));

		// A tap at 0.6 of the bar seeks to about 1.8 s of the 3 s video; with the 300 ms idle the
		// clock shows 10:01:09 + 2 s = 10:01:11.
		Phone.drag(v.findViewById(R.id.seekBar), 0.6, 0.6);
		Phone.idle(300);
		assertTrue(((SeekBar) v.findViewById(R.id.seekBar)).getProgress() >= 60);
		assertEquals("10:01:11", text(v, R.id.time));

		v.findViewById(R.id.screenShot).performClick();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		// The snapshot is named by the clock time of its frame, 2016/02/16 10:01:11, and must not
		// be empty.
		assertTrue(new File(Util.TS_FILE_PATH + "20160216100111.jpg").length() > 0);

		v.findViewById(R.id.clip).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.cut_layout).getVisibility());
		Phone.idle(100);
		View range = v.findViewById(R.id.cut_seekbar_double);
		// Dragging from 0 to 0.4 and from 1 to 0.8 moves the range's low and high thumbs inward.
		Phone.drag(range, 0, 0.4);
		Phone.drag(range, 1, 0.8);
		v.findViewById(R.id.cut_play).performClick();
		Phone.idle(1600); // from 1.2 s: stopped at the high thumb (2.5 s), the end is at 3 s
		assertEquals("10:01:11", text(v, R.id.time));
		// Stopped at the high thumb, the clip's play button shows the play drawable again.
		assertEquals(R.drawable.play, shadowOf(v.findViewById(R.id.cut_play).getBackground()).getCreatedFromResId());
		v.findViewById(R.id.cut_share).performClick();
		// The positive button saves the clip: it starts at 1.2 s, so its name is 10:01:09 + 1 s,
		// 20160216100110.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> "视频剪辑成功".equals(ShadowToast.getTextOfLatestToast()));
		File clip = new File(Util.TS_FILE_PATH + "20160216100110.mp4");
		// Deleting the saved clip lets the next step show that sharing writes the clip again.
		assertTrue(clip.delete());
		v.findViewById(R.id.cut_share).performClick();
		// The negative button shares: the clip is written again and handed to the chooser, which
		// is waited for since it starts only once the clip is made.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Phone.waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
		assertEquals(Uri.fromFile(clip), shared(v));
		assertTrue(clip.exists());

		v.findViewById(R.id.share).performClick();
		// The share button outside the clip panel sends the whole recording.
		assertEquals(Uri.fromFile(new File(Util.TS_FILE_PATH + VIDEO + ".mp4")), shared(v));
		v.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		assertTrue(v.isFinishing());
		assertFalse(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());
		player.pause().stop().destroy();
		files.restart().resume();
		Phone.idle(100);
		// The list now holds the picture, the snapshot 20160216100111.jpg and the clip
		// 20160216100110.mp4: three cells, with the recording gone.
		assertEquals(3, grid.getChildCount());
	}

	private static ActivityController<VlcVideoActivity> vlcScreenPlaying(String url) {
		// setup() runs create, start and resume and makes the view visible, so playback of the
		// "LP" path begins at once.
		return Robolectric.buildActivity(VlcVideoActivity.class, new Intent().putExtra("LP", url)).setup();
	}

	/** Nothing is left on the main looper: no tick or timer of a closed screen runs on */
	private static void assertVlcScreenLeftNothingScheduled() {
		// The 3 s idle first runs every task due within it, so only a repeating or later task
		// would still be queued.
		Phone.idle(3000);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** A seek plays the .wav through a new track; the one it leaves is released, not only stopped */
	@Test
	public void seekReleasesTheAudioTrackItLeaves() throws Exception {
		Phone.downloads();
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		// One entry per write, so the first entry is the track that played first.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		ActivityController<VlcVideoActivity> player = vlcScreenPlaying(Util.TS_FILE_PATH + VIDEO + ".mp4");
		Phone.waitFor(() -> tracks.size() == 1);
		Phone.drag(player.get().findViewById(R.id.seekBar), 0, 0);
		Phone.waitFor(() -> tracks.size() == 2);
		// STATE_UNINITIALIZED is what AudioTrack reports after release(); a track that was only
		// stopped would still be initialized.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
		player.pause().stop().destroy();
	}

	/** Two seeks while the .wav is still being read: the track playing last gets it once, not from both readers */
	@Test
	public void seeksWhileTheAudioIsReadPlayItOnce() throws Exception {
		Phone.downloads();
		Map<AudioTrack, Integer> written = new ConcurrentHashMap<>();
		// Bytes are summed per track, so one track fed by two readers would show double.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.merge(track, data.length, Integer::sum));
		ActivityController<VlcVideoActivity> player = vlcScreenPlaying(Util.TS_FILE_PATH + VIDEO + ".mp4");
		Phone.waitFor(() -> written.size() == 1);
		synchronized (org.videolan.libvlc.Util.getLibVlcInstance()) { // the readers wait here for the video's time
			// Both seeks happen while the readers are held, so two readers are waiting at once
			// when the lock is released.
			Phone.drag(player.get().findViewById(R.id.seekBar), 0, 0);
			Phone.drag(player.get().findViewById(R.id.seekBar), 0, 0);
		}
		// Waits until no PlayThread is alive, so every reader has finished writing before the
		// counts are read.
		Phone.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getSimpleName().equals("PlayThread")));
		// One full read is 16000 bytes, the count the first test waits for; a track written by
		// both readers would reach 32000.
		assertEquals(16000, written.values().stream().mapToInt(n -> n).max().getAsInt());
		player.pause().stop().destroy();
	}

	/** The on-screen back button leaves no handler or timer behind: the next player's events don't reach the closed screen */
	@Test
	public void backButtonLeavesNothingBehind() throws Exception {
		Phone.downloads();
		ActivityController<VlcVideoActivity> player = vlcScreenPlaying(Util.TS_FILE_PATH + VIDEO + ".mp4");
		VlcVideoActivity v = player.get();
		Phone.idle(500);
		Phone.drag(v.findViewById(R.id.video), 0.5, 0.5); // a tap shows the controls and starts their hide timer
		// The on-screen back button is used before the lifecycle is run down, so the cleanup under
		// test is the button's.
		v.findViewById(R.id.back).performClick();
		player.pause().stop().destroy();
		// A second player on the same file produces the events that must not reach the closed
		// screen.
		ActivityController<VlcVideoActivity> next = vlcScreenPlaying(Util.TS_FILE_PATH + VIDEO + ".mp4");
		Phone.idle(500);
		// The closed screen's cut_play button still shows play, so no event of the new player
		// changed it.
		assertEquals(R.drawable.play, shadowOf(v.findViewById(R.id.cut_play).getBackground()).getCreatedFromResId());
		next.pause().stop().destroy();
		assertVlcScreenLeftNothingScheduled();
	}

	/** Online playback closed with the back key: its 100 ms progress loop ends with it */
	@Test
	public void onlinePlaybackClosedWithBackKeyStopsItsLoop() throws Exception {
		// The URL points at the camera's IP over FTP, and the duration label reads 1:00.
		ActivityController<VlcVideoActivity> player = vlcScreenPlaying("ftp://" + MultiPlayer.getCameraIp() + "/" + VIDEO + ".mp4");
		Phone.idle(500);
		assertEquals("1:00", text(player.get(), R.id.textView2));
		player.get().onBackPressed();
		player.pause().stop().destroy();
		assertVlcScreenLeftNothingScheduled();
	}

	@Test
	public void otherPlayersPlayClipAndDelete() throws Exception {
		Phone.downloads();
		String ts = Util.TS_FILE_PATH + VIDEO + ".ts", clip = Util.TS_FILE_PATH + "20160216100110.mp4";
		// A .ts copy of the recording gives this player a file of that extension.
		Files.copy(Paths.get(Util.TS_FILE_PATH + VIDEO + ".mp4"), Paths.get(ts));
		VlcVideoActivity_lqr lqr = Robolectric.buildActivity(VlcVideoActivity_lqr.class,
				new Intent().putExtra("LP", ts)).setup().get();
		// The duration label is written by the first tick of the progress thread, so that is
		// waited for before timing starts.
		Phone.waitFor(() -> "0:03".equals(text(lqr, R.id.textView2))); // the first tick of its progress thread
		Phone.idle(1500);
		assertEquals("00:01", text(lqr, R.id.textView1));
		assertEquals("10:01:10", text(lqr, R.id.time));
		lqr.findViewById(R.id.clip).performClick();
		Phone.idle(100);
		// The first child of rootview is dragged from 0 to 0.4 to set the clip's start; the second
		// clip tap then makes the clip.
		Phone.drag(((ViewGroup) lqr.findViewById(R.id.rootview)).getChildAt(0), 0, 0.4);
		lqr.findViewById(R.id.clip).performClick();
		Phone.waitFor(() -> "视频剪辑成功".equals(ShadowToast.getTextOfLatestToast()));
		// The clip is deleted so that the later exists check shows VideoPlayerActivity wrote its
		// own clip of the same name.
		assertTrue(new File(clip).delete());
		lqr.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		assertTrue(lqr.isFinishing());
		assertFalse(new File(ts).exists());

		// Every media source reports a 3000 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoPlayerActivity vp = videoPlayerShowing(Util.TS_FILE_PATH + VIDEO + ".mp4");
		// This player writes its duration with two-digit minutes, 00:03, where the VLC screens
		// write 0:03.
		Phone.waitFor(() -> "00:03".equals(text(vp, R.id.textView2)));
		Phone.idle(2000);
		assertEquals("00:01", text(vp, R.id.textView1));
		assertEquals("10:01:11", text(vp, R.id.time));
		vp.findViewById(R.id.clip).performClick();
		Phone.idle(100);
		Phone.drag(vp.findViewById(R.id.cut_seekbar_double), 0, 0.4);
		Phone.drag(vp.findViewById(R.id.cut_seekbar_double), 1, 0.8);
		vp.findViewById(R.id.cut_share).performClick();
		// Here the clip is made on the cut_share tap with no dialog, so the toast is checked at
		// once.
		assertEquals("视频剪辑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(clip).exists());
		vp.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		assertTrue(vp.isFinishing());
		assertFalse(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());
	}

	/** Closing the other VLC player ends its 100 ms progress ticks */
	@Test
	public void otherVlcPlayerClosedStopsItsTicks() throws Exception {
		Phone.downloads();
		ActivityController<VlcVideoActivity_lqr> lqr = Robolectric.buildActivity(VlcVideoActivity_lqr.class,
				new Intent().putExtra("LP", Util.TS_FILE_PATH + VIDEO + ".mp4")).setup();
		Phone.idle(500);
		assertEquals("0:03", text(lqr.get(), R.id.textView2));
		lqr.get().onBackPressed();
		lqr.pause().stop().destroy();
		assertVlcScreenLeftNothingScheduled();
	}

	/** Leaving the other VLC player stops its .wav; coming back plays it again with the video */
	@Test
	public void otherVlcPlayerStopsItsAudioWhenLeftAndPlaysItOnReturn() throws Exception {
		Phone.downloads();
		List<AudioTrack> tracks = new CopyOnWriteArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
		ActivityController<VlcVideoActivity_lqr> lqr = Robolectric.buildActivity(VlcVideoActivity_lqr.class,
				new Intent().putExtra("LP", Util.TS_FILE_PATH + VIDEO + ".mp4")).setup();
		Phone.waitFor(() -> tracks.size() == 1);
		lqr.pause().stop();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
		lqr.restart().resume();
		Phone.waitFor(() -> tracks.size() == 2);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(1).getPlayState());
		lqr.pause().stop().destroy();
	}

	/** VideoPlayerActivity on a file, its surface created as when the screen shows */
	private static VideoPlayerActivity videoPlayerShowing(String path) {
		VideoPlayerActivity vp = Robolectric.buildActivity(VideoPlayerActivity.class,
				new Intent().putExtra("LP", path)).setup().get();
		SurfaceView surface = vp.findViewById(R.id.mSurfaceView);
		// Robolectric's SurfaceView never creates a surface itself, so each callback registered on
		// the holder is told of one here, as when the screen shows.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		return vp;
	}

	/** The start and end marks, then 确定: the clip is the marked stretch, named by its start */
	@Test
	public void videoPlayerClipsBetweenTheMarks() throws Exception {
		Phone.downloads();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoPlayerActivity vp = videoPlayerShowing(Util.TS_FILE_PATH + VIDEO + ".mp4");
		Phone.waitFor(() -> "00:03".equals(text(vp, R.id.textView2)));
		// After 1.2 s the start mark is set and after a further second the end mark, giving about
		// 1 s of video.
		Phone.idle(1200);
		vp.findViewById(R.id.sTime).performClick();
		Phone.idle(1000);
		vp.findViewById(R.id.eTime).performClick();
		vp.findViewById(R.id.sure).performClick();
		assertEquals("视频剪辑成功", ShadowToast.getTextOfLatestToast());
		// The start mark at about 1.2 s names the clip 10:01:09 + 1 s, 20160216100110.
		org.mp4parser.IsoFile iso = new org.mp4parser.IsoFile(Util.TS_FILE_PATH + "20160216100110.mp4");
		org.mp4parser.boxes.iso14496.part12.MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
		// mvhd's duration is in timescale units; multiplying by 1000 before dividing keeps
		// milliseconds, e.g. 1000 units at 1000 per second gives 1000 ms.
		long ms = mvhd.getDuration() * 1000 / mvhd.getTimescale();
		iso.close();
		assertTrue("clip is " + ms + " ms", ms >= 900 && ms <= 1100);
	}

	/** A clip from within the first second is named like the recording: it fails and the recording stays */
	@Test
	public void videoPlayerClipFromTheFirstSecondFailsAndKeepsTheRecording() throws Exception {
		Phone.downloads();
		File recording = new File(Util.TS_FILE_PATH + VIDEO + ".mp4");
		byte[] before = Files.readAllBytes(recording.toPath());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		VideoPlayerActivity vp = videoPlayerShowing(recording.getPath());
		Phone.waitFor(() -> "00:03".equals(text(vp, R.id.textView2)));
		vp.findViewById(R.id.clip).performClick();
		Phone.idle(100);
		// The low thumb at 0.2 of 3 s is 0.6 s, still within the first second, so the clip would
		// carry the recording's own name.
		Phone.drag(vp.findViewById(R.id.cut_seekbar_double), 0, 0.2);
		Phone.drag(vp.findViewById(R.id.cut_seekbar_double), 1, 0.8);
		vp.findViewById(R.id.cut_share).performClick();
		assertEquals("视频剪辑失败", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(before, Files.readAllBytes(recording.toPath()));
	}

	/** A recording the player cannot open: the loading view goes and the user is told */
	@Test
	public void videoPlayerThatCannotOpenItsFileSaysSo() throws Exception {
		Phone.downloads();
		String mp4 = Util.TS_FILE_PATH + VIDEO + ".mp4";
		// Any player opening this path gets an IOException.
		ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource(mp4),
				new java.io.IOException("unreadable"));
		VideoPlayerActivity vp = videoPlayerShowing(mp4);
		Phone.waitFor(() -> "无法播放该视频".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, vp.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void hlsDownloadConvertsAndDemoGridShows() throws Exception {
		File hls = tmp.newFolder("card", "20160218202558.hls");
		// Two 188-byte MPEG-TS packets, each starting with the 0x47 sync byte; the other bytes
		// stay zero.
		byte[] segment = new byte[2 * 188];
		segment[0] = segment[188] = 0x47;
		Files.write(new File(hls, "0.ts").toPath(), segment);
		Files.write(new File(hls, "1.ts").toPath(), segment);
		// A finished playlist of the two 1 s segments.
		Files.write(new File(hls, "video.m3u8").toPath(),
				"#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\n0.ts\n#EXTINF:1,\n1.ts\n#EXT-X-ENDLIST\n".getBytes());
		// The camera stub is given the card folder that holds the .hls directory.
		ShadowGTJni.startCamera(hls.getParentFile());
		TestHLSActivity download = Robolectric.buildActivity(TestHLSActivity.class).setup().get();
		// Each poll idles 1 s, so the download screen advances until it finishes itself.
		Phone.waitFor(() -> {
			Phone.idle(1000);
			return download.isFinishing();
		});
		// out.mp4 is exactly as long as both segments together: 2 × 376 = 752 bytes.
		assertEquals(2 * segment.length, new File(Environment.getExternalStorageDirectory(), "out.mp4").length());

		Phone.picture(Environment.getExternalStorageDirectory() + "/test.jpg");
		FAcitivity demo = Robolectric.buildActivity(FAcitivity.class).setup().get();
		Phone.idle(100);
		GridView grid = demo.findViewById(R.id.GridView01);
		// The demo grid has six cells; its first and last labels and the last cell's 8 px bitmap
		// are checked.
		assertEquals(6, grid.getChildCount());
		assertEquals("婺源", ((TextView) grid.getChildAt(0).findViewById(R.id.txtLink1)).getText().toString());
		assertEquals("梦中的水乡1", ((TextView) grid.getChildAt(5).findViewById(R.id.txtLink2)).getText().toString());
		assertEquals(8, ((BitmapDrawable) ((ImageView) grid.getChildAt(5).findViewById(R.id.imageView01)).getDrawable()).getBitmap().getWidth());
	}

	/** A clip from the recording's start is named like the recording: it fails and the recording stays */
	@Test
	public void clipFromTheStartFailsAndKeepsTheRecording() throws Exception {
		Phone.downloads();
		File recording = new File(Util.TS_FILE_PATH + VIDEO + ".mp4");
		byte[] before = Files.readAllBytes(recording.toPath());
		ActivityController<VlcVideoActivity> player = Robolectric.buildActivity(VlcVideoActivity.class,
				new Intent().putExtra("LP", recording.getPath())).setup();
		VlcVideoActivity v = player.get();
		Phone.idle(1500);
		v.findViewById(R.id.clip).performClick();
		Phone.idle(100);
		// Low thumb at 0 s, high thumb at 0.6 of 3 s, 1.8 s.
		Phone.drag(v.findViewById(R.id.cut_seekbar_double), 0, 0);
		Phone.drag(v.findViewById(R.id.cut_seekbar_double), 1, 0.6);
		v.findViewById(R.id.cut_share).performClick();
		// A clip from 0 s would take the recording's own name.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("视频剪辑"));
		assertEquals("视频剪辑失败", ShadowToast.getTextOfLatestToast());
		// The folder still lists only its two downloads, so no clip file is left beside them.
		assertEquals(2, new File(Util.TS_FILE_PATH).list().length);
		assertArrayEquals(before, Files.readAllBytes(recording.toPath()));
		player.pause().stop().destroy(); // its libVLC events must not reach the next test's player
	}

	/** clip.mp4 has key frames at 0, 1 and 2 s: a clip that starts after the last one has nothing to keep */
	@Test
	public void clipWithNoKeyFrameInRangeFailsAndPlayGoesOnToTheEnd() throws Exception {
		Phone.downloads();
		VlcVideoActivity v = Robolectric.buildActivity(VlcVideoActivity.class,
				new Intent().putExtra("LP", Util.TS_FILE_PATH + VIDEO + ".mp4")).setup().get();
		Phone.idle(1500);
		v.findViewById(R.id.clip).performClick();
		Phone.idle(100);
		// 0.85 of 3 s is 2.55 s, after the last key frame at 2 s, while the high thumb stays at
		// the end.
		Phone.drag(v.findViewById(R.id.cut_seekbar_double), 0, 0.85);
		v.findViewById(R.id.cut_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> "视频剪辑失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, new File(Util.TS_FILE_PATH).list().length);
		// Play resumes and runs to the end, which closes the screen within the 2 s idle.
		v.findViewById(R.id.play).performClick();
		Phone.idle(2000);
		assertTrue(v.isFinishing());
	}
}
