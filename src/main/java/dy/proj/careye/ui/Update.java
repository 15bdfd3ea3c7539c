/*
 * Upgrades camera firmware: on creation it copies an upgrade tar and two checksum text files from
 * the app's assets to external storage, then uploads them by FTP to the camera address from
 * MultiPlayer on a background task. The upload is judged by comparing the remote and local tar
 * sizes; on success GTJni asks the camera to upgrade. A Handler then polls on the main thread,
 * reconnecting to the saved Wi-Fi network and reading the device version, until it matches or 40
 * checks pass. Step images and the content text show progress.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.FTPConn;
import dy.proj.careye.com.util.FileTool;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 升级
 */
public class Update extends Activity {

	private ImageView step2;
	private ImageView step3;
	private ImageView step4;
	private String wifissid;
	/**
	 * Set in onCreate and used as the Context for WifiManager and WifiAdmin in connectWIFI; never
	 * cleared.
	 */
	public static Update activity;
	private WifiManager wifiManager;
	/**
	 * Code of the only message the handler acts on.
	 */
	private static final int CHECK = 0;
	List<ScanResult> list;
	public WifiInfo wifiInfo;
	public static ProgressDialog m_pDialog;
	private TextView content;
	private FTPClient ftpClient;
	private FTPConn ftpConn;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the second after the
	 * first.
	 */
	private boolean IsUploadSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		activity = this;
		init();

