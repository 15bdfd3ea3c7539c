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
		FTPClient ftpClient = new FTPClient();
		InputStream in = null;
		boolean success = false;
		try {
			ftpClient.setConnectTimeout(LoadPropertie.timeOut);
			ftpClient.setControlEncoding(LoadPropertie.encoding);
			ftpClient.connect(host, port);
			if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
					&& ftpClient.login(userName, password)) {
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				if (ftpClient.changeWorkingDirectory(remoteDir)) {
					in = new FileInputStream(localFullPath);
					success = ftpClient.storeFile(remoteName, in);
				}
				ftpClient.logout();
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
			if (ftpClient.isConnected()) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
				}
			}
		}
		DYLog.i("upload " + remoteDir + remoteName + ": " + success);
		return success;
	}
}
