/*
 * Plain JUnit tests of ShortenExample.startTrim on the clip.mp4 resource: a trim must produce an
 * MP4 whose length fits the requested range, and a failing trim, whether on input that isn't video
 * or onto its own source, must throw IOException and leave neither an output file nor a changed
 * source.
 */
package dy.proj.careye.sharefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

public class ShortenExampleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** clip.mp4: 3 s, H.264 with a key frame each second, and AAC audio */
	@Test
	public void clipKeepsWithinTheRangeAndAFailureLeavesNoClip() throws Exception {
		File src = new File(getClass().getResource("/clip.mp4").toURI());
		File dst = new File(tmp.getRoot(), "clip.mp4");
		// Requests 1000 to 2500 ms; the check allows anything from 1000 ms up to the requested
		// 1500 ms span.
		ShortenExample.startTrim(src.getPath(), src, dst, 1000, 2500);
		IsoFile iso = new IsoFile(dst);
		MovieHeaderBox mvhd = iso.getMovieBox().getMovieHeaderBox();
		long ms = mvhd.getDuration() * 1000 / mvhd.getTimescale();
		iso.close();
		assertTrue("clip is " + ms + " ms", ms >= 1000 && ms <= 1500);

		// Named like a recording but holding text, so reading it as MP4 fails.
		File notVideo = tmp.newFile("20160216100109.ts");
		FileOutputStream out = new FileOutputStream(notVideo);
		out.write("not an mp4".getBytes());
		out.close();
		File failed = new File(tmp.getRoot(), "failed.mp4");
		try {
			ShortenExample.startTrim(notVideo.getPath(), notVideo, failed, 0, 1000);
			fail();
		} catch (IOException expected) {
		}
		assertFalse(failed.exists());
	}

	/** A clip that starts in a recording's first second is named like the recording itself */
	@Test
	public void trimOntoItsSourceFailsAndLeavesTheSourceAsItWas() throws Exception {
		File src = new File(tmp.getRoot(), "20160216100109.mp4");
		Files.copy(getClass().getResourceAsStream("/clip.mp4"), src.toPath());
		byte[] before = Files.readAllBytes(src.toPath());
		try {
			// The destination is a new File with the source's own path, so the clash must be found
			// by path, not by being the same object.
			ShortenExample.startTrim(src.getPath(), src, new File(src.getPath()), 0, 2000);
			fail();
		} catch (IOException expected) {
		}
		assertArrayEquals(before, Files.readAllBytes(src.toPath()));
	}
}