		// The asset copy inside update() runs on the main thread during onCreate; only the upload
		// moves to a background task.
		update();
	}

	private void init() {
		content = (TextView) findViewById(R.id.content);
		step2 = (ImageView) findViewById(R.id.step2);
		step3 = (ImageView) findViewById(R.id.step3);
		step4 = (ImageView) findViewById(R.id.step4);
	}

	private void update() {
		updateFile();
		String fileName = "upgrade.tar";
		String filePath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/careye/update/";

		// The tar's output file is created before its asset is opened, so this check passes
		// whenever that file could be created, even if the copy then failed.
		File file = new File(filePath + fileName);
		if (file.exists()) {
			Toast.makeText(getApplicationContext(), "开始上传固件包...", Toast.LENGTH_SHORT)
					.show();
			content.setText("开始上传固件包...");
			uploadTar();
		} 
	}

	private void updateFile() {
		String tarpath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/careye/update/upgrade.tar";
		String txtpath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/careye/update/md5_upgrade_tar.txt";
		String tartxtpath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/careye/update/md5_upgrade.txt";
		File file = new File(tarpath);
		if (file.exists()) {
			file.delete();
		}
		// One try block: if the tar copy throws, neither checksum file is copied.
		try {
			copyBigDataToSD(tarpath, "upgrade.tar");
			copyBigDataToSD(txtpath, "md5_upgrade_tar.txt");
			copyBigDataToSD(tartxtpath, "md5_upgrade.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the asset in 1 KB chunks until read returns 0 or -1.
	 */
	private void copyBigDataToSD(String strOutFileName, String filename)
			throws IOException {
		InputStream myInput;
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		myInput = this.getAssets().open(filename);
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}

	private void uploadTar() {
		// 1.准备要上传的文件
		String uploadFileName = "upgrade.tar";
		String uploadFilePath = android.os.Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/careye/update/";

		// 2.将文件重命名为“upgrade.tar”
		File file = new File(uploadFilePath + uploadFileName);
		String oldfilename = uploadFileName;
		String newfilename = "upgrade.tar";
		file.renameTo(new File(uploadFilePath + newfilename));
		// 异步刷网络数据
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				// All network work runs here, off the main thread.
				String serverUrl = MultiPlayer.getCameraIp();
				int port = FTP.DEFAULT_PORT;
				String username = "admin";
				String password = "admin";
				// The tar is uploaded first, then both checksum files, to the root directory. The
				// upload results are not checked; only the tar is checked by size, after them.
				String directoryPath = "/";

				// 文件上传
				FileTool.upLoadFromProduction(serverUrl, port, username,
						password, directoryPath, newfilename, uploadFilePath
								+ oldfilename);
				FileTool.upLoadFromProduction(serverUrl, port, username,
						password, directoryPath, "md5_upgrade_tar.txt",
						uploadFilePath + "md5_upgrade_tar.txt");
				FileTool.upLoadFromProduction(serverUrl, port, username,
						password, directoryPath, "md5_upgrade.txt",
						uploadFilePath + "md5_upgrade.txt");
				DYLog.i("upload file: "+uploadFilePath+ oldfilename);
				//校验固件, with a new FTP connection, off the UI thread
				IsUploadSuccess = IsUploadSuccess("/" + newfilename, uploadFilePath + newfilename);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so the views can be updated here.
				if (IsUploadSuccess) {
					content.setText("固件包上传成功 ...");
					Toast.makeText(getApplicationContext(), "固件包上传成功 ...", Toast.LENGTH_SHORT)
							.show();
					step2.setVisibility(View.VISIBLE);
					String ip = MultiPlayer.getCameraIp() + ":9090";
					String flag = GTJni.getInstance().upgradeCameraVersion(ip);
					// The native call returns its status as text; a non-numeric value makes
					// parseInt throw NumberFormatException.
					int num = Integer.parseInt(flag);
					// Both 0 and -2 count as accepted and start polling; any other value reports a
					// failed restart.
					if (num == 0 || num == -2) {
						step3.setVisibility(View.VISIBLE);
						content.setText("摄像头重启中...");
						Toast.makeText(getApplicationContext(), "摄像头重启中...",
								Toast.LENGTH_LONG).show();
						// 判断更新是否成功
						isUpdateSuccess();
					} else {
						content.setText("摄像头重启失败");
						Toast.makeText(getApplicationContext(), "摄像头重启失败",
								Toast.LENGTH_LONG).show();
					}
				} else {
					content.setText("固件包上传失败");
					Toast.makeText(getApplicationContext(), "固件包上传失败",
							Toast.LENGTH_LONG).show();
					finish();
				}
				DYLog.i("upload file: upgradeCameraVersion" + IsUploadSuccess);
			}
		}.execute();
	}


	/*
	 * 判断FTP是否上传成功
	 */
	private Boolean IsUploadSuccess(String remotePath, String localPath) {
		// Opens a fresh connection and keeps it in the ftpConn and ftpClient fields.
		ftpConn = new FTPConn(MultiPlayer.getCameraIp());
		ftpClient = ftpConn.doConnect();
		if (ftpClient == null)
			return false;
		try {
			FTPFile[] files = ftpClient.listFiles(new String(remotePath.getBytes("utf-8"), "utf-8"));
			// A path naming one file lists as one entry; zero or several entries count as missing.
			if (files.length != 1) {
				System.out.println("远程文件不存在");
				return false;
			}

			long lRemoteSize = files[0].getSize();
			File f = new File(localPath);
			if (!f.exists())
				return false;
			long localSize = f.length();
			DYLog.i("localSize: ====" + localSize+ "lRemoteSize: =====" + lRemoteSize);
			// Only sizes are compared: 1048576 local and 1048576 remote returns true, any
			// difference returns false.
			if (localSize == lRemoteSize) {
				System.out.println("上传成功");
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Polling starts only when an SSID was saved; without one nothing further happens and the
	 * activity stays open.
	 */
	private void isUpdateSuccess() {
		SharedPreferences wifiset = getSharedPreferences("wifi", MODE_PRIVATE);
		wifissid = wifiset.getString("wifissid", null);
		if (wifissid != null) {
			Message msg = new Message();
			msg.what = CHECK;
			handler.sendMessageDelayed(msg, 10 * 1000);
		}
	}

	/**
	 * Retry count, reset on both exits of the polling loop.
	 */
	private int count = 0;

	/**
	 * Created on the main thread, so every check, including the native version query, runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CHECK:
				// connectWIFI only requests the network; the version is read right after without
				// waiting for the connection.
				connectWIFI();
				String version = getServerVersion();
				// Only an exact match counts: a reply of "ABC-0.2.1" is cut to "0.2.1" and passes.
				if (version.equals("0.2.1")) {
					count = 0;
					content.setText("固件升级成功");
					step4.setVisibility(View.VISIBLE);
					finish();
					Toast.makeText(getApplicationContext(), "固件升级成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// 每2秒重试，最多40次
					count++;
					// The first check comes after 10 s, then up to 39 retries 2 s apart, so the
					// last is about 88 s in, plus call time.
					if (count < 40) {
						Message message = new Message();
						message.what = CHECK;
						handler.sendMessageDelayed(message, 2 * 1000);
					} else {
						count = 0;
						// 升级失败
						Toast.makeText(getApplicationContext(), "固件升级失败",
								Toast.LENGTH_SHORT).show();
						content.setText("固件升级失败");
						step4.setVisibility(View.VISIBLE);
						finish();
					}
				}
				break;
			}
		}

	};

	private String getServerVersion() {
		String ip = MultiPlayer.getCameraIp() + ":9090";
		String version = GTJni.getInstance().getDeviceVersion(ip);
		if (version.contains("-")) {
			// Keeps only the text after the last '-'; a version without '-' is returned whole.
			int posId = version.lastIndexOf("-");
			version = version.substring(posId + 1);
		}
		return version;
	}

	/**
	 * Checks the cached scan results without starting a new scan, and needs an exact SSID match.
	 */
	private boolean targetWifiCanScan(String wifiName) {
		boolean flag = false;
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		list = wifiManager.getScanResults();
		for (int i = 0; i < list.size(); i++) {
			ScanResult sr = list.get(i);
			String wifiSSID = sr.SSID;
			DYLog.e("wifiSSID: " + wifiSSID
					+ "=====wifiName: " + wifiName);
			if (wifiSSID.equals(wifiName)) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			DYLog.d("指定wifi热点暂不可用");
		}
		return flag;
	}

	private void connectWIFI() {
		wifiManager = (WifiManager) activity.getSystemService(WIFI_SERVICE);
		SharedPreferences wifiset = getSharedPreferences("wifi", MODE_PRIVATE);
		// A missing SSID reads as the text "null"; the password is looked up under the SSID with
		// quotes removed.
		String wifiName = wifiset.getString("wifissid", "null");
		wifissid = wifiName;
		SharedPreferences shareWIFIPassWord = getSharedPreferences(
				"wifipassword", MODE_PRIVATE);
		String password = shareWIFIPassWord.getString(
				wifiName.replace("\"", ""), "12345678");
		DYLog.i("====wifissid: " + wifiName);
		if (wifiManager.isWifiEnabled()) {
			// Quotes are stripped on both sides because getSSID may return the name wrapped in
			// quotes; a network is added only when Wi-Fi is on and the current SSID differs.
			if (!getWifiSSID().replace("\"", "").equals(
					wifiName.replace("\"", ""))) {
				WifiAdmin wifiadmin = new WifiAdmin(activity);
				wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(
						wifiName.replace("\"", ""), password,
						3));
			}
		} else {
			Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private String getWifiSSID() {
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();// 获得SSID
	}
}
