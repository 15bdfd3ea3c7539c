/*
 * Reuses ImageLoader's queueing and view binding but overrides load to read from local storage. A
 * cache .jpg that decodes is used first; a picture is decoded directly; for a video, the default
 * frame from MediaMetadataRetriever is saved as the cache JPEG and returned.
 */
package dy.proj.careye.sharefile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

import dy.lib.util.DYLog;
import dy.proj.careye.com.tpool.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地视频的缩略图: 有 localImgMicroPartPath/<名>.jpg 就用它, 否则取视频的一帧并存为该文件。
 * 像 ImageLoader 一样在后台线程读取, 在UI线程显示。
 */
public class LocalImageLoader extends ImageLoader {

	public LocalImageLoader(Context context) {
		super(context);
	}

	/**
	 * isVideo 为 false 时 localPath 本身就是图片
	 */
	public void DisplayImage(String localPath, ImageView imageView, boolean isVideo) {
		display(localPath, imageView, isVideo);
	}

	@Override
	protected Bitmap load(String localPath, File cache, boolean isVideo) {
		if (cache.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(cache.getPath());
			// A cache file that fails to decode falls through and is regenerated below.
			if (bm != null) {
				return bm;
			}
		}
		// Pictures are decoded from their own path and never written to the cache.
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
				// A failed write removes the partial file, but the frame in memory is still
				// returned for display.
				cache.delete();
			}
		}
		return frame;
	}
}
