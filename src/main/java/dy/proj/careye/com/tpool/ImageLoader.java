/*
 * Loads camera thumbnails off the UI thread. display records which path each ImageView wants and
 * queues a task on one shared daemon thread. That task calls load, which downloads the file over
 * FTP into a local .jpg cache only when the cache file is missing, then decodes it. The bitmap is
 * posted to the main looper and set only if the view still wants the same path, so a reused list
 * row never shows an older request's image. Subclasses change where pictures come from by
 * overriding load.
 */
package dy.proj.careye.com.tpool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import dy.lib.util.DYLog;
import dy.proj.careye.com.util.FTPConn;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 从摄像头FTP取缩略图: 后台线程下载到 localImgMicroPartPath/<名>.jpg 缓存, 再在UI线程显示。
 * 列表项会被复用, 每个 ImageView 只显示最后一次请求的图片。
 */
public class ImageLoader {

	/** 摄像头的FTP连接数有限, 一个线程依次下载 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Weak keys let views that are gone be collected; it is synchronized because the worker thread
	 * reads it while the UI thread writes it.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * cameraPath 如 /<目录>/<名>.jpg
	 */
	public void DisplayImage(String cameraPath, ImageView imageView) {
		display(cameraPath, imageView, false);
	}

	/**
	 * 后台用 load 取 path 的缩略图(缓存为 localImgMicroPartPath/<名>.jpg), 再在UI线程显示。
	 */
	protected void display(final String path, final ImageView imageView, final boolean isVideo) {
		imageViews.put(imageView, path);
		// For /dir/clip.mp4 the name becomes clip and the cache file clip.jpg; a name such as
		// .hidden keeps its dot because the dot's index must be above 0.
		String name = path.substring(path.lastIndexOf("/") + 1);
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		final File cache = new File(LoadPropertie.localImgMicroPartPath + name + ".jpg");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the work if the view was bound to another path while this task waited in
				// the queue.
				if (!path.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap bitmap = load(path, cache, isVideo);
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the UI thread because the view may have been rebound
						// during the download.
						if (path.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 没有缓存时从摄像头FTP下载
	 */
	protected Bitmap load(String cameraPath, File cache, boolean isVideo) {
		if (!cache.exists()) {
			download(cameraPath, cache);
		}
		return BitmapFactory.decodeFile(cache.getPath());
	}

	private static void download(String cameraPath, File cache) {
		FTPConn conn = new FTPConn(MultiPlayer.getCameraIp());
		FTPClient ftpClient = conn.doConnect();
		// Without a connection nothing is written, so load decodes a file that does not exist and
		// gets null, and nothing is shown.
		if (ftpClient == null) {
			return;
		}
		// Written to a .part file first so a broken transfer never leaves a cache file that load
		// would later take as complete.
		File part = new File(cache.getPath() + ".part");
		try {
			cache.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(part);
			boolean ok;
			try {
				ok = ftpClient.retrieveFile(cameraPath, out);
			} finally {
				out.close();
			}
			if (ok) {
				part.renameTo(cache);
			}
		} catch (IOException e) {
			DYLog.e("thumbnail " + cameraPath + " failed: " + e.getMessage());
		} finally {
			// Deleting the .part after a successful rename does nothing, since the file has
			// already moved.
			part.delete();
			conn.doDisconnect(ftpClient);
		}
	}
}
