/*
 * Loads the app configuration from appConfig.properties into public static fields, once, the first
 * time the class is used. That includes a call to getFeedbackIp, so CareyeApplication.context must
 * already be set. Local storage paths are built by prefixing the external storage directory. An
 * IOException is printed and leaves the fields at null or 0. A missing key or a non-numeric number
 * instead fails the static block, which turns into an ExceptionInInitializerError.
 */
package dy.proj.careye.com.util;

import android.os.Environment;

import dy.proj.careye.CareyeApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LoadPropertie {
	
	//videoIP地址 端口
	public static String remotePath;
	//手机本地存储路径
	public static String localVideoPartPath;
//	手机上传视频文件存储路径-正式环境
	public static String localImgMicroPartPath;
	// 连接超时时间
	public static int timeOut;
	//FTP连接编码格式
	public static String encoding;
	// 服务器语言代码
	public static String languageCode;
	//端口
	public static String REMOTEPORT;
	
	//获取版本号信息的json文件名
		public static String verJSONFile;
	//版本升级包 的名称
		public static String appNamePrefix;
		/**
		 * Loaded as the counterpart of appNamePrefix; this class never joins the two.
		 */
		public static String appNameSuffix;
	//版本包下载的相对路径
		public static String downPath;
	//手机Apk包下载存储路径-正式环境
		public static String updatePartPath;
		
//	获取轨迹信息的json
		public static String VerTzJSONFile;		
		public static String tzNamePrefix;
		public static String tzNameSuffix;		
		// 服务器FTP主机地址
		public static String FTPHostIP;
		// 端口
		public static int FTPPort;

		// 服务器FTP登陆账号
		public static String FTPuserName;
		// 服务器FTP登陆密码
		public static String FTPUserPwd;
		
		// 手机本地存储路径--测试环境
		public static String localImgSharePartPath;

		// 反馈服务器FTP登陆账号和密码: 问题反馈(WTFanKui)、严重问题报告(Problem)、帮助(HyHelp)
		public static String feedbackUserName;
		public static String feedbackUserPwd;
		public static String problemUserName;
		public static String problemUserPwd;
		public static String helpUserName;
		public static String helpUserPwd;
		// 下载文件上传的FTP主机、账号和密码
		public static String uploadFTPHostIP;
		public static String uploadFTPuserName;
		public static String uploadFTPUserPwd;
		
		/**
		 * The static block does not fill this field, so it stays null unless other code assigns
		 * it.
		 */
		public static String verNameNew;

		/**
		 * 反馈服务器地址：系统属性 careye.feedback.ip，默认 203.0.113.10
		 */
		public static String getFeedbackIp() {
			// The system property is read on every call, so a later System.setProperty takes
			// effect; the result does not depend on the loaded fields.
			return System.getProperty("careye.feedback.ip", "203.0.113.10");
		}
		static {	
			InputStream in = null;
			Properties props = new Properties();
			try
			{
				in = CareyeApplication.context.getAssets().open("appConfig.properties");
				props.load(in);				
				remotePath = props.getProperty("remotePath").trim();
				// The directory File is joined to the property by string concatenation, so the
				// property should start with a separator. For example, /storage/emulated/0 plus
				// /video/ gives /storage/emulated/0/video/.
				localVideoPartPath = Environment.getExternalStorageDirectory()+props.getProperty("localVideoPartPath").trim();
				localImgMicroPartPath = Environment.getExternalStorageDirectory()+props.getProperty("localImgMicroPartPath").trim();
				// Parsed with Integer.parseInt, so a non-numeric value throws and fails class
				// initialization.
				timeOut = Integer.parseInt(props.getProperty("timeOut").trim()); 
				encoding = props.getProperty("encoding").trim(); 
				languageCode = props.getProperty("languageCode").trim(); 
				
				 FTPHostIP = props.getProperty("FTPHostIP").trim();
				 FTPPort = Integer.parseInt(props.getProperty("FTPPort").trim());
				 FTPuserName = props.getProperty("FTPuserName").trim();
				 FTPUserPwd = props.getProperty("FTPUserPwd").trim();
				 
				 localImgSharePartPath = Environment.getExternalStorageDirectory()+props.getProperty("localImgSharePartPath").trim();
				 // Kept as a String, while FTPPort is parsed to an int.
				 REMOTEPORT=props.getProperty("REMOTEPORT").trim();

				 feedbackUserName = props.getProperty("feedbackUserName").trim();
				 feedbackUserPwd = props.getProperty("feedbackUserPwd").trim();
				 problemUserName = props.getProperty("problemUserName").trim();
				 problemUserPwd = props.getProperty("problemUserPwd").trim();
				 helpUserName = props.getProperty("helpUserName").trim();
				 helpUserPwd = props.getProperty("helpUserPwd").trim();
				 // The upload host, user and password are loaded separately from FTPHostIP and its
				 // login.
				 uploadFTPHostIP = props.getProperty("uploadFTPHostIP").trim();
				 uploadFTPuserName = props.getProperty("uploadFTPuserName").trim();
				 uploadFTPUserPwd = props.getProperty("uploadFTPUserPwd").trim();
				 
			//	版本信息 		
				 appNamePrefix = props.getProperty("appNamePrefix").trim();
				 appNameSuffix = props.getProperty("appNameSuffix").trim();
				 verJSONFile = props.getProperty("verJSONFile").trim();
				 downPath  = props.getProperty("downPath").trim();
				 updatePartPath = Environment.getExternalStorageDirectory()+props.getProperty("updatePartPath").trim();
				 
				 tzNamePrefix = props.getProperty("tzNamePrefix").trim();
				 tzNameSuffix = props.getProperty("tzNameSuffix").trim();
					 
				VerTzJSONFile = props.getProperty("VerTzJSONFile").trim();
				 
				 
			} catch (IOException e)
			{
				// An IOException can only come from opening or loading the file, before any field
				// is set, so every field stays null or 0.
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
}
