package dy.proj.careye.sharefile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import dy.lib.util.DYLog;
import dy.proj.careye.com.util.LoadPropertie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 本地视频的缩略图: 有 localImgMicroPartPath/<名>.jpg 就用它, 否则取视频的一帧并存为该文件。
 * 在后台线程读取, 在UI线程显示; 每个 ImageView 只显示最后一次请求的图片。
 */
public class LocalImageLoader {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LocalImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public LocalImageLoader(Context context) {
	}

	/**
	 * isVideo 为 false 时 localPath 本身就是图片
	 */
	public void DisplayImage(final String localPath, final ImageView imageView, final boolean isVideo) {
		imageViews.put(imageView, localPath);
		String name = localPath.substring(localPath.lastIndexOf("/") + 1);
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		final File cache = new File(LoadPropertie.localImgMicroPartPath + name + ".jpg");
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (!localPath.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap bitmap = load(localPath, cache, isVideo);
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (localPath.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String localPath, File cache, boolean isVideo) {
		if (cache.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(cache.getPath());
			if (bm != null) {
				return bm;
			}
		}
		if (!isVideo) {
			return BitmapFactory.decodeFile(localPath);
		}
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(localPath);
			frame = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			DYLog.e("no frame from " + localPath + ": " + e.getMessage());
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
			}
		}
		if (frame != null) {
			cache.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(cache);
				try {
					frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				cache.delete();
			}
		}
		return frame;
	}
}
