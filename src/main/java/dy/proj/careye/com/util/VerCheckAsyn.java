/*
 * Runs a one-shot update check for the installed app. onPreExecute reads the installed version
 * name, and doInBackground fetches a JSON array from downPath + verJSONFile, takes the "verN" of
 * its last element and compares it with compareVer. onPostExecute then picks a dialog from the
 * fields that doInBackground set. When isClickChk is true, a waiting dialog is shown first and
 * every outcome is reported; otherwise only a found update is shown. Tapping the update image
 * deletes any old file of the same name under updatePartPath and starts a VerDlAppAsynDao
 * download.
 */
package dy.proj.careye.com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import dy.lib.util.DYLog;
import dy.proj.careye.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查版本并更新
 **/
public class VerCheckAsyn extends AsyncTask<Void, Void, StringBuffer> implements DialogInterface.OnCancelListener{
	// 记录获取信息的对话框
	private AlertDialog verRstChkDlg; 
	private AlertDialog verRstNDlg; 
	private AlertDialog verRstYDlg; 
	private TextView verChkText;
	private TextView verRstNText;
	private TextView verRstYText;
	private ImageView verRstUnudImg;
	private ImageView verRstUdImg;
	
	// 服务器上的最新版本号
	private String verNameNew;
	// 当前的版本号
	private String verNameCur = "";
	private Context context; 
	// 当前应用的包名
	private String apkName; 
	// 是否为手动点击检查更新
	private boolean isClickChk;
	// 标记是否联网获取到了新版本的信息
	private boolean isGetNewVer;
	/**
	 * Base path used both for the version JSON and, with the built package name appended, for the
	 * download.
	 */
	private String downPath;
	private String appNamePrefix;
	private String appNameSuffix;
	private String verJSONFile;
	/**
	 * Local directory where an earlier file named prefix + version + suffix is looked for and
	 * deleted before a new download starts.
	 */
	private String updatePartPath;

	/**
	 * 构造函数
	 * @param contextIn
	 * @param isClickChkI
	 */
	public VerCheckAsyn(Context contextIn, boolean isClickChkI) {
		this.context = contextIn;
		this.apkName = contextIn.getPackageName();
		this.isClickChk = isClickChkI;
		this.downPath = LoadPropertie.downPath;
		this.appNamePrefix = LoadPropertie.appNamePrefix;
		this.appNameSuffix = LoadPropertie.appNameSuffix;
		this.verJSONFile = LoadPropertie.verJSONFile;
		this.updatePartPath = LoadPropertie.updatePartPath;
	}
	
	/*
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// If the package lookup throws, verNameCur keeps its initial "", and compareVer then
			// compares the remote version against an empty string.
			verNameCur = context.getPackageManager().getPackageInfo(this.apkName, 0).versionName;
			if(isClickChk) showChkDlg();
		} catch (PackageManager.NameNotFoundException e) {
			DYLog.e("enter:VerCheckAsyn,method:onPreExecute():NameNotFoundException:" + Log.getStackTraceString(e));
		}
	}
	
	/**
	 * 显示检查的dialog
	 */
	private void showChkDlg()
	{
		this.verRstChkDlg = new AlertDialog.Builder(context).create();
		this.verRstChkDlg.show();
		Window window = verRstChkDlg.getWindow();
		View viewTemp = LayoutInflater.from(context).inflate(R.layout.hy_ver_checking, null);
		window.setContentView(viewTemp);
		this.verRstChkDlg.setCanceledOnTouchOutside(false); // 手动才能取消Dialog
		// Routes a cancel of the waiting dialog, such as the back key, to onCancel.
		this.verRstChkDlg.setOnCancelListener(this);
		this.verChkText = (TextView)viewTemp.findViewById(R.id.verChkText);
		this.verChkText.setText("检查更新中");
	}
	
	/**
	 * 显示不用更新的dialog
	 */
	private void showRstNDlg(StringBuffer sb)
	{
		this.verRstNDlg = new AlertDialog.Builder(context).create();
		this.verRstNDlg.show();
		Window window = verRstNDlg.getWindow();
		View viewTemp = LayoutInflater.from(context).inflate(R.layout.hy_ver_result_n, null);
		window.setContentView(viewTemp);
		this.verRstNText = (TextView)viewTemp.findViewById(R.id.verRstNText);
		this.verRstNText.setText(sb);
	}
	
