/*
 * Plays one recorded video, named by the "LP" intent extra, through libVLC on a SurfaceView, and
 * overlays a seek bar, elapsed and total time, and a wall-clock label built from the date and time
 * digits in the file name. onCreate must run init before setListener, because init finds the
 * views, builds the range bar and computes number, the recording start in seconds since midnight,
 * which every clock label adds to the playback time. A self-reposting upDateSeekBar runnable
 * drives updateHandler about every 100 ms while the shared flag is true, and every play path
 * restarts that chain only after it has stopped. Pausing stores the libVLC position fraction in
 * postSize, which surfaceCreated turns back into seek bar progress. The icons take snapshots, cut
 * a range of a .ts file into an .mp4, share the file or delete it, and a matching .wav is streamed
 * as raw PCM through an AudioTrack if one exists.
 */
package com.tordevia.vlc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.FileConverter;
import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.com.util.RangeSeekBar;
import dy.proj.careye.sharefile.ShortenExample;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;

/**
 * Implements SurfaceHolder.Callback to attach and detach libVLC output as the surface changes, and
 * IVideoPlayer so libVLC can report the frame size through setSurfaceSize; its own onClick serves
 * the share, delete, clip and screenshot icons.
 */
public class VlcVideoActivity_lqr extends Activity implements SurfaceHolder.Callback, IVideoPlayer, OnClickListener {
    
    private View mLoadingView;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private LibVLC mMediaPlayer;
    /**
     * Frame size set by setSurfaceSize and also overwritten by surfaceChanged with the surface's
     * own size; changeSurfaceSize takes width divided by height as the video aspect ratio.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoVisibleWidth;
    private int mVideoVisibleHeight;
    /**
     * Kept only so that onConfigurationChanged can replay the last setSurfaceSize call with the
     * same arguments.
     */
    private int mSarNum;
    private int mSarDen;
    /**
     * Scaling modes that changeSurfaceSize switches on; mCurrentSize picks one of them.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_HORIZONTAL = 1;
    private static final int SURFACE_FIT_VERTICAL = 2;
    private static final int SURFACE_FILL = 3;
    private static final int SURFACE_16_9 = 4;
    private static final int SURFACE_4_3 = 5;
    private static final int SURFACE_ORIGINAL = 6;
    private int mCurrentSize = SURFACE_FILL;
    private static final String TAG = "[VlcVideoActivity]";


    /**
     * Message codes for mHandler; removing a code before sending it again leaves at most one such
     * message in the queue.
     */
    private static final int HANDLER_BUFFER_START = 1;
    private static final int HANDLER_BUFFER_END = 2;
    private static final int HANDLER_SURFACE_SIZE = 3;
    /**
     * Snapshots and finished clips go to TS_FILE_PATH. MP4_FILE_PATH holds the temporary
     * conversion output of videoClip and is also where a matching .wav is looked for.
     */
    private String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/careye/video";
    
    private String TS_FILE_PATH = BASE_FILE_PATH+"/download/video+imgs/";
    private String MP4_FILE_PATH = BASE_FILE_PATH+"/Mp4/";
    private String url;


