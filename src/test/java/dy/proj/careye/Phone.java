package dy.proj.careye;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.sharefile.FileMainActivity;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.ui.MainActivity;

/** The phone's side of the tests: downloaded files, screens opened as a user opens them, waiting. */
public class Phone {
	public static final String VIDEO = "20160216100109", PICTURE = "20160216100200";

	/**
	 * A download folder as the app leaves it: the clip with its thumbnail and .wav, and a picture.
	 */
	public static void downloads() throws Exception {
		for (String dir : new String[] { Util.TS_FILE_PATH, Util.MP4_FILE_PATH, LoadPropertie.localImgMicroPartPath }) {
			File d = new File(dir);
			d.mkdirs();
			for (File f : d.listFiles()) f.delete();
		}
		Files.copy(Phone.class.getResourceAsStream("/clip.mp4"), Paths.get(Util.TS_FILE_PATH + VIDEO + ".mp4"));
		picture(Util.TS_FILE_PATH + PICTURE + ".jpg");
		picture(LoadPropertie.localImgMicroPartPath + VIDEO + ".jpg");
		FileOutputStream wav = new FileOutputStream(Util.MP4_FILE_PATH + VIDEO + ".wav");
		wav.write(new byte[40 + 16000]);
		wav.close();
		ContentValue.isFileRefresh = false;
	}

	public static void picture(String path) throws IOException {
		Bitmap bm = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xffcc3333);
		FileOutputStream out = new FileOutputStream(path);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** From the app's start: the video tile, then the local files row. */
	public static ActivityController<FileMainActivity> localFiles() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.hyopen_video).performClick();
		Activity videoImg = next(main).get();
		videoImg.findViewById(R.id.ll_set3).performClick();
		return next(videoImg);
	}

	/** The screen that from started last, set up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) {
		Intent it = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits up to 10 s for background work, running the main looper meanwhile. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	/** A finger put on the first item and drawn 200 px up the view, then lifted. */
	public static void swipeUp(AdapterView<?> v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getChildAt(0).getLeft() + v.getChildAt(0).getWidth() / 2f, y = v.getChildAt(0).getTop() + v.getChildAt(0).getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 200, 0));
	}

	/** A finger put down at fraction from of the view's width and lifted at fraction to. */
	public static void drag(View v, double from, double to) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (v.getWidth() * from), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (float) (v.getWidth() * to), y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, (float) (v.getWidth() * to), y, 0));
	}
}
