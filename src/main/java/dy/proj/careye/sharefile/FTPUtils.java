/*
 * Holds one FTP session shared through a lazily created singleton. initFTPSetting replaces any
 * earlier session with a fresh login from FileTool, and downLoadFile uses the stored session. Both
 * methods are synchronized on the instance, so a download never runs while the session is being
 * swapped.
 */
package dy.proj.careye.sharefile;

import dy.lib.util.DYLog;
import dy.proj.careye.com.util.FileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 共用的FTP连接: 先 initFTPSetting 连接登录, 再 downLoadFile 下载。
 */
public class FTPUtils {

	private static FTPUtils instance;
	private FTPClient ftpClient;

	public static synchronized FTPUtils getInstance() {
		if (instance == null) {
			instance = new FTPUtils();
		}
		return instance;
	}

	/**
	 * 每次调用都重新连接并登录; 失败返回 false。
	 */
	public synchronized boolean initFTPSetting(String host, int port, String userName, String password) {
		// Closing first keeps an earlier session from being left open when a new login replaces
		// it.
		close();
		ftpClient = FileTool.login(host, port, userName, password);
		return ftpClient != null;
	}

	/**
	 * 下载 remoteDir 下的 remoteName 到 localFullPath(覆盖)。未连接或失败时返回 false, 不留下半个文件。
	 */
	public synchronized boolean downLoadFile(String localFullPath, String remoteName, String remoteDir) {
		if (ftpClient == null || !ftpClient.isConnected()) {
			return false;
		}
		File local = new File(localFullPath);
		boolean success = false;
		try {
			// The directory change persists on the session, so later calls start from this
			// directory.
			if (ftpClient.changeWorkingDirectory(remoteDir)) {
				if (local.getParentFile() != null) {
					local.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(local);
				try {
					success = ftpClient.retrieveFile(remoteName, out);
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			DYLog.e("download " + remoteDir + remoteName + " failed: " + e.getMessage());
		}
		// This also covers a failed directory change, in which case any existing file at
		// localFullPath is deleted too.
		if (!success) {
			local.delete();
		}
		return success;
	}

	private void close() {
		FileTool.disconnect(ftpClient);
		// Cleared so downLoadFile returns false until a later login succeeds.
		ftpClient = null;
	}
}
