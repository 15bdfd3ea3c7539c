/*
 * Lists the recordings in one camera folder as a thumbnail grid, plays a tapped recording, and
 * lets the user select items to delete or download. Each listing starts an SDCardFTPAsynDao task
 * in mode 3 with the folder and the handler. The handler receives a List<FTPResult> as
 * FTPFLODERRESULT and rebuilds ftpFiles, the parallel isDls flags and a fresh MyAdapter. A long
 * press enters multi-choice mode, where taps fill selectid and the check map shared with the
 * adapter. Downloads start one Converter per file, poll each through handler message 7, count
 * completions up to totalCount, then reload the listing.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.vlc.ui.VlcVideoActivity;

import cxm.av.Converter;

import dy.lib.util.DYLog;
import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.ImageLoader;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.DoToast;
import dy.proj.careye.com.util.SDCardFTPAsynDao;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.sharefile.LocalImageLoader;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 电子相册的列表Activity类，管理服务器上的所有录像相关动作
 * 
 */
public class SDCardDayFile extends Activity implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private static final String NDATE_FORMAT = "%04d/%02d/%02d";
	private static final String TIME_FORMAT = "%02d:%02d:%02d";
	protected static final int LISTFTPRESULCRASH = 1;
	protected static final int REFRESH = 2;
	/**
	 * The handler switches on REFRESHHANDLER, LISTFTPRESULTNULL and FTPFLODERRESULT; conversion
	 * polling uses the literal 7 as its message code.
	 */
	private static final int LISTFTPRESULTNULL = 3;
	private static final int REFRESHHANDLER = 4;
	private static final int FTPFLODERRESULT = 6;

	/**
	 * Static, and replaced by a fresh all-false array sized to ftpFiles each time a listing
	 * arrives; doCheckSel reads arrays of this shape.
	 */
	public static boolean[] isFtpSelState;// 区别是否已经选中
	private GridView gridView;
	private MyAdapter adapter;
	/**
	 * Position-to-checked map, rebuilt with every key false per listing; showCB and loadData hand
	 * this same map to the adapter, so taps in onItemClick and drawing in getView see one state.
	 */
	public HashMap<Integer, Boolean> ischeck;
	private RelativeLayout layout;
	public LocalImageLoader localImageLoader;
	/**
	 * Set by onScroll when new positions come into view, and cleared after loadData runs on idle,
	 * so loadData acts only after real growth.
	 */
	private boolean loadBool;

	/**
	 * Static; the MyAdapter constructor reads it to choose whether new rows start with visible or
	 * hidden checkboxes.
	 */
	public static boolean isMulChoice = false;
	/**
	 * Files picked in multi-choice mode, held by FTPFile reference and matched by reference in
	 * removeFTPFiles; cancel and showCB clear it.
	 */
	private List<FTPFile> selectid = new ArrayList<FTPFile>();

	/**
	 * Folder name from the FLODER extra; "crash" selects the fixed title and full date labels, any
	 * other value is read as eight date digits.
	 */
	private String floder;
	private String title = "";

	private ImageView back;
	private TextView gy_title;
	private TextView checkAll;
	private TextView cancelAll;
	private TextView delFile;

	private TextView dlFile;
	/**
	 * Highest value of firstVisibleItem + visibleItemCount seen since the last listing; it only
	 * grows and is the upper bound passed to showImage.
	 */
	private int visibleItemCountIn;

	private List<FTPFile> ftpFiles;
    private TextView tv;
	/**
	 * Only ever set to true, on the first growth in onScroll; after that, showImage is called from
	 * loadData when scrolling goes idle instead of from onScroll.
	 */
	private boolean isRefreshFoot;

	private ProgressBar ftpPBar;
	public WifiInfo wifiInfo;
	private static WifiManager wifiManager;
	private AlertDialog ad;
	private String wifissid;
	// 进度条
	private ProgressBar ftpDLPro;
	private TextView ftpDLText;
	private TextView ftpDLTextPer;
	private int ftpLastSelIndex; // 上次选择的条目
	// 异步处理类
	private SDCardFTPAsynDao fad;
	private SDCardDayFile activity;
	private MyAdapter.ViewHolder viewHolder;
	private FTPUtils ftpUtils = null;
	/**
	 * Parallel to ftpFiles: index i holds the downloaded flag of file i, and getView reads both
	 * lists by the same position.
	 */
	private List<Boolean> isDls;
	/**
	 * Polling progress shown in the dialog, advanced by one per in-progress poll of any file
	 * rather than by bytes; count and totalCount track finished files against the batch size.
	 */
	private int process = 0;
	private int count = 0;
	private int totalCount = 0;
	/**
	 * The converter started last; checkResult polls only this one, while message 7 carries each
	 * file's own converter.
	 */
	private Converter mconverter = null;

	/**
	 * Created on the activity's thread with no explicit looper, so every case below runs on the UI
	 * thread and may touch views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESHHANDLER:
				refresh();
				break;
			case LISTFTPRESULTNULL:
				DYLog.e("LISTFTPRESULTNULL:===================接收handler"
						+ floder);
				tv.setBackgroundResource(R.drawable.nofile);
				tv.setVisibility(View.VISIBLE);
				break;
			case FTPFLODERRESULT:
				DYLog.e("enter:FTPMainActivity,method:===================接收handler");
				List<FTPResult> ftpResults = (List<FTPResult>) msg.obj;
				// Both lists are filled in the order of ftpResults, which keeps ftpFiles.get(i)
				// and isDls.get(i) describing the same recording.
				ftpFiles = new ArrayList<FTPFile>();
				isDls = new ArrayList<Boolean>();
				for (int i = 0; i < ftpResults.size(); i++) {
					FTPResult ftpResult = ftpResults.get(i);
					FTPFile ftpFile = ftpResult.getFtpFile();
					ftpFiles.add(ftpFile);
					isDls.add(ftpResult.isDownloaded());
				}
				// Selection state is keyed by position, so it is rebuilt from scratch for the new
				// list and any earlier checks are dropped.
				isFtpSelState = new boolean[ftpFiles.size()];
				ischeck = new HashMap<Integer, Boolean>();
				for (int j = 0; j < ftpFiles.size(); j++) {
					ischeck.put(j, false);
				}
				// A new adapter builds its own check map; the activity's ischeck only reaches it
				// later through setIsCheck.
				adapter = new MyAdapter(SDCardDayFile.this, ftpFiles, isDls);
				gridView.setAdapter(adapter);
				// Marks the first 18 positions for thumbnail loading. Later positions are marked
				// by onScroll as they come into view, counted from 0 again for the new adapter.
				visibleItemCountIn = 0;
				adapter.showImage(18);
				if (ftpFiles.size() == 0) {
					tv.setBackgroundResource(R.drawable.nofile);
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.INVISIBLE);
				}
				break;
			// Polls the converter the message carries while it reports progress. A status of 1 counts
			// one finished file, 2 and 3 close the progress dialog, and any other value re-posts
			// this message after 500 ms.
			case 7:
				// msg.obj is the converter that doDownload attached, so several files can be
				// polled side by side with separate message chains.
				int status = ((Converter) msg.obj).isComplete();
				if (Converter.CONVERTER_COMPLETE_SUCCESS == status) {
					Log.d("TestHLSActivity", "Complete...");
					count++;
					Log.d("TestHLSActivity", count + "Complete..."
							+ selectid.size());
					// Only the completion that brings count up to totalCount closes the dialog;
					// with 3 files the first two only log.
					if (count == totalCount)
						downloadComplete();// 下载完成
				} else if (Converter.CONVERTER_COMPLETE_FAIL == status) {
					Log.d("TestHLSActivity", "Failed...");
					Toast.makeText(getApplicationContext(), "下载失败",
							Toast.LENGTH_SHORT).show();
					// Failure or cancel of one file closes the dialog without raising count.
					ad.cancel();
				} else if (Converter.CONVERTER_COMPLETE_CANCEL == status) {
					Log.d("TestHLSActivity", "Cancel...");
					Toast.makeText(getApplicationContext(), "下载中止",
							Toast.LENGTH_SHORT).show();
					ad.cancel();
				} else {
					Log.d("TestHLSActivity", "In progress..." + status);
					// At one poll per 500 ms the bar reaches the 99 cap after 99 in-progress
					// polls, about 50 s, and stays there until success; with 3 files still
					// converting, each round adds 3.
					process++;
					if (process < 100) {
						ftpDLPro.setProgress(process);
						ftpDLTextPer.setText(process + "%");
					} else {
						ftpDLPro.setProgress(99);
						ftpDLTextPer.setText("99%");
					}
					Message message = new Message();
					message.what = 7;
					message.obj = msg.obj;
					handler.sendMessageDelayed(message, 500);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftpcrashlistview);

		// -----从上一Activity接收的数据
		Intent it = getIntent();
		// Both extras come from the launching activity; init reads floder at once, so FLODER must
		// be present.
		floder = it.getStringExtra("FLODER");
		title = it.getStringExtra("TITLE");

		// -----初始化
		init();

		// WIFI设置
		activity = SDCardDayFile.this;
		// Kept in a static field; getWifiSSID reassigns it on each call.
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);

		// 获取上一次连接时保存的wifi名称
		SharedPreferences sharewifi = getSharedPreferences("wifi", Context.MODE_PRIVATE);
		// Falls back to the literal text "null" when no SSID was saved, which then fails the
		// comparison below and triggers a connection attempt.
		wifissid = sharewifi.getString("wifissid", "null");
		// 获取密码
		SharedPreferences shareWIFIPassWord = getSharedPreferences(
				"wifipassword", Context.MODE_PRIVATE);
		// Passwords are stored under the SSID with quotes removed, and WifiInfo.getSSID reports a
		// UTF-8 SSID wrapped in double quotes, so quotes are stripped on both sides before
		// comparing or looking up.
		String password = shareWIFIPassWord.getString(
				wifissid.replace("\"", ""), "12345678");// 获取上一次连接保存的wifi密码

		// 当前wifi是否可用
		if (wifiManager.isWifiEnabled()) {
			// 是否连接到摄像机
			if (!getWifiSSID().replace("\"", "").equals(
					wifissid.replace("\"", ""))) {
				// 连接到摄像机
				ftpPBar.setVisibility(View.VISIBLE);
				// Not on the saved network: the progress bar is shown and the saved network is
				// added through WifiAdmin.
				WifiAdmin wifiadmin = new WifiAdmin(activity);
				WifiConfiguration conf = wifiadmin.CreateWifiInfo(
						wifissid.replace("\"", ""), password, 3);

				wifiadmin.addNetwork(conf);
				Message msg = new Message();
				msg.what = REFRESHHANDLER;
				// The onResume listing may run before the new connection is up, so a second
				// listing is scheduled 5 s later through REFRESHHANDLER.
				handler.sendMessageDelayed(msg, 5000);
			}
		} else {
			// 提示打开wifi
			Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT)
					.show();
		}
		DYLog.i("FileMainActivity: ==onCreate==");
	}

	/**
	 * @Description: 获取当前wifi名称，即SSID
	 */
	private String getWifiSSID() {
		// 取得WifiManager对象
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// 取得WifiInfo对象
		wifiInfo = wifiManager.getConnectionInfo();
		// Also stores the connection info in the wifiInfo field as a side effect.
		return wifiInfo.getSSID();
	}

	@Override
	protected void onResume() {
		super.onResume();
		tv.setVisibility(View.INVISIBLE);
		// Runs on every return to the foreground, so the grid is reloaded from the camera each
		// time; an AsyncTask runs only once, hence a new task per call.
		fad = new SDCardFTPAsynDao(3, false, activity, ftpPBar, handler, floder); // 异步线程启动
		fad.execute();
		DYLog.i("FileMainActivity: ==onResume==" + visibleItemCountIn);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 初始化
	private void init() {
		gridView = (GridView) findViewById(R.id.video_list);
		gridView.setOnScrollListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gy_title = (TextView) findViewById(R.id.gy_title);
		// A missing FLODER extra leaves floder null and this call throws.
		if (floder.equals("crash")) {
			gy_title.setText("紧急视频");
		} else {
			// dateFormat expects the folder name to start with eight digits in year, month, day
			// order.
			gy_title.setText(dateFormat(floder));
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.layout);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		cancelAll = (TextView) findViewById(R.id.cancelAll);
		cancelAll.setOnClickListener(this);
		delFile = (TextView) findViewById(R.id.delFile);
		// 删除监听
		delFile.setOnClickListener(this);

		dlFile = (TextView) findViewById(R.id.dlFile);
		// 下载监听
		dlFile.setOnClickListener(this);

		tv = (TextView) findViewById(R.id.tv);
		
		ftpPBar = (ProgressBar) findViewById(R.id.ftpPBar);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves multi-choice mode; only a second press closes the activity.
		if (isMulChoice) {
			cancel();
		} else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		if (!isMulChoice) {
			// The local copy is named after the remote base name with .mp4; for "/F/N.ts" the
			// check is Util.TS_FILE_PATH + "N.mp4".
			String onLinePlayPath = "/" + floder + "/"
					+ ftpFiles.get(position).getName();
			String filePath = Util.TS_FILE_PATH
					+ onLinePlayPath.substring(onLinePlayPath.lastIndexOf("/")
							+ 1, onLinePlayPath.lastIndexOf("."))
					+ ".mp4";
			File filePathUrl = new File(filePath);
			// A converted local copy plays in VlcVideoActivity; otherwise the remote path goes to
			// FTPPlayActivity through doPlay.
			if (filePathUrl.exists()) {
				Intent it = new Intent(this, VlcVideoActivity.class);
				it.putExtra("LP", filePath);
				startActivity(it);
			}else{
				doPlay(onLinePlayPath);
			}
		} else {
			// The tag is the ViewHolder set in getView; the map, the checkbox and selectid are
			// changed together so they stay in step.
			viewHolder = (MyAdapter.ViewHolder) view.getTag();
			if(viewHolder.cb.isChecked()){
		    	ischeck.put(position, false);
		    	viewHolder.cb.setChecked(false); 
		    	selectid.remove(ftpFiles.get(position));
		    	viewHolder.image1.setVisibility(View.INVISIBLE);
		    	// Once any item is unchecked the selection is no longer complete, so "select all"
		    	// is offered again.
		    	cancelAll.setVisibility(View.INVISIBLE);
		    	checkAll.setVisibility(View.VISIBLE);
		    }else{
		    	ischeck.put(position, true);
		    	viewHolder.cb.setChecked(true);
		    	selectid.add(ftpFiles.get(position));
		    	viewHolder.image1.setVisibility(View.VISIBLE); 
		    }
		    DYLog.i("selectid size"+selectid.size());
		 
		}
	}

	/**
	 * Starts VlcVideoActivity with the given path under the same "LP" key as local playback.
	 */
	private void onLinePlay(String onLinePath) {
		Intent it = new Intent(this, VlcVideoActivity.class);
		it.putExtra("LP", onLinePath);
		startActivity(it);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long id) {										
		// Enters multi-choice mode; does nothing more when already in it.
		showCB();
		return false;
	}

	// 实现View.OnClickListener接口
	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.back:
			if (isMulChoice)
				cancel();
			else
				super.onBackPressed();
			break;

		case R.id.checkAll:
			checkAll();
			break;

		case R.id.cancelAll:
			cancelAll();
			break;
		case R.id.delFile:
			delFile();
			break;
		case R.id.dlFile:
			dlFile();
			break;
		default:
			break;
		}
	}

	/**
	 * 下载文件
	 */
	private void dlFile() {
		if (selectid != null && selectid.size() != 0) {
			// At most five files per batch; six or more only show a toast and nothing starts.
			if (selectid.size() <= 5) {
				process = 0;
				count = 0;
				// The target is fixed before any file starts, since doDownload can finish a file
				// at once for an existing local copy.
				totalCount = selectid.size();
				// The dialog must exist before the loop, because doDownload may call
				// downloadComplete immediately, which uses ad and ftpDLPro.
				doShowDL(); // 显示进度条对话框
				for (int i = 0; i < selectid.size(); i++) {
					String fileName = "/" + floder + "/"
							+ selectid.get(i).getName();
					doDownload(fileName);
				}
				// Leaves multi-choice right after the conversions are started; the conversions and
				// the dialog carry on without the selection.
				cancel();
			} else {
				new DoToast().doDispToast("建议下载文件数目小于5个", Toast.LENGTH_SHORT);
			}
		} else {
			new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
		}
	}

	private void doDownload(String fileName){
		// Same local name rule as onItemClick: the base name between the last "/" and the last "."
		// plus ".mp4".
		final String filePath = Util.TS_FILE_PATH
				+ fileName.substring(fileName.lastIndexOf("/")
						+ 1, fileName.lastIndexOf("."))
				+ ".mp4";
		File filePathUrl = new File(filePath);
		// A file already converted locally counts toward count at once, with no polling, so it
		// still adds to the totalCount target, and completes the batch when it is the last.
		if (filePathUrl.exists()) {
			count++;
			Toast.makeText(getApplicationContext(), "文件已下载", 
					Toast.LENGTH_SHORT).show();
			if (count == totalCount)
				downloadComplete();
		}else {
			mconverter = new Converter();
			// Each recording is fetched as an HLS playlist, video.m3u8, under a path named after
			// the file, and converted into filePath. mconverter is replaced on each call, so
			// each poll message carries its own file's converter.
			mconverter.convert("http://" + MultiPlayer.getCameraIp() + "/" + fileName + "/video.m3u8", filePath);
			Message message = new Message();
			message.what = 7;
			message.obj = mconverter;
			// The first poll comes after 100 ms; handler case 7 re-posts later polls every 500 ms.
			handler.sendMessageDelayed(message, 100);
		}
	}
	
	/**
	 * Polls mconverter every 100 ms with the same status handling as handler case 7, re-arming
	 * itself until the status is success, failure or cancel.
	 */
	private void checkResult(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				int status = mconverter.isComplete();
				if (Converter.CONVERTER_COMPLETE_SUCCESS == status) {
					Log.d("TestHLSActivity", "Complete...");
					count++;
					Log.d("TestHLSActivity", count + "Complete..."
							+ selectid.size());
					if (count == totalCount)
						downloadComplete();// 下载完成
				} else if (Converter.CONVERTER_COMPLETE_FAIL == status) {
					Log.d("TestHLSActivity", "Failed...");
					Toast.makeText(getApplicationContext(), "下载失败",
							Toast.LENGTH_SHORT).show();
					ad.cancel();
				} else if (Converter.CONVERTER_COMPLETE_CANCEL == status) {
					Log.d("TestHLSActivity", "Cancel...");
					Toast.makeText(getApplicationContext(), "下载中止",
							Toast.LENGTH_SHORT).show();
					ad.cancel();
				} else {
					Log.d("TestHLSActivity", "In progress..." + status);
					process++;
					if (process < 100) {
						ftpDLPro.setProgress(process);
						ftpDLTextPer.setText(process + "%");
					} else {
						ftpDLPro.setProgress(99);
						ftpDLTextPer.setText("99%");
					}
					checkResult();
				}
			}
		}, 100);
	}
	
	/**
	 * Forces the bar to 100, closes the dialog and reloads the listing so the grid shows the
	 * current state.
	 */
	private void downloadComplete(){
		ftpDLPro.setProgress(100);
		ftpDLTextPer.setText("100%");
		ad.cancel();
		refresh();
		Toast.makeText(getApplicationContext(), "下载完成", 
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 本地文件不存在时显示带文件名的下载进度条对话框
	 * 
	 * @param localVideoPartPath
	 * @param fileName
	 */
	private void doShowDL(String localVideoPartPath, String fileName) {
		// Shows the dialog only when the local file does not exist; otherwise ad and the progress
		// views are left as they were.
		File f = new File(localVideoPartPath);
		if (!f.exists()) {
			ad = new AlertDialog.Builder(this).create();
			ad.show();
			ad.setCanceledOnTouchOutside(false); // 点住不消失
			Window w = ad.getWindow();
			View v1 = LayoutInflater.from(this).inflate(R.layout.ftp_pro_dlg,
					null);
			// 控件对应
			ftpDLText = (TextView) v1.findViewById(R.id.ftpDLText);
			ftpDLTextPer = (TextView) v1.findViewById(R.id.ftpDLTextPer);
			ftpDLPro = (ProgressBar) v1.findViewById(R.id.ftpDLPro);
			ftpDLText.setText("[" + fileName + "]");

			w.setContentView(v1);
			// 设置对话框大小
			WindowManager m = getWindowManager();
			DisplayMetrics dp = new DisplayMetrics();
			m.getDefaultDisplay().getMetrics(dp);
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.height = (int) (dp.heightPixels * 0.5);
			lp.width = (int) (dp.widthPixels * 0.7);
			w.setAttributes(lp);
		}
	}
	
	/**
	 * 显示下载进度条对话框
	 */
	private void doShowDL() {
		// Each call replaces ad and the progress views that the pollers update; on a 1080x1920
		// screen the window becomes 756 wide and 960 tall.
		ad = new AlertDialog.Builder(this).create();
		ad.show();
		ad.setCanceledOnTouchOutside(false); // 点住不消失
		Window w = ad.getWindow();
		View v1 = LayoutInflater.from(this).inflate(R.layout.ftp_pro_dlg,
				null);
		// 控件对应
		ftpDLText = (TextView) v1.findViewById(R.id.ftpDLText);
		ftpDLTextPer = (TextView) v1.findViewById(R.id.ftpDLTextPer);
		ftpDLPro = (ProgressBar) v1.findViewById(R.id.ftpDLPro);
		ftpDLText.setText("");
		w.setContentView(v1);
		// 设置对话框大小
		WindowManager m = getWindowManager();
		DisplayMetrics dp = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(dp);
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		lp.height = (int) (dp.heightPixels * 0.5);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
	}

	/**
	 * 删除文件
	 */
	private void delFile() {
		if (selectid != null && selectid.size() != 0) {
			// The dialog is shown before resetSize, so the custom view replaces AlertDialog's own
			// installed layout.
			ad = new AlertDialog.Builder(this).create();
			ad.show();
			View v1 = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg,
					null);
			Button ftpButConf = (Button) v1.findViewById(R.id.ftpButConf);
			Button ftpButCanc = (Button) v1.findViewById(R.id.ftpButCanc);

			resetSize(ad, ftpButCanc, ftpButConf, v1);

			TextView tx = (TextView) v1.findViewById(R.id.verChkText);
			tx.setText("确定删除吗?");

			// 确认操作
			ftpButConf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DYLog.i("selectid size: " + selectid.size());
					if (selectid != null) {
						// Remote deletion runs asynchronously, and removeFTPFiles drops the same
						// files from the grid at once without waiting for it; both must run before
						// cancel clears selectid.
						doDelFloder(selectid, floder);
						removeFTPFiles();
					}
					ad.cancel();
					cancel();
				}
			});
			// 取消操作
			ftpButCanc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.cancel();
					cancel();
				}
			});
		} else {
			new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Matches selected files to list entries by reference, removes each one's download flag by
	 * index and then the file itself, and pushes both lists back into the adapter.
	 */
	private void removeFTPFiles() {
		if (selectid != null) {
			for (int i = 0; i < selectid.size(); i++) {
				// 按下标移除对应的下载状态，与文件列表保持一致
				for (int j = 0; j < ftpFiles.size(); j++) {
					if (selectid.get(i) == ftpFiles.get(j)) {
						isDls.remove(j);
					}
				}
				ftpFiles.remove(selectid.get(i));
			}
		}
		adapter.setList(ftpFiles,isDls);
		if (ftpFiles.size() == 0) {
			tv.setBackgroundResource(R.drawable.nofile);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 取消全选
	 */
	private void cancelAll() {
		// The adapter's checks change only in multi-choice mode, but the button swap always
		// happens.
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
		if (isMulChoice) {
			adapter.cancelCheckAll();
			for (int i = 0; i < ftpFiles.size(); i++) {
				selectid.remove(ftpFiles.get(i));
			}
			selectid.clear();
		}
	}

	/**
	 * 全选
	 */
	private void checkAll() {
		// Marks every row checked in the adapter and adds each file once; files already in
		// selectid are skipped.
		cancelAll.setVisibility(View.VISIBLE);
		checkAll.setVisibility(View.INVISIBLE);
		if (isMulChoice) {
			adapter.checkAll();
			for (int i = 0; i < ftpFiles.size(); i++) {
				// Adds every file not yet selected one by one.
				if (!selectid.contains(ftpFiles.get(i)))
					selectid.add(ftpFiles.get(i));
			}
		}
	}

	/**
	 * 取消
	 */
	private void cancel() {
		// Leaves multi-choice: hideCheck resets every check to false and hides the boxes, and the
		// action bar in layout is hidden.
		isMulChoice = false;
		selectid.clear();
		adapter.hideCheck();
		layout.setVisibility(View.INVISIBLE);
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示选择框
	 */
	private void showCB() {
		// Resets selectid and shows unchecked boxes on every row; the setIsCheck call must come
		// before showCheck so showCheck clears the activity's map.
		if (!isMulChoice) {
			isMulChoice = true;
			selectid.clear();
			// Taps write the activity's map, so the adapter draws from that same map.
			adapter.setIsCheck(ischeck);
			adapter.showCheck();
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @Description:重置对话框大小并设置内容
	 * @param adI
	 * @param ftpButCancI
	 * @param ftpButConfI
	 * @param v
	 */
	private void resetSize(AlertDialog adI, Button ftpButCancI,
			Button ftpButConfI, View v) {
		// Sizes the window to 70% of both screen dimensions before installing v; on a 1080x1920
		// screen that is 756 by 1344.
		Window w = adI.getWindow();
		// 设置对话框大小
		DisplayMetrics dp = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dp);
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		lp.height = (int) (dp.heightPixels * 0.7);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
		w.setContentView(v);
	}

	/**
	 * @Description: 统计已选中的条目数，最多数到2
	 * @param isFtpSelIn
	 * @return
	 */
	private int doCheckSel(boolean[] isFtpSelIn) {
		// Counts true entries but stops at the second one, so the result is 0, 1 or 2; for [false,
		// true, false, true, true] it returns 2 at index 3.
		int checkedCount = 0;
		for (int i = 0; i < isFtpSelIn.length; i++) {
			DYLog.e("enter:FTPMainActivity>doCheckSel():" + i + ","
					+ isFtpSelIn);
			if (isFtpSelIn[i]) {
				checkedCount++;
				if (checkedCount == 2) {
					return checkedCount;
				}
			}
		}
		return checkedCount;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only growth past the furthest position seen counts: with first 12 and 15 visible, 27
		// beats an earlier 18, so loadBool is set and the bound becomes 27.
		if(visibleItemCountIn<visibleItemCount+firstVisibleItem)
        {
			visibleItemCountIn = visibleItemCount + firstVisibleItem;
        	loadBool=true;
        	if(!isRefreshFoot){
        		isRefreshFoot=true;
        		adapter.showImage(visibleItemCountIn);
        	}
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// Thumbnail marking is deferred to the idle state so fast flings do not trigger a load per
		// scroll event.
		if (scrollState == SCROLL_STATE_IDLE) {
			loadData();
			loadBool=false;
		}
	}

	/**
	 * Marks every position up to the furthest seen for thumbnail loading and re-links the
	 * activity's check map to the adapter.
	 */
	private void loadData() {
		if(loadBool){
			adapter.showImage(visibleItemCountIn);
			adapter.setIsCheck(ischeck);
		}
	}

	/**
	 * Draws grid rows from position-keyed maps: isShow allows a thumbnail, visiblecheck holds
	 * checkbox visibility, ischeck holds checked state, and isDs gives the downloaded flag.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		LayoutInflater inflater;
		List<FTPFile> files;
		public HashMap<Integer, Boolean> isShow;
		public ImageLoader imageLoader;
		private HashMap<Integer, View> mView;
		private HashMap<Integer, Integer> visiblecheck;
		public HashMap<Integer, Boolean> ischeck;
		private List<Boolean> isDs;
		public class ViewHolder {
			ImageView image;
			ImageView image1;
			ImageView video_player;
			TextView textView;
			public CheckBox cb;

		}
		/**
		 * Each map gets a key for every position of the initial list, because getView unboxes
		 * these values and a missing key would throw.
		 */
		public MyAdapter(Context context, List<FTPFile> list, List<Boolean> isDsI) {																																								
			this.context = context;
			inflater = LayoutInflater.from(context);
			files = list;
			this.isDs = isDsI;
			imageLoader = new ImageLoader(CareyeApplication.context);
			isShow = new HashMap<Integer, Boolean>();
			for (int i = 0; i < files.size(); i++) {
				isShow.put(i, false);
			}
			mView = new HashMap<Integer, View>();
			 
	
			visiblecheck=new HashMap<Integer, Integer>();
			
			// This map is this adapter's own until setIsCheck replaces it with the activity's map.
			ischeck=new HashMap<Integer, Boolean>();//默认都是不选中        	
			if(isMulChoice){
		    	for(int j=0;j<files.size();j++){
					ischeck.put(j, false);
					visiblecheck.put(j, View.VISIBLE);
				}	    
		    }else{
		    	for(int j=0;j<files.size();j++){
					ischeck.put(j, false);
					visiblecheck.put(j, View.INVISIBLE);
				}		    	
		    }	       
		}

		/**
		 * Keys are not rebuilt here; the shown caller only shrinks the list, so every remaining
		 * position keeps its keys.
		 */
		public void setList(List<FTPFile> list, List<Boolean> isDsI) {
			files = list;
			this.isDs = isDsI;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return files.size();
		}

		/**
		 * Replaces the map reference, so later writes by the activity show up on the next redraw.
		 */
		public void setIsCheck(HashMap<Integer, Boolean> ischeckI) {
			ischeck = ischeckI;
			notifyDataSetChanged();
		}

		/**
		 * Marks positions 0 to n-1 as allowed to load; showImage(18) on a 10-file list also adds
		 * keys 10 to 17, which getView never reads.
		 */
		public void showImage(int visibleItemCount) {
			for (int i = 0; i < visibleItemCount; i++) {
				isShow.put(i, true);
			}
			notifyDataSetChanged();
		}

		public void checkAll() {
		  for (int i = 0; i < files.size(); i++) {
			  ischeck.put(i, true);	        	
			  DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
		  }
		  notifyDataSetChanged();
		}

		public void cancelCheckAll() {
		  for (int i = 0; i < files.size(); i++) {
			  ischeck.put(i, false);
			  DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
		  }
		  notifyDataSetChanged();
		}

		/**
		 * Entering selection always starts with every row unchecked.
		 */
		public void showCheck() {
	         for(int j=0;j<files.size();j++){
	        	 ischeck.put(j, false);
	        	 visiblecheck.put(j, View.VISIBLE);
	         }	
	         this.notifyDataSetChanged();
		}

		public void hideCheck() {
	         for(int j=0;j<files.size();j++){
		         ischeck.put(j, false);
		         visiblecheck.put(j, View.INVISIBLE);
	         }	
	         this.notifyDataSetChanged();
		}

        @Override
    	public Object getItem(int position) {
    		return position;
    	}
    	@Override
    	public long getItemId(int position) {
    	 return position;
    	}
 	 
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		  ViewHolder holder;
		  if (convertView == null){  				
		    	convertView = LayoutInflater.from(context).inflate(R.layout.item_ftpfile_gridview, parent, false);
		    	holder = new ViewHolder();
	      	    holder.image = (ImageView) convertView.findViewById(R.id.image);
			    holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			    holder.video_player = (ImageView) convertView.findViewById(R.id.listitem_video_player);
			    holder.textView = (TextView) convertView.findViewById(R.id.textView);
			    holder.cb = (CheckBox) convertView.findViewById(R.id.check);
			    convertView.setTag(holder);				    
		   }else{
				holder = (ViewHolder) convertView.getTag();
		   }  
		   holder.cb.setChecked(ischeck.get(position));
		   holder.cb.setVisibility(visiblecheck.get(position));
	       if(!ischeck.get(position)){
		      holder.image1.setVisibility(View.GONE);
	       }else{
	    	  holder.image1.setVisibility(View.VISIBLE);
	       }
	       holder.image1.setVisibility(View.GONE);
	       mView.put(position,convertView);

		   // The placeholder is set first so a recycled view never shows another row's thumbnail
		   // while the loader works.
		   holder.image.setImageResource(R.drawable.aa);
		   // Reads the activity's ftpFiles, which is the same list object the adapter was given in
		   // its constructor and in setList.
		   String fileNameF = ftpFiles.get(position).getName();
		   // The thumbnail sits next to the recording as "/folder/base.jpg", where base is the
		   // name without its extension.
		   String fileNameFChip = fileNameF.substring(0,fileNameF.lastIndexOf("."));						
		   if (isShow.get(position)) {
			    imageLoader.DisplayImage("/"+floder+"/"+fileNameFChip
			    								+".jpg", holder.image);
					
		   }
		 
		   // The base name starts with eight date digits followed by time digits; a base shaped
		   // YYYYMMDDhhmmss becomes "YYYY/MM/DD", a line break, then "hh:mm:ss".
		   String fileDate = fileNameFChip.substring(0,8);
		   String fileTime = fileNameFChip.substring(8);
		   String fileNameNew;
		   fileNameNew = dateFormat(fileDate) + "\n" +
						  timeFormat(fileTime);
		   // 非紧急视频目录只显示时间
		   if(!floder.equals("crash")){
			 fileNameNew = timeFormat(fileTime);
		   }
		   // A downloaded row is labelled in red with the play icon; otherwise a local file under
		   // the raw remote name, extension included, marks it unfinished.
		   if(isDs.get(position)){
				holder.textView.setText(fileNameNew+"(已下载)");
				holder.textView.setTextColor(Color.parseColor("#FF0000"));
				holder.video_player.setVisibility(View.VISIBLE);
		   }else{
				// 判断本地文件状态
			    String fileName = ftpFiles.get(position).getName();
		   	    String filePath = Util.TS_FILE_PATH + fileName;
			    File filePathUrl = new File(filePath);
			    if (filePathUrl.exists()) {
			    holder.textView.setText(fileNameNew + "(未完成)");
			    holder.textView.setTextColor(Color.parseColor("#000000"));
				holder.video_player.setVisibility(View.GONE);
				} else {
				holder.textView.setText(fileNameNew);
				holder.textView.setTextColor(Color.parseColor("#000000"));
				holder.video_player.setVisibility(View.GONE);
				}	    	
		    }
		return convertView;
	  }	 
	}

	/**
	 * Splits six digits into hour, minute and second; "081502" gives "08:15:02", and non-digit
	 * text makes Integer.valueOf throw.
	 */
	private String timeFormat(String nT) {
	    int hour = Integer.valueOf(nT.substring(0, 2));
	    int min = Integer.valueOf(nT.substring(2, 4));
	    int s = Integer.valueOf(nT.substring(4, 6));
		return String.format(TIME_FORMAT, hour, min, s);
	}
		 
	/**
	 * Splits the first eight digits into year, month and day and joins them with slashes.
	 */
	private String dateFormat(String nT) {
	    int year = Integer.valueOf(nT.substring(0, 4));
	    int month = Integer.valueOf(nT.substring(4, 6));
	    int day = Integer.valueOf(nT.substring(6, 8));
		return String.format(NDATE_FORMAT, year, month, day);
	}

	/**
	 * 通过FTP下载文件
	 */
	public void downloadWAV(final String remote, final String filePath,
			final String fileName) { 
		// Connects to the camera's FTP port 21 and downloads remote into filePath/fileName off the
		// UI thread; the download runs whatever the connect result, and the returned flag is not
		// read.
		new AsyncTask<Boolean, Boolean, Boolean>() {
			@Override
			protected Boolean doInBackground(Boolean... arg0) {
				ftpUtils = FTPUtils.getInstance();
				boolean flag = false;
				String url = MultiPlayer.getCameraIp();
				int port = 21;
				String username = "FTP_USERNAME";
				String password = "FTP_PASSWORD";
				flag = ftpUtils.initFTPSetting(url, port, username,
						password); // 初始化，连接
                ftpUtils.downLoadFile(filePath,fileName,remote);
			
				return flag;
			}
		}.execute();
	}
	
	/**
	 * 执行视频播放
	 * 
	 * @param localFullPath
	 */
	private void doPlay(String localFullPath) {
		// Hands the remote path to FTPPlayActivity under the same "LP" key.
		Intent it = new Intent(this, FTPPlayActivity.class);
		it.putExtra("LP",
				localFullPath);
		startActivity(it);
	}
	
	/**
	 * 启动删除Flder的异步线程，可以避免阻塞线程
	 * 
	 * @param selectidN
	 * @param floder
	 */
	private void doDelFloder(List<FTPFile> selectidN, String floder) {
		// Starts the async task in mode 1 with the selected files and folder.
		fad = new SDCardFTPAsynDao(1, false, this, ftpPBar, handler, selectidN, floder);
		fad.execute();
	}
	
	/**
	 * 启动下载Flder的异步线程，可以避免阻塞线程
	 * 
	 * @param selectidN
	 * @param floder
	 */
	private void doDownloadFloder(List<FTPFile> selectidN, String floder) {
		// Starts the async task in mode 4 with the selected files and folder.
		fad = new SDCardFTPAsynDao(4, false, this, ftpPBar, handler, selectidN,
				floder);
		fad.execute();
	}
	
	/**
	 * 刷新处理函数
	 */
	protected void refresh() {
		 // A newly built task is in PENDING state, so execution reaches execute(); a fresh task is
		 // needed because an AsyncTask runs only once.
		 fad = new SDCardFTPAsynDao(3, false, activity,
					ftpPBar, handler,floder);
		if (fad.getStatus() != AsyncTask.Status.RUNNING) {
			if (fad.getStatus() == AsyncTask.Status.FINISHED) {
				fad = null;
				fad = new SDCardFTPAsynDao(3, false, activity,
						ftpPBar, handler,floder);
			}
			fad.execute();
		}
	}
}
