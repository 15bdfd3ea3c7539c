package dy.proj.careye.stubs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import dy.proj.careye.GTJni;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.data.CameraInfo;
import dy.proj.careye.data.SDCardInfo;
import dy.proj.careye.player.MultiPlayer;

/**
 * Stand-in for the camera itself: the native library gt-jni behind GTJni (the camera's control
 * channel) and the camera's FTP and HTTP servers (startCamera). The camera's state lives here,
 * static and reset after each test, so what the app sets it reads back. Its card is a folder.
 */
@Implements(GTJni.class)
public class ShadowGTJni {
	private static final long CAPACITY_MB = 30000;
	private static String version;
	private static String upgradeVersion;
	private static long duration;
	private static int luma, contr, hue, satu;
	private static String sdState;
	private static double gsensor;
	private static String password;
	private static File card;
	private static FtpStandIn ftp;
	private static HttpStandIn http;

	static {
		reset();
	}

	/**
	 * Starts the camera on MultiPlayer.getCameraIp(): FTP with appConfig's port, user and
	 * password (and the user FTPDayFileActivity's .wav download names), and HTTP on port 80, both
	 * serving the card folder.
	 */
	public static void startCamera(File cardFolder) throws Exception {
		card = cardFolder;
		String ip = MultiPlayer.getCameraIp();
		ftp = new FtpStandIn(ip, LoadPropertie.FTPPort, card, LoadPropertie.FTPuserName, LoadPropertie.FTPUserPwd,
				"YOUR_FTP_USER", "YOUR_FTP_PASSWORD");
		http = new HttpStandIn(ip, 80, card);
	}

	/** Called by HostApplication at each test's end. */
	public static void reset() {
		if (ftp != null) ftp.stop();
		if (http != null) http.stop();
		ftp = null;
		http = null;
		card = null;
		version = "DVR-0.2.0";
		upgradeVersion = "0.2.1";
		duration = 1;
		luma = contr = hue = satu = 50;
		sdState = "mounted";
		gsensor = 0.8;
		password = null;
	}

	/** The full version text the camera reports, e.g. "DVR-0.2.0". */
	public static void setVersion(String text) {
		version = text;
	}

	/** The recording length the camera answers, in minutes; a value outside 1..3 is a failed read. */
	public static void setDuration(long minutes) {
		duration = minutes;
	}

	/** mounted, umount, formating or formated_mounted. */
	public static void setSdState(String state) {
		sdState = state;
	}

	public static String getPassword() {
		return password;
	}

	@Implementation
	protected String getDeviceVersion(String cameraIP) {
		return version;
	}

	@Implementation
	protected long getDuration(String cameraIP) {
		return duration;
	}

	@Implementation
	protected int setDuration(String cameraIP, long value) {
		if (value < 1 || value > 3) return -1;
		duration = value;
		return 0;
	}

	@Implementation
	protected CameraInfo getCameraSelfInfo(CameraInfo info, String cameraIP) {
		info.u32LumaVal = luma;
		info.u32ContrVal = contr;
		info.u32HueVal = hue;
		info.u32SatuVal = satu;
		return info;
	}

	/** HyCameraSet passes luma, contrast, hue and saturation in this order. */
	@Implementation
	protected int setGradation(String cameraIP, String nYSmooth, String nUVSmooth,
			String nNoiseYMotionFilter, String nNoiseUVMotionFilter) {
		luma = Integer.parseInt(nYSmooth);
		contr = Integer.parseInt(nUVSmooth);
		hue = Integer.parseInt(nNoiseYMotionFilter);
		satu = Integer.parseInt(nNoiseUVMotionFilter);
		return 0;
	}

	/** A format is reported once as formating, then the card is mounted again. */
	@Implementation
	protected SDCardInfo getSDCardInfo(String cameraIP) {
		String state = sdState;
		if ("formating".equals(state)) sdState = "mounted";
		long used = card == null ? 0 : size(card) >> 20;
		return new SDCardInfo(String.valueOf(CAPACITY_MB), String.valueOf(CAPACITY_MB - used), state);
	}

	@Implementation
	protected int formatSDCard(String cameraIP) {
		if (card == null || "umount".equals(sdState)) return -1;
		for (File f : card.listFiles()) delete(f);
		sdState = "formating";
		return 0;
	}

	@Implementation
	protected double getGsensorSensitivity(String cameraIP) {
		return gsensor;
	}

	@Implementation
	protected int setGsensorSensitivity(String cameraIP, double value) {
		gsensor = value;
		return 0;
	}

	@Implementation
	protected int resetPasswords(String cameraIP, String resetPW) {
		password = resetPW;
		return 0;
	}

	/** Takes a picture into the card's root and returns its path there, e.g. "/20260101120000.jpg". */
	@Implementation
	protected String snapshot(String cameraIP) {
		if (card == null || !sdState.endsWith("mounted")) return "";
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++)
				picture.setRGB(x, y, 0x3070b0);
		try {
			ImageIO.write(picture, "jpg", new File(card, name));
		} catch (IOException e) {
			return "";
		}
		return "/" + name;
	}

	/** Accepts the firmware when upgrade.tar was uploaded to the card; the camera then reports upgradeVersion. */
	@Implementation
	protected String upgradeCameraVersion(String cameraIP) {
		if (card == null || !new File(card, "upgrade.tar").isFile()) return "-1";
		version = version.substring(0, version.lastIndexOf('-') + 1) + upgradeVersion;
		return "0";
	}

	private static long size(File f) {
		if (f.isFile()) return f.length();
		long sum = 0;
		File[] children = f.listFiles();
		if (children != null) for (File c : children) sum += size(c);
		return sum;
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