    /**
     * Registered with libVLC's EventHandler in onCreate and removed in onDestroy. The event id
     * arrives in the message bundle under "event", not in msg.what.
     */
    private Handler mVlcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // should be running in the main thread
            if (msg == null || msg.getData() == null)
                return;

            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerPlaying:
                    // Dropping any pending HANDLER_BUFFER_END first means repeated Playing events
                    // queue only one hideLoading.
                    mHandler.removeMessages(HANDLER_BUFFER_END);
                    mHandler.sendEmptyMessage(HANDLER_BUFFER_END);
                    break;
                // At the end of the media the tick chain is stopped through flag, the button is
                // reset to the play icon, and the activity closes.
                case EventHandler.MediaPlayerEndReached:
                    // 播放完成自动退出视频播放界面
                    flag = false;
                    bt.setBackgroundResource(R.drawable.play);
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs buffering and resize work on the thread that created it; setSurfaceSize only stores
     * values and posts HANDLER_SURFACE_SIZE here, so the layout is changed inside this handler.
     */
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
                default:
                    break;
            }
        }
    };


    private SeekBar seekbar;
    
    private TextView tv1, tv2,date,time;
    private Button backButton;

    private String fileName;
    private RelativeLayout rl, rl1, clipseekbar;
    private String shotDate, shotTime;
    private int off;
    //片段裁剪起始时间
    int startTime = 0;
    int endTime = 0;
    private ImageView screenShot, clipVideo,delete,share;
    private String clipStartTime;
    private Button bt;
    private String mrl;
    /**
     * True while upDateSeekBar keeps reposting itself. Each play path starts a new chain only when
     * flag is false, so a running chain is not doubled by another one.
     */
    private boolean flag = true;
    /**
     * Progress tick, driven by upDateSeekBar about every 100 ms. A null player clears flag, which
     * ends the repost chain, and so does onDestroy. A paused player returns without touching flag,
     * so the chain keeps running.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mMediaPlayer == null) {
                flag = false;
            } else {
                if (!mMediaPlayer.isPlaying())
                    return;
                else {
                    flag = true;
                    int sMax = seekbar.getMax();

                    int played = (int) mMediaPlayer.getTime();

                    {
                        // Counts ticks taken while playing. At about 10 ticks per second it serves
                        // as a fallback clock, and a seek overwrites it with the target second.
                        count++;
                        int length = (int) mMediaPlayer.getLength();
                        showVideoTime(played, length);
                        int current = (int) mMediaPlayer.getTime();
                        // Wall-clock second of the current frame. For example, a recording that
                        // starts at 08:30:10 gives number = 8*3600 + 30*60 + 10 = 30610, and
                        // 75,000 ms into playback this becomes 30685, shown as "08:31:25".
                        int s_seconds = current / 1000 + number;

                        if (s_seconds != 0) {
                            shotTime = timeFormat(s_seconds);
                            time.setText(shotTime);
                            DYLog.i("mMediaPlayer.getTime()====" + played + "====shotTime====" + shotTime);
                        }

                        //防止播放器出现bug===  进度条时间没有跟着播放器走
                        if (current == 0) {
                            // When libVLC still reports 0 ms, the clock is estimated from the
                            // ticks instead, so 50 ticks add 50 / 10 = 5 seconds to number.
                            s_seconds = number + count / 10;
                            shotTime = timeFormat(s_seconds);
                            time.setText(shotTime);
                        }

                        long pos = 0;

                        // The length check avoids dividing by zero before the media length is
                        // known. For example, 30,000 ms of 120,000 with a bar maximum of 100 gives
                        // progress 25.
                        if (length != 0) {
                            pos = (mMediaPlayer.getTime() * sMax) / mMediaPlayer.getLength();
                        }
                        seekbar.setProgress((int) pos);
                        int time = (int) (length * pos / sMax);

                        // The elapsed label is mm:ss from whole seconds, and minutes do not wrap,
                        // so 75 minutes shows as "75:00".
                        tv1.setText(format(played / 1000));


                    }

                }
            }

        }
    };

    /**
     * Whether the control bars are showing. A tap on the surface toggles it, and both the timeout
     * and a screenshot clear it.
     */
    private boolean display;
    private TextView title;
    private AlertDialog ad0;
    /**
     * Range ends in whole seconds, taken from rangeSeekBar. videoClip uses min as the clip start
     * and max as the clip end.
     */
    private int max;
    private int min;
    RangeSeekBar<Integer> rangeSeekBar;
    private Long mMax;
    private TextView mMaxText;
    private TextView mMinText;
    private Button onlineplay;
    private Button onlineback;
    private int count = 0;
    private LinearLayout ll_MediaController;
    /**
     * time1 marks when the controls were last shown. When a delayed hide message arrives, time2 is
     * compared with it, so an older message from an earlier tap cannot hide controls that were
     * shown again since.
     */
    private long time2;
    private long time1;
    /**
     * True while the range bar is shown in place of the seek bar. The clip icon toggles it, and
     * onBackPressed clears it without clipping.
     */
    private boolean isClip = false;
    /**
     * The libVLC position, a fraction of the length, saved at each pause. surfaceCreated reads it
     * once and then resets it to 0.
     */
    private float postSize;
    
    /**
     * The file name must give at least 14 digits, since init reads the first 8 as year, month and
     * day and the next 6 as hour, minute and second; fewer digits make substring throw. Playback
     * starts only after the surface callback and the event handler are registered, and then the
     * tick chain begins.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_vlc);
        activity = this;

        url = getIntent().getStringExtra("LP");
//截取文件名

        String subString = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
        // Takes the name between the last "/" and the last ".", then keeps only its digits.
        fileName = keepDigits(subString);
        init();
        setListener();

        try {
            // A LibVlcException is only printed, and mMediaPlayer then stays null.
            mMediaPlayer = Util.getLibVlcInstance();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
        mSurfaceHolder = mSurfaceView.getHolder();
        // Requests a 32-bit RGBX surface format for libVLC's output.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        // The actual attach to libVLC happens in surfaceCreated and surfaceChanged, once the
        // surface exists.
        mSurfaceHolder.addCallback(this);

        EventHandler em = EventHandler.getInstance();
        // From here on, player events such as Playing and EndReached reach mVlcHandler.
        em.addHandler(mVlcHandler);

        // The volume keys then control the music stream, the same stream the AudioTrack plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        mSurfaceView.setKeepScreenOn(true);

        // The .wav shares the video's digits but lives in MP4_FILE_PATH; it plays only if that
        // file exists.
        wavPath = MP4_FILE_PATH+fileName+".wav";
        File wavFile = new File(wavPath);
        if (wavFile.exists()) {
            playAudio();
        }


        //适配HTTP协议和FTP协议的路径
        if (url.contains("ftp")) {

            // A url containing "ftp" anywhere is passed to libVLC unchanged. Disabling the surface
            // stops its tap toggle, and the rl1 bar with its own play and back buttons is shown
            // instead.
            mMediaPlayer.playMRL(url);
            mSurfaceView.setEnabled(false);
            rl1.setVisibility(View.VISIBLE);
        } else {

            // Local paths are converted to a URI before they are handed to libVLC.
            mrl = LibVLC.PathToURI(url);

            mMediaPlayer.playMRL(mrl);
            rl1.setVisibility(View.GONE);
        }
        // flag starts true, so this first chain keeps reposting until something clears flag.
        new Thread(update).start();
    }

    /**
     * Keeps only the characters '0' to '9' (codes 48 to 57) after trimming, so "ab12-3" gives
     * "123". Blank input gives "".
     */
    public String keepDigits(String str) {
        String s = str.trim();
        if (s != null && !"".equals(s)) {
            String strTemp = "";
            for (int i = 0; i < s.length(); i++) {
                char ch = s.charAt(i);
                if (ch >= 48 && ch <= 57) {
                    strTemp += s.charAt(i);
                }
            }
            return strTemp;
        }
        return "";
    }

    /**
     * Brings back what onPause stopped. If the player is not playing, the tick chain is restarted
     * when needed, playback resumes and the icon switches to pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mMediaPlayer.isPlaying()) {
            if (flag == false) {
                flag = true;
                new Thread(update).start();
            }
            mMediaPlayer.play();
            bt.setBackgroundResource(R.drawable.pause);
            // The .wav that onPause released starts again from its start, as the stopped video does.
            if (audioTrack == null && new File(wavPath).exists()) {
                playAudio();
            }
        }
    }

    /**
     * Wires the play button, seek bar, surface tap and back button; it uses views that init must
     * already have found.
     */
    private void setListener() {
        bt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMediaPlayer.isPlaying()) {
                    bt.setBackgroundResource(R.drawable.play);
                    mMediaPlayer.pause();
                    // Saved so that a later surfaceCreated can put the seek bar back at this
                    // fraction.
                    postSize = mMediaPlayer.getPosition();

                } else {
                    // A play after the chain has stopped needs a fresh thread to restart it,
                    // because upDateSeekBar stops reposting once flag is false.
                    if (flag == false) {
                        flag = true;
                        new Thread(update).start();
                    }
                    mMediaPlayer.play();
                    bt.setBackgroundResource(R.drawable.pause);
                }
            }
        });

        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps bar progress to milliseconds in long arithmetic. For example, progress 50
                // of 100 on a 120,000 ms file seeks to 60,000 ms and sets count to 60.
                long length = mMediaPlayer.getLength();
                long progress = seekbar.getProgress();
                long max = seekbar.getMax();
                long position = progress * length / max;
                count = (int) position / 1000;
                mMediaPlayer.setTime(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Fires for the tick's own setProgress calls as well as for user drags. The progress ×
            // length product here is computed in int.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int length = (int) mMediaPlayer.getLength();
                int max = seekbar.getMax();
                int position = progress * length / max;
                int s_seconds = position / 1000;
                showVideoTime(position, length);
                s_seconds = s_seconds + number;
                if (s_seconds != 0) {
                    shotTime = timeFormat(s_seconds);
                    time.setText(shotTime);
                }

            }
        });


        // Showing the controls also schedules message 2 for ten seconds later on showViewHandler.
        // Hiding them takes effect at once.
        mSurfaceView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (display) {
                    ll_MediaController.setVisibility(View.GONE);
                    rl.setVisibility(View.GONE);
                    display = false;

                } else {
                    rl.setVisibility(View.VISIBLE);
                    ll_MediaController.setVisibility(View.VISIBLE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                    time1 = System.currentTimeMillis();

                    // A message is sent on every show; only the one that finds ten seconds have
                    // passed since the latest show actually hides the controls.
                    showViewHandler.sendEmptyMessageDelayed(2, 10 * 1000);
                    display = true;

                }
            }
        });

        // Goes through onBackPressed, so a tap first leaves clip mode rather than closing the
        // activity.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Finds the views and builds the range bar, then parses fileName into the date label and
     * number. It needs url and fileName to be set already, and it creates update before anything
     * starts a thread with it.
     */
    private void init() {
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        mMinText = (TextView) findViewById(R.id.minText);
        mMaxText = (TextView) findViewById(R.id.maxText);
        onlineplay = (Button) findViewById(R.id.onlineplay);
        // Works the same way as the main play button, but changes the icon on the rl1 bar that is
        // shown for ftp sources.
        onlineplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer.isPlaying()) {
                    onlineplay.setBackgroundResource(R.drawable.play);
                    mMediaPlayer.pause();
                    postSize = mMediaPlayer.getPosition();

                } else {
                    if (flag == false) {
                        flag = true;
                        new Thread(update).start();
                    }
                    mMediaPlayer.play();
                    onlineplay.setBackgroundResource(R.drawable.pause);
                }

            }
        });
        onlineback = (Button) findViewById(R.id.onlineback);
        onlineback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Thumb values run from 0 to 100 and are read as percent of the media length.
        rangeSeekBar = new RangeSeekBar<Integer>(0, 100, this);
        rangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                int length = (int) mMediaPlayer.getLength();
                // Converts percent to whole seconds: value × length ms / 100 / 1000. For example,
                // 25 on a 120,000 ms file gives 30 s.
                int minV = (minValue * length / 100000);
                int maxV = (maxValue * length / 100000);
                // Update the textViews according to the bar changes
                mMinText.setText(format(minV));
                mMaxText.setText(format(maxV));
                // Whichever thumb moved differs from the stored value. If min changed, the start
                // is previewed; otherwise the end is previewed.
                if (minV != min) {
                    if (flag == false) {
                        flag = true;
                        new Thread(update).start();
                    }
                    mMediaPlayer.play();
                    mMediaPlayer.setTime(minV * 1000);
                    // Plays for about 500 ms from the new point so that a frame is drawn there,
                    // then pauses from this background thread and saves the position.
                    new Thread() {
                        public void run() {

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            mMediaPlayer.pause();
                            postSize = mMediaPlayer.getPosition();
                        }
                    }.start();
                    DYLog.i("===minV * 1000====" + minV);
                } else {
                    if (flag == false) {
                        flag = true;
                        new Thread(update).start();
                    }
                    mMediaPlayer.play();
                    mMediaPlayer.setTime(maxV * 1000);
                    new Thread() {
                        public void run() {

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            mMediaPlayer.pause();
                            postSize = mMediaPlayer.getPosition();
                        }
                    }.start();
                    DYLog.i("===maxV * 1000====" + maxV);
                }

                // Stored both to detect which thumb moves next and for videoClip to read.
                min = minV;
                max = maxV;

            }
        });

        // Add rangeSeekBar to the XML layout
        ViewGroup layout = (ViewGroup) findViewById(R.id.rootview);
        layout.addView(rangeSeekBar);

        mSurfaceView = (SurfaceView) findViewById(R.id.video);
        mLoadingView = findViewById(R.id.video_loading);
        // Must exist before any new Thread(update) runs, including the one at the end of onCreate.
        update = new upDateSeekBar();
        backButton = (Button) findViewById(R.id.back);
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        bt = (Button) findViewById(R.id.play);
        rl = (RelativeLayout) findViewById(R.id.rl2);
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

        // Digits 0 to 7 are read as yyyyMMdd and digits 8 to 13 as HHmmss.
        String num0 = fileName.substring(0, 8);
        String num = fileName.substring(8, 14);
        //  yyyyMMdd HHmmss

        String num1 = num.substring(0, 2);
        String num2 = num.substring(2, 4);
        String num3 = num.substring(4, 6);

        int hour = Integer.valueOf(num1);
        int minute = Integer.valueOf(num2);
        int second = Integer.valueOf(num3);
        // Seconds since midnight of the recording start. For example, 083010 gives 30610, which
        // every clock label adds to the playback seconds.
        number = hour * 3600 + minute * 60 + second;

        date.setText(dateFormat(num0));

        shotDate = dateFormat(num0);

        time.setText(timeFormat(number));
        screenShot = (ImageView) findViewById(R.id.screenShot);
        screenShot.setOnClickListener(this);
        clipVideo = (ImageView) findViewById(R.id.clip);
        clipVideo.setOnClickListener(this);
        String suffix = url.substring(url.lastIndexOf(".") + 1);
        // Clipping stays enabled only when the text after the last "." is exactly "ts"; "TS" or
        // any other extension disables it.
        if (!suffix.equals("ts")) {
            clipVideo.setEnabled(false);
        }


        clipseekbar = (RelativeLayout) findViewById(R.id.clipseekbar);
        clipseekbar.setVisibility(View.GONE);

        ll_MediaController = (LinearLayout) findViewById(R.id.ll_MediaController);


    }

    /**
     * Handles the what == 2 messages sent by the surface tap ten seconds after each show.
     */
    private Handler showViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    time2 = System.currentTimeMillis();
                    // The check against time1 makes a message from an earlier show do nothing if
                    // the controls were shown again later.
                    if (time2 - time1 >= 10 * 1000) {
                        ll_MediaController.setVisibility(View.GONE);
                        rl.setVisibility(View.GONE);
                        display = false;
                    }
                    break;
            }
        }
    };

    /**
     * Stops libVLC, lets the screen sleep again and frees the AudioTrack; onResume sees the player
     * not playing and starts both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mSurfaceView.setKeepScreenOn(false);
        }
        releaseAudioTrack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the progress ticks, which a stopped player leaves running.
        flag = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            EventHandler em = EventHandler.getInstance();
            // Unregistered only when a player exists, which matches the cases where onCreate got
            // far enough to use it.
            em.removeHandler(mVlcHandler);
        }
    }

    /**
     * Replays the last reported video geometry, so changeSurfaceSize later reads the new display
     * size through mHandler.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Attaches libVLC to the new surface, then turns a saved postSize back into bar progress.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer != null) {
            mSurfaceHolder = holder;
            mMediaPlayer.attachSurface(holder.getSurface(), this);
        }

        // For example, postSize 0.25 with a bar maximum of 100 sets progress to 25.
        if (postSize > 0 && url != null) {
            flag = true;
            int max = seekbar.getMax();//进度条长度
            // postSize is the position as a fraction of the length (0..1).
            float progress = postSize * max;
            seekbar.setProgress((int) progress);

            // Reset so that the saved position is applied only once.
            postSize = 0;

        }

    }
    
    /**
     * Attaches libVLC again to the changed surface. A positive width also overwrites the stored
     * video size with the surface size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null)
            mMediaPlayer.attachSurface(holder.getSurface(), this);
        if (width > 0) {
            mVideoHeight = height;
            mVideoWidth = width;
        }
    }

    /**
     * Detaches libVLC output from a surface that is going away; surfaceCreated attaches it again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mMediaPlayer != null)
            mMediaPlayer.detachSurface();
    }

    /**
     * libVLC reports the frame geometry here. Values are stored and the resize is posted, with any
     * pending resize replaced by this one.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // Removing the pending message first makes a burst of size reports collapse into one
        // changeSurfaceSize call.
        mHandler.removeMessages(HANDLER_SURFACE_SIZE);
        mHandler.sendEmptyMessage(HANDLER_SURFACE_SIZE);
    }

    private void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Fits the SurfaceView to the display under mCurrentSize while the buffer stays at the video
     * size.
     */
    private void changeSurfaceSize() {
        // get screen size
        int dw = getWindowManager().getDefaultDisplay().getWidth();
        int dh = getWindowManager().getDefaultDisplay().getHeight();

        // calculate aspect ratio
        double ar = (double) mVideoWidth / (double) mVideoHeight;
        // calculate display aspect ratio
        double dar = (double) dw / (double) dh;

        // For example, BEST_FIT with a 1920×1080 display (dar 1.78) and 640×480 video (ar 1.33)
        // keeps dh at 1080 and sets dw to 1440. FILL, the default, keeps the whole display size.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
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
        
        // The buffer stays at the video size, and the view's layout size does the scaling.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        lp.width = dw;
        lp.height = dh;
        mSurfaceView.setLayoutParams(lp);
        mSurfaceView.invalidate();
    }

    /**
     * TIME_FORMAT gives hh:mm:ss, NDATE_FORMAT gives yyyy/MM/dd, and DATE_FORMAT is what format
     * uses for mm:ss.
     */
    private static final String TIME_FORMAT = "%02d:%02d:%02d";
    private static final String NDATE_FORMAT = "%04d/%02d/%02d";
    private static final String DATE_FORMAT = "%02d:%02d";
    
    /**
     * Writes only the total length to tv2; the time argument does not change the text.
     */
    private void showVideoTime(int time, int length) {
        tv2.setText(millisToString(length));
    }

    /**
     * For example, 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
     * "1:02:05". 65,000 ms gives "1:05". Negative input gets a leading "-".
     */
    public static String millisToString(int millis) {
        boolean negative = millis < 0;
        millis = java.lang.Math.abs(millis);
        
        millis /= 1000;
        int sec = millis % 60;
        millis /= 60;
        int min = millis % 60;
        millis /= 60;
        int hours = millis;
        
        String time;
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");
        // millis now holds whole hours, so the hour part appears only for media of one hour or
        // more.
        if (millis > 0) {
            time = (negative ? "-" : "") + hours + ":" + format.format(min) + ":" + format.format(sec);
        } else {
            time = (negative ? "-" : "") + min + ":" + format.format(sec);
        }
        return time;
    }

    /**
     * Handles the four icon views set in init, telling them apart by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share) {
            //断开当前wifi连接
            WifiManager wfMag=(WifiManager)getSystemService(Context.WIFI_SERVICE);
            wfMag.disconnect();

            String strDlgTitle = "分享视频";
            String strSubject = "我的主题";
            String strContent = "我的分享内容";
            // Shares a file: Uri built from url as it stands.
            Uri videoUri = Uri.fromFile(new File(url));
            shareVideo(strDlgTitle, strSubject, strContent, videoUri);
        } else if (id == R.id.delete) {
            delFile(url);
        } else if (id == R.id.clip) {
            // The first tap enters clip mode: playback pauses and the seek bar gives way to the
            // range bar. The second tap leaves clip mode and starts the clip.
            isClip = !isClip;
            if (isClip) {
                clipVideo.setBackgroundResource(R.drawable.cut);
                clipseekbar.setVisibility(View.VISIBLE);
                bt.setBackgroundResource(R.drawable.play);
                mMediaPlayer.pause();
                postSize = mMediaPlayer.getPosition();
                seekbar.setVisibility(View.INVISIBLE);
            } else {
                clipseekbar.setVisibility(View.GONE);

                clipVideo.setBackgroundResource(R.drawable.clipvideo);
                clipVideo();
            }
        } else if (id == R.id.screenShot) {
            ll_MediaController.setVisibility(View.GONE);
            rl.setVisibility(View.GONE);
            display = false;
            // The icon is disabled around snapShot, which runs synchronously on this thread.
            screenShot.setEnabled(false);
            // Strips the separators from shotDate and shotTime to get 14 digits; a clock of
            // "08:31:25", for example, contributes "083125".
            String stamp = (shotDate + shotTime).replace("/", "").replace(":", "");
            String pngName = stamp + ".jpg";

            String path = TS_FILE_PATH + pngName;
            snapShot(path);
            screenShot.setEnabled(true);
        }

    }

    /**
     * In onPreExecute the player pauses and the loading view shows on the UI thread, videoClip
     * then runs on a worker thread, and onPostExecute reports the result and resumes playback.
     */
    private void clipVideo() {
        new AsyncTask<Boolean, Boolean, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                hideLoading();
                // On success it sets ContentValue.isFileRefresh, which delFile also sets after a
                // deletion.
                if (result) {
                    ContentValue.isFileRefresh = true;
                    Toast.makeText(getApplicationContext(), "视频剪辑成功", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), "视频剪辑失败", Toast.LENGTH_SHORT).show();
                }
                if (flag == false) {
                    flag = true;
                    new Thread(update).start();
                }
                mMediaPlayer.play();
                bt.setBackgroundResource(R.drawable.pause);
                seekbar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                bt.setBackgroundResource(R.drawable.play);
                mMediaPlayer.pause();
                postSize = mMediaPlayer.getPosition();
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {

                return videoClip();
            }
        }.execute();
    }

    /**
     * Builds the output name from the wall-clock time of the clip start. Conversion and trimming
     * block this worker thread, and success is judged only by whether the output file exists
     * afterwards.
     */
    private boolean videoClip() {
        int s_startTime = min;
        // For example, min 30 with number 30610 gives 30640, shown as "08:30:40" and used in the
        // clip name.
        int start_seconds = s_startTime + number;
        String startSecondsTime = timeFormat(start_seconds);
        String stamp = (shotDate + startSecondsTime).replace("/", "").replace(":", "");
        String mp4Name = stamp + ".mp4";
        mp4ClipPath = TS_FILE_PATH + mp4Name;
        //得到视频的绝对路径（名字不能含有":",所以命名规则需要修改）

        String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".mp4";
        //得到MP4文件的绝对路径
        String filePath = MP4_FILE_PATH + name;
        String[] fileString = new String[]{url};
        // Writes a temporary .mp4 named after the current time; it is deleted once trimming is
        // done.
        FileConverter.convert(fileString, filePath);
        File mp4File = new File(filePath);
        try {

            // The trim range is given in milliseconds from min to max seconds. An IOException is
            // only printed, and the exists check below then decides the result.
            ShortenExample.startTrim(filePath, new File(filePath), new File(mp4ClipPath), s_startTime * 1000, max * 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mp4File.exists()) {
            mp4File.delete();
        }

        File ts = new File(mp4ClipPath);
        if (ts.exists()) {
            return true;
        }
        return false;

    }

    private String mp4ClipPath;

    //删除文件
    private void delFile(final String filePath) {
        // show() runs before resetSize sets the content view, because AlertDialog puts in its own
        // content the first time it is shown.
        ad0 = new AlertDialog.Builder(this).create();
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
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }

                // The flag is set even if the file was already gone, and then the activity closes.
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

    /**
     * 功能: 分享图片、视频、文档等文件
     *
     * @param dlgTitle 分享对话框标题
     * @param subject  主题
     * @param content  分享内容（可以为空）
     * @param uri      图片、视频等文件的Uri
     */
    private void shareVideo(String dlgTitle, String subject, String content, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 设置分享文件类型
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        //设置分享主题
        if (subject != null && !"".equals(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        // 设置分享内容
        if (content != null && !"".equals(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        //设置分享对话框标题
        if (dlgTitle != null && !"".equals(dlgTitle)) {
            // The chooser is used only when a non-empty title is given; otherwise the intent is
            // started directly.
            startActivity(Intent.createChooser(intent, dlgTitle));
        } else {
            startActivity(intent);
        }
    }

    /**
     * Reset Size.
     */
    private void resetSize(AlertDialog adI, Button ftpButCancI, Button ftpButConfI, View v) {
        // Sizes the dialog window to 70% of the screen in each direction, then puts v in as its
        // content.
        Window w = adI.getWindow();
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = (int) (dp.heightPixels * 0.7);
        lp.width = (int) (dp.widthPixels * 0.7);
        w.setAttributes(lp);
        w.setContentView(v);
    }

    private upDateSeekBar update;
    
    /**
     * Each run queues one tick on updateHandler, then reposts itself there 100 ms later while flag
     * holds. So only the first run is on the thread a caller starts; the later runs are on
     * updateHandler's thread.
     */
    class upDateSeekBar implements Runnable {
        public void run() {
            updateHandler.sendMessage(Message.obtain());
            if (flag) {
                updateHandler.postDelayed(update, 100);
            }
        }
    }


    float position;
    /**
     * Recording start in seconds since midnight, set by init from the HHmmss digits.
     */
    int number;

    /**
     * @param f seconds
     * @return mm:ss
     */
    private String format(float f) {
        // The cast happens before the division, so 125.7 gives minute 2 and second 5, shown as
        // "02:05".
        int minute = (int) f / 60;
        int second = (int) f % 60;
        
        String time = String.format(DATE_FORMAT, minute, second);
        return time;
    }

    //转成时分秒格式 / 00:00:00
    private String timeFormat(int num) {
        // For example, 30685 gives 8, 31 and 25, shown as "08:31:25". Hours do not wrap at 24, so
        // 90000 gives "25:00:00".
        int hour = num / 3600;
        int minute = num % 3600 / 60;
        int second = num % 3600 % 60;
        String time = String.format(TIME_FORMAT, hour, minute, second);
        return time;
    }

    //转成日期格式 / yyyy/MM/dd

    private String dateFormat(String num) {
        // Expects at least eight digits and turns them into zero-padded yyyy/MM/dd. Fewer
        // characters make substring throw.
        String year = num.substring(0, 4);
        String month = num.substring(4, 6);
        String day = num.substring(6, 8);
        int y = Integer.valueOf(year);
        int m = Integer.valueOf(month);
        int d = Integer.valueOf(day);
        String time = String.format(NDATE_FORMAT, y, m, d);
        return time;
    }

    /**
     * In clip mode, back leaves the mode without clipping and resumes playback; otherwise the
     * default behaviour closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isClip) {
            isClip = false;
            clipseekbar.setVisibility(View.GONE);
            if (flag == false) {
                flag = true;
                new Thread(update).start();
            }
            mMediaPlayer.play();
            bt.setBackgroundResource(R.drawable.pause);
            seekbar.setVisibility(View.VISIBLE);
            clipVideo.setBackgroundResource(R.drawable.clipvideo);
        } else {
            super.onBackPressed();
        }

    }

    private VlcVideoActivity_lqr activity;


    public void getBitmapsFromVideo(String path) {
        String dataPath = url;//数据源
        
        // Takes the sync frame nearest to count seconds (passed in microseconds) from url and
        // writes it as an 80-quality JPEG to path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(dataPath);
        //获得的bitmap已经是原始大小，不需要再做缩放处理
        Bitmap bitmap = retriever.getFrameAtTime(count * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        
        try {
            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty file first, then asks libVLC for a 640×360 snapshot at that path. Any
     * exception is only printed.
     */
    private void snapShot(String path) {
        try {
            File mFile = new File(path);
            if (!mFile.exists()) {

                mFile.createNewFile();
            }
            if (mMediaPlayer.takeSnapShot(path, 640, 360)) {
                Toast.makeText(getApplicationContext(), "已保存", 1000).show();
            } else {

                Toast.makeText(getApplicationContext(), "截图失败", 1000).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    FileInputStream inStream; // 定义FileInputStream类

    /**
     * Length of the audio after the bytes that PlayThread skips.
     */
    long fileSize; // 文件的大小

    byte[] recBuf;

    /**
     * Format of the PCM stream: 8000 Hz, mono, 16-bit.
     */
    static final int frequency = 8000;
    static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    AudioTrack audioTrack;
    private int plyBufSize;
    private String wavPath;

    /**
     * Opens wavPath, sizes one buffer for the whole payload, builds a streaming AudioTrack and
     * starts it, then hands the copy and write to PlayThread.
     */
    private void playAudio() {

        File wavFile = new File(wavPath);
        try {
            inStream = new FileInputStream(wavFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(getApplicationContext(), "没有wav文件!", Toast.LENGTH_LONG).show();
            finish();
        }
        // Everything after the first 40 bytes. For example, a 160,040-byte file gives 160,000
        // bytes, which is 80,000 samples or 10 s at this rate.
        fileSize = wavFile.length() - 40;
        recBuf = new byte[(int) fileSize];
        // Twice the platform minimum buffer for this format.
        plyBufSize = AudioTrack.getMinBufferSize(frequency, channelConfiguration,
                audioEncoding)
                * 2;
        System.out.println("plyBufSize  = " + plyBufSize);
        
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
                channelConfiguration, audioEncoding, plyBufSize,
                AudioTrack.MODE_STREAM);
        // In MODE_STREAM the track is started before any data is written, and it plays samples as
        // write delivers them.
        audioTrack.play();


        playThread = new PlayThread();
        playThread.start();
    }

    PlayThread playThread;
    
    class PlayThread extends Thread {
        // The thread keeps what playAudio built for it, as a later call replaces the fields.
        final FileInputStream inStream = VlcVideoActivity_lqr.this.inStream;
        final byte[] recBuf = VlcVideoActivity_lqr.this.recBuf;
        final long fileSize = VlcVideoActivity_lqr.this.fileSize;
        final AudioTrack audioTrack = VlcVideoActivity_lqr.this.audioTrack;

        /**
         * Skips the first 40 bytes, reads the rest in one call and writes it in one call; a read
         * failure ends the thread before any write.
         */
        @Override
        public void run() {
            try {
                inStream.skip(40);
                inStream.read(recBuf);
                System.out.println("读取文件成功");
                
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("读取文件失败");
                return;
            }
            // In stream mode this call blocks the worker thread while the data is fed to the
            // track.
            audioTrack.write(recBuf, 0, (int) fileSize);
        }
    }

    /**
     * Stops and releases the track, then sets the field to null, which is what onResume checks
     * before it recreates playback.
     */
    private void releaseAudioTrack() {
        if (audioTrack != null) {
            Log.d(TAG, "Stopping");
            audioTrack.stop();
            Log.d(TAG, "Releasing");
            audioTrack.release();
            Log.d(TAG, "Nulling");
            audioTrack = null;
        }
    }
}
