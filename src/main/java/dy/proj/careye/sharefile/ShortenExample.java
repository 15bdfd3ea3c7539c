/*
 * Cuts a time range out of an MP4 with mp4parser. Tracks with key-frame tables push the start
 * forward to a key frame, each track is clipped to whole samples inside the range, and the result
 * is built into a new file. syncTimeAtOrAfter and sampleRange walk the per-sample durations,
 * converting them to seconds with each track's timescale. Output goes to a .part file that is
 * renamed to the target only after it has been fully written.
 */
package dy.proj.careye.sharefile;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频剪辑: 把源MP4中 [startMs, endMs] 的一段写成新的MP4。
 * 调用方以目标文件是否存在判断成败, 所以失败时不留下目标文件; 目标就是源文件时, 源文件照旧留着。
 */
public class ShortenExample {

	/**
	 * Half a millisecond of slack so rounding in the summed sample times does not push a boundary
	 * sample out of the range.
	 */
	private static final double EPS = 0.0005;

	/**
	 * srcPath 与 src 是同一个文件。起点移到范围内的第一个关键帧(从关键帧起才能解码),
	 * 终点超出视频长度时剪到结尾。范围不对、源文件不是MP4或目标就是源文件时抛出 IOException,
	 * 源文件不会被删除或覆盖。
	 */
	public static void startTrim(String srcPath, File src, File dst, int startMs, int endMs) throws IOException {
		if (dst.getCanonicalFile().equals(src.getCanonicalFile())) {
			throw new IOException(dst + " is the source");
		}
		// Removed before the range check so a failed call, including a bad range, never leaves an
		// old output behind.
		dst.delete();
		if (startMs < 0 || endMs <= startMs) {
			throw new IOException("bad range " + startMs + ".." + endMs);
		}
		File part = new File(dst.getPath() + ".part");
		Movie movie = null;
		try {
			movie = MovieCreator.build(src.getAbsolutePath());
			double start = startMs / 1000.0;
			double end = endMs / 1000.0;
			// Each track with a non-empty sync table can only move the start later. For a start of
			// 2.0 s and video key frames at 0, 1.5 and 3.0 s, the start becomes 3.0 s; tracks
			// without a table are skipped.
			for (Track track : movie.getTracks()) {
				long[] sync = track.getSyncSamples();
				if (sync != null && sync.length > 0) {
					start = syncTimeAtOrAfter(track, sync, start);
				}
			}
			Movie clip = new Movie();
			for (Track track : movie.getTracks()) {
				long[] range = sampleRange(track, start, end);
				// An empty range drops the track, for example when the start became infinite or
				// lies past the track's end.
				if (range[0] < range[1]) {
					clip.addTrack(new ClippedTrack(track, range[0], range[1]));
				}
			}
			// Happens when every track was dropped, including when no key frame exists at or after
			// the requested start.
			if (clip.getTracks().isEmpty()) {
				throw new IOException("nothing between " + startMs + " and " + endMs + " ms in " + srcPath);
			}
			Container out = new DefaultMp4Builder().build(clip);
			FileOutputStream fos = new FileOutputStream(part);
			try {
				out.writeContainer(fos.getChannel());
			} finally {
				fos.close();
			}
			// renameTo reports failure by returning false rather than throwing, so the failure is
			// turned into an exception here.
			if (!part.renameTo(dst)) {
				throw new IOException("cannot write " + dst);
			}
		} catch (RuntimeException e) {
			// 非MP4等解析失败
			throw new IOException(e);
		} finally {
			// Also runs after a successful rename, when the .part no longer exists; tracks are
			// closed whether or not the build succeeded.
			part.delete();
			if (movie != null) {
				for (Track track : movie.getTracks()) {
					track.close();
				}
			}
		}
	}

	/** 时间 t(秒) 及以后的第一个关键帧的时间; 没有时返回无穷大 */
	private static double syncTimeAtOrAfter(Track track, long[] sync, double t) {
		long[] durations = track.getSampleDurations();
		double scale = track.getTrackMetaData().getTimescale();
		double time = 0;
		int s = 0;
		// With timescale 1000, durations of 500 and sync {1, 4}, key frames start at 0 and 1.5 s,
		// so t = 1.2 returns 1.5.
		for (int i = 0; i < durations.length && s < sync.length; i++) {
			// Sync sample numbers are 1-based, so sample i is a key frame when sync[s] == i + 1;
			// time still holds the start of sample i here.
			if (sync[s] == i + 1) {
				if (time + EPS >= t) {
					return time;
				}
				s++;
			}
			time += durations[i] / scale;
		}
		return Double.POSITIVE_INFINITY;
	}

	/** 完全落在 [start, end] 秒内的采样序号范围 [from, to) */
	private static long[] sampleRange(Track track, double start, double end) {
		long[] durations = track.getSampleDurations();
		double scale = track.getTrackMetaData().getTimescale();
		double time = 0;
		// Both ends default to the sample count, giving an empty range when the start lies after
		// the last sample and letting an end past the video clip to the last sample.
		long from = durations.length;
		long to = durations.length;
		for (int i = 0; i < durations.length; i++) {
			// from is the first sample that starts at or after start, within EPS.
			if (from == durations.length && time + EPS >= start) {
				from = i;
			}
			time += durations[i] / scale;
			// to is the first sample whose end passes end, so it is excluded. With 0.5 s samples,
			// start 1.5 and end 3.2, from = 3 and to = 6, covering 1.5 to 3.0 s.
			if (time > end + EPS) {
				to = i;
				break;
			}
		}
		// If the end is passed before any sample starts at the start time, max gives from as both
		// ends, an empty range.
		return new long[] { from, Math.max(from, to) };
	}
}
