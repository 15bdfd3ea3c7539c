/*
 * Opens FTP sessions against one host, with the port, timeout, encoding, server language and login
 * read from the bundled appConfig.properties when the object is built. doConnect creates a new
 * client, connects, logs in, then switches to passive binary mode. It returns the ready client, or
 * null on any failure. Failures after the connection is made are closed through doDisconnect, and
 * callers close a returned client the same way. If the asset cannot be read, the fields keep 0 or
 * null, and a missing key makes trim throw out of the constructor.
 */
package dy.proj.careye.com.util;

import dy.lib.util.DYLog;
import dy.proj.careye.CareyeApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

public class FTPConn
{
	private FTPClient ftpClient;

	private String FTPHostIP;

	private String encoding;
	private String languageCode;
	private int timeOut;
	private int FTPPort;
	private String FTPuserName;
	private String FTPUserPwd;

	public FTPConn(String ftpHostIPI)
	{
		FTPHostIP = ftpHostIPI;
		InputStream in = null;
		Properties props = new Properties();
		try
		{
			in = CareyeApplication.context.getAssets().open("appConfig.properties");
			props.load(in);
			timeOut = Integer.parseInt(props.getProperty("timeOut").trim());
			encoding = props.getProperty("encoding").trim();
			languageCode = props.getProperty("languageCode").trim();
			if (FTPHostIP == null)
			{
				// The file's host is used only when the caller passed null, and unlike the other
				// values it is not trimmed.
				FTPHostIP = props.getProperty("FTPHostIP");
			}
			FTPPort = Integer.parseInt(props.getProperty("FTPPort").trim());
			FTPuserName = props.getProperty("FTPuserName").trim();
			FTPUserPwd = props.getProperty("FTPUserPwd").trim();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null client is only logged, and a client that is not connected is left as is. Logout runs
	 * first, and disconnect sits in finally so the socket closes even if logout throws.
	 */
	public void doDisconnect(FTPClient ftpClient)
	{
		if (ftpClient==null)
		{
			DYLog.e("enter:FTPConn,method:doDisconnect():ftpClient is not existe");
		}else if (ftpClient.isConnected())
		{
			try
			{
				ftpClient.logout();
				DYLog.e("enter:FTPConn,method:doDisconnect():logout successful");
			} catch (IOException e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					ftpClient.disconnect();
					DYLog.e("enter:FTPConn,method:doDisconnect():disconnect successful");
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public FTPClient doConnect()
	{
		boolean isContinue = true;
		boolean loginCon = false;
		String result = null;
		// The field is replaced on every call, so it only ever refers to the latest attempt.
		ftpClient = null;
		ftpClient = new FTPClient();
		// connect(host) with no port argument uses this default port.
		ftpClient.setDefaultPort(FTPPort);
		ftpClient.setControlEncoding(encoding);
		// Commons Net takes this timeout in milliseconds, so the configured value is read as
		// milliseconds.
		ftpClient.setConnectTimeout(timeOut);
		DYLog.e("enter:FTPConn,method:doConnect():[" + FTPPort + ":"
				+ FTPHostIP + "]");
		try
		{
			ftpClient.connect(FTPHostIP);
		} catch (SocketException e)
		{
			isContinue = false;
			DYLog.e("enter:FTPConn,method:doConnect():connect().SocketException err:network connections is not open, or connection refused:"
					+ e.getMessage());
		} catch (IOException e)
		{
			isContinue = false;
			// Reply 421, service not available, picks the too-many-connections text; the result
			// text is only logged.
			if (ftpClient.getReplyCode() == FTPReply.SERVICE_NOT_AVAILABLE)
			{
				result = "unable to connection,more than the number of connections.";
			} else
			{
				result = "unable to connection, error FTPAddress,or FTP server not open.";
			}
			DYLog.e("enter:FTPConn,method:doConnect():ftpClient.getReplyCode(1):"
					+ ftpClient.getReplyCode() + ",cause: " + result);
		}

		// A failed connect skips everything else and returns null without calling doDisconnect.
		if (isContinue)
		{
			try
			{
				loginCon = ftpClient.login(FTPuserName, FTPUserPwd);
				if (loginCon)
				{
					isContinue = true;
				} else
				{
					isContinue = false;
				}
			} catch (IOException e)
			{
				isContinue = false;
				doDisconnect(ftpClient);
				e.printStackTrace();
			}

			// The reply code is read even after login threw and the client was already
			// disconnected; in that case isContinue is false, so the branch below disconnects
			// again.
			int reply = ftpClient.getReplyCode();
			DYLog.e("enter:FTPConn,method:doConnect():login status:" + loginCon
					+ ",replay: " + reply);
			// Both a true login and a 2xx reply are needed. A refused login, for example reply
			// 530, lands in the else branch and is disconnected.
			if (isContinue && FTPReply.isPositiveCompletion(reply))
			{
				try
				{
					// The SYST reply is cut at the first space, so "UNIX Type: L8" gives "UNIX" as
					// the listing-parser key.
					@SuppressWarnings("deprecation")
					FTPClientConfig ftpClientConfig = new FTPClientConfig(
							ftpClient.getSystemType().split(" ")[0]);
					ftpClientConfig.setServerLanguageCode(languageCode);
					ftpClient.configure(ftpClientConfig);
					// In passive mode the client opens the data connections, and binary type stops
					// line-ending conversion of transferred files.
					ftpClient.enterLocalPassiveMode();
					ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
					isContinue = true;
				} catch (IOException e)
				{
					isContinue = false;
					doDisconnect(ftpClient);
					e.printStackTrace();
				}
			} else
			{
				isContinue = false;
				doDisconnect(ftpClient);
			}
		}

		if (isContinue)
		{
			return ftpClient;
		} else
		{
			return null;
		}

	}

}
