package dy.proj.careye.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cxm.av.Converter;

/**
 * Stand-in for the native HLS converter (libmain with ffmpeg) behind cxm.av.Converter: convert
 * fetches the HLS playlist at its source URL and its segments (nested playlists too) over HTTP
 * on a background thread and writes them in order to the output file. isComplete: 0 running,
 * 1 done, 2 failed, 3 cancelled; only a finished conversion leaves an output file.
 */
@Implements(Converter.class)
public class ShadowConverter {
	private static final Map<Integer, Job> jobs = new ConcurrentHashMap<>();
	private static final AtomicInteger handles = new AtomicInteger();

	private static class Job extends Thread {
		volatile int state;
		volatile boolean cancelled;
		String src;
		File dst;

		@Override
		public void run() {
			try (OutputStream out = new FileOutputStream(dst)) {
				copy(new URL(src), out);
				state = Converter.CONVERTER_COMPLETE_SUCCESS;
			} catch (IOException e) {
				state = cancelled ? Converter.CONVERTER_COMPLETE_CANCEL : Converter.CONVERTER_COMPLETE_FAIL;
				dst.delete();
			}
		}

		private void copy(URL playlist, OutputStream out) throws IOException {
			try (BufferedReader lines = new BufferedReader(new InputStreamReader(playlist.openStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = lines.readLine()) != null;) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) continue;
					if (cancelled) throw new InterruptedIOException("cancelled");
					URL item = new URL(playlist, line);
					if (item.getPath().endsWith(".m3u8")) {
						copy(item, out);
					} else {
						try (InputStream in = item.openStream()) {
							in.transferTo(out);
						}
					}
				}
			}
		}
	}

	@Implementation
	protected static int init() {
		int handle = handles.incrementAndGet();
		jobs.put(handle, new Job());
		return handle;
	}

	@Implementation
	protected static int convert(int id, String src, String dst) {
		Job job = jobs.get(id);
		job.src = src;
		job.dst = new File(dst);
		job.start();
		return 0;
	}

	@Implementation
	protected static int isComplete(int id) {
		Job job = jobs.get(id);
		return job == null ? Converter.CONVERTER_COMPLETE_FAIL : job.state;
	}

	@Implementation
	protected static void cancel(int id) {
		Job job = jobs.get(id);
		if (job != null) job.cancelled = true;
	}

	@Implementation
	protected static void deinit(int id) {
		cancel(id);
		jobs.remove(id);
	}

	/** Called by HostApplication at each test's end. */
	public static void reset() {
		for (Job job : jobs.values()) job.cancelled = true;
		jobs.clear();
	}
}
