/*
 * Plays one recorded video through libVLC on a SurfaceView, and adds seek, snapshot, share, delete
 * and segment-clipping controls. If a WAV file with the same digit name sits beside it, that file
 * is played as mono PCM through an AudioTrack at the offset matching the video time. An "ftp" URL
 * is driven by a 100 ms polling loop (upDateSeekBar and updateHandler). Other paths update the
 * seek bar from libVLC position events that mVlcHandler routes to updatePlayProgress. Shared state
 * decides which controls the progress and click code drive: pstate for normal play, mcut_pstate
 * and isClip for clip mode, mMax for the length, and min and max for the clip bounds.
 */
package com.tordevia.vlc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.com.util.VideoUtil;
import dy.proj.careye.sharefile.ShortenExample;
import dy.proj.careye.view.SeekBarPressure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;

/**
 * libVLC calls setSurfaceSize through IVideoPlayer, the SurfaceHolder callbacks attach and detach
 * the surface, and onClick serves every button registered in setListener.
 */
public class VlcVideoActivity extends Activity implements
		SurfaceHolder.Callback, IVideoPlayer, OnClickListener {
	/**
	 * Message codes for mHandler. HANDLER_SHOW and HANDLER_HIDE below go to showViewHandler, which
	 * only acts on HANDLER_HIDE.
	 */
	private static final int HANDLER_BUFFER_START = 1;
	private static final int HANDLER_BUFFER_END = 2;
	private static final int HANDLER_SURFACE_SIZE = 3;

	private static final int HANDLER_SHOW = 0x01;
	private static final int HANDLER_HIDE = 0x02;

	/**
	 * Layout modes that changeSurfaceSize chooses from through mCurrentSize.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	private static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	private static final int SURFACE_ORIGINAL = 6;

	// 时间格式
	private static final String TIME_FORMAT = "%02d:%02d:%02d";
	// 分秒
	private static final String DATE_FORMAT = "%02d:%02d";
	// 年月日
	private static final String NDATE_FORMAT = "%04d/%02d/%02d";

	private upDateSeekBar update;
	private Button onlineplay, onlineback;

	/**
	 * Field initializers run in order, so BASE_FILE_PATH exists before the two paths built from
	 * it. Clips and snapshots are written under TS_FILE_PATH, and the companion WAV is looked up
	 * under MP4_FILE_PATH.
	 */
	private String mrl, url, fileName,
			BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/careye/video",
			TS_FILE_PATH = BASE_FILE_PATH + "/download/video+imgs/",
			MP4_FILE_PATH = BASE_FILE_PATH + "/Mp4/";
	private LibVLC mMediaPlayer;
	private SurfaceView mSurfaceView;
	private View mLoadingView;
	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	private Button backButton, play_pause_bt;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * SURFACE_FILL, so the surface is stretched to the whole screen unless this changes.
	 */
	private int mCurrentSize = SURFACE_FILL;

	/**
	 * pstate tracks normal playback and mcut_pstate tracks playback inside clip mode. The progress
	 * code tests mcut_pstate first, so a PLAY or PAUSE there takes priority.
	 */
	PlayState pstate, mcut_pstate;
	/**
	 * Set when clip mode is entered, so leaving clip mode resumes playback only if the video was
	 * playing before.
	 */
	BeforePlayState beforepState;
	private SeekBar seekbar;
	private TextView tv1, tv2;
	/**
	 * While true, upDateSeekBar reposts itself every 100 ms.
	 */
	private boolean flag = true;
	private RelativeLayout rl1;
	private int i;
	private SeekBarPressure mseekBarDouble;
	private LinearLayout mcutLayout, mleftsideLayout,ll_MediaController;
	private RelativeLayout rl;
	private ImageView share, delete, screenShot, mcutShareImv, mcutPlayImv,
			mcutDeleteImv, clipVideo;
	private TextView date, time;
	/**
	 * Video length in ms. It is read lazily from libVLC whenever it is still 0, because the length
	 * may not be known right after playMRL.
	 */
	private long mMax = 0;
	int startTime = 0, endTime = 0;
	float position;
	/**
	 * Last position in ms, set by a seek-bar drag and by position events. playVideo resumes from
	 * it.
	 */
	private long played_time = 0;
	private boolean isClip = false;
	private TextView mcutPlayTimeTv, mcutTotalTimeTv;
	/**
	 * count is set to whole seconds on a seek and then rises by one per 100 ms tick in
	 * updateHandler. min and max are the clip bounds in ms.
	 */
	private int count = 0, min, max;
	private AlertDialog ad0;
	/**
	 * Visibility flags that show_hide_Views reads to decide which control groups to show.
	 */
	private boolean  rl_view_state, seekbar_double_layout_state,seekbar_view_state, double_seekbar_view_state;
	private  boolean display,boottom_view_state;

	String wavPath;
	/**
	 * 音频文件大小
	 */
	long fileSize;
	/**
	 * 位移标记
	 */
	int offsetInBytes = 0;
	/**
	 * 音频文件对象
	 */
	private File mAudioFile;
	/**
	 * 依赖于音频文件对象的数据输入流对象
	 */
	FileInputStream inStream;
	/**
	 * 音轨对象
	 */
	private AudioTrack mAudioTrack;
	AudioTrack audioTrack;
	private short[] mAudioTrackData;
	/**
	 * 采样率
	 */
	static final int frequency = 8000;
	/**
	 * 单双声道
	 */
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	/**
	 * 采样精度
	 */
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * 播放缓冲区大小
	 */
	private int plyBufSize;
	byte[] recBuf;
	/**
	 * Recording start as seconds of the day, parsed from the file name in setData. Adding the
	 * playback seconds gives the clock time shown in the time label and used in file names.
	 */
	int number;
	private boolean leftsideLayoutState;
	private TextView title;
	private String shotTime, shotDate;
	 private MediaPlayer mp;//播放器对象
	 PlayThread playThread;
	 float mcut_postSize;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The URL comes from the "LP" extra. fileName keeps only the digits between the last '/'
		// and the last '.', so "/x/ab12cd34.mp4" becomes "1234".
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_vlc);
		url = getIntent().getStringExtra("LP");
		if (url.contains("ftp")) {
			fileName = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			fileName = keepDigits(fileName);
		} else {
			fileName = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			fileName = keepDigits(fileName);
		}
		
		// init must run first, because setListener and setData use the views it looks up.
		init();
		setListener();
		setData();

		try {
			// getLibVlcInstance returns a shared player instance, which the surface callbacks
			// attach to once the surface exists.
			mMediaPlayer = Util.getLibVlcInstance();
		} catch (LibVlcException e) {
			e.printStackTrace();
		}
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		mSurfaceHolder.addCallback(this);

		// The process-wide EventHandler forwards libVLC events to mVlcHandler until onDestroy
		// removes it.
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mVlcHandler);
		pstate = PlayState.NONE;
		// Need to be able to adjust volume when group of surfaces is 0x0
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mSurfaceView.setKeepScreenOn(true);
		// When the WAV exists it is started now, and PlayThread takes its offset from the player
		// time.
		wavPath = MP4_FILE_PATH + fileName + ".wav";
		if(new File(wavPath).exists()){
			   playAudio();
			  }
		// The online branch plays the URL as is, ignores touches on the surface and starts the
		// polling loop. Because run() posts through updateHandler, every tick after the first runs
		// on the main thread.
		if (url.contains("ftp")) { // 说明是在线播放
			mMediaPlayer.playMRL(url);
			mSurfaceView.setEnabled(false);
			rl1.setVisibility(View.VISIBLE);
			new Thread(update).start();
		} else {
			// A local file path is converted to a URI before libVLC plays it.
			mrl = LibVLC.PathToURI(url);
			mMediaPlayer.playMRL(mrl);
			rl1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clip mode is skipped. onPause sets pstate to PAUSE, so coming back from the background
		// leaves the video paused until the user presses play.
		if (!isClip) {
			if (pstate == PlayState.PAUSE || mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else {
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.play();
					pstate = PlayState.PLAY;
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		DYLog.i("onPause-----------");
		// Stopping the player and releasing the AudioTrack here leaves no audio running in the
		// background.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			pstate = PlayState.PAUSE;
			mSurfaceView.setKeepScreenOn(false);
		}
		 if(mp!=null){
				mp.stop();
			 }
		releaseAudioTrack();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DYLog.i("onDestory------------------");
		// Ends the 100 ms loop of online playback, which a stopped player leaves running.
		flag = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			pstate = PlayState.STOP;
		}
		// EventHandler is a process-wide instance. Removing this handler stops libVLC events
		// from reaching a destroyed activity, also after the back button has nulled the player.
		EventHandler em = EventHandler.getInstance();
		em.removeHandler(mVlcHandler);
		// showViewHandler reposts itself every 2 s. Removing the pending message ends that loop so
		// it no longer touches views.
		showViewHandler.removeMessages(HANDLER_HIDE);
		 if(mp!=null){
				mp.stop();
				mp.release();
			 }
	}

	private void init() {
		onlineplay = (Button) this.findViewById(R.id.onlineplay);
		onlineplay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Pausing saves the position as a fraction in postSize. Resuming restarts the
				// polling loop if it had ended.
				if (mMediaPlayer.isPlaying()) {
					onlineplay.setBackgroundResource(R.drawable.play);
					mMediaPlayer.pause();
					postSize = mMediaPlayer.getPosition();
				} else {
					if (!flag) {
						flag = true;
						new Thread(update).start();
					}
					mMediaPlayer.play();
					onlineplay.setBackgroundResource(R.drawable.pause);
				}
			}
		});
		onlineback = (Button) this.findViewById(R.id.onlineback);
		onlineback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		// update must exist before onCreate starts the polling thread.
		update = new upDateSeekBar();

		mleftsideLayout = (LinearLayout) findViewById(R.id.leftside_layout);
		mcutLayout = (LinearLayout) findViewById(R.id.cut_layout);
		mcutShareImv = (ImageView) findViewById(R.id.cut_share);
		mcutPlayImv = (ImageView) findViewById(R.id.cut_play);
		mcutDeleteImv = (ImageView) findViewById(R.id.cut_del);
		mcutPlayTimeTv = (TextView) findViewById(R.id.cut_playtime);
		mcutTotalTimeTv = (TextView) findViewById(R.id.cut_totaltime);
		mseekBarDouble = (SeekBarPressure) findViewById(R.id.cut_seekbar_double);
		mSurfaceView = (SurfaceView) findViewById(R.id.video);
		mLoadingView = findViewById(R.id.video_loading);
		backButton = (Button) findViewById(R.id.back);
		seekbar = (SeekBar) findViewById(R.id.seekBar);
		play_pause_bt = (Button) findViewById(R.id.play);
		rl = (RelativeLayout) findViewById(R.id.rl2);
		title = (TextView) findViewById(R.id.title);
		share = (ImageView) findViewById(R.id.share);
		delete = (ImageView) findViewById(R.id.delete);
		tv1 = (TextView) findViewById(R.id.textView1);
		tv2 = (TextView) findViewById(R.id.textView2);
		date = (TextView) findViewById(R.id.date);
		time = (TextView) findViewById(R.id.time);
		screenShot = (ImageView) findViewById(R.id.screenShot);
		clipVideo = (ImageView) findViewById(R.id.clip);
		ll_MediaController=(LinearLayout) findViewById(R.id.ll_MediaController);
	}

	private void setListener() {
		play_pause_bt.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mcutShareImv.setOnClickListener(this);
		mcutPlayImv.setOnClickListener(this);
		mcutDeleteImv.setOnClickListener(this);
		share.setOnClickListener(this);
		delete.setOnClickListener(this);
		screenShot.setOnClickListener(this);
		clipVideo.setOnClickListener(this);

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Converts bar progress to ms. With max 100, progress 25 and length 120000,
				// played_time is 30000 and count is 30. The long length keeps the product from
				// overflowing.
				long videoLength = mMediaPlayer.getLength();
				played_time = (seekbar.getProgress() * videoLength / seekbar
						.getMax());
				count=(int) played_time/1000;
				mMediaPlayer.setTime(played_time);
				if(mp!=null){
					mp.seekTo((int) played_time);//单位为毫秒
				}
					// The WAV is restarted so that a new PlayThread computes its byte offset from
					// the new time.
					if(new File(wavPath).exists()){
						stopAudio();
						// 播放单声道的音频数据
				        playAudio();
					}
			
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser == true) {
					// A user drag refreshes time1, which keeps the auto-hide check from hiding the
					// controls.
					time1 = System.currentTimeMillis();
				}
				upgradePlayTv1Time();
				DYLog.i("progress value=" + progress);
			}

		});

		mSurfaceView.setOnTouchListener(new OnTouchListener() { // 关联TouchListener
																// 监听器

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int ac = event.getAction(); // 返回事件类型的常量值
						switch (ac) { // 对返回值进行检测
						case MotionEvent.ACTION_DOWN: // 手指按下操作
							x_down = event.getX(); // 获取 X 坐标
							y_down = event.getY(); // 获取 Y 坐标
							DYLog.i("msurfaceview touch down x_down=" + x_down
									+ " y_down=" + y_down);
							break;
						case MotionEvent.ACTION_UP: // 手指松开操作
							x_up = event.getX(); // 获取 X 坐标
							y_up = event.getY(); // 获取 Y 坐标
							DYLog.i("msurfaceview touch down x_down=" + x_down
									+ " y_down=" + y_down);
							DYLog.i("msurfaceview touch up x_up=" + x_up
									+ " y_up=" + y_up + " Math.abs(x_up-x_down)="
									+ Math.abs(x_up - x_down)
									+ " Math.abs(y_up-y_down)="
									+ Math.abs(y_up - y_down));
							// A touch that moves less than 10 px on both axes counts as a tap and
							// toggles the controls. Showing them refreshes time1 and queues the
							// hide check.
							if (Math.abs(x_up - x_down) < 10
									&& Math.abs(y_up - y_down) < 10) {
								if(display){
									boottom_view_state=false;
									rl_view_state=false;
									seekbar_double_layout_state=false;
									leftsideLayoutState=false;
									show_hide_Views();
									display=false;
								}else{
									boottom_view_state=true;
									rl_view_state = true;
									seekbar_view_state=true;
									leftsideLayoutState=true;
									show_hide_Views();
								    mSurfaceView.setVisibility(View.VISIBLE);								
									time1 = System.currentTimeMillis();
									reclyShowViewHandler();
									display=true;
								}
							}
							break;
						}
						return true;
					}
				});

		mseekBarDouble
				.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBarPressure seekBar,
							double progressLow, double progressHigh) {

					}

					@Override
					public void onProgressBefore() {
					}

					@Override
					public void onProgressAfter() {
						// The low handle is a percentage, cut to an int before scaling. For low
						// 40.7 and length 60000, min is 40 * 60000 / 100 = 24000 ms, and both
						// players seek there.
						int videoLength = (int) mMediaPlayer.getLength();
						min = ((int) mseekBarDouble.getProgressLow()
								* (videoLength) / 100);
						mMediaPlayer.setTime(min);
						if(mp!=null){
							mp.seekTo(min);//单位为毫秒
						}
						DYLog.i("onProgressAfter min:" + min);
					}

					@Override
					public void onLowSeekBarChanged(SeekBarPressure seekBar,
							double progressLow) {
						  upgradePlayTv1Time();		
						DYLog.i("onLowSeekBarChanged min:" + min);
					}

					@Override
					public void onHighSeekBarChanged(SeekBarPressure seekBar,
							double progressHigh) {
						// The cast binds before the product. High 75.5 with mMax 60000 gives 75 *
						// 60000 / 100 = 45000 ms.
						max = (int) progressHigh * ((int) mMax) / 100;
						mcutTotalTimeTv.setText(VideoUtil.format(max / 1000));
						DYLog.i("onHighSeekBarChanged min:" + max);
					}
				});
	}

	private void setData() {
		// These defaults stay in force if the digit name is shorter than 14 digits or does not
		// parse. If only the first 8 digits exist, num0 is updated but number keeps the default.
		String num0 = "20151209";
		String num1 = "10";
		String num2 = "15";
		String num3 = "50";
		int hour, minute, second;
		hour = Integer.valueOf(num1);
		minute = Integer.valueOf(num2);
		second = Integer.valueOf(num3);
		number = hour * 3600 + minute * 60 + second;
		try {
			num0 = fileName.substring(0, 8);
			// Digits 9 to 14 are read as HHmmss, so "083005" gives 8*3600 + 30*60 + 5 = 30605
			// seconds.
			String num = fileName.substring(8, 14);
			num1 = num.substring(0, 2);
			num2 = num.substring(2, 4);
			num3 = num.substring(4, 6);
			hour = Integer.valueOf(num1);
			minute = Integer.valueOf(num2);
			second = Integer.valueOf(num3);
			number = hour * 3600 + minute * 60 + second;
		} catch (Exception e) {
		}
		date.setText(VideoUtil.dateFormat(num0));
		shotDate = VideoUtil.dateFormat(num0);
		time.setText(VideoUtil.timeFormat(number));
		title.setText(fileName);
	}

	private void reclyShowViewHandler() {
		// showViewHandler reposts through this method on every message, so the hide check repeats
		// every 2 s.
		showViewHandler.sendEmptyMessageDelayed(HANDLER_HIDE, 2000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the last video geometry, because the display width and height that
		// changeSurfaceSize reads change with orientation.
		setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth,
				mVideoVisibleHeight, mSarNum, mSarDen);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mSurfaceHolder = holder;
			mMediaPlayer.attachSurface(holder.getSurface(), this);
		}

		// Restores the seek bar once after the surface is recreated, then clears postSize. With
		// postSize 0.25 and max 100, progress becomes 25.
		if (postSize > 0 && url != null) {
			pstate = PlayState.PLAY;
			int sMax = seekbar.getMax();
			// postSize is the position as a fraction of the length (0..1).
			float progress = postSize * sMax;
			seekbar.setProgress((int) progress);
			postSize = 0f;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.attachSurface(holder.getSurface(), this);
		}
		// A width of 0 is ignored, so the stored size that changeSurfaceSize uses is not replaced
		// by zero.
		if (width > 0) {
			mVideoHeight = height;
			mVideoWidth = width;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			mMediaPlayer.detachSurface();
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		// Removing the pending message first leaves at most one resize queued. mHandler was
		// created on the main thread, so the layout change runs there.
		mHandler.removeMessages(HANDLER_SURFACE_SIZE);
		mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
	}

	// Handle libvlc asynchronous events
	private Handler mVlcHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.getData() != null) {
				// libVLC puts the event code under "event" in the message data. Codes not listed
				// here are ignored.
				switch (msg.getData().getInt("event")) {
				case EventHandler.MediaPlayerPlaying:
					DYLog.i("mVlcHandler MediaPlayerPlaying-------");
					// The pause icon goes on the main play button in normal play and on the clip
					// play button otherwise. Hiding the loading view is queued for both.
					if (pstate == PlayState.PLAY) {
						play_pause_bt.setBackgroundResource(R.drawable.pause);
					}else{
						mcutPlayImv.setBackgroundResource(R.drawable.pause);
					}				
					 mHandler.removeMessages(HANDLER_BUFFER_END);
					 mHandler.sendEmptyMessage(HANDLER_BUFFER_END);
					break;
				case EventHandler.MediaPlayerPaused:
					DYLog.i("mVlcHandler MediaPlayerPaused-------");
					if (pstate == PlayState.PAUSE) {
						play_pause_bt.setBackgroundResource(R.drawable.play);
					}
					if (mcut_pstate == PlayState.PAUSE) {
						mcutPlayImv.setBackgroundResource(R.drawable.play);
					}
					break;
				case EventHandler.MediaPlayerPositionChanged:
					updatePlayProgress();
					DYLog.i("mVlcHandler MediaPlayerPositionChanged-------");
					break;
				case EventHandler.MediaPlayerEndReached:
					DYLog.i("mVlcHandler MediaPlayerEndReached-------");
					// End of the video closes the activity in normal play. In clip play it only
					// resets the clip button.
					if (pstate == PlayState.PLAY) {
						flag = false;
						play_pause_bt.setBackgroundResource(R.drawable.play);
						finish();
					}else{
						if(mcut_pstate == PlayState.PLAY){
							mcut_pstate=PlayState.NONE;
							mcutPlayImv.setBackgroundResource(R.drawable.play);
						}
						
					}
					break;
				}

			}
		}
	};

	protected void upgradePlayTv1Time() {
		if(mMediaPlayer!=null){
			// In clip mode the label shows the low handle as time. Low 30 with mMax 90000 gives 30
			// * 90000 / 100 / 1000 = 27 seconds.
			if (mcut_pstate == PlayState.PLAY||mcut_pstate == PlayState.PAUSE) {
				long progress = 100;
				long sMax = 100;
				if (mMax == 0) {
					mMax = mMediaPlayer.getLength();
				}
				
				if (mMax > 0) {
					 progress = (int) mseekBarDouble.getProgressLow();
					mcutPlayTimeTv.setText(VideoUtil.format(progress * mMax / sMax / 1000));
				}
			}else if(pstate == PlayState.PLAY||pstate == PlayState.PAUSE){
				int progress = seekbar.getProgress();
				long sMax = seekbar.getMax();
				if (mMax == 0) {
					mMax = mMediaPlayer.getLength();
				}
				if (mMax > 0) {
					// In normal mode the label shows bar progress as time. With mMax 90000,
					// progress 50 and sMax 100 it gives 45 seconds.
					tv1.setText(VideoUtil.format(mMax * progress / sMax / 1000));
					DYLog.i("upgradePlayTv1Time progress=============" + progress+" tv1="+VideoUtil.format(mMax * progress / sMax / 1000L));
				}
			}
		}
		
	}

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_BUFFER_START:
				showLoading();
				break;
			case HANDLER_BUFFER_END:
				hideLoading();
				break;
			case HANDLER_SURFACE_SIZE:
				changeSurfaceSize();
				break;
			case 10:
				upgradePlayTv1Time();
				break;
			}
		}
	};

	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindowManager().getDefaultDisplay().getWidth();
		int dh = getWindowManager().getDefaultDisplay().getHeight();

		// calculate aspect ratio
		double ar = (double) mVideoWidth / (double) mVideoHeight;
		// calculate display aspect ratio
		double dar = (double) dw / (double) dh;

		switch (mCurrentSize) {
		case SURFACE_BEST_FIT:
			// Best fit example: display 1920x1080 (dar 1.78) and video 640x480 (ar 1.33). dar is
			// not below ar, so dw becomes 1080 * 1.33 = 1440 and the video fits the height.
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_FIT_HORIZONTAL:
			dh = (int) (dw / ar);
			break;
		case SURFACE_FIT_VERTICAL:
			dw = (int) (dh * ar);
			break;
		case SURFACE_FILL:
			break;
		case SURFACE_16_9:
			ar = 16.0 / 9.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_4_3:
			ar = 4.0 / 3.0;
			if (dar < ar)
				dh = (int) (dw / ar);
			else
				dw = (int) (dh * ar);
			break;
		case SURFACE_ORIGINAL:
			dh = mVideoHeight;
			dw = mVideoWidth;
			break;
		}

		// The buffer keeps the video size while the view's layout size scales it on screen.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}

	private void showVideoTime(int t, long maxTime) {
		// Only maxTime reaches tv2, which shows the total length.
		tv2.setText(VideoUtil.millisToString((int) maxTime));
	}

	public void updatePlayProgress() {
		if(mMediaPlayer!=null){
			DYLog.i("mseekbardouble mcut_pstate============="+mcut_pstate+" pstate="+pstate);
			if (mcut_pstate == PlayState.PLAY||mcut_pstate == PlayState.PAUSE) {
				if (mMax == 0) {
					mMax = mMediaPlayer.getLength();
				}
				if (mMax > 0) {
					int cutMin = (int) mMediaPlayer.getTime();
					DYLog.i("mseekbardouble progress=============cutMin=" + cutMin + " max="
							+ max+" highprogress="+mseekBarDouble.getProgressHigh());
					// In clip mode, reaching the high bound pauses video and audio, so clip
					// playback ends at max.
					if (cutMin >= max) {
						mcut_pstate = PlayState.PAUSE;
						mMediaPlayer.pause();
						if(mp!=null){
							mp.pause();
						}
						
						if(new File(wavPath).exists()){
							stopAudio();
						}
						
					}else{
						// Otherwise the clock label shows the recording start plus elapsed
						// seconds.
						int   number1 =cutMin/1000+number;
						if (number1 != 0) {
							shotTime=VideoUtil.timeFormat(number1);
							time.setText(shotTime);
						}
					}
					
				}
			}else if(pstate == PlayState.PLAY||pstate == PlayState.PAUSE){
				int sMax = seekbar.getMax();
				if (mMax == 0) {
					mMax = mMediaPlayer.getLength();
				}
				if (mMax > 0) {
					played_time = (int) mMediaPlayer.getTime();
					// Example: played_time 45000, mMax 90000 and sMax 100 give progress 50.
					// Mapping back gives position 45000, so the clock shows number + 45.
					long progress = played_time * sMax / mMax;
					seekbar.setProgress((int) progress);
					DYLog.i("updatePlayProgress progress=============" + progress+" tv1="+VideoUtil.format(played_time / 1000L));
					tv1.setText(VideoUtil.format(played_time / 1000L));
					DYLog.i("normal progress=============" + (int) progress+ " played_time=" + played_time+ " position="+ mMediaPlayer.getPosition());
					int position = (int) (mMax * progress / sMax);
					showVideoTime(position, mMax);
                    int   number1 = position / 1000 + number;
					if (number1 != 0) {
						shotTime=VideoUtil.timeFormat(number1);
						time.setText(shotTime);
					}
				}
			}
		}
		
	}

	private String getWifiSSID() {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The SSID may come wrapped in quotes, so callers strip quotes before comparing.
		return wifiInfo.getSSID();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_share:
			DYLog.i("cut_share------------======");
			// Both buttons run clipVideo in the background and flip isClip, which was true in clip
			// mode, back to false. Choice 1 shares the result and choice 2 only saves it.
			Dialog dialog = new AlertDialog.Builder(VlcVideoActivity.this)
					.setIcon(android.R.drawable.btn_star).setTitle("分享")
					.setMessage("请确认分享或者保存视频")
					.setNegativeButton("分享", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									clipVideo(1);
									dialog.dismiss();									
									isClip=!isClip;																
								}
							})
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									clipVideo(2);
									dialog.dismiss();
									isClip= !isClip;
								}
							}).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
			break;
		case R.id.cut_play:
			// Toggles clip playback, starting from the low bound.
			playClipVideo(min);
			break;
		case R.id.cut_del:
			DYLog.i("cut_del------------====");
			// Leaves clip mode. It stops the clip's audio, hides the clip bar, resumes normal play
			// if it was playing before, and enables the normal controls again.
			isClip=!isClip;
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				if(mp!=null){
					mp.pause();
				}
				if(new File(wavPath).exists()){
					stopAudio();
				}
				
			
			}
			mcut_pstate = PlayState.STOP;
			mcutLayout.setVisibility(View.GONE);
			clipVideo.setBackgroundResource(R.drawable.clipvideo);
			 //恢复之前的状态
			double_seekbar_view_state=false;
			leftsideLayoutState=false;
			if (beforepState==BeforePlayState.PLAY) {
				playVideo();
			}		
			//设置可点击事件
			ll_MediaController.setEnabled(true);
			play_pause_bt.setEnabled(true);
			clipVideo.setEnabled(true);
			screenShot.setEnabled(true);
			seekbar.setEnabled(true);
			break;
		case R.id.back:
			// In clip mode back only leaves clip mode, as cut_del does, without enabling the
			// controls again.
			if(isClip){
				isClip=!isClip;
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					if(mp!=null){
						mp.pause();
					}
					if(new File(wavPath).exists()){
						stopAudio();
					}
					
				}
				mcut_pstate = PlayState.STOP;
				mcutLayout.setVisibility(View.GONE);
				clipVideo.setBackgroundResource(R.drawable.clipvideo);
				 //恢复之前的状态
				double_seekbar_view_state=false;
				leftsideLayoutState=false;
				if (beforepState==BeforePlayState.PLAY) {
					playVideo();
				}	
				break;
			}else{
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					pstate = PlayState.STOP;
					if(mp!=null){
						mp.stop();
						mp.release();
					}
					if(new File(wavPath).exists()){
						stopAudio();
					}								
				}

				// Nulling the player makes the next updateHandler tick clear flag. isClip is
				// already false, so onBackPressed reaches the default back action.
				mMediaPlayer = null;
				onBackPressed();
			}			
			break;
		case R.id.share:
			SharedPreferences share = getSharedPreferences("wifi", Context.MODE_PRIVATE);
			String wifissid = share.getString("wifissid", null);
			WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			// If the current Wi-Fi matches the SSID stored under "wifissid", that network is
			// disconnected and removed before the share chooser opens.
			if (wifissid != null) {
				if (wifiManager.isWifiEnabled()
						&& getWifiSSID().replace("\"", "").equals(
								wifissid.replace("\"", ""))) {
					wifiManager.disconnect();
					int netId = wifiManager.getConnectionInfo().getNetworkId();
					wifiManager.removeNetwork(netId);
				}
			}

			String strDlgTitle = "分享视频"; // 对话框标题
			String strSubject = "我的主题"; // 主题
			String strContent = "我的分享内容"; // 分享内容
			Uri videoUri = Uri.fromFile(new File(url));
			shareVideo(strDlgTitle, strSubject, strContent, videoUri);
			time1 = System.currentTimeMillis();
			break;
		case R.id.delete:
			delFile(url);
			time1 = System.currentTimeMillis();
			break;
		case R.id.play:
			playVideo();
			break;
		case R.id.clip:
			isClip=!isClip;
			// Entering clip mode pauses video and audio and records beforepState. Setting
			// mcut_pstate to PAUSE switches the progress code to its clip branch.
			if(isClip){
				DYLog.i("pause and cut video-------------");
				if (mMediaPlayer.isPlaying()) {
					if(mp!=null){
						mp.pause();
					}
					if(new File(wavPath).exists()){
						stopAudio();
					}
					mMediaPlayer.pause();
					pstate = PlayState.PAUSE;
					 beforepState=BeforePlayState.PLAY;
				}else{
					beforepState=BeforePlayState.PAUSE;
				}
				mcut_pstate = PlayState.PAUSE;
				postSize = mMediaPlayer.getPosition();
				int progress=seekbar.getProgress();
				// The seek bar is read here as a 0..100 scale. mMax 90000 with progress 20 gives
				// min 18000 ms.
				min=(int) mMax*progress/100;
				// The window is mMax divided by the value VideoUtil.converFormat reads from the
				// total-time label, times 15. The high handle is then set as that end's percentage
				// of mMax.
				max=min+((int) mMax/VideoUtil.converFormat(tv2.getText().toString()))* 15;
				mseekBarDouble.setProgressLow(progress);
				mseekBarDouble.setProgressHigh(max*100/mMax);
				DYLog.i("min="+min+" progressLow="+ progress+" length="+mMax);
				mcutPlayTimeTv.setText(tv1.getText());
				mcutTotalTimeTv.setText(VideoUtil.format(max / 1000));
				show_hide_Views();
			
			}
			time1 = System.currentTimeMillis();
			break;
		case R.id.screenShot:
			//截图时需要将底部view隐藏
			ll_MediaController.setVisibility(View.GONE);
			rl.setVisibility(View.GONE);
			display=false;
			screenShot.setEnabled(false);
			// The image name is shotDate plus shotTime with '/' and ':' removed, so it follows the
			// clock time on screen.
			String stamp=(shotDate+shotTime).replace("/", "").replace(":", "");
			String pngName = stamp + ".jpg";
			String path = TS_FILE_PATH + pngName;
			snapShot(path);
			screenShot.setEnabled(true);
			time1 = System.currentTimeMillis();
			break;
		}
	}

	private void playVideo() {
		// Pausing stores the position fraction in postSize. Resuming seeks to played_time, shows
		// the seek bar and restarts the WAV at the matching offset.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pstate = PlayState.PAUSE;
			postSize = mMediaPlayer.getPosition();
			if(mp!=null){
				mp.pause();
			}
			if(new File(wavPath).exists()){
				stopAudio();
			}
		} else {
			mMediaPlayer.setTime(played_time);
			mMediaPlayer.play();
			double_seekbar_view_state=false;
			seekbar_view_state=true;
			pstate = PlayState.PLAY;
			show_hide_Views();
			if(mp!=null){
				mp.seekTo((int) played_time);//单位为毫秒
				mp.start();
			}
			
			if(new File(wavPath).exists()){
				stopAudio();
				// 播放单声道的音频数据
		        playAudio();
			}
			
		}
		clipVideo.setBackgroundResource(R.drawable.clipvideo);
		time1 = System.currentTimeMillis();
	}

	private void playClipVideo(long playTime) {
		// Works like playVideo but for clip mode. It starts at playTime, which the caller passes
		// as min, and saves the paused fraction in mcut_postSize.
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mcut_pstate = PlayState.PAUSE;
			mcut_postSize = mMediaPlayer.getPosition();
			if(mp!=null){
				mp.pause();
			}
			if(new File(wavPath).exists()){
				stopAudio();
			}
			
		} else {
			mMediaPlayer.setTime(playTime);
			mMediaPlayer.play();
			double_seekbar_view_state=true;
			mcut_pstate = PlayState.PLAY;
			if(mp!=null){
				mp.seekTo((int) playTime);//单位为毫秒
				mp.start();
			}
			if(new File(wavPath).exists()){
				stopAudio();
				// 播放单声道的音频数据
		        playAudio();
			}
		}
		time1 = System.currentTimeMillis();
	}

	private void clipVideo(final int type) {
		// The trim runs off the main thread with the loading view shown. A null result or a
		// missing file brings the failure toast.
		new AsyncTask<Void, String, String>() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				hideLoading();
				if (result != null) {
					if (type == 1) {
						// Before sharing, the same Wi-Fi step as the share button runs.
						SharedPreferences share = getSharedPreferences("wifi", Context.MODE_PRIVATE);
						String wifissid = share.getString("wifissid", null);
						WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
						if (wifissid != null) {
							if (wifiManager.isWifiEnabled()
									&& getWifiSSID().replace("\"", "").equals(
											wifissid.replace("\"", ""))) {
								wifiManager.disconnect();
								int netId = wifiManager.getConnectionInfo().getNetworkId();
								wifiManager.removeNetwork(netId);
							}
						}
						String strDlgTitle = "分享视频"; // 对话框标题
						String strSubject = "我的主题"; // 主题
						String strContent = "我的分享内容"; // 分享内容
						File file = new File(result);
						Uri videoUri = Uri.fromFile(file);
						if (file.exists()) {
							shareVideo(strDlgTitle, strSubject, strContent, videoUri);
						} else {
							Toast.makeText(getApplicationContext(),
									"视频剪辑失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "视频剪辑成功", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "视频剪辑失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoading();
			}

			@Override
			protected String doInBackground(Void... params) {
				return videoClip();
			}

		}.execute();
	}

	@SuppressLint("SimpleDateFormat")
	private String videoClip() {
		     // The clip is named after the clock time at its start. number 30605 plus min 18000 ms
		     // gives 30623 seconds, which goes through VideoUtil.timeFormat.
		     int   number1 =min/1000+number;
		   String time=VideoUtil.timeFormat(number1);
		   String stamp=(shotDate+time).replace("/", "").replace(":", "");
		   String mp4Name = stamp + ".mp4";
		   String mp4ClipPath = TS_FILE_PATH + mp4Name;
		try {
			// Cuts the source from min to max, both in ms, into the new file.
			ShortenExample.startTrim(url,  new File(url), new File(mp4ClipPath), min, max);	
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// A failed trim returns null above, and so does a trim that wrote no file. null makes
		// onPostExecute show the failure toast.
		File f = new File(mp4ClipPath);
		if (!f.exists()) {
			mp4ClipPath = null;
		}
		return mp4ClipPath;
	}

	private void delFile(String path) {
		final String filePath = path;
		ad0 = new AlertDialog.Builder(VlcVideoActivity.this).create();
		ad0.show();
		View v0 = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg, null);
		Button ftpButConf = (Button) v0.findViewById(R.id.ftpButConf);
		Button ftpButCanc = (Button) v0.findViewById(R.id.ftpButCanc);
		resetSize(ad0, ftpButCanc, ftpButConf, v0);
		TextView verChkText = (TextView) v0.findViewById(R.id.verChkText);
		verChkText.setText("确定删除吗?");
		ftpButConf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming deletes the file, sets the shared refresh flag and closes this
				// screen.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				ContentValue.isFileRefresh = true;
				finish();
				ad0.cancel();
			}
		});
		ftpButCanc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad0.cancel();
			}
		});
	}

	private void shareVideo(String dlgTitle, String subject, String content,
			Uri uri) {
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			// Subject and text are added only when non-empty, and a chooser is used only when a
			// title is given.
			if (subject != null && !"".equals(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			if (content != null && !"".equals(content)) {
				intent.putExtra(Intent.EXTRA_TEXT, content);
			}

			if (dlgTitle != null && !"".equals(dlgTitle)) {
				startActivity(Intent.createChooser(intent, dlgTitle));
			} else {
				startActivity(intent);
			}
		}
	}

	private void resetSize(AlertDialog dialog, Button cancelButton,
			Button confirmButton, View v) {
		Window w = dialog.getWindow();
		DisplayMetrics dp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp = w.getAttributes();
		// The dialog window is set to 70% of the screen's width and height before the custom view
		// is set.
		lp.height = (int) (dp.heightPixels * 0.7);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
		w.setContentView(v);
	}

	@Override
	public void onBackPressed() {
		// In clip mode back leaves clip mode and stays on this screen. Otherwise it closes the
		// screen.
		if(isClip){
			isClip=!isClip;
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				if(mp!=null){
					mp.pause();
				}
				if(new File(wavPath).exists()){
					stopAudio();
				}
				
			}
			mcut_pstate = PlayState.STOP;
			mcutLayout.setVisibility(View.GONE);
			clipVideo.setBackgroundResource(R.drawable.clipvideo);
			 //恢复之前的状态
			double_seekbar_view_state=false;
			leftsideLayoutState=false;
			if (beforepState==BeforePlayState.PLAY) {
				playVideo();
			}		
				//设置可点击事件
				ll_MediaController.setEnabled(true);
				play_pause_bt.setEnabled(true);
				clipVideo.setEnabled(true);
				screenShot.setEnabled(true);
				seekbar.setEnabled(true);
				
		
		}else{			
			super.onBackPressed();	
		}	
	}

	public void getBitmapsFromVideo(String path) {
		String dataPath = url;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(dataPath);
		// The frame time is in microseconds, so count seconds are multiplied by 1000 * 1000. The
		// nearest sync frame is saved as a JPEG at quality 80.
		Bitmap bitmap = retriever.getFrameAtTime(count * 1000 * 1000,
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void snapShot(String path) {
		try {
			/**
			 * 把图片写入到SD卡中
			 */
			File file = new File(path);
			// The target file is created before libVLC writes a 640x360 snapshot to it. The toast
			// reports libVLC's result.
			if (!file.exists()) {
				file.createNewFile();
			}
			if (mMediaPlayer.takeSnapShot(path, 640, 360)) {
				   Toast.makeText(getApplicationContext(), "已保存", Toast.LENGTH_LONG).show();
			      } else {
			    	  Toast.makeText(getApplicationContext(), "截图失败", Toast.LENGTH_LONG).show();
			      }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String keepDigits(String text) {
		String num = "";
		text = text.trim();
		if (text != null && !"".equals(text)) {
			for (int i = 0; i < text.length(); i++) {
				// 48 to 57 are the ASCII codes of '0' to '9', so "ab12cd34" becomes "1234".
				if ((text.charAt(i) >= 48) && (text.charAt(i) <= 57)) {
					num += text.charAt(i);
				}
			}
		} else
			return num;
		return num;
	}

	private void show_hide_Views() {
		// Clip mode forces the clip bar on and the side panel off. Outside it, leftsideLayoutState
		// toggles the side panel. The later seekbar_view_state check overrides the seek-bar
		// visibility set here.
		if(isClip){
			boottom_view_state=false;
			mcutLayout.setVisibility(View.VISIBLE);
			mleftsideLayout.setVisibility(View.GONE);
			seekbar.setVisibility(View.INVISIBLE);
		}else{
				if(leftsideLayoutState){
					if(mleftsideLayout.isShown()){
						mleftsideLayout.setVisibility(View.GONE);
					}else{
						mleftsideLayout.setVisibility(View.VISIBLE);
					}
				}else{
					mleftsideLayout.setVisibility(View.GONE);
				}				
		}
		
		if(rl_view_state){
			rl.setVisibility(View.VISIBLE);
		}else{
			rl.setVisibility(View.GONE);
		}		
		
		if(seekbar_view_state){
			seekbar.setVisibility(View.VISIBLE);
		}else{
			seekbar.setVisibility(View.INVISIBLE);
		}
		if(boottom_view_state){
			ll_MediaController.setVisibility(View.VISIBLE);
		}else{
			ll_MediaController.setVisibility(View.GONE);
		}
		
	}

	class upDateSeekBar implements Runnable {
		public void run() {
			// Sends one update, then requeues itself on updateHandler while flag holds, so each
			// tick after the first runs on the main thread.
			updateHandler.sendMessage(Message.obtain());
			// 发送消息
			if (flag)
				// 在postDelayed会在100毫秒后将线程对象放入到Message队列中
				updateHandler.postDelayed(update, 100);
			// 此时会执行线程对象的run方法
		}
	}

	/**
	 * Clearing flag ends the 100 ms loop. Setting mMediaPlayer to null on back, or onDestroy, is
	 * what stops it.
	 */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mMediaPlayer == null) {
				flag = false;
			} else if (mMediaPlayer.isPlaying()) {
				flag = true;
				int sMax = seekbar.getMax();
				int current = (int) mMediaPlayer.getTime();
				// count rises once per 100 ms tick, and the played == 0 fallback below divides it
				// by 10 to get seconds.
				i = count * 1000;
				
				 count++;
				int length = (int) mMediaPlayer.getLength();
				showVideoTime(current, length);
				int played = (int) mMediaPlayer.getTime();
				int number1 = played / 1000 + number;
				if (number1 != 0) {
					shotTime = timeFormat(number1);
					time.setText(shotTime);
					DYLog.i("mMediaPlayer.getTime()====" + current + "====shotTime====" + shotTime);
				}
				if (played == 0) {
					shotTime = timeFormat(number + count / 10);
					time.setText(shotTime);
				}
				long progress = 0;
				// A length of 0 leaves progress at 0, which avoids a division by zero before
				// libVLC knows the length.
				if (length != 0) {
					progress = (mMediaPlayer.getTime() * sMax / mMediaPlayer
							.getLength());
				}
				
				seekbar.setProgress((int) progress);
				i = (int) (length * progress / sMax);
				tv1.setText(format(current/1000));
			}
		}
	};

	private String format(float num) {

		// Turns seconds into mm:ss without capping minutes. 125 gives "02:05" and 3725 gives
		// "62:05".
		int  min = (int) num / 60;// 分
		 int sec = ((int) num % 60);// 秒
		String time = String.format(DATE_FORMAT,
				min, sec);
		return time;
	}

	// 时间格式化
	private String timeFormat(int number) {
		// Turns seconds of the day into HH:mm:ss, so 30605 gives "08:30:05".
		int  hour = number/ 3600; // 时
		int min = (number%3600)/ 60;// 分
		int s=(number%3600)%60;
		String time = String.format(TIME_FORMAT,
				hour, min, s);
		return time;
	}

	// 年月日格式化
	private String dateFormat(String num) {
		// Expects yyyyMMdd and zero-pads it to yyyy/MM/dd. A shorter string throws.
		String yearStr = num.substring(0, 4);
		String monthStr = num.substring(4, 6);
		String dayStr = num.substring(6, 8);
		int year, month, day;
		year = Integer.valueOf(yearStr);
		month = Integer.valueOf(monthStr);
		day = Integer.valueOf(dayStr);
		return String.format(NDATE_FORMAT,
				year, month, day);
	}

	private enum PlayState {
		PLAY, STOP, PAUSE, NONE
	};
	private enum BeforePlayState {
		PLAY, STOP, PAUSE, NONE
	};
	
	/**
	 * postSize is the paused position as a fraction from 0 to 1. time1 is the last user
	 * interaction, which the auto-hide check measures from.
	 */
	private float postSize;
	private long time2;
	private long time1;
	float x_down = 0, y_down = 0, x_up = 0, y_up = 0;

	private Handler showViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_HIDE:
				time2 = System.currentTimeMillis();
				// The controls are hidden after 10 s without interaction. The check is always
				// requeued, so it runs every 2 s until onDestroy removes it.
				if (time2 - time1 >= 10000) {
					ll_MediaController.setVisibility(View.GONE);
					rl.setVisibility(View.GONE);
					display=false;
				}
				reclyShowViewHandler();
				DYLog.i("time1=" + time1 + " time2=" + time2);
				break;
			}

		}
	};

	// 播放音频文件方法
		private void playAudio()
		{
			// 打开文件
			mAudioFile=new File(wavPath);
			// Builds a new AudioTrack and reader thread on every call, releasing the one before.
			// stopAudio only stops the track, so each restart after a seek or resume goes through
			// here again.
			if(mAudioFile==null)
			{
				Toast.makeText(getApplicationContext(), "没有wav文件!",Toast.LENGTH_LONG).show();
				finish();
			}
				
			try {
				
				// 初始化读取文件的输入流
				inStream = new FileInputStream(mAudioFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "没有wav文件!",Toast.LENGTH_LONG).show();
				finish();
			}
			// 得到文件的大小
			fileSize = mAudioFile.length()-40;
			DYLog.i("playAudio======"+fileSize);

			// 初始化字节数组，里面包含的是音频数据
			recBuf = new byte[(int)fileSize];

			// 根据音频信息，计算出缓冲区的大小

			plyBufSize = 2 * AudioTrack.getMinBufferSize(frequency,
					channelConfiguration, audioEncoding);
			System.out.println("plyBufSize  = " + plyBufSize);
			
			// Releasing first leaves only one track alive.
			releaseAudioTrack();
			// 8000 Hz mono 16-bit PCM is 16000 bytes per second, as PlayThread's offset takes it.
			// The buffer is twice the minimum so stream writes have headroom.
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency, channelConfiguration, audioEncoding,plyBufSize,AudioTrack.MODE_STREAM);

			// 启动播放进程
			audioTrack.play();
			
			// 启动播放文件的进程
			playThread = new PlayThread();
			playThread.start();
			
		}
		class PlayThread extends Thread
		{
			// The thread keeps what playAudio built for it, as a later call replaces the fields.
			final FileInputStream inStream = VlcVideoActivity.this.inStream;
			final byte[] recBuf = VlcVideoActivity.this.recBuf;
			final long fileSize = VlcVideoActivity.this.fileSize;
			final AudioTrack audioTrack = VlcVideoActivity.this.audioTrack;

			public void run()
			{
				try
				{
					// 读取音频文件中的音频数据到缓冲区中
					inStream.skip(40);
					// A single read loads the whole payload into recBuf.
					inStream.read(recBuf);
					System.out.println("读取文件成功");
				}
				catch (IOException e)
				{
					e.printStackTrace();
					System.out.println("读取文件失败");
				}
				
				// 一次性将数据写入音轨进行播放，从当前播放位置对应的偏移开始
				if(null!=mMediaPlayer){
				    // 8000 samples per second at 2 bytes each gives the offset. Time 12500 ms is
				    // cut to 12 s, which gives 192000 bytes. Without a player the offset from the
				    // last run is used.
				    offsetInBytes = (int) mMediaPlayer.getTime()/1000*8000*2;
				}				
				DYLog.i("offsetInBytes======"+offsetInBytes);
				// A stream-mode write blocks this thread while the rest of the file plays, or
				// until the track is stopped.
				audioTrack.write(recBuf,offsetInBytes,(int)fileSize - offsetInBytes);
			}
		}
		
		// 停止播放音频方法

		private void stopAudio()
		{
			// Only stops the track. The next playAudio releases it and builds a new one.
			if(audioTrack!=null)
			audioTrack.stop();
		}
		private void releaseAudioTrack(){
			DYLog.e("releaseAudioTrack");
			// Called from onPause and playAudio. Nulling the field makes later calls no-ops until
			// a new track is built.
			if(audioTrack!=null){
				Log.d(TAG, "Stopping");
				audioTrack.stop();//停止播放  
				Log.d(TAG, "Releasing");
				audioTrack.release();
				Log.d(TAG, "Nulling");
				audioTrack = null;
			}
		}
		private static final String TAG = "[VlcVideoActivity]";
}
