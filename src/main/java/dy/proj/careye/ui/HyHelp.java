/*
 * About/help page that shows the app version and sends row taps to other screens: the license
 * viewer with an asset page and a title as extras, ConnectUs, WTFanKui, or an app version check
 * run by VerCheckAsyn. Two AsyncTask helpers do FTP work on a worker thread. upload sends a fixed
 * archive from the update folder to the camera's FTP server. IsFTPServerSetting logs into the
 * feedback server, fetches problem.txt and opens Problem if login succeeded; a progress dialog
 * stays up between onPreExecute and onPostExecute. onDestroy cancels the version-check tasks.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.com.util.DoToast;
import dy.proj.careye.com.util.FileTool;
import dy.proj.careye.com.util.VerCheckAsyn;
import dy.proj.careye.com.util.VerCheckCamAsyn;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.com.util.LoadPropertie;

import org.apache.commons.net.ftp.FTP;

public class HyHelp extends Activity implements View.OnClickListener {

	private TextView license;
	private LinearLayout helpCuTX;
	private ImageView backImageView;
	private LinearLayout ll_set1LL;
	private LinearLayout ll_set2LL;
	private LinearLayout ll_set3LL;
	private TextView version;
	private VerCheckAsyn cv;
	private VerCheckCamAsyn cvCam;
	private String text, sVersion;
	private LinearLayout ll_set6LL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guanyu);
		initview();
	}

	private ProgressDialog m_pDialog;
	private FTPUtils ftpUtils = null;
	private CustomProgressDialog dialog;

	private void initview() {
		// An AsyncTask can execute only once, so this instance is reused until it finishes and is
		// then replaced in onClick.
		cv = new VerCheckAsyn(this, true);
		version = (TextView) findViewById(R.id.version);
		text = getVersion();
		version.setText("怡驾 Ver：" + text);
		license = (TextView) findViewById(R.id.license);
		license.setOnClickListener(this);
		backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(this);
		helpCuTX = (LinearLayout) findViewById(R.id.ll_set0);
		helpCuTX.setOnClickListener(this);
		ll_set1LL = (LinearLayout) findViewById(R.id.ll_set1);
		ll_set1LL.setOnClickListener(this);
		ll_set2LL = (LinearLayout) findViewById(R.id.ll_set2);
		ll_set2LL.setOnClickListener(this);
		ll_set3LL = (LinearLayout) findViewById(R.id.ll_set3);
		ll_set3LL.setOnClickListener(this);
	}

	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return this.getString(R.string.can_not_find_version_name);
		}
	}

	private void upload() {
		final String filepath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/careye/update/";
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				String url = MultiPlayer.getCameraIp();
				// FTP.DEFAULT_PORT is 21.
				int port = FTP.DEFAULT_PORT;
				String username = "admin";
				String password = "admin";
				FileTool.upLoadFromProduction(url, port, username, password,
						"/", "Cam0.0.2.tar.tz", filepath + "Cam0.0.2.tar.tz");
				DYLog.i("upload file: " + filepath + "Cam0.0.2.tar.tz");
				return null;
			}

		};
		task.execute();
		Toast.makeText(getApplicationContext(),
				"上传成功" + filepath + "Cam0.0.2.tar.tz", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		case R.id.license:
			// The viewer receives the page URL in "LP" and the title in "TT".
			Intent it = new Intent(HyHelp.this, license.class);
			it.putExtra("LP", "file:///android_asset/license.htm");
			it.putExtra("TT", "用户使用协议");
			startActivity(it);
			break;
		case R.id.ll_set3:
			startActivity(new Intent(HyHelp.this, ConnectUs.class));
			break;
		case R.id.ll_set2:
			startActivity(new Intent(HyHelp.this, WTFanKui.class));
			break;
		case R.id.ll_set1:
			// Reuses the it variable declared in the license case, which is legal because all
			// cases share one switch block.
			it = new Intent(HyHelp.this, license.class);
			it.putExtra("LP", "file:///android_asset/function.htm");
			it.putExtra("TT", "功能介绍");
			startActivity(it);
			break;
		case R.id.ll_set0:
			// RUNNING gives a wait toast; FINISHED replaces cv with a fresh task, since
			// re-executing would throw; PENDING runs the existing instance. Example: the first tap
			// runs the task built in initview, and a tap after it ends builds and runs a new one.
			if (cv.getStatus() == AsyncTask.Status.RUNNING) {
				new DoToast().doDispToast("正在检查更新，请稍等...", Toast.LENGTH_SHORT);
			} else {
				if (cv.getStatus() == AsyncTask.Status.FINISHED) {
					cv = null;
					cv = new VerCheckAsyn(this, true);
				}
				cv.execute();
			}
			break;
		case R.id.ll_set6LL:
			DYLog.e("enter:HyHelp,method:onClick():");
			if (cvCam.getStatus() == AsyncTask.Status.RUNNING) {
				new DoToast().doDispToast("正在检查更新，请稍等...", Toast.LENGTH_SHORT);
			} else {
				if (cvCam.getStatus() == AsyncTask.Status.FINISHED) {
					cvCam = null;
					cvCam = new VerCheckCamAsyn(this, true, sVersion);
				}
				cvCam.execute();
			}
			break;
		default:
			cv.cancel(true);
			break;
		}
	}

	public void IsFTPServerSetting() {
		AsyncTask<Boolean, Boolean, Boolean> task = new AsyncTask<Boolean, Boolean, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The dialog is hidden before either branch, so it closes on failure as well as
				// success.
				ProgressDialogHide();
				if (!result) {
					Toast.makeText(getApplicationContext(), "无法连接网络",
							Toast.LENGTH_SHORT).show();
					return;
				}
				startActivity(new Intent(HyHelp.this, Problem.class));
			}

			@Override
			protected Boolean doInBackground(Boolean... params) {
				ftpUtils = FTPUtils.getInstance();
				String url = LoadPropertie.getFeedbackIp();
				int port = FTP.DEFAULT_PORT;
				String username = LoadPropertie.helpUserName;
				String password = LoadPropertie.helpUserPwd;
				// The download below runs whatever initFTPSetting returned; only this flag decides
				// whether Problem opens.
				boolean flag = ftpUtils
						.initFTPSetting(url, port, username, password);
				// The fetched problem.txt belongs in the careye folder on external storage.
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/careye/problem.txt";
				String fileName = "problem.txt";
				ftpUtils.downLoadFile(filePath, fileName, "/");
				return flag;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressDialogShow();
			}

		};
		task.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts the task's thread if it is still running.
		if (cv != null) {
			cv.cancel(true);
		}
		if (cvCam != null) {
			cvCam.cancel(true);
		}
	}

	/**
	 * 加载等待正在显示
	 */
	private void ProgressDialogShow() {
		// Each call builds a new dialog and replaces the previous reference in the field.
		dialog = new CustomProgressDialog(this, "正在加载中..", R.anim.frame);
		dialog.show();
	}

	/**
	 * 加载等待关闭
	 */
	private void ProgressDialogHide() {
		// hide() makes the dialog invisible without dismissing it, and it relies on
		// ProgressDialogShow having run first.
		dialog.hide();
	}
}
