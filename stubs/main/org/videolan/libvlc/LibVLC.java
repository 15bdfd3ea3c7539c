/*
 * Stand-in for libVLC's LibVLC, the native VLC media player, which can't be had here (see README,
 * Stand-ins). It renders nothing: it opens a media asynchronously (playMRL returns before it
 * plays), plays by a clock on the main looper, reads the length of a
 * local MP4 from its movie header (a fixed length otherwise), and reports Playing, Paused,
 * PositionChanged and EndReached through EventHandler.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibVLC {
	/** 读不到时长时(非本地MP4)使用的长度, ms */
	static final long FALLBACK_LENGTH = 60000;
	private static final long TICK = 250;

	private final Handler clock = new Handler(Looper.getMainLooper());
	private long length;
	/** 暂停时的播放位置; 播放中为开始计时时的位置 */
	private long time;
	private long startedAt;
	private boolean playing;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			int event;
			synchronized (LibVLC.this) {
				if (!playing) {
					return;
				}
				if (getTime() >= length) {
					playing = false;
					time = length;
					event = EventHandler.MediaPlayerEndReached;
				} else {
					clock.postDelayed(this, TICK);
					event = EventHandler.MediaPlayerPositionChanged;
				}
			}
			EventHandler.getInstance().callback(event);
		}
	};

	public static String PathToURI(String path) {
		return Uri.fromFile(new File(path)).toString();
	}

	/** 与libVLC一样异步打开: 返回时还没有在播放, 打开后(主线程上)开始播放 */
	private final Runnable open = new Runnable() {
		@Override
		public void run() {
			play();
		}
	};

	public synchronized void playMRL(String mrl) {
		stop();
		length = readLength(mrl);
		clock.post(open);
	}

	public synchronized void play() {
		clock.removeCallbacks(open);
		if (playing || length <= 0) {
			return;
		}
		if (time >= length) {
			time = 0;
		}
		playing = true;
		startedAt = SystemClock.uptimeMillis();
		clock.postDelayed(tick, TICK);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPlaying);
	}

	public synchronized void pause() {
		if (!playing) {
			return;
		}
		time = getTime();
		playing = false;
		clock.removeCallbacks(tick);
		EventHandler.getInstance().callback(EventHandler.MediaPlayerPaused);
	}

	public synchronized void stop() {
		clock.removeCallbacks(open);
		playing = false;
		time = 0;
		clock.removeCallbacks(tick);
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized long getLength() {
		return length;
	}

	public synchronized long getTime() {
		if (!playing) {
			return time;
		}
		return Math.min(length, time + SystemClock.uptimeMillis() - startedAt);
	}

	public synchronized void setTime(long t) {
		time = Math.max(0, Math.min(length, t));
		startedAt = SystemClock.uptimeMillis();
	}

	public synchronized float getPosition() {
		return length > 0 ? (float) getTime() / length : 0f;
	}

	/**
	 * Both arguments are ignored here, whereas libVLC hands the surface to its native video
	 * output; so nothing is drawn to it and the player's setSurfaceSize is never called.
	 */
	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	/**
	 * Empty, as attachSurface keeps no surface; in libVLC this releases the surface from the
	 * native video output.
	 */
	public void detachSurface() {
	}

	/** 无画面可截: 写一张黑色的图片 */
	public boolean takeSnapShot(String path, int width, int height) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLACK);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			return false;
		} finally {
			bm.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static long readLength(String mrl) {
		Uri uri = Uri.parse(mrl);
		String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
		if (path != null && new File(path).isFile()) {
			try {
				IsoFile iso = new IsoFile(path);
				try {
					MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
					long ms = mvhd.getDuration() * 1000 / mvhd.getTimescale();
					if (ms > 0) {
						return ms;
					}
				} finally {
					iso.close();
				}
			} catch (Exception e) {
				// 不是MP4(如.ts): 用固定长度
			}
		}
		return FALLBACK_LENGTH;
	}
}
