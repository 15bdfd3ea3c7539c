package dy.proj.careye.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import dy.proj.careye.R;
import dy.proj.careye.com.util.MyVideoView;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;

/**
 * Plays the video named by the "LP" extra. An existing local file plays from disk. Any other value
 * is treated as a folder on the device's HTTP server and streamed from its "video.m3u8" playlist.
 */
@SuppressLint("ValidFragment")
public class FTPPlayActivity extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, View.OnClickListener {
	private int count = 0;
	private String lfp;
	private MyVideoView ftpPVV;
	private boolean isShowView = true;
	private LinearLayout ll;
	private ImageView iv_set;
	private MediaController mc;
	private Uri uri;
	ProgressBar showPlayerLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftp_play_video_activity);
		lfp = getIntent().getStringExtra("LP");
		initial();
		doPaly();
	}

	private void viewShow() {
		isShowView = !isShowView;
		ll.setVisibility(View.VISIBLE);
	}

	private void viewHide() {
		isShowView = !isShowView;
		ll.setVisibility(View.INVISIBLE);
	}

	private void doPaly() {
		mc = new MediaController(this);
		File f = new File(lfp);
		if (f.exists()) {
			uri = Uri.fromFile(f);
			ftpPVV.setVideoPath(f.getAbsolutePath());
			ftpPVV.setMediaController(mc);
			mc.setMediaPlayer(ftpPVV);
			ftpPVV.requestFocus();
			ftpPVV.start();
			// The completion listener is set only for local files, so only they close the screen
			// when playback ends.
			ftpPVV.setOnCompletionListener(this);
		} else {
			uri = Uri.parse("http://" + MultiPlayer.getCameraIp() + "/" + lfp + "/video.m3u8");
			ftpPVV.setMediaController(new MediaController(this));
			ftpPVV.setVideoURI(uri);
			ftpPVV.start();
			ftpPVV.requestFocus();
			// Only the stream path shows the loading spinner, since a network start can take a
			// while.
			buffer();
		}

	}

	/**
	 * While the stream is not playing, this keeps the spinner visible and re-checks every 500 ms.
	 * It stops re-posting and hides the spinner once isPlaying() is true, or when the screen is
	 * destroyed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BUFFER:
				if (ftpPVV.isPlaying()) {
					showPlayerLoading.setVisibility(View.GONE);
				} else {
					showPlayerLoading.setVisibility(View.VISIBLE);
					Message m = new Message();
					m.what = BUFFER;
					handler.sendMessageDelayed(m, 500);
				}
				break;
			}
		}
	};

	// 缓冲设置
	private static final int BUFFER = 2;

	@SuppressLint("HandlerLeak")
	private void buffer() {

		Message m = new Message();
		m.what = BUFFER;
		handler.sendMessage(m);
	}

	private void initial() {
		ftpPVV = (MyVideoView) findViewById(R.id.ftpPVV);
		showPlayerLoading = (ProgressBar) findViewById(R.id.progressBar1);
		ll = (LinearLayout) findViewById(R.id.ll);
		iv_set = (ImageView) findViewById(R.id.iv_set1);
		iv_set.setOnClickListener(this);
		ftpPVV.setOnErrorListener(this);
		ftpPVV.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(BUFFER);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		FTPPlayActivity.this.finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The first error hands the file, or the stream's address, to an external player via
		// ACTION_VIEW and closes this screen. Any further error on the same instance shows a toast
		// and closes. Returning true marks the error as handled, so the completion listener is not
		// called.
		if (count <= 0) {
			count++;
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri, "video/*");
			startActivity(intent);
			this.finish();
		} else {
			Toast.makeText(this.getApplicationContext(), "无法播放该视频", Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set1:
			FTPPlayActivity.this.finish();
			break;
		case R.id.ftpPVV:
			if (isShowView) {
				viewShow();
			} else {
				viewHide();
			}
			break;
		}

	}
}
