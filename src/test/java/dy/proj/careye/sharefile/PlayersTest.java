package dy.proj.careye.sharefile;

import static dy.proj.careye.sharefile.Phone.VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.proj.careye.R;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void videoPlaysSnapsClipsSharesAndDeletes() throws Exception {
		Phone.downloads();
		AtomicInteger audio = new AtomicInteger();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> audio.addAndGet(data.length));
		ActivityController<FileMainActivity> files = Phone.localFiles();
		GridView grid = files.get().findViewById(R.id.video_list);
		Phone.idle(100);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<VlcVideoActivity> player = Phone.next(files.get());
		files.pause().stop();
		VlcVideoActivity v = player.get();
		assertEquals("2016/02/16", text(v, R.id.date));
		assertEquals("10:01:09", text(v, R.id.time));
		Phone.idle(1500);
		assertEquals("00:01", text(v, R.id.textView1));
		assertEquals("0:03", text(v, R.id.textView2));
		assertEquals("10:01:10", text(v, R.id.time));
		Phone.waitFor(() -> audio.get() == 16000);

		Phone.drag(v.findViewById(R.id.seekBar), 0.6, 0.6);
		Phone.idle(300);
		assertTrue(((SeekBar) v.findViewById(R.id.seekBar)).getProgress() >= 60);
		assertEquals("10:01:11", text(v, R.id.time));

		v.findViewById(R.id.screenShot).performClick();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Util.TS_FILE_PATH + "20160216100111.jpg").length() > 0);

		v.findViewById(R.id.clip).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.cut_layout).getVisibility());
		Phone.idle(100);
		View range = v.findViewById(R.id.cut_seekbar_double);
		Phone.drag(range, 0, 0.4);
		Phone.drag(range, 1, 0.8);
		v.findViewById(R.id.cut_play).performClick();
		Phone.idle(2000);
		assertEquals("10:01:11", text(v, R.id.time));
		assertFalse(org.videolan.libvlc.Util.getLibVlcInstance().isPlaying());
		v.findViewById(R.id.cut_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.waitFor(() -> "视频剪辑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Util.TS_FILE_PATH + "20160216100110.mp4").exists());

		v.findViewById(R.id.share).performClick();
		Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(new File(Util.TS_FILE_PATH + VIDEO + ".mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
		v.findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ftpButConf).performClick();
		assertTrue(v.isFinishing());
		assertFalse(new File(Util.TS_FILE_PATH + VIDEO + ".mp4").exists());
		player.pause().stop().destroy();
		files.restart().resume();
		Phone.idle(100);
		assertEquals(3, grid.getChildCount());
	}
}
