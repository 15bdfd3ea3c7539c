package dy.proj.careye.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dy.proj.careye.FileConverter;

/**
 * Stand-in for the native library file-converter behind FileConverter: convert writes its input
 * files in order to its output file; 0 on success, -1 (and no output) on failure.
 */
@Implements(FileConverter.class)
public class ShadowFileConverter {
	@Implementation
	protected static int convert(String[] inPaths, String outPath) {
		try (OutputStream out = new FileOutputStream(outPath)) {
			for (String in : inPaths) Files.copy(Paths.get(in), out);
			return 0;
		} catch (IOException e) {
			new File(outPath).delete();
			return -1;
		}
	}
}
