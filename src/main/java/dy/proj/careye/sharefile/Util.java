/*
 * Fixed storage paths under the external storage careye folder, each computed once when the class
 * loads; the video paths build on BASE_FILE_PATH.
 */
package dy.proj.careye.sharefile;

import android.os.Environment;

public class Util {

	public static final String BASE_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/careye/video";

	public static final String UPDATE_FILE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()+"/careye/update/";

	/**
	 * Ends with a slash, so callers append a bare file name.
	 */
	public static final String TS_FILE_PATH = BASE_FILE_PATH
			+ "/download/video+imgs/";

	public static final String MP4_FILE_PATH = BASE_FILE_PATH + "/Mp4/";
	public static final String TS_CLIPFILE_PATH = BASE_FILE_PATH + "/TSClip/";

	public static final String LOCAL_IMG_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/careye/imgs/micro/";

}
