/*
 * Launcher screen with four buttons leading to the video list, the driving view or WiFi setup,
 * settings and help. onCreate creates the local storage directories, removes the crash path and
 * then checks the camera firmware: it asks GTJni for the device version, trims it after the last
 * '-', and compares it as a string with the built-in "0.2.1", offering the Update screen when the
 * device's version is lower. The back key must be pressed twice within two seconds to unload the
 * lane module and end the process. updateFile copies three bundled assets into the external update
 * folder.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.CareyeApplication;
import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.com.util.FTPConn;
import dy.proj.careye.module.IModule;
import dy.proj.careye.module.ModuleManager;
import dy.proj.careye.module.TrafficLaneModule;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 启动页
 */


public class MainActivity extends Activity implements
		View.OnClickListener {
	ProgressDialog m_pDialog;
	private FTPConn ftpConn;
	private MainActivity activity;
	private FTPClient ftpClient;
	private ImageView video,driver,set,help;
	//固件检查
	private android.app.AlertDialog verRstYDlg;
	private TextView verRstYText;
	private ImageView verRstUnudImg,verRstUdImg;	
	private boolean IsUploadSuccess = false;
	private long exitTime = 0;
	
	//按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DYLog.i("=====onKeyDown====="+keyCode);
		boolean handled=true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			// The first press, or any press more than 2000 ms after the recorded one, only shows a
			// hint and records the time. E.g. presses at 10000 and 11500 ms exit; presses at 10000
			// and 12500 ms just show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The lane module is removed before finish and System.exit(0), because exit ends
				// the process immediately.
				IModule lanmodule = ModuleManager.getInstance().getModule(TrafficLaneModule.class);
				ModuleManager.getInstance().removeModule(lanmodule);
				DYLog.i("====onKeyDown====removeModule");
				finish();
				System.exit(0);
			}
			handled=true;
		}else{
			// Keys other than back keep their default handling.
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	//点击返回键时调用此函数
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DYLog.i("onCreate");
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hy_open);
		
		activity = MainActivity.this;
		initView();
		// mkdirs also creates missing parent directories; existing ones are left as they are.
		File tsFicFile = new File(Util.TS_FILE_PATH);
		if (!tsFicFile.exists()) {
			tsFicFile.mkdirs();
		}
		
		File mp4File = new File(Util.MP4_FILE_PATH);
		if (!mp4File.exists()) {
			mp4File.mkdirs();
		}
		
		File tsfileClip = new File(Util.TS_CLIPFILE_PATH);
		if (!tsfileClip.exists()) {
			tsfileClip.mkdirs();
		}
		
		File adasPushFile = new File(Util.UPDATE_FILE_PATH);
		if (!adasPushFile.exists()) {
			adasPushFile.mkdirs();
		}
		
		File crashFile = new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/careye/video/download/video+imgs/crash/");
		// File.delete removes a plain file or an empty directory; a directory with content stays.
		if (crashFile.exists()) {
			crashFile.delete();
		}
		// 启动时检查摄像头固件
		update();
	}

	@Override
	protected void onDestroy() {
		DYLog.i("====onDestroy====");
		super.onDestroy();
	}

	/**
	 * 主界面四个功能键
	 */
	private void initView() {
		video = (ImageView) findViewById(R.id.hyopen_video);
		driver = (ImageView) findViewById(R.id.hyopen_driver);
		set = (ImageView) findViewById(R.id.hyopen_set);
		help = (ImageView) findViewById(R.id.hyopen_help);
		
		video.setOnClickListener(this);
		driver.setOnClickListener(this);
		set.setOnClickListener(this);
		help.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		
		case R.id.hyopen_video:
			Intent ve =new Intent(this,VideoImg.class);
			startActivity(ve);		
		break;
		
		case R.id.hyopen_driver:			
			SharedPreferences sharedPreferences = getSharedPreferences("wifi",MODE_PRIVATE);
			// Without a stored SSID the user is sent to pick the camera network first; with one,
			// WiFi must be on before ImageActivity opens.
			String wifissid = sharedPreferences.getString("wifissid", null);		
			if(wifissid == null){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this,WifiListActivity.class);
				startActivity(intent);
			}else{
				WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
				if (!wifiManager.isWifiEnabled()) {
					Toast.makeText(CareyeApplication.context, "请手动开启wifi", Toast.LENGTH_LONG).show();
				} else{
					Intent driver = new Intent(this, ImageActivity.class);
					startActivity(driver);
				}
			}
			
		break;
		
		case R.id.hyopen_set:
			Intent set =new Intent(this,HyPhoneSet.class);
			startActivity(set);		
		break;
		
		case R.id.hyopen_help:
			Intent help =new Intent(this,HyHelp.class);
			startActivity(help);		
		break;

		
		default:
			break;
		
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		DYLog.i("====onResume====");
	}

	//固件检查弹出框
	private void showRstYDlg(StringBuffer sb)
	{
		// The dialog is shown before its window content is replaced by the custom layout, and it
		// can only be closed by its two buttons.
		verRstYDlg = new android.app.AlertDialog.Builder(this).create();
		verRstYDlg.show();
		Window window = verRstYDlg.getWindow();
		View view = LayoutInflater.from(this).inflate(R.layout.hy_ver_result_y, null);
		window.setContentView(view);
		verRstYDlg.setCanceledOnTouchOutside(false);//点击外部不能取消弹框

		verRstYText = (TextView) view.findViewById(R.id.verRstYText);
		verRstUnudImg = (ImageView) view.findViewById(R.id.verRstYUnupImg);
		verRstUdImg = (ImageView) view.findViewById(R.id.verRstYUpImg);

		verRstYText.setText(sb);
		verRstUnudImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verRstYDlg.cancel();
				
			}
		});
		
		verRstUdImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MainActivity.this, Update.class);
				// Opens the Update screen and closes the prompt.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				verRstYDlg.cancel();
				
			}
		});	
		
	}
	
	private void update(){
		String newVer;// 设备返回的固件版本
		String currentVer = "0.2.1";// 当前版本
		
		newVer = getServerVersion();
		
		// String comparison, not numeric; a reply equal to or sorting before "0.0.0" is treated as
		// no usable version and nothing is shown.
		int version = newVer.compareTo("0.0.0"); 
		DYLog.i(version+"==固件版本：===="+newVer);
		if (version <= 0) {
		} else {
			// Lexicographic, e.g. "0.1.9" versus "0.2.1" differs first at '1' < '2', giving a
			// negative result and the upgrade prompt.
			int flag = newVer.compareTo(currentVer); // 比较版本号
			if (flag < 0) {// 设备固件低于当前版本时提示升级
				StringBuffer sb = new StringBuffer();
				sb.setLength(0);
				sb.append("已检测到固件新版本是否升级");
				showRstYDlg(sb);			
			}
		}
	}
	
	private String getServerVersion() {
		String srv = "";
	
		//获取设备的固件版本
		srv = GTJni.getInstance().getDeviceVersion(MultiPlayer.getCameraIp() + ":9090"); // 获取当前版本号
		// Keeps only the text after the last '-', e.g. "x-y-0.1.9" becomes "0.1.9"; a version
		// without '-' is returned unchanged.
		if (srv.contains("-")) {// 如果获得的版本号有“-”对其进行裁剪
			int index = srv.lastIndexOf("-");
			srv = srv.substring(index + 1);
		}
		return srv;
	}
	
	/**
	 * Removes any old upgrade.tar and copies the archive and both checksum text files from the app
	 * assets into /careye/update/. All three copies share one try block, so an IOException skips
	 * the remaining copies and is only printed.
	 */
	private void updateFile() {
		String filepathString =  Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/careye/update/upgrade.tar";
		String txtpathString =  Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/careye/update/md5_upgrade_tar.txt";
		String tarTxtPathString =  Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/careye/update/md5_upgrade.txt";
		File file = new File(filepathString);// 读取升级文件
		if (file.exists())// 判断升级文件是否存在
		{
			file.delete();
		}
		
		try {
			copyBigDataToSD(filepathString, "upgrade.tar");
			copyBigDataToSD(txtpathString, "md5_upgrade_tar.txt");
			copyBigDataToSD(tarTxtPathString, "md5_upgrade.txt");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@SuppressWarnings("resource")
	private void copyBigDataToSD(String strOutFileName,String assets)
			throws IOException {
		OutputStream myOutput = new FileOutputStream(strOutFileName);
		InputStream myInput = getAssets().open(assets);
		byte[] buffer = new byte[1024];
		int length = myInput.read(buffer);
		// read returns -1 at end of stream, which stops the loop; a full buffer never yields 0, so
		// every chunk read is written.
		while (length > 0) {
			myOutput.write(buffer, 0, length);
			length = myInput.read(buffer);
		}
		myOutput.flush();
		myInput.close();
		myOutput.close();
	}
}
