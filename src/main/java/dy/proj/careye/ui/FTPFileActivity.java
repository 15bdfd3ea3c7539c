/*
 * Lists a dash camera's FTP folders as date-labelled rows, each holding a grid of recordings, and
 * lets the user open, download or delete them. On start the activity joins the camera's saved
 * Wi-Fi network if needed, then starts FTPAsynDao tasks that report back through the handler:
 * per-folder results arrive first, then folder names, which build the row adapter. A tap on a grid
 * item in normal mode opens that file; a long press enters a multi-choice mode in which the shared
 * selectid list collects files for the download and delete buttons. Both buttons act on whichever
 * grid was long-pressed last.
 */
package dy.proj.careye.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.ImageLoader;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.DoToast;
import dy.proj.careye.com.util.FTPAsynDao;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.sharefile.LocalImageLoader;
import dy.proj.careye.sharefile.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 点击文件夹触发的事件的activity
 */

public class FTPFileActivity extends Activity implements OnClickListener {
	
	/**
	 * Row adapter; null until the handler receives a folder list, and the delete and download
	 * buttons read it unchecked.
	 */
	private ListViewAdapter mListViewAdapter;
	private ListView mListView;
	/** 滚动的最后一行 */
	private int visibleItemCountIn;
	/** 本地图片加载器 */
	public LocalImageLoader localImageLoader;
	/** ImageView 返回按钮 */
	private ImageView back;
	/**
	 * Bottom bar holding the select-all, cancel, delete and download buttons; visible only in
	 * multi-choice mode.
	 */
	private RelativeLayout layout;
	/** TextView 全选 */
	private TextView checkAll;
	/** TextView 取消 */
	private TextView cancelAll;
	/** TextView 删除按钮 */
	private TextView delFile;
	/** TextView 下载按钮 */
	private TextView dlFile;
	/** TextView 显示电子文件不存在 */
	private TextView tv;
	/** 进度条 */
	private ProgressBar ftpPBar;
	/**
	 * Most recent FTPAsynDao task; each start replaces it, and item taps read its status to refuse
	 * new work while it runs.
	 */
	private FTPAsynDao fad;
	/** 列表数据图片合集 */
	private List<FTPFile> ftpImgFiles;
	/** 列表数据图片合集 */
	private List<List<FTPResult>> ftpResults;
	/** grideview界面显示数据 */
	private List<FTPResult> ftpFloderResults;

	/** 显示时间轴 */
	private ImageView tLine;
	/** CheckBox */
	private MyAdapter.ViewHolder viewHolder;
	private ListViewAdapter.ListViewHolder floderHolder;

	/** 点击显示弹窗 */
	private AlertDialog ad;
	/** 选择的list->保存的id */
	private List<FTPFile> selectid = new ArrayList<FTPFile>();

	/** Handler:列表数据 **/
	protected static final int LISTFTPRESULTALL = 0;
	/** Handler:刷新 **/
	protected static final int REFRESH = 2;
	/** Handler:空数据显示 **/
	private static final int LISTFTPRESULTNULL = 3;
	/** Handler:下载图片 **/
	protected static final int DOWNLOADIMG = 4;
	/** Handler:文件夹 **/
	protected static final  int FTPFLODER = 5;
	/** Handler:文件夹数据  **/
	private static final int FTPFLODERRESULT = 6;
	/** Handler:刷新文件 **/
	private static final int REFRESHHANDLER = 10;
	
	/** 标志位，刷新文件 **/
	private boolean isRefreshFoot;
	/** 标志位,是否选择 **/
	public static boolean isMulChoice = false;
	/**
	 * Turns a folder name such as 12340506 into 1234.05.06; see dateFormat.
	 */
	private static final String NDATE_FORMAT = "%04d.%02d.%02d";
	/**
	 * Folder names from the server, one per list row; starts empty so the field is never null
	 * before the first result.
	 */
	private List<String> ftpFloder = new ArrayList<String>();

	/** 用户选择的每个文件 */
	public static boolean[] isFtpSelState;

	/** 每次最后被选中的行 */
	private int ftpLastSelIndex;

	/** 判断鼠标事件是否滚动到最后一行 **/
	private boolean loadBool;

	public WifiInfo wifiInfo; // 已连接的网络信息
	private static WifiManager wifiManager; // wifimanager

