/*
 * Plays a recorded video whose file path arrives in the "LP" intent extra and lets the user seek,
 * save a frame, trim a clip, share the file or delete it. When the surface is created, a PlayMovie
 * thread resets and prepares the player. Its Ok listener then starts playback, seeks to any saved
 * position and starts the upDateSeekBar runnable, which messages mHandler once a second while flag
 * is true. mHandler refreshes the time labels, the seek bar and a clock time: number (seconds of
 * day parsed from the file name) plus the playback second. The fields postSize, position, mMax,
 * flag, min and max are shared by the surface callbacks, the handler, the click handlers and the
 * trimming code.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.FileConverter;
import dy.proj.careye.R;
import dy.proj.careye.com.util.VideoUtil;
import dy.proj.careye.sharefile.ShortenExample;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.view.SeekBarPressure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoPlayerActivity extends Activity implements OnClickListener{
	private String url;
	private SurfaceView pView;
	private Button bt, backButton;
	private MediaPlayer mediaPlayer;
	private Button sure;
	private SeekBar seekbar;
	/**
	 * The single runnable behind the refresh loop; it reposts itself through mHandler, so starting
	 * it again while a loop is running adds a second loop.
	 */
	private upDateSeekBar update;
	/**
	 * Keeps the refresh loop rescheduling while true. Completion, surface destruction and a null
	 * player clear it, and the paths that resume playback start a new loop only when it is false.
	 */
	private boolean flag = true;
	/**
	 * Playback position in ms, set by mHandler while playing and by the seek bar listener from the
	 * bar's progress.
	 */
	private int position;    //播放进度
	private String fileName;
	private TextView title, tv1, tv2, date, time;
	/**
	 * Position in ms saved on pause or surface destruction; surfaceCreated passes it to PlayMovie
	 * to resume there.
	 */
	private int postSize;
	private RelativeLayout rl;
	/**
	 * Whether the controls (rl and ll_MediaController) are currently shown; a tap on the surface
	 * flips it and Ok.onPrepared resets it to false.
	 */
	private boolean display;
	private ImageView delete, share, screenShot, clipVideo;
	private LinearLayout ll, ll_MediaController;
	private Button sTime, eTime;
	/**
	 * Date as yyyy/MM/dd and clock time as HH:mm:ss; a snapshot name joins them and strips the
	 * separators, leaving only digits.
	 */
	private String shotDate;
	private String shotTime;
	/**
	 * Clip bounds in whole seconds from the sTime and eTime buttons. Zero counts as unset, so the
	 * sure button rejects a clip that starts in the first second.
	 */
	int startTime = 0;
	int endTime = 0;
	private boolean isClip = false;
	private View view;
	
	/**
	 * Used by format() as minutes:seconds, e.g. 125 s gives 02:05.
	 */
	private static final String DATE_FORMAT = "%02d:%02d";
	private static final String TIME_FORMAT = "%02d:%02d:%02d";
	private static final String NDATE_FORMAT = "%04d/%02d/%02d";
	
	/**
	 * Reads the path, then init() must run before setListener(), which attaches listeners to the
	 * player and views that init() creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.videoplayer);
	    url = this.getIntent().getStringExtra("LP");
	    // Takes the name between the last slash and the last dot, e.g. "/v/rec.mp4" gives "rec". A
	    // path with no dot makes substring throw before any view is built.
	    fileName = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
	    
	    init();
	    setListener();
	}
	
	private void init(){
		
		mleftsideLayout = (LinearLayout) findViewById(R.id.leftside_layout);
		mcutLayout = (LinearLayout) findViewById(R.id.cut_layout);
		mcutShareImv = (ImageView) findViewById(R.id.cut_share);
		mcutPlayImv = (ImageView) findViewById(R.id.cut_play);
		mcutDeleteImv = (ImageView) findViewById(R.id.cut_del);
		mcutPlayTimeTv = (TextView) findViewById(R.id.cut_playtime);
		mcutTotalTimeTv = (TextView) findViewById(R.id.cut_totaltime);
		mseekBarDouble = (SeekBarPressure) findViewById(R.id.cut_seekbar_double);
		mcutDeleteImv.setOnClickListener(this);
		mcutPlayImv.setOnClickListener(this);
		mcutShareImv.setOnClickListener(this);
		
	    // The player gets its data source only in PlayMovie, after the surface exists, because
	    // setDisplay needs the surface holder.
	    mediaPlayer = new MediaPlayer();
	    update = new upDateSeekBar();
	    backButton = (Button) findViewById(R.id.back);
	    seekbar = (SeekBar) findViewById(R.id.seekbar);
	    bt = (Button) findViewById(R.id.play);
	    // Stays disabled until Ok.onPrepared, so play and pause cannot reach an unprepared player.
	    bt.setEnabled(false);
	    pView = (SurfaceView) findViewById(R.id.mSurfaceView);
	    // Push buffers are required for video output on older platform versions and ignored on
	    // newer ones.
	    pView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    pView.getHolder().setKeepScreenOn(true);
		// Surface creation and destruction drive starting, stopping and resuming the player.
		pView.getHolder().addCallback(new surFaceView());
	    rl = (RelativeLayout) findViewById(R.id.rl2);
	    // Hidden once the player is prepared or has failed, and shown again when the surface is
	    // destroyed during playback.
	    view = findViewById(R.id.pb);
	    title = (TextView) findViewById(R.id.title);
	    title.setText(fileName);
	    share = (ImageView) findViewById(R.id.share);
	    share.setOnClickListener(this);
	    delete = (ImageView) findViewById(R.id.delete);
	    delete.setOnClickListener(this);
	    tv1 = (TextView) findViewById(R.id.textView1);
	    tv2 = (TextView) findViewById(R.id.textView2);
	    date = (TextView) findViewById(R.id.date);
	    time = (TextView) findViewById(R.id.time);
	    
	    // The name must start with 14 digits: eight for year, month and day, then six for hour,
	    // minute and second. A shorter or non-numeric name throws here.
	    String filedate = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
	    String num0 = filedate.substring(0, 8);
	    String num = filedate.substring(8, 14);
	    String num1 = num.substring(0,2);
	    String num2 = num.substring(2,4);
	    String num3 = num.substring(4,6);
	    int hour = Integer.valueOf(num1).intValue();
	    int minute = Integer.valueOf(num2).intValue();
	    int second = Integer.valueOf(num3).intValue();
	    // Seconds since midnight at the recording's start, e.g. 14:25:30 gives 14*3600+25*60+30 =
	    // 51930.
	    number = hour *3600 + minute * 60 + second;
	     
	    // position is still 0 here, so the clock label starts at the recording's start time.
	    int number1 = number + position/1000;
		date.setText(dateFormat(num0));
		// shotTime is filled in only by mHandler ticks, after playback has started.
		shotDate = dateFormat(num0);
		time.setText(timeFormat(number1));
	    
		screenShot = (ImageView) findViewById(R.id.screenShot);
	    screenShot.setOnClickListener(this);
	    clipVideo = (ImageView) findViewById(R.id.clip);
	    clipVideo.setOnClickListener(this);
	    sTime = (Button) findViewById(R.id.sTime);
	    sTime.setOnClickListener(this);
	    eTime = (Button) findViewById(R.id.eTime);
	    eTime.setOnClickListener(this);
	    sure = (Button) findViewById(R.id.sure);
	    sure.setOnClickListener(this);
	    ll = (LinearLayout) findViewById(R.id.ll);
	    ll.setVisibility(View.GONE);
	    
	    ll_MediaController = (LinearLayout) findViewById(R.id.ll_MediaController);
	}
	
	private void setListener(){
		//Cut
		mseekBarDouble.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh) {
			}

			@Override
			public void onProgressBefore() {
			}

			@Override
			public void onProgressAfter() {
				int videoLength = mediaPlayer.getDuration(); 
				// The cast binds to getProgressLow() alone, so the percentage is cut to a whole
				// number before scaling, e.g. 37.8 on 120000 ms gives 37*120000/100 = 44400.
				min = (int) mseekBarDouble.getProgressLow() * videoLength / 100;
				mediaPlayer.seekTo(min);
				DYLog.i("onProgressAfter min:" + min);
			}

			@SuppressWarnings("static-access")
			@Override
			public void onLowSeekBarChanged(SeekBarPressure seekBar, double progressLow) {
				// mMax comes from the seek bar listener or mHandler, so it is 0 before the first
				// update. Seeking shows the frame at the new clip start.
				min = (int) progressLow * mMax/100;
				mcutPlayTimeTv.setText(VideoUtil.format(min/1000));
				mediaPlayer.seekTo(min);
				DYLog.i("onLowSeekBarChanged min:" + min);
			}

			@SuppressWarnings("static-access")
			@Override
			public void onHighSeekBarChanged(SeekBarPressure seekBar, double progressHigh) {
				// Only the end bound and its label change; the player does not seek to the clip
				// end.
				max = (int) progressHigh * mMax/100;
				mcutTotalTimeTv.setText(VideoUtil.format(max/1000));
				DYLog.i("onHighSeekBarChanged min:" + max);
			}
		});		
		
		// Hands the URL to another app as a video view. Returning false makes MediaPlayer also
		// call the completion listener, which finishes this activity.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Intent it = new Intent(Intent.ACTION_VIEW);
			    it.setDataAndType(Uri.parse(url), "video/*");
			    startActivity(it);
				DYLog.e("mediaPlayer onError");
				return false;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

			}
		});
		// The end of playback stops the refresh loop and closes the player screen.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
					flag = false;
					bt.setBackgroundResource(R.drawable.play);
					VideoPlayerActivity.this.finish();
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

			}
		});
		
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// Pausing keeps the position in postSize. Resuming starts a new refresh loop
					// only if the old one has stopped, which avoids two loops.
					if(mediaPlayer.isPlaying()){
						bt.setBackgroundResource(R.drawable.play);
						mediaPlayer.pause();
						postSize=mediaPlayer.getCurrentPosition();
					}
					else{
						if(!flag){
							flag=true;
							new Thread(update).start();
						}
						mediaPlayer.start();
						bt.setBackgroundResource(R.drawable.pause);
					}
			}
		});
		
	    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the thumb is released, e.g. progress 50 of max 100 on a 60000 ms
				// video seeks to 30000.
				int value = seekbar.getProgress() * mediaPlayer.getDuration() / seekbar.getMax();
				mediaPlayer.seekTo(value);

			}
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also runs for mHandler's setProgress calls, so the labels are refreshed from the
				// bar's progress as well. A zero duration shows "--:--".
				mMax = mediaPlayer.getDuration();
				int sMax = seekbar.getMax();
				position = mMax * progress / sMax;
				tv1.setText(format(position/1000));
				if(mMax == 0)
					tv2.setText("--:--");
				else
					tv2.setText(format(mMax/1000));
			}
		});
	   // A tap hides the controls if they are shown; otherwise it shows them and forces the
	   // surface to fill its parent.
	   pView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(display){
				ll_MediaController.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				display = false;
			}else{
				rl.setVisibility(View.VISIBLE);
				ll_MediaController.setVisibility(View.VISIBLE);
				pView.setVisibility(View.VISIBLE);
			  	ViewGroup.LayoutParams lp =  pView.getLayoutParams();
			  	lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			  	lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			  	pView.setLayoutParams(lp);
				display = true;
			}
		}
	   });
	   
	   
	    // The player is stopped only if it is playing, and always released; the field is nulled so
	    // onDestroy does not release it again.
	    backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
				VideoPlayerActivity.this.finish();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null after the back button, so stop and release are skipped.
		// A player that never prepared (an unreadable file) cannot be stopped, only released.
		if(mediaPlayer != null) {
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
		System.gc();
	}
	/**
	 * Dispatches all icon and button clicks by view id; the play, back and surface clicks have
	 * their own listeners.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.share){//分享
			// The Wi‑Fi connection is dropped before the chooser opens, and nothing in this class
			// reconnects it.
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	      	wifiManager.disconnect();
			String strDlgTitle = "分享视频";
			String strSubject = "我的主题";
			String strContent = "我的分享内容";
			Uri videoUri = Uri.fromFile(new File(url));
			shareVideo(strDlgTitle, strSubject, strContent, videoUri);
			
		}else if(id == R.id.delete){//删除
			delFile(url);
		}else if(id == R.id.clip){
			// Enters clip mode: shows the cut layout, pauses while saving the position, and hides
			// the controls. onBackPressed leaves this mode.
			isClip = true;
			mcutLayout.setVisibility(View.VISIBLE);
			if(mediaPlayer.isPlaying()){
				bt.setBackgroundResource(R.drawable.play);
				mediaPlayer.pause();
				postSize=mediaPlayer.getCurrentPosition();
			}
			if(display){
				ll_MediaController.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				display = false;
			}
		}
		//startTime Button
		else if(id == R.id.sTime){
			startTime = mediaPlayer.getCurrentPosition()/1000;
			sTime.setText(format(startTime));
		}
		//endTime Button
		else if(id == R.id.eTime){
			endTime = mediaPlayer.getCurrentPosition()/1000;
			eTime.setText(format(endTime));
		}
		else if(id == R.id.sure){
			// Needs both bounds set and a positive length, then passes them to videoClip in ms.
			if(startTime!= 0 && endTime != 0 && endTime > startTime)
				videoClip(startTime * 1000, endTime * 1000);
			else
			{
				ll.setVisibility(View.GONE);
				DYLog.i("startTime======" + startTime + "endTime====" + endTime);
			}
		}
		else if(id == R.id.screenShot){
			// Disabled while the frame is captured and written; both result branches enable it
			// again.
			screenShot.setEnabled(false);
		    String dateTime = shotDate + shotTime;
		    String date0 = dateTime.replace("/","");
		    String date = date0.replace(":","");
			String pngName = date + ".png";
			String path = Util.TS_FILE_PATH + pngName;
			MediaMetadataRetriever rev = new MediaMetadataRetriever();
			Uri uri = Uri.parse(url);
			rev.setDataSource(this, uri);
			// getFrameAtTime takes microseconds, hence ms*1000. OPTION_CLOSEST_SYNC returns the
			// nearest sync frame, which can differ from the frame on screen.
			Bitmap bm = rev.getFrameAtTime(mediaPlayer.getCurrentPosition()*1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			if(bm != null) {
		      try {
		       FileOutputStream out = new FileOutputStream(path);
		       bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		      } catch (Exception e) {e.printStackTrace();}
		     }
		    // A file at the path counts as success, including one left by an earlier snapshot with
		    // the same clock time.
		    File file = new File(path);
			if(file.exists()){
				screenShot.setEnabled(true);
				Toast.makeText(getApplicationContext(), "截图保存成功", Toast.LENGTH_SHORT).show();
			}
			else{
				screenShot.setEnabled(true);
				Toast.makeText(getApplicationContext(), "截图保存失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		else if(id == R.id.cut_del){
			// Closes the cut view and resumes playback if paused, restarting the refresh loop when
			// it has stopped.
			mcutLayout.setVisibility(View.GONE);
			
			if(!mediaPlayer.isPlaying()){
				if(!flag){
					flag=true;
					new Thread(update).start();
				}
				mediaPlayer.start();
				bt.setBackgroundResource(R.drawable.pause);
			}
		}
		
		else if(id == R.id.cut_share){
			// Trims from min to max (ms, from the double seek bar) only when both are nonzero,
			// then resumes playback.
			if(min != 0 && max != 0)
				videoClip(min, max);
			if(!mediaPlayer.isPlaying()){
				if(!flag){
					flag = true;
					new Thread(update).start();
				}
				mediaPlayer.start();
				bt.setBackgroundResource(R.drawable.pause);
			}
		}
		
		else if(id == R.id.cut_play){
			// Keeps the cut view's play icon and the main play button showing the same state.
			if(mediaPlayer.isPlaying()){
				mcutPlayImv.setBackgroundResource(R.drawable.play);
				bt.setBackgroundResource(R.drawable.play);
				mediaPlayer.pause();
				postSize = mediaPlayer.getCurrentPosition();
			}
			else{
				if(!flag){
					flag=true;
					new Thread(update).start();
				}
				mediaPlayer.start();
				mcutPlayImv.setBackgroundResource(R.drawable.pause);
				bt.setBackgroundResource(R.drawable.pause);
			}
		}
	}
	
	
	/**
	 * Clip MP4
	 */
	private void clipMP4Video() {
		// Flips clip mode. On entry it records whether playback was running, pauses, and seeds the
		// double seek bar from the main seek bar's progress. That progress is read as a 0–100
		// percentage of mMax.
		isClip = !isClip;
		if(isClip) {
			DYLog.i("pause and cut video-------------");
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				pstate = PlayState.PAUSE;
				beforepState = BeforePlayState.PLAY;
			} else {
				beforepState = BeforePlayState.PAUSE;
			}
			mcut_pstate = PlayState.PAUSE;
			postSize = mediaPlayer.getCurrentPosition();
			int progress = seekbar.getProgress();
			min = mMax * progress / 100;
			max = min + mMax/VideoUtil.converFormat(tv2.getText().toString()) *15;
			mseekBarDouble.setProgressLow(progress);
			mseekBarDouble.setProgressHigh(max * 100/ mMax);
			DYLog.i("min=" + min + " progressLow=" + progress + " length=" + mMax);
			mcutPlayTimeTv.setText(tv1.getText());
			mcutTotalTimeTv.setText(VideoUtil.format(max/1000));
			show_hide_Views();
		}
	}
	
	
	/**
	 * Applies the view-state flags to the layouts. Clip mode additionally hides the left side and
	 * the seek bar and clears boottom_view_state, so the bottom controls are hidden.
	 */
	private void show_hide_Views() {
		if(isClip) { // now state is cutting
			boottom_view_state = false;
			mcutLayout.setVisibility(View.VISIBLE);
			mleftsideLayout.setVisibility(View.GONE);
			seekbar.setVisibility(View.INVISIBLE);
		} else {
			if(leftsideLayoutState && !mleftsideLayout.isShown()) {
				mleftsideLayout.setVisibility(View.VISIBLE);
			} else {
				mleftsideLayout.setVisibility(View.GONE);
			}
		}
		if(rl_view_state) {
			rl.setVisibility(View.VISIBLE);
		} else {
			rl.setVisibility(View.GONE);
		}
		if(seekbar_view_state) {
			seekbar.setVisibility(View.VISIBLE);
		} else {
			seekbar.setVisibility(View.INVISIBLE);
		}
		if(boottom_view_state) {
			ll_MediaController.setVisibility(View.VISIBLE);
		} else {
			ll_MediaController.setVisibility(View.GONE);
		}
	}
	/**
	 * Saves the root view of v as a PNG to fname.
	 */
	private void screenShot(View v, String fname){
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
		
		View view = v.getRootView();
		// Building the cache makes getDrawingCache return the root view as drawn; the cache is
		// left enabled afterwards.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		
		if(bitmap != null) {
	      try {
	       FileOutputStream out = new FileOutputStream(fname);
	       bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	      } catch (Exception e) {e.printStackTrace();}
		}

	}
	

	private void videoClip(int min, int max) {
		// Converts the clip start to a clock time, e.g. min 65000 with number 51930 gives 51995,
		// which is 14:26:35.
		int clipStartSecond = min/1000 + number;
		String clipStartTime = timeFormat(clipStartSecond);
    	// The output is named by date plus clip start time, as digits only, in Util.TS_FILE_PATH.
    	String stamp = (shotDate + clipStartTime).replace("/","").replace(":","");
	    String mp4Name = stamp + ".mp4";
	    String mp4ClipPath = Util.TS_FILE_PATH + mp4Name;
		boolean trimmed = false;
		try {
			ShortenExample.startTrim(url, new File(url), new File(mp4ClipPath),min, max);
			trimmed = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A clip starting in the recording's first second is named like the recording, which
		// startTrim refuses; the recording's own file must not count as the clip.
		File f = new File(mp4ClipPath);
		if(trimmed && f.exists())
			Toast.makeText(this.getApplicationContext(), "视频剪辑成功", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this.getApplicationContext(), "视频剪辑失败", Toast.LENGTH_SHORT).show();
		// Clip mode ends whatever the result.
		isClip = false;
		mcutLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * Asks for start and end seconds in a dialog. It converts the recording to MP4 under
	 * Util.MP4_FILE_PATH, trims that into a "Clip_" file under Util.TS_FILE_PATH, then removes the
	 * intermediate MP4.
	 */
	private void clipVideo(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.test, null);
		builder.setIcon(R.drawable.info_icon);
		builder.setTitle("ClipVideo");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
		           EditText startField = (EditText)textEntryView.findViewById(R.id.etUserName);
		           EditText endField = (EditText)textEntryView.findViewById(R.id.etPassWord);
		           int startTime = 0;
		           int endTime = 0;
		           String startText = startField.getText().toString();
		           if(startText!=null && startText.length() > 0)
		        	   startTime = Integer.parseInt(startText);
		           String endText = endField.getText().toString();
		           if(endText!=null && endText.length() > 0)
		        	   endTime = Integer.parseInt(endText); 
			        	SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
					    String fileName = df.format(new Date()) + ".mp4";
					    String mp4FileName = "Clip_" + df.format(new Date()) + ".mp4";
					    String mp4Path = Util.MP4_FILE_PATH + fileName;
						String mp4ClipPath = Util.TS_FILE_PATH + mp4FileName;
						String[] fileString = {url};
						FileConverter.convert(fileString, mp4Path);
						File file = new File(mp4Path);
						try {
							ShortenExample.startTrim(mp4Path, new File(mp4Path), new File(mp4ClipPath),startTime * 1000, endTime * 1000);
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The intermediate file is deleted whether or not the trim succeeded.
						if(file.exists()){
							file.delete();
						}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	


	
	/**
	 * Replaces any file at path. The quality value is ignored because PNG is lossless.
	 */
	public void saveBitmap(String path, Bitmap bm) {

		File f = new File(path);

		if (f.exists()) {

			f.delete();

		}

		

		try {

		FileOutputStream outputStream = new FileOutputStream(f);

		bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);

		outputStream.flush();

		outputStream.close();

		} catch (FileNotFoundException e) {

		e.printStackTrace();

		} catch (IOException e) {

		e.printStackTrace();

		}

		

	}

	
	
	/**
	 * Worker that loads the video off the UI thread. Failure to set the source or prepare is
	 * reported to mHandler with what = 2.
	 */
	class PlayMovie extends Thread{
		int post = 0;
		public PlayMovie(int post){
			this.post = post;
		}
		public void run() {
			Message msg = Message.obtain();
			try{
				Log.i("hck", "runrun  " + url);
				// reset() returns the player to the idle state, which setDataSource requires after
				// an earlier stop in surfaceDestroyed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.setDisplay(pView.getHolder());
				mediaPlayer.setOnPreparedListener(new Ok(post));
				// Prepares synchronously on this worker thread. Ok is called on the looper of the
				// thread that created the player, here the UI thread, so it may touch views.
				mediaPlayer.prepare();

			}
			catch(Exception e){msg.what=2;
			Log.e("hck", e.toString());
			mHandler.sendMessage(msg);}
			super.run();
		}
		
	}
	
	/**
	 * Starts playback once prepared, hides the loading view and controls, and enables the play
	 * button.
	 */
	class Ok implements MediaPlayer.OnPreparedListener{
		int postSize;
		public Ok(int postSize){
			this.postSize = postSize;
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
				Log.i("hck", "play");
				Log.i("hck", "post " + postSize);
				view.setVisibility(View.GONE);
				ll_MediaController.setVisibility(View.GONE);
				rl.setVisibility(View.GONE);
				bt.setEnabled(true);
				display = false;
				if(mediaPlayer!=null){
					mediaPlayer.start();
					// Seeks after start() only for a positive saved position; 0 plays from the
					// beginning.
					if(postSize > 0){                    //跳到保存的位置
						Log.i("hck", "seekTo ");
						mediaPlayer.seekTo(postSize);
					}
					// Starts a refresh loop on every prepare, whatever the state of flag.
					new Thread(update).start();
				}
		}
	}
	
	/**
	 * The first run happens on a plain thread, but sendMessage and postDelayed put later work on
	 * mHandler's looper, so later runs happen there every second until flag is false.
	 */
	class upDateSeekBar implements Runnable{                 //更新SeekBar
		public void run() {
			mHandler.sendMessage(Message.obtain());
			if(flag) {
				mHandler.postDelayed(update, 1000);             //1秒后更新
			}
		}
	}
	
	private class surFaceView implements SurfaceHolder.Callback{
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}


		/**
		 * With a saved position, playback resumes there and the seek bar is set at once. postSize
		 * is cleared because PlayMovie already holds it.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			if(postSize > 0 && url!=null){
				// Read before PlayMovie resets the player, after which it has no duration.
				int mMax = mediaPlayer.getDuration();
				new PlayMovie(postSize).start();
				flag = true;
				int sMax = seekbar.getMax();
				// Scales ms to bar units, e.g. 30000 of 60000 with a bar max of 100 gives 50.
				seekbar.setProgress(postSize*sMax/mMax);
				postSize = 0;
				view.setVisibility(View.GONE);
			}
			else{
				new PlayMovie(0).start();
			}
		}


		/**
		 * Saves the position and stops only while playing; after a pause, postSize already holds
		 * the pause position.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				postSize = mediaPlayer.getCurrentPosition();
				mediaPlayer.stop();
				flag = false;
				view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 删除文件
	 * @param path 删除的文件路径
	 */
	private void delFile(String path){
		  // The dialog lives in ad0 so the button listeners can close it. Confirming deletes the
		  // file if present and closes the player screen; cancelling only closes the dialog.
		  final String filePath = path;
  	      ad0 = new AlertDialog.Builder(this).create();
  	      ad0.show();
  	      View v0 = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg, null);
  	      Button ftpButConf = (Button) v0.findViewById(R.id.ftpButConf);
  	      Button ftpButCanc = (Button) v0.findViewById(R.id.ftpButCanc);
  	      // Sets the layout after show(), so the dialog's own content does not replace it.
  	      resetSize(ad0, ftpButCanc, ftpButConf, v0);
  	      
  	      TextView verChkText = (TextView) v0.findViewById(R.id.verChkText);
  	      verChkText.setText("确定删除吗?");
  	      
  	      ftpButConf.setOnClickListener(new View.OnClickListener() {
  	          @Override
  	          public void onClick(View v) {
  	        	  File file = new File(filePath);
					if(file.exists()){
						file.delete();
					}
					
					VideoPlayerActivity.this.finish();
  	              	ad0.cancel();
  	          }
  	      });
  	      
  	      ftpButCanc.setOnClickListener(new View.OnClickListener() {
  	          @Override
  	          public void onClick(View v) {
  	              ad0.cancel();
  	          }
  	      }); 
	}
	
	/**
	 * 分享视频
	 * @param dlgTitle 弹出框标题
	 */
	private void shareVideo(String dlgTitle, String subject, String content, Uri uri) {
		// Does nothing for a null Uri. Subject and text are added only when non-empty, and a
		// chooser is used only when a title is given.
		if(uri != null){
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("video/*");
			intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

			if (subject != null && !"".equals(subject)) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (content != null && !"".equals(content)) {
				intent.putExtra(Intent.EXTRA_TEXT, content);
			}
			
			// 设置弹出框标题
			if (dlgTitle != null && !"".equals(dlgTitle)) { // 自定义标题
				startActivity(Intent.createChooser(intent, dlgTitle));
			} else { // 系统默认标题
				startActivity(intent);
			}
		}
	}

	/**
	 * Sizes the dialog to 70% of the screen each way, e.g. 1080x1920 gives 756x1344, then installs
	 * v as its content.
	 */
	private void resetSize(AlertDialog adI, Button ftpButCancI, Button ftpButConfI, View v) {
		Window w = adI.getWindow();
	    DisplayMetrics dp = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dp);
	    WindowManager.LayoutParams lp = w.getAttributes();
	    lp.height = (int) (dp.heightPixels * 0.7);
	    lp.width = (int) (dp.widthPixels * 0.7);
	    w.setAttributes(lp);
	    w.setContentView(v);
	}
	
	/**
	 * Seconds of day at the recording's start, parsed in init(); added to the playback second to
	 * get the clock time.
	 */
	int number;
	private AlertDialog ad0;
		
	/**
	 * Created as a field while the activity is built on the UI thread, so it handles messages
	 * there. Ticks that arrive while the player is paused change nothing, but the loop keeps
	 * running.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// 2: PlayMovie could not set or prepare the source, so the loading view goes and the
			// user is told. With the player gone, the last known position and duration are shown,
			// and flag is cleared so the loop stops.
			if(msg.what == 2){
				view.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "无法播放该视频", Toast.LENGTH_SHORT).show();
			}else if(mediaPlayer == null){
				flag = false;
				tv1.setText(format(position/1000));
				if(mMax==0)
					tv2.setText("--:--");
				else
					tv2.setText(format(mMax/1000));
				
				int number1 = position/1000 + number;
				// The sum is 0 only at second 0 of a recording started at midnight; the clock
				// label is then left unchanged.
				if(number1 != 0){
					time.setText(timeFormat(number1));
					shotTime = timeFormat(number1);
				}
				
			}else if(mediaPlayer.isPlaying()){
				// setProgress below also fires the seek bar listener, which sets the same labels
				// again from the bar's progress.
				flag = true;
				position=mediaPlayer.getCurrentPosition();
				mMax=mediaPlayer.getDuration();
				int sMax=seekbar.getMax();
				tv1.setText(format(position/1000));
				if(mMax==0)
					tv2.setText("--:--");
				else
					tv2.setText(format(mMax/1000));
				
				int number1 = position/1000 + number;
				if(number1 != 0){
					shotTime = timeFormat(number1);
					time.setText(timeFormat(number1));
					
				}
				if(mMax!=0)
					seekbar.setProgress(position*sMax/mMax);
			}
		}
	};
	
	
	
	/**
	 * Turns seconds into minutes:seconds without an hours field, e.g. 3725 gives "62:05".
	 */
	private String format(int num){
		int min = num/60;
		int sec = num%60;
		String time = String.format(DATE_FORMAT, min,sec);
		return time;
	}
	
	/**
	 * Turns seconds into HH:mm:ss without wrapping at 24 hours, e.g. 51995 gives 14:26:35 and
	 * 90000 gives 25:00:00.
	 */
	private String timeFormat(int number) {
		int hour = number / 3600;
		int min = number % 3600 / 60;
		int s = number % 3600 % 60;
		String time = String.format(TIME_FORMAT, hour, min, s);
		return time;
	}
	
	/**
	 * Reparses the first eight digits as year, month and day so the output is zero-padded. Fewer
	 * than eight characters or non-digits throw.
	 */
	private String dateFormat(String num) {
		String yearStr = num.substring(0,4);
		String monthStr = num.substring(4, 6);
		String dayStr = num.substring(6, 8);
		
		int year = Integer.valueOf(yearStr).intValue();
		int month = Integer.valueOf(monthStr).intValue();
		int day =  Integer.valueOf(dayStr).intValue();
		return String.format(NDATE_FORMAT, year,month,day);
	}
	
	/** Leaves clip mode and hides the cut view; otherwise default back handling */
	public void onBackPressed() {
		if(isClip) {
			isClip = false;
			mcutLayout.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	

	
	private LinearLayout mleftsideLayout;
	private LinearLayout mcutLayout;
	private ImageView mcutShareImv;
	private ImageView mcutPlayImv;
	private ImageView mcutDeleteImv;
	private TextView mcutPlayTimeTv;
	private TextView mcutTotalTimeTv;
	private SeekBarPressure mseekBarDouble;
	/** Video duration in ms */
	private int mMax;
	/**
	 * Clip bounds in ms shared by the double seek bar listener, clipMP4Video and the cut share
	 * icon; 0 means unset for cut_share.
	 */
	private int max, min;

	private boolean seekbar_double_layout_state;
	/**
	 * Play states recorded by clipMP4Video when clip mode starts.
	 */
	PlayState mcut_pstate;
	PlayState pstate;
	BeforePlayState beforepState;
	/**
	 * Visibility flags read by show_hide_Views; only clip mode sets boottom_view_state.
	 */
	private boolean boottom_view_state;
	private boolean rl_view_state;
	private boolean leftsideLayoutState;
	private boolean double_seekbar_view_state;
	private boolean seekbar_view_state;
	
	private enum BeforePlayState {
		PLAY, STOP, PAUSE, NONE
	}
	private enum PlayState {
		PLAY, STOP, PAUSE, NONE
	};
	private long played_time = 0;
	
}
