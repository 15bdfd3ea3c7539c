/*
 * Downloads a file over HTTP into LoadPropertie.updatePartPath while a progress dialog shows the
 * percentage, then either offers to install it as an Android package or records it in shared
 * preferences for a later upload. The steps follow AsyncTask order: onPreExecute builds and shows
 * the dialog, doInBackground streams the body to disk and publishes progress, and onPostExecute
 * judges success from isSuc and the byte counts. Cancelling or dismissing the dialog cancels the
 * task, which stops the copy loop.
 */
package dy.proj.careye.com.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import dy.lib.util.DYLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VerDlAppAsynDao extends AsyncTask<Void, String, Void> {

	private Context context;
	private String fullPath;
	/**
	 * File name only; it is joined with LoadPropertie.updatePartPath when writing, installing and
	 * recording the file.
	 */
	private String fileFullN;
	private Boolean isSuc;
	private long remoteSize;
	private long currentSize;
	/**
	 * Bound to the constructing thread's looper, so the task must be created on the UI thread for
	 * the posted dialogs to work.
	 */
	private Handler hdl = new Handler();
	private ProgressDialog pBar;
	private Boolean isInstall;

	private FileOutputStream fos = null;

	public VerDlAppAsynDao(Context contextIn, String fullPathIn, String fileFullNI,Boolean isInstall) {
		this.context = contextIn;
		this.fullPath = fullPathIn;
		this.fileFullN = fileFullNI;
		this.isInstall=isInstall;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		pBar = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
		pBar.setCanceledOnTouchOutside(true);
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); // 进度条的样式
		pBar.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		pBar.setIndeterminate(false); // 进度是否明显
		pBar.setCancelable(true); // 点击返回键或者空白取消
		// This later call overrides the earlier true, so only the back key cancels the dialog.
		pBar.setCanceledOnTouchOutside(false);

		pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				DYLog.e("enter:VerDlAppAsynDao.onPreExecute().new OnCancelListener() {...},method:onCancel():getStatus()" + getStatus());

				if (getStatus() == Status.RUNNING) {
					cancel(true); // 如果Task还在运行，则先取消它
				}
			}

		});

		// Any dismissal while the download is still running, not only a user cancel, stops the
		// task.
		pBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				DYLog.e("enter:VerDlAppAsynDao.onPreExecute().new OnDismissListener() {...},method:onDismiss():getStatus():" + getStatus());

				if (getStatus() == Status.RUNNING) {
					cancel(true); // 如果Task还在运行，则先取消它
				}
			}
		});

		pBar.setMessage("正在下载...");
		pBar.show();

	}

	@Override
	protected Void doInBackground(Void... values) {
		// Starting false makes every early return or caught exception count as failure in
		// onPostExecute.
		isSuc = false;
		try {

			HttpClient httpClient = new DefaultHttpClient();

			HttpResponse httpResponse = httpClient.execute(new HttpGet(this.fullPath));

			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// 服务器返回错误, 不保存为安装包
				return null;
			}

			HttpEntity he = httpResponse.getEntity();

			InputStream is = he.getContent();

			if (is == null) {
				DYLog.e("enter:VerDlAppAsynDao,method:doInBackground():err:数据流为空");
				this.isSuc = false;
			}

			File d = new File(LoadPropertie.updatePartPath);
			// The mkdirs result is not checked; if the folder is still missing, FileOutputStream
			// throws an IOException that is caught below.
			d.mkdirs();

			File f = new File(LoadPropertie.updatePartPath, this.fileFullN);

			fos = new FileOutputStream(f);

			byte[] b = new byte[2048];
			this.remoteSize = he.getContentLength();

			// step is the number of bytes per percent: a 250000-byte body gives 2500, so after
			// 5000 bytes process becomes 2 and "2" is published.
			int step = (int) (this.remoteSize / 100);
			this.currentSize = 0;
			long process = 0;

			// isCancelled is checked once per 2048-byte chunk; after a cancel the loop ends
			// without setting isSuc.
			while (!isCancelled()) {
				int c = is.read(b);
				if (c <= 0) {
					// 读取完毕，下载成功
					this.isSuc = true;
					is.close();
					fos.close();
					return null;
				}

				this.currentSize = this.currentSize + c;

				// 文件长度未知或不足100字节时step为0，不更新进度
				if (step > 0 && currentSize / step != process) {
					process = currentSize / step;
					// 通知dialog更新
					if (process % 1 == 0) {
						publishProgress("" + process);
					}

				}

				fos.write(b, 0, c);
			}
			return null;

		} catch (ClientProtocolException e) {
			this.isSuc = false;
			DYLog.e("enter:VerDlAppAsynDao,method:doInBackground():ClientProtocolException:" + Log.getStackTraceString(e));
		} catch (IOException e) {
			this.isSuc = false;
			DYLog.e("enter:VerDlAppAsynDao,method:doInBackground():IOException:" + Log.getStackTraceString(e));
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

		// The string is a whole percent, matching the dialog's default maximum of 100.
		pBar.setProgress(Integer.parseInt(values[0]));
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		// 长度未知(-1)时以读到结尾为准
		if (this.isSuc && (this.remoteSize < 0 || this.remoteSize == this.currentSize)) {
			DYLog.e("enter:VerDlAppAsynDao,method:onPostExecute():安装包下载成功,立即安装");

            if(isInstall){
                askInstall();
            }else{
                pBar.cancel();
                // The file's name and folder are saved in the private "upload" preferences with
                // isUpload true; commit writes them synchronously.
                SharedPreferences sp=context.getSharedPreferences("upload",Context.MODE_PRIVATE);
                SharedPreferences.Editor ed= sp.edit();
                ed.putBoolean("isUpload",true);
                ed.putString("uploadFileName",fileFullN);
                ed.putString("uploadFilePath", LoadPropertie.updatePartPath);
                ed.commit();
            }

		} else {
			pBar.cancel();
			DYLog.e("enter:VerDlAppAsynDao,method:onPostExecute():安装包下载失败");
		}

	}

    /**
     * 弹窗询问是否上传已下载的文件
     */
	private void askUpload() {

		// Posted through hdl so the dialog is built on the handler's thread; the positive button
		// passes the download folder and file name to upload.
		this.hdl.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				new AlertDialog.Builder(context).setTitle("下载成功").setMessage("现在上传吗？")
						.setPositiveButton("立即上传", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								upload(LoadPropertie.updatePartPath, fileFullN);

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
			}
		});
	}

	/**
	 * Runs the FTP transfer on its own AsyncTask with the configured host, default port and
	 * credentials into the remote root; the local path is plain concatenation, so updatePartPath
	 * must end with a separator.
	 */
	private void upload(String path, String fileName) {
		// 开启子线程，进行上传
		final String filename = fileName;
		final String filepath = path;

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				FileTool.upLoadFromProduction(LoadPropertie.uploadFTPHostIP, FTP.DEFAULT_PORT, LoadPropertie.uploadFTPuserName, LoadPropertie.uploadFTPUserPwd, "/", filename, filepath + filename);
				return null;
			}
		}.execute();
	}

	protected void askInstall() {
		// Only the positive button calls doInstall; cancelling leaves the downloaded file in
		// place.
		this.hdl.post(new Runnable() {

			@Override
			public void run() {

				pBar.cancel();

				new AlertDialog.Builder(context).setTitle("下载成功").setMessage("现在安装吗？")
						.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								doInstall();

								DYLog.e("enter:VerDlAppAsynDao.askInstall().new Runnable() {...}.run().new OnClickListener() {...},method:onClick():c.finish()");

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DYLog.e("enter:VerDlAppAsynDao.askInstall().new Runnable() {...}.run().new OnClickListener() {...},method:onClick():c.finish()");
							}
						}).create().show();
			}
		});
	}

	protected void doInstall() {
		Intent i = new Intent(Intent.ACTION_VIEW);

		i.setDataAndType(Uri.fromFile(new File(LoadPropertie.updatePartPath, fileFullN)), "application/vnd.android.package-archive");

		// NEW_TASK lets startActivity succeed even when context is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

}