	/** 数据加载显示 **/
	private static CustomProgressDialog dialog;
	/**
	 * Last created instance, kept statically so the static progress-dialog helpers and the delayed
	 * refresh have a context.
	 */
	private static FTPFileActivity activity;
	/**
	 * Saved camera network name, read from the "wifi" preferences; it may still carry the
	 * surrounding quotes, so every comparison strips them.
	 */
	private String wifissid;

	/**
	 * The camera password is looked up by the SSID without quotes, with a fixed fallback when none
	 * is stored. When Wi-Fi is on and another network is connected, the saved network is added and
	 * a refresh is posted five seconds later to give the join time to finish. If the SSIDs already
	 * match, onResume starts the listing instead.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ftplistview);
		init();
		activity = this;
		
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		
		SharedPreferences share=getSharedPreferences("wifi",Context.MODE_PRIVATE);
		wifissid = share.getString("wifissid", "null");
		SharedPreferences shareWIFIPassWord=getSharedPreferences("wifipassword",Context.MODE_PRIVATE);
		String password=shareWIFIPassWord.getString(wifissid.replace("\"", ""), "12345678");
		
		if (!wifiManager.isWifiEnabled()) {
			Toast.makeText(getApplicationContext(), "请打开WIFI",Toast.LENGTH_SHORT).show();
		}
		else {
			 
			if(!getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))){
				// 每次进入wifi自己连接
				ftpPBar.setVisibility(View.VISIBLE); 
				WifiAdmin wifiadmin=new WifiAdmin(activity);
				wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(wifissid.replace("\"", ""), password,3));
					Message msg = new Message();
					msg.what = REFRESHHANDLER;
					handler.sendMessageDelayed(msg, 5000);
			}
		}

		DYLog.i("FileMainActivity: ==onCreate==");
	}

	/**
	 * The platform reports the SSID wrapped in double quotes, which is why callers strip quotes
	 * before comparing it with the saved name.
	 */
	private String getWifiSSID() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	/**
	 * Receives FTPAsynDao results on the UI thread. The adapter is built under FTPFLODER from
	 * whatever ftpResults holds at that moment, so the per-folder results (LISTFTPRESULTALL) need
	 * to arrive before the folder names.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LISTFTPRESULTALL:
				DYLog.e("enter:FTPFileActivity,method:===================接收handler");
				ftpResults = new ArrayList<List<FTPResult>>();
				// The new list built on the line before is replaced at once by the message object.
				ftpResults = (List<List<FTPResult>>) msg.obj;
				break;
			case FTPFLODER:
				ftpFloder = (List<String>) msg.obj;
				// An empty folder list shows the "no file" background instead of building an
				// adapter.
				if(ftpFloder.size() == 0){
					tv.setBackgroundResource(R.drawable.nofile);
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.INVISIBLE);
					mListViewAdapter = new ListViewAdapter(ftpResults,ftpFloder,FTPFileActivity.this);
					/* 为ListView设置数据 */
					mListView.setAdapter(mListViewAdapter);
				}
				break;
			// Stores the results for a single folder; the log line reads element 0, so the message
			// is expected to carry at least one result.
			case FTPFLODERRESULT:
				ftpFloderResults = new ArrayList<FTPResult>();
				ftpFloderResults = (List<FTPResult>)msg.obj;
				DYLog.i("===FTPFLODERRESULT===" + ftpFloderResults.get(0).getFtpFileName());
				break;
			case LISTFTPRESULTNULL:
				/* 提示无数据 */
				tv.setBackgroundResource(R.drawable.nofile);
				tv.setVisibility(View.VISIBLE);
				break;
			// Starts listing task 2 with the timeline view. A freshly built AsyncTask is PENDING,
			// so the status checks pass and execute runs once.
			case REFRESH:
				/* 刷新 */
				fad = new FTPAsynDao(2, false, FTPFileActivity.this, ftpPBar,
						handler,tLine);
				
				if (fad.getStatus() != Status.RUNNING) {
					if (fad.getStatus() == Status.FINISHED) {
						fad = null;
						fad = new FTPAsynDao(2, false,FTPFileActivity.this,
								ftpPBar, handler,tLine);
					}
					fad.execute();
				}
				break;
			// Thumbnails are fetched only while the "mTogBtn" preference is on; it defaults to on
			// when never saved.
			case DOWNLOADIMG:
				Boolean bMTogBtn = getSharedPreferences("wifi",
						Context.MODE_PRIVATE).getBoolean("mTogBtn", true);
				if (bMTogBtn) {
					// The results are reduced to their FTPFile entries before task 6 receives
					// them; the log afterwards reads the first file, so an empty list is not
					// expected here.
					List<FTPResult> ftpImgResults = (List<FTPResult>) msg.obj;

					ftpImgFiles = new ArrayList<FTPFile>();
					for (int i = 0; i < ftpImgResults.size(); i++) {
						FTPResult ftpResult = ftpImgResults.get(i);
						FTPFile ftpFile = ftpResult.getFtpFile();
						ftpImgFiles.add(ftpFile);
					}

					fad = new FTPAsynDao(6, true, FTPFileActivity.this, ftpPBar,
							handler, ftpImgFiles);
					
					fad.execute();
					String firstFileName = ftpImgFiles.get(0).getName();
					DYLog.i("enter:FTPFileActivity,method:===================" + firstFileName);
				}
				break;
			// Posted from onCreate after the network join; runs the same listing task as REFRESH
			// but without the timeline view and with the static activity as context.
			case REFRESHHANDLER:
				fad = new FTPAsynDao(2, false, FTPFileActivity.activity, ftpPBar, handler);
				if (fad.getStatus() != Status.RUNNING) {
					if (fad.getStatus() == Status.FINISHED) {
						fad = null;
						fad = new FTPAsynDao(2, false, FTPFileActivity.activity, ftpPBar, handler);
					}
					fad.execute();
				}
				
				break;
			}
		}
	};

	/**
	 * Clears the empty-data hint, then relists only when already on the saved camera network;
	 * otherwise the delayed refresh from onCreate does the listing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tv.setVisibility(View.INVISIBLE);
		
		if(getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))){
			fad = new FTPAsynDao(2, false, FTPFileActivity.this,
					ftpPBar, handler,tLine);
			if (fad.getStatus() != Status.RUNNING) {
				if (fad.getStatus() == Status.FINISHED) {
					fad = null;
					fad = new FTPAsynDao(2,false,FTPFileActivity.this, ftpPBar,
							handler,tLine);
				}
				fad.execute();
			}
		}
		
		DYLog.i("FileMainActivity: ==onResume==" + visibleItemCountIn);
	}

	/** 初始化控件 */
	private void init() {
		mListView = (ListView) findViewById(R.id.listView);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.layout);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		cancelAll = (TextView) findViewById(R.id.cancelAll);
		cancelAll.setOnClickListener(this);
		delFile = (TextView) findViewById(R.id.delFile);
		delFile.setOnClickListener(this);
		dlFile = (TextView) findViewById(R.id.dlFile);
		dlFile.setOnClickListener(this);

		ftpPBar = (ProgressBar) findViewById(R.id.ftpPBar);

		tLine = (ImageView) findViewById(R.id.timeline);

		tv = (TextView) findViewById(R.id.tv);
	}

	/**
	 * In multi-choice mode Back only leaves that mode; a second press closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isMulChoice) { // 关闭多选，状态为true：
			cancel();
		} else
			super.onBackPressed();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Delete and download pass the folder of the grid last long-pressed, which the long-click
	 * listener stores in the row adapter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: // 返回
			if (isMulChoice) { // 关闭多选，状态为true：
				cancel();
			} else
				super.onBackPressed();
			break;
		case R.id.checkAll: // 进行全选
			checkAll();
			break;
		case R.id.cancelAll: // 取消选择
			cancelAll();
			break;
		case R.id.delFile: // 删除文件
			String floder_grid = mListViewAdapter.getFloder_grid();
			delFile(floder_grid);
			break;
		case R.id.dlFile: // 下载文件
			String floder_grids = mListViewAdapter.getFloder_grid();
			dlFile(floder_grids);
			break;
		}
	}

	/** 进行下载一些文件 */
	private void dlFile(String floder) {
		// Downloads between one and five selected files with task 4 and then leaves multi-choice
		// mode. More than five shows advice and keeps the selection; none shows a prompt.
		if (selectid != null && selectid.size() != 0) {
			if (selectid.size() > 5) {
				new DoToast().doDispToast("建议下载文件数目小于5个", Toast.LENGTH_SHORT);
			} else {
				fad = new FTPAsynDao(4, true, FTPFileActivity.this, ftpPBar,
						handler, selectid, floder);
				fad.execute();
				cancel();
			}
		} else {
			new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
		}
	}

	/** 删除一些文件 */
	private void delFile(final String floder) {
		// Asks for confirmation in a dialog sized by resetSize. Confirming starts delete task 5
		// and removes the files from the grid at once, without waiting for the task; both buttons
		// end multi-choice mode.
		if (selectid != null && selectid.size() != 0) {
			ad = new AlertDialog.Builder(FTPFileActivity.this).create();
			ad.show();
			View v1 = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg,
					null);
			Button ftpButConf = (Button) v1.findViewById(R.id.ftpButConf);
			Button ftpButCanc = (Button) v1.findViewById(R.id.ftpButCanc);

			resetSize(ad, ftpButCanc, ftpButConf, v1);

			((TextView) v1.findViewById(R.id.verChkText)).setText("确定删除吗?");// title

			ftpButConf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DYLog.i("selectid size: " + selectid.size());
					if (selectid != null) {
						fad = new FTPAsynDao(5, true, FTPFileActivity.this,
								ftpPBar, handler, selectid, floder);
						fad.execute();
						removeFTPFiles();
					}
					ad.cancel();
					cancel();
				}
			});
			ftpButCanc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ad.cancel();
					cancel();
				}
			});

		} else {
			new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
		}
	}

	/** 从列表中移除已删除的文件 */
	private void removeFTPFiles() {
		// Works on the lists of the grid last long-pressed. Files are matched by reference, and
		// the flag at the same index is dropped before the file, keeping both lists parallel.
		// Example: files [a, b, c], flags [true, false, false], selection [b]: b matches at index
		// 1, flags become [true, false] and files [a, c].
		List<FTPFile> ftpFiles_grid = mListViewAdapter.getFtpFiles();
		List<Boolean> isDls_grid = mListViewAdapter.getIsDls_grid();
		if (selectid != null) {
			for (int i = 0; i < selectid.size(); i++) {
				for (int j = 0; j < ftpFiles_grid.size(); j++) {
					if (selectid.get(i) == ftpFiles_grid.get(j)) {
						isDls_grid.remove(j);
					}
				}
				ftpFiles_grid.remove(selectid.get(i));
			}
		}
		MyAdapter adapter_grid = mListViewAdapter.getMyAdapter();
		adapter_grid.setList(ftpFiles_grid, isDls_grid);
	}

	/** 点击取消全选 */
	private void cancelAll() {
		// Swaps the bar back to "select all" and unticks every item in the long-pressed grid;
		// selectid entries for that grid are removed only while in multi-choice mode.
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
		List<FTPFile> ftpFiles_grid = mListViewAdapter.getFtpFiles();
		if (isMulChoice) {
			MyAdapter adapter_grid = mListViewAdapter.getMyAdapter();
			adapter_grid.cancelCheckAll();
			for (int i = 0; i < ftpFiles_grid.size(); i++) {
				selectid.remove(ftpFiles_grid.get(i));
			}
		}
	}

	/** 点击全选 */
	private void checkAll() {
		// Swaps the bar to "cancel"; the grid is ticked and its files added to selectid only in
		// multi-choice mode.
		cancelAll.setVisibility(View.VISIBLE);
		checkAll.setVisibility(View.INVISIBLE);
		List<FTPFile> ftpFiles_grid = mListViewAdapter.getFtpFiles();
		if (isMulChoice) { // 全选 
			MyAdapter adapter_grid = mListViewAdapter.getMyAdapter();
			adapter_grid.checkAll();
			for (int i = 0; i < ftpFiles_grid.size(); i++) {
				// selectid is a list, so a file checked before this is not added again; cancelAll
				// removes one occurrence per file.
				if (!selectid.contains(ftpFiles_grid.get(i)))
					selectid.add(ftpFiles_grid.get(i));
			}
		}
	}

	/** 点击取消关闭 */
	private void cancel() {
		// Leaves multi-choice mode: the flag is shared statically, the selection is emptied, and
		// checkboxes are hidden on the long-pressed grid if one exists.
		isMulChoice = false;
		selectid.clear();
		MyAdapter adapter_grid = mListViewAdapter.getMyAdapter();
		if(adapter_grid != null){
			adapter_grid.hideCheck();
		}
		layout.setVisibility(View.INVISIBLE);
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
	}

	/** 显示CheckBox */
	private void showCB() {
		// Enters multi-choice mode once; the long-click listener stores the grid's adapter just
		// before calling this, so showCheck acts on the grid that was pressed.
		if (!isMulChoice) { // 进入多选
			isMulChoice = true;
			selectid.clear(); // 初始化为零
			MyAdapter adapter_grid = mListViewAdapter.getMyAdapter();
			adapter_grid.showCheck();
			layout.setVisibility(View.VISIBLE);
		}
	}

	/** 设置弹窗的大小状况 */
	private void resetSize(AlertDialog ad, Button cancelButton,
			Button confirmButton, View v) {
		// Sizes the dialog to 70% of the screen in each direction, e.g. 1080 by 1920 pixels gives
		// 756 by 1344, then puts the inflated layout in its window. The dialog is already shown
		// when this runs.
		Window w = ad.getWindow();
		DisplayMetrics dp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.height = (int) (dp.heightPixels * 0.7);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
		w.setContentView(v);
	}

	/**
	 * Counts selected entries but stops at two, so the result is 0, 1 or 2; e.g. [false, true,
	 * true, true] returns 2 after index 2.
	 */
	private int doCheckSel(boolean[] isFtpSel) {
		int checkedCount = 0;
		for (int i = 0; i < isFtpSel.length; i++) {
			DYLog.e("enter:FTPMainActivity>doCheckSel():" + i + "," + isFtpSel);

			if (isFtpSel[i]) {
				checkedCount++;

				if (checkedCount == 2)
					break;
			}

		}

		return checkedCount;
	}

	/** 自定义的listviewAdapter */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * Lists and adapter of the grid that was long-pressed last, exposed through the getters so
		 * the activity's buttons work on that grid only.
		 */
		private Context mContext;
		private List<String> mList;
		private List<FTPFile> ftpFiles_grid;
		private List<Boolean> isDls_grid;
		private String floder_grid;
		private MyAdapter myAdapter;
		
		public String getFloder_grid() {
			return floder_grid;
		}
		
		public List<Boolean> getIsDls_grid() {
			return isDls_grid;
		}
		
		public List<FTPFile> getFtpFiles() {
			return ftpFiles_grid;
		}
		
		public MyAdapter getMyAdapter() {
			return myAdapter;
		}
		private List<List<FTPResult>> ftpResultsList;
		private boolean isShowView;
		/**
		 * One entry per row, all set to true in the constructor; a row's grid is built only when
		 * its entry is false, otherwise the grid is hidden.
		 */
		private HashMap<Integer,Boolean> visiblegridview;
		
		/**
		 * Rows follow mList; ftpResults is read by the same index, so result lists must be in the
		 * same order as the folder names.
		 */
		public ListViewAdapter(List<List<FTPResult>> ftpResults, List<String> mList, Context context) {
			this.mList = mList;
			this.mContext = context;
			this.ftpResultsList = ftpResults;
			visiblegridview = new HashMap<Integer, Boolean>();
			for(int j=0;j<mList.size();j++){
				visiblegridview.put(j, true);
			}
		}
		
		/** 获取条目的数量 */
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		/** 获取条目 */
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		/** 获取条目ID */
		public long getItemId(int position) {
			return position;
		}

		public class ListViewHolder {
			TextView textView;
			GridView gridView;
			LinearLayout showview;
		}

		/**
		 * Inflates a new row on every call, without reusing convertView, and builds a fresh grid
		 * adapter for the row. A row with a null result list gets an empty grid, is hidden, and
		 * starts task 7 for that folder. The row's link opens FTPDayFileActivity with the folder
		 * name under "FLODER".
		 */
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			final ListViewHolder holder = new ListViewHolder();
			/* 实例化View */
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item, null, false);
			/* 实例化View 控件 */
			holder.textView = (TextView) view.findViewById(R.id.listview_item_imageview);
			holder.gridView = (GridView) view.findViewById(R.id.listview_item_gridview);
			holder.showview = (LinearLayout) view.findViewById(R.id.showview);
			
			view.setTag(holder);
			if (mList != null) {
				
				if (holder.textView != null) {
					String folderName = mList.get(position);
					holder.textView.setText(dateFormat(folderName));
				}
				
				if (holder.gridView != null) {
					
					// Times the grid construction for this row; the start and end are logged.
					if(!visiblegridview.get(position)){
						
						 long startTime =  System.currentTimeMillis(); 
					 	 DYLog.i("=========start======");
					
					if(ftpResultsList !=null ){
						/** 拿 */
						List<FTPResult> ftpResults = ftpResultsList.get(position);
						if(ftpResults != null){
								
								// Parallel lists built from the results: the file at index i and
								// its downloaded flag at index i.
								final List<FTPFile> ftpFiles = new ArrayList<FTPFile>();
								final List<Boolean> isDls = new ArrayList<Boolean>();
								for (int i = 0; i < ftpResults.size(); i++) {
									FTPResult ftpResult = ftpResults.get(i);
									FTPFile ftpFile = ftpResult.getFtpFile();
									ftpFiles.add(ftpFile);
									isDls.add(ftpResult.isDownloaded());
								}
								// This array is static and shared by all rows; each bind replaces
								// it, so it matches the grid bound most recently, until a tap in
								// another grid sizes it to that grid.
								isFtpSelState = new boolean[ftpFiles.size()];
								
								// Checkbox visibility in the new grid follows the multi-choice
								// flag at this moment, so a grid bound during multi-choice shows
								// boxes straight away.
								final MyAdapter adapter = new MyAdapter(FTPFileActivity.this, ftpFiles,isDls,mList.get(position));
								holder.gridView.setAdapter(adapter);
								
								// 设置长按弹窗
								final String floder = mList.get(position);
								// The inner position shadows the row position and is not used; the
								// listener only records this grid's lists, adapter and folder as
								// the target for the bar buttons.
								holder.gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

									public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) {
										//传递参资
										 myAdapter = adapter;
										 ftpFiles_grid = ftpFiles;
										 isDls_grid = isDls;
										 floder_grid = floder;
										FTPFileActivity.this.showCB();
										return false;
									}
								});
								
								// 设置点击弹窗
								holder.gridView.setOnItemClickListener(new OnItemClickListener() {

									// In normal mode a tap toggles a single selection and opens a
									// file; in multi-choice mode it ticks or unticks the item and
									// updates selectid.
									public void onItemClick(AdapterView<?> arg0,View view, int position, long arg3) {
										ftpFiles.get(position).getName();
										if (!isMulChoice) {
											if (ftpFiles == null) { // 异常或无数据时
												isFtpSelState = null;
												new DoToast().doDispToast("没有数据", Toast.LENGTH_SHORT);
											} else { // 有数据时
												if (fad != null && fad.getStatus() == Status.RUNNING) {
													new DoToast().doDispToast("正在处理...", Toast.LENGTH_SHORT);
												} else {
													// Single-choice toggle: the tapped item flips, every
													// other item is cleared, and ftpLastSelIndex records
													// the last item switched on. The array is sized anew
													// when it was built for another grid.
													if (isFtpSelState.length != ftpFiles.size())
														isFtpSelState = new boolean[ftpFiles.size()];
													boolean isFtpSel = isFtpSelState[position];
													for (int i = 0; i < ftpFiles.size(); i++) {
														if (i == position) {
															if (isFtpSel) {
																isFtpSelState[i] = false;
															} else {
																isFtpSelState[i] = true;
																ftpLastSelIndex = i;
															}
														} else {
															isFtpSelState[i] = false;
														}
													}
			
													adapter.notifyDataSetChanged();
													for (int i = 0; i < isFtpSelState.length; i++) {
														DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:"+ isFtpSelState[i]);
													}
			
													// Case 0 falls through to case 1, so the file at
													// ftpLastSelIndex is opened by task 1 even when the
													// tap deselected it. Example: tapping item 2 selects
													// it and opens it; tapping it again clears it, the
													// count is 0, and item 2 is opened again. At most
													// one entry is true here, so the count never reaches
													// 2.
													switch (doCheckSel(isFtpSelState)) {
													case 0:
														DYLog.e("enter:FTPMainActivity,method:onItemClick():not selected");
														// 继续打开最后选中的文件
													case 1:
														DYLog.e("enter:FTPMainActivity,method:onItemClick():enter: had one choose");
			
														for (int i = 0; i < isFtpSelState.length; i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isFtpSelState:"+ isFtpSelState[i]);
														}
														for (int i = 0; i < isDls.size(); i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isDs:"+ isDls.get(i));
														}
														for (int i = 0; i < ftpFiles.size(); i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:ftpFiles:"+ ftpFiles.get(i).getName());
														}
														fad = new FTPAsynDao(1,true, FTPFileActivity.this,ftpFiles.get(ftpLastSelIndex),ftpPBar, handler,floder);
														fad.execute();
														break;
													}
												}
											}
			
										} else {
											// 点击条目
											viewHolder = (MyAdapter.ViewHolder) view.getTag();
											if (viewHolder.cb.isChecked()) {
												adapter.ischeck.put(position, false);
												viewHolder.cb.setChecked(false);
												selectid.remove(ftpFiles.get(position));
												viewHolder.image1.setVisibility(View.VISIBLE);
												cancelAll.setVisibility(View.INVISIBLE);
												checkAll.setVisibility(View.VISIBLE);
											} else {
												adapter.ischeck.put(position, true);
												viewHolder.cb.setChecked(true);
												selectid.add(ftpFiles.get(position));
												viewHolder.image1.setVisibility(View.INVISIBLE);
											}
											DYLog.i("selectid size"+ selectid.size());
										}
									}
								});
			
								// A transparent selector hides the default highlight; selection
								// shows only through the checkboxes.
								holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
						} else {
					
						MyAdapter adapter = new MyAdapter(FTPFileActivity.this, null,null,mList.get(position));
						holder.gridView.setAdapter(adapter);
						holder.gridView.setVisibility(View.GONE);
						holder.showview.setVisibility(View.GONE);
						// With no results for this row, the grid and link are hidden and task 7
						// removes the folder on the camera (rmd, which takes only an empty folder).
						fad = new FTPAsynDao(7, true, FTPFileActivity.this,ftpPBar, handler,null,mList.get(position));
						fad.execute();
						}
					}
				
					 long endTime =  System.currentTimeMillis(); 
					 DYLog.i("=========end======" +(endTime-startTime));
					
				}else{
					holder.gridView.setVisibility(View.GONE);
					}
					// Set whether or not the grid is built, so every row can open the day view for
					// its folder.
					holder.showview.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(FTPFileActivity.this,FTPDayFileActivity.class);
							it.putExtra("FLODER", mList.get(position));
							startActivity(it);
						}
					});
				}
			}

			return view;
		}
	}
	
	/**
	 * 自定义网格Adapter 设置格式并获取数据
	 */
	public class MyAdapter extends BaseAdapter {
		/**
		 * Grid adapter for one folder; files and isDs are parallel lists, and the maps below are
		 * keyed by grid position.
		 */
		private Context context;
		public ImageLoader imageLoader;
		List<FTPFile> files;
		/** 获取是否下载数据 */
		private List<Boolean> isDs;
		/** 获取地址 */
		private String floder;

		/**
		 * mView keeps the last view bound at each position; visiblecheck holds the checkbox
		 * visibility and ischeck the tick state for each position.
		 */
		private HashMap<Integer,View> mView;
		private HashMap<Integer,Integer> visiblecheck;
		public HashMap<Integer,Boolean> ischeck;

		LayoutInflater inflater;

		/**
		 * Maps are created only for a non-null file list, so a grid built without files shows no
		 * cells and must not receive the check methods. Initial checkbox visibility follows the
		 * multi-choice flag at construction time.
		 */
		public MyAdapter(Context context, List<FTPFile> list,List<Boolean> isDs,String floder) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.files = list;
			this.isDs = isDs;
			this.floder = floder;
			imageLoader = new ImageLoader(CareyeApplication.context);
			if(files!=null){
				mView = new HashMap<Integer, View>();
				visiblecheck = new HashMap<Integer, Integer>();
				ischeck = new HashMap<Integer, Boolean>();
				if(isMulChoice){
					for(int j=0;j<files.size();j++)
					{
						ischeck.put(j, false);
						visiblecheck.put(j, View.VISIBLE);
					}
				}else{
					for(int j=0;j<files.size();j++)
					{
						ischeck.put(j, false);
						visiblecheck.put(j, View.INVISIBLE);
					}
				}
			}
		}

		/**
		 * Replaces the lists after a deletion; the position-keyed maps keep their entries, and
		 * refilling them for the new size is left to the check methods.
		 */
		public void setList(List<FTPFile> ftpFiles_grid,
				List<Boolean> isDls_grid) {
			this.files = ftpFiles_grid;
			this.isDs = isDls_grid;
			notifyDataSetChanged();
		}

		/** 获取条目的数量 */
		@Override
		public int getCount() {
			return files == null ? 0 : files.size();
		}

		/** 获取条目 */
		@Override
		public Object getItem(int rowIndex) {
			return files.get(rowIndex);
		}

		/** 获取条目ID */
		@Override
		public long getItemId(int rowIndex) {
			return rowIndex;
		}

		/* 声明的类 */
		public class ViewHolder {
			ImageView image;
			/** 图片是否存在，灰色 */
			ImageView image1;
			ImageView video_player;
			TextView textView;
			public CheckBox cb;
		}

		/** 全部选择的时候 */
		public void checkAll() {
			for (int i = 0; i < files.size(); i++) {
				ischeck.put(i, true);
				DYLog.i("FDateAdapter: ischeck"+ ischeck.get(i));
			}
			notifyDataSetChanged();
		}
		
		/** 取消选择全部的时候 */
		public void cancelCheckAll() {
			for (int i = 0; i < files.size(); i++) {
				ischeck.put(i, false);
				DYLog.i("FDateAdapter: ischeck"+ ischeck.get(i));
			}
			notifyDataSetChanged();
		}

		/** 展示CheckBox */
		public void showCheck() {
			// Showing the boxes also unticks every item, so multi-choice always begins with
			// nothing ticked.
			for (int j = 0; j < files.size(); j++){
				ischeck.put(j, false);
				visiblecheck.put(j, View.VISIBLE);
			}
			notifyDataSetChanged();
		}
		
		/** 隐藏CheckBox */
		public void hideCheck() {
			for(int j=0;j<files.size();j++)
			{
				ischeck.put(j, false);
				visiblecheck.put(j, View.INVISIBLE);
			}
			notifyDataSetChanged();
		}

		/**
		 * Reuses convertView and its holder when given one. The gray overlay image1 follows the
		 * same visibility as the checkbox. The extension is cut at the last dot; the thumbnail is
		 * loaded from "/" + folder + "/" + base + ".jpg", and characters 8 to 13 of the base name
		 * are the label. Example: base "aaaaaaaa123456" is labelled "123456", so each name needs a
		 * dot and a base of at least 14 characters.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ftpfile_gridview,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.video_player = (ImageView) convertView.findViewById(R.id.listitem_video_player);
				holder.textView = (TextView) convertView.findViewById(R.id.textView);
				holder.cb = (CheckBox) convertView.findViewById(R.id.check);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cb.setChecked(ischeck.get(position));
			holder.cb.setVisibility(visiblecheck.get(position));
			holder.image1.setVisibility(visiblecheck.get(position));
			mView.put(position, convertView);
			if (files != null) {
				String fileNameF = files.get(position).getName();
				String fileNameFChip = fileNameF.substring(0, fileNameF.lastIndexOf("."));
				holder.image.setImageResource(R.drawable.aa);
				imageLoader.DisplayImage("/" + floder + "/"+ fileNameFChip + ".jpg", holder.image);
				String filenewname = fileNameFChip.substring(8, 14);
				holder.textView.setText(filenewname);
				
				// isDs is parallel to files; a file on disk not flagged as downloaded is shown as
				// unfinished.
				if (isDs.get(position)) {
					holder.textView.setText(filenewname+ "(已下载)");
					holder.textView.setTextColor(Color.parseColor("#FF0000"));
					holder.video_player.setVisibility(View.VISIBLE);
				} 
				else {
					String fileName = files.get(position).getName();
					String filePath = Util.TS_FILE_PATH + fileName;
					File file = new File(filePath);
					/**
					 * 本地已存在但未标记为已下载的文件显示为未完成
					 */
					if (file.exists()) {
						holder.textView.setText(filenewname+ "(未完成)");
						holder.textView.setTextColor(Color.parseColor("#000000"));
						holder.video_player.setVisibility(View.GONE);
					} 
					else {
						holder.textView.setText(filenewname);
						holder.textView.setTextColor(Color.parseColor("#000000"));
						holder.video_player.setVisibility(View.GONE);	
					}
				}
			}
			
			return convertView;
		}
	}
	/**
	 * Reads the first eight characters as four year, two month and two day digits; parsing to int
	 * and re-padding keeps the fields at fixed width. Example: "12340506" gives "1234.05.06".
	 * Fewer than eight characters or non-digits throw.
	 */
	private String dateFormat(String num) {
		String yearStr = num.substring(0, 4);
		String monthStr = num.substring(4, 6);
		String dayStr = num.substring(6, 8);
		int year = Integer.valueOf(yearStr);
		int month = Integer.valueOf(monthStr);
		int day = Integer.valueOf(dayStr);
		return String.format(NDATE_FORMAT, year, month, day);
	}

	/**
	 * Static so code holding no activity reference can show the loading dialog; it builds a new
	 * dialog on the last created activity each call.
	 */
	public static void ProDialogShow() {
		dialog = new CustomProgressDialog(activity, "", R.anim.frame);
		dialog.show();
	}

	/**
	 * Hides the dialog last created by ProDialogShow, which must have run first or the field is
	 * null.
	 */
	public static void ProDialogHide() {
		dialog.hide();
	}
}
