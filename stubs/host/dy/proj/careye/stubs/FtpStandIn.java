package dy.proj.careye.stubs;

import java.io.File;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import dy.proj.careye.com.util.LoadPropertie;

/**
 * Stand-in for the camera's FTP server (its card) and for the feedback FTP server: a real FTP
 * server (Apache FtpServer) on one address and port that serves one folder, with write rights,
 * to the given users.
 */
public class FtpStandIn {
	private final FtpServer server;

	/** userPasswordPairs: user, password, user, password, ... */
	public FtpStandIn(String host, int port, File root, String... userPasswordPairs) throws FtpException {
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager manager = users.createUserManager();
		for (int i = 0; i + 1 < userPasswordPairs.length; i += 2) {
			BaseUser user = new BaseUser();
			user.setName(userPasswordPairs[i]);
			user.setPassword(userPasswordPairs[i + 1]);
			user.setHomeDirectory(root.getAbsolutePath());
			user.setAuthorities(List.of(new WritePermission()));
			manager.save(user);
		}
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(host);
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(host);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		FtpServerFactory factory = new FtpServerFactory();
		factory.setUserManager(manager);
		factory.addListener("default", listener.createListener());
		server = factory.createServer();
		server.start();
	}

	/** The feedback server on LoadPropertie.getFeedbackIp(), port 21, with the users WTFanKui, HyHelp and Problem log in as. */
	public static FtpStandIn startFeedback(File root) throws FtpException {
		return new FtpStandIn(LoadPropertie.getFeedbackIp(), 21, root, "ftpuser", "YOUR_FTP_PASSWORD",
				"YOUR_FTP_USERNAME", "YOUR_FTP_PASSWORD", "uploaduser", "PASSWORD_PLACEHOLDER");
	}

	public void stop() {
		server.stop();
	}
}