	/**
	 * 显示要更新的dialog
	 */
	private void showRstYDlg(StringBuffer sb)
	{
		this.verRstYDlg = new AlertDialog.Builder(context).create();
		this.verRstYDlg.show();
		Window window = verRstYDlg.getWindow();
		View viewTemp = LayoutInflater.from(context).inflate(R.layout.hy_ver_result_y, null);
		window.setContentView(viewTemp);
		this.verRstYDlg.setCanceledOnTouchOutside(false); // 手动才能取消Dialog
		this.verRstYDlg.setOnCancelListener(this);
		this.verRstNText = (TextView)viewTemp.findViewById(R.id.verRstNText);
		this.verRstYText = (TextView)viewTemp.findViewById(R.id.verRstYText);
		this.verRstUnudImg = (ImageView)viewTemp.findViewById(R.id.verRstYUnupImg);
		this.verRstUdImg = (ImageView)viewTemp.findViewById(R.id.verRstYUpImg);
		
		this.verRstYText.setText(sb);
		this.verRstUnudImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss, so onCancel runs as well.
				verRstYDlg.cancel();
			}
		});
		
		this.verRstUdImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				{
					// This is the same name that isPlainFileName accepted in getRemoteVer, so the
					// File built from it below lies directly inside updatePartPath.
					String fileFullN = appNamePrefix + verNameNew + appNameSuffix;
					DYLog.e("enter:VerCheckAsyn.onProgressUpdate(...).new OnClickListener() {...},method:onClick():path:"+updatePartPath+",fullname:"+fileFullN);
					// 文件如果存在则删除之前的安装包
					File downLoadApkFileTmp = new File(updatePartPath,fileFullN);
					if (downLoadApkFileTmp.exists()) {
						downLoadApkFileTmp.delete();
						DYLog.e("enter:VerCheckAsyn.onProgressUpdate(...).new OnClickListener() {...},method:onClick():"+"文件存在,已删除"+"downLoadApkFile was deleted!");
					} else {
						DYLog.e("enter:VerCheckAsyn.onProgressUpdate(...).new OnClickListener() {...},method:onClick():"+"文件不存在");
					}
					
					
					// URL Path
					String fullPath = downPath + fileFullN;
					
					// 隐藏升级UI
					verRstYDlg.cancel();
					DYLog.e("enter:VerCheckAsyn.doResultY(...).new OnClickListener() {...},method:onClick():"+"关闭更新dialog");
					// 升级
					VerDlAppAsynDao vdad = new VerDlAppAsynDao(context, fullPath, fileFullN, true);
					vdad.execute();
				}
			}
		});
	}

	/*
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(StringBuffer result) {
		// Runs on the UI thread after doInBackground. The update dialog needs isGetNewVer true and
		// a task that was not cancelled. The no-update dialog, which also carries any network
		// error text, appears only on manual checks, so automatic checks stay silent unless a
		// newer version is found.
		super.onPostExecute(result);
		if(isClickChk){
			// Closes the waiting dialog that onPreExecute opened for a manual check.
			this.verRstChkDlg.cancel();
		}
		// 显示检查结果
		if(this.isGetNewVer&&(!this.isCancelled()))
		{
			// 显示有新版本
			showRstYDlg(result);
			DYLog.e("enter:VerCheckAsyn,method:onPostExecute():"+"check done: find a new version.");
		}
		else
		{
			// 显示无需更新的结果
			if(isClickChk){
				showRstNDlg(result);
			}
			DYLog.e("enter:VerCheckAsyn,method:onPostExecute():"+"check done: is already latest version.");
		}
	}


	@Override
	protected StringBuffer doInBackground(Void... arg0) {
		
		ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwi = cm.getActiveNetworkInfo();
		StringBuffer sb = new StringBuffer();
		// With no active or available network no request is made; the result is the plain error
		// text and isGetNewVer stays false.
		if (null != nwi && nwi.isAvailable()) {
			// 网络状态正常，联网获取最新版本信息
			if (getRemoteVer())
			{
				// 成功获取到服务器上的版本号
				if (compareVer(this.verNameNew, this.verNameCur) > 0) {
					// 有新版本
					sb.setLength(0);
					// Example: with verNameCur "1.2" and verNameNew "1.10", compareVer is
					// positive, so this message lists both versions and isGetNewVer becomes true.
					sb.append("当前版本：[");
					sb.append(this.verNameCur + "]\n发现新版本：[");
					sb.append(this.verNameNew + "]\n是否更新？");
					this.isGetNewVer = true;
				} else {
					// 已是最新版本
					
					if(this.isClickChk){
						this.isGetNewVer = false;
						sb.setLength(0);
						sb.append("当前已是最新版本");
					}else{
						// On an automatic check with nothing newer the result is null;
						// onPostExecute does not show it, because isClickChk is false there.
						sb = null;
					}
				}
			}
			else{
				// Reached for every failure of getRemoteVer, whether the connection, the JSON
				// parse or the name check failed, so all of them give the same network message.
				this.isGetNewVer = false;
				DYLog.e("enter:VerCheckAsyn,method:doInBackground():"+"网络异常，没有连接到互联网");
				sb.setLength(0);
				sb.append("网络异常[没有连接到互联网]");
			}
		} else {
			DYLog.e("enter:VerCheckAsyn,method:doInBackground():"+"网络异常_1");
			sb.setLength(0);
			sb.append("网络异常");
			this.isGetNewVer = false;
		}
		// 返回结果
		return sb;
	}

	/*
	 * 获取服务器上最新的版本号
	 * @return 是否成功获取
	 */
	private boolean getRemoteVer() {
		// URL Path
		boolean getVerRst = false;
		// The version list is fetched from the same base path as the package download.
		String fullPath = this.downPath+this.verJSONFile;
		VerConn verCon = new VerConn(fullPath);
		// 拿到URL连接
		HttpEntity conEntity = verCon.getCon();
		// 如果连接成功
		if (conEntity != null) {
			// 输入流
			String serData = getRemoteData(conEntity);
			
			// JSON转换
			JSONArray jsons = null;
			try {
				// An empty string from getRemoteData fails to parse here, and the method returns
				// false.
				jsons = new JSONArray(serData);
			} catch (JSONException e) {
				DYLog.e("enter:VerCheckAsyn,method:getRemoteVer():"+"JSONException:" + Log.getStackTraceString(e));
				return getVerRst;
			}
			if (jsons.length() > 0) {
				// 存储最新的数据
				JSONObject json = null;
				try {
					// The last element of the array is taken as the newest release; an empty array
					// leaves the result false.
					json = jsons.getJSONObject(jsons.length() - 1);
				} catch (JSONException e) {
					DYLog.e("enter:VerCheckAsyn,method:getRemoteVer():"+"JSONException:" + Log.getStackTraceString(e));
					return getVerRst;
				}
				try {
					// 获取版本字符串
					this.verNameNew = json.getString("verN");
					DYLog.e("enter:UpdateAppActivity>getServerVersion():"+"newVerJSON:"+jsons+",newVerName:"+this.verNameNew);
					// The version is accepted only if prefix + version + suffix is a bare file
					// name, so a value such as "../x" is rejected and verNameNew is cleared to "".
					if (isPlainFileName(this.appNamePrefix + this.verNameNew + this.appNameSuffix)) {
						getVerRst = true;
					} else {
						DYLog.e("enter:VerCheckAsyn,method:getRemoteVer():"+"invalid version name:" + this.verNameNew);
						this.verNameNew = "";
					}
				} catch (JSONException e) {
					DYLog.e("enter:VerCheckAsyn,method:getRemoteVer():"+"JSONException:" + Log.getStackTraceString(e));
					this.verNameNew = "";
				}
			}
		}
		return getVerRst;
	}
	
	/**
	 * 按段比较版本号: 数字段按数值比较(1.10 在 1.9 之后), 其他段按字符串比较, 缺少的段按 0
	 */
	static int compareVer(String a, String b) {
		// Both strings are split on dots, and the shorter one is padded with "0" segments. For
		// "1.10" against "1.9", the first segments 1 and 1 are equal and then 10 beats 9
		// numerically, giving a positive result. "1.0" against "1" gives 0, and "1.2a" against
		// "1.2" compares "2a" with "2" as strings, which is positive.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// BigInteger keeps long digit runs from overflowing an int.
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * 判断是否为不含目录的文件名
	 */
	private static boolean isPlainFileName(String name) {
		// Rejects empty names, "." and "..", any slash or backslash, and anything File.getName
		// would shorten, so the name cannot leave the directory it is joined to.
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
	
	/**
	 * 从服务器端获取数据
	 * @param conEntity
	 * @return
	 */
	public String getRemoteData(HttpEntity conEntity) {
		StringBuilder serData = new StringBuilder();
		if (conEntity != null) {
			BufferedReader reader = null;
			// 取出UTF－8的编码输入流
			try {
				// If opening the content fails, reader stays null and the method returns an empty
				// string.
				reader = new BufferedReader(new InputStreamReader(conEntity.getContent(), "UTF-8"), 8192);
			} catch (UnsupportedEncodingException e) {
				DYLog.e("enter:VerCheckAsyn,method:getRemoteData():"+"UnsupportedEncodingException:" + Log.getStackTraceString(e));
			} catch (IllegalStateException e) {
				DYLog.e("enter:VerCheckAsyn,method:getRemoteData():"+"IllegalStateException:" + Log.getStackTraceString(e));
			} catch (IOException e) {
				DYLog.e("enter:VerCheckAsyn,method:getRemoteData():"+"IOException:" + Log.getStackTraceString(e));
			}
			if (reader == null) {
				// 输入流打开失败, 按没有数据处理
				return serData.toString();
			}
			try {
				String temp = null;
				while ((temp = reader.readLine()) != null) {
					// Each line is trimmed and ended with "\n", which the JSON parser treats as
					// whitespace.
					serData.append(temp.trim()+"\n");
				}
			} catch (IOException e) {
				// If a read fails partway, the text read so far is still returned.
				DYLog.e("enter:VerCheckAsyn,method:getRemoteData():"+"IOException:" + Log.getStackTraceString(e));
			}
			try {
				reader.close();
			} catch (IOException e) {
				DYLog.e("enter:VerCheckAsyn,method:getRemoteData():"+"IOException:" + Log.getStackTraceString(e));
			}
		}
		return serData.toString();
	}


	/*
	 * @see android.os.AsyncTask#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/*
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		DYLog.e("enter:VerCheckAsyn,method:onCancel():"+"关闭更新dialog");
		// This listener is set on both the waiting dialog and the update dialog, so on a manual
		// check cancelling either one also cancels the waiting dialog. The task itself is not
		// cancelled here.
		if(isClickChk)
		{
			this.verRstChkDlg.cancel();
			DYLog.e("enter:VerCheckAsyn,method:onCancel():"+"关闭等待dialog");
		}
	}


}
