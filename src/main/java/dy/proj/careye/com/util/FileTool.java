/*
 * Blocking FTP helpers built on Apache Commons Net. login opens a session in passive binary mode
 * or returns null; upLoadFromProduction uses it to store one local file under remoteDir;
 * disconnect ends a session. Each upload opens and closes its own connection, while FTPUtils keeps
 * a session by pairing login with disconnect itself.
 */
package dy.proj.careye.com.util;

import dy.lib.util.DYLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FileTool {

	/**
	 * 通过FTP上传一个文件(阻塞, 须在后台线程调用): 二进制、被动模式, 同名文件被覆盖。
	 * 成功返回 true。
	 */
	public static boolean upLoadFromProduction(String host, int port, String userName, String password,
			String remoteDir, String remoteName, String localFullPath) {
		FTPClient ftpClient = login(host, port, userName, password);
		InputStream in = null;
		boolean success = false;
		try {
			// A null client or a failed directory change leaves success false without opening the
			// local file.
			if (ftpClient != null && ftpClient.changeWorkingDirectory(remoteDir)) {
				in = new FileInputStream(localFullPath);
				success = ftpClient.storeFile(remoteName, in);
			}
		} catch (IOException e) {
			DYLog.e("upload " + localFullPath + " to " + host + ":" + port + " failed: " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			disconnect(ftpClient);
		}
		DYLog.i("upload " + remoteDir + remoteName + ": " + success);
		return success;
	}

	/**
	 * 连接并登录, 二进制、被动模式; 失败返回 null。
	 */
	public static FTPClient login(String host, int port, String userName, String password) {
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.setConnectTimeout(LoadPropertie.timeOut);
			ftpClient.setControlEncoding(LoadPropertie.encoding);
			ftpClient.connect(host, port);
			// The TCP connect can succeed while the server greets with an error reply, so the
			// reply code is checked before logging in.
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
					&& ftpClient.login(userName, password)) {
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				return ftpClient;
			}
		} catch (IOException e) {
			DYLog.e("ftp " + host + ":" + port + " failed: " + e.getMessage());
		}
		// Reached on every failure path, so a half-open connection is closed before null is
		// returned.
		disconnect(ftpClient);
		return null;
	}

	public static void disconnect(FTPClient ftpClient) {
		// Logout and disconnect are tried separately so a failed logout still closes the socket;
		// both errors are ignored.
		if (ftpClient != null && ftpClient.isConnected()) {
			try {
				ftpClient.logout();
			} catch (IOException e) {
			}
			try {
				ftpClient.disconnect();
			} catch (IOException e) {
			}
		}
	}
}
