/*
 * Lists the folders and video files on an FTP server reached over a saved Wi-Fi network, and lets
 * the user open, download or delete them. onCreate joins the saved network when another one is
 * active and schedules a refresh five seconds later, while onResume refreshes at once when already
 * on it. FTPAsynDao tasks report back through handler, whose FTPFLODER case builds the
 * ListViewAdapter over folder names using the results stored earlier under LISTFTPRESULTALL. Each
 * expanded folder row shows a MyAdapter grid. A long press enters multi-choice mode, where taps
 * fill selectid for the download and delete buttons, while plain taps open one file.
 */
package dy.proj.careye.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
 * The lint suppression covers the anonymous Handler subclass stored in the handler field, which
 * keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak") public class CopyOfFTPFileActivity extends Activity implements View.OnClickListener {
	/**
	 * These constants are the msg.what codes that handler switches on; REFRESH is also passed as
	 * the first FTPAsynDao argument when a listing is started.
	 */
	protected final static int LISTFTPRESULTALL = 0;
	protected final static int REFRESH = 2;
	protected final static int DOWNLOADIMG = 4;
	protected static final int FTPFLODER = 5;
	private static final int LISTFTPRESULTNULL = 3;
	private static final int REFRESHHANDLER = 10;
	private static final int FTPFLODERRESULT = 6;
	private ListViewAdapter mListViewAdapter;
	private ProgressBar ftpPBar;
	private ImageView tLine, back;
	private ListView mListView;

	private RelativeLayout layout;
	private TextView checkAll, cancelAll, dlFile, delFile, tv;

	private boolean isRefreshFoot;
	private int visibleItemCountIn;
	/**
	 * Static multi-choice flag. showCB sets it and cancel clears it; MyAdapter's constructor and
	 * every grid tap read it to choose between checkbox selection and opening a single file.
	 */
	public static boolean isMulChoice = false;

	private FTPAsynDao fad;
	/**
	 * Single-selection state for plain taps, indexed by grid position. It is static and is rebuilt
	 * whenever a grid is built or a tap lands in a grid of a different size.
	 */
	public static boolean[] isFtpSelState;
	/**
	 * Grid position of the file most recently selected by a plain tap; it picks the file that the
	 * open task receives.
	 */
	private int ftpLastSelIndex;
	/**
	 * Shared by the static ProDialogShow and ProDialogHide, which build it on the static activity
	 * set in onCreate.
	 */
	private static CustomProgressDialog dialog;

	private AlertDialog ad = null;

	private static CopyOfFTPFileActivity activity;

	private static WifiManager wifiManager;
	/**
	 * SSID saved in the "wifi" preferences; when nothing is saved it holds the text "null".
	 */
	private String wifissid;

	/**
	 * Files checked in multi-choice mode, held as references to the grid's FTPFile objects.
	 * Entering and leaving the mode clears it, and removeFTPFiles matches entries by identity.
	 */
	private List<FTPFile> selectid = new ArrayList<FTPFile>();
	private MyAdapter.ViewHolder viewHolder;
	/**
	 * Per-folder results from LISTFTPRESULTALL, parallel to the folder names. They are handed to
	 * the list adapter when FTPFLODER arrives, so grids only have data if this message came first.
	 */
	private List<List<FTPResult>> ftpResults;
	private boolean loadBool;

	private List<FTPFile> ftpImgFiles;
	private List<FTPResult> ftpFloderResults;
	private List<String> ftpFloder = new ArrayList<String>();
	public WifiInfo wifiInfo;
	public LocalImageLoader localImageLoader;

	private static final String NDATE_FORMAT = "%04d.%02d.%02d";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ftplistview);

		// Views are bound first because the Wi-Fi branch below already shows ftpPBar.
		this.init();
		// ProDialogShow and REFRESHHANDLER reach the activity through this static field.
		this.activity = this;
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

		// Quotes are stripped before every comparison because WifiInfo.getSSID returns the name
		// wrapped in double quotes when it decodes as UTF-8, while the saved value may lack them.
		wifissid = this.getSharedPreferences("wifi", this.MODE_PRIVATE).getString("wifissid", "null");
		SharedPreferences share_wifipassword = this.getSharedPreferences("wifipassword", this.MODE_PRIVATE);
		// The password is stored under the unquoted SSID and falls back to a built-in default.
		String password = share_wifipassword.getString(wifissid.replace("\"", ""), "12345678");

		if (wifiManager.isWifiEnabled()) {
			// The network is added only when the phone is connected to a different SSID; if it is
			// already on the saved one, onResume starts the listing.
			if (!((this.getWifiSSID().replace("\"", "")).equals(wifissid.replace("\"", "")))) {
				ftpPBar.setVisibility(View.VISIBLE);
				WifiAdmin wifiadmin = new WifiAdmin(activity);
				wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(wifissid.replace("\"", ""), password, 3));
				// The refresh is delayed 5000 ms so the newly added network has time to connect
				// before REFRESHHANDLER lists the server.
				Message msg = new Message();
				msg.what = REFRESHHANDLER;
				handler.sendMessageDelayed(msg, 5000);
			}
		} else {
			// With Wi-Fi off, only a toast asks the user to turn it on; no listing is attempted.
			Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT).show();
		}

		DYLog.i("FileMainActivity: ==onCreate==");
	}

	private String getWifiSSID() {
		// wifiManager and the public wifiInfo are refreshed on each call, so wifiInfo holds the
		// connection read most recently.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// tv is the "no files" indicator; it stays hidden until handler reports an empty result.
		tv.setVisibility(View.INVISIBLE);
		if ((this.getWifiSSID().replace("\"", "")).equals(wifissid.replace("\"", ""))) {
			// A refresh runs only on the saved network. fad has just been replaced with a new
			// task, which is PENDING, so the status checks pass and execute runs.
			fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this, ftpPBar, handler, tLine);
			if (fad.getStatus() != AsyncTask.Status.RUNNING) {
				if (fad.getStatus() == AsyncTask.Status.FINISHED) {
					fad = null;
					fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this, ftpPBar, handler, tLine);
				}
				fad.execute();
			}
		}
		DYLog.i("FileMainActivity: ==onResume==" + visibleItemCountIn);

	}

	private void init() {

		// Each clickable view registers this activity, so every id handled in onClick comes from
		// here.
		this.mListView = (ListView) this.findViewById(R.id.listView);
		this.back = (ImageView) findViewById(R.id.back);
		this.back.setOnClickListener(this);
		this.layout = (RelativeLayout) this.findViewById(R.id.layout);

		this.checkAll = (TextView) this.findViewById(R.id.checkAll);
		this.checkAll.setOnClickListener(this);
		this.cancelAll = (TextView) this.findViewById(R.id.cancelAll);
		this.cancelAll.setOnClickListener(this);

		this.delFile = (TextView) this.findViewById(R.id.delFile);
		this.delFile.setOnClickListener(this);
		this.dlFile = (TextView) this.findViewById(R.id.dlFile);
		this.dlFile.setOnClickListener(this);

		this.ftpPBar = (ProgressBar) findViewById(R.id.ftpPBar);
		this.tLine = (ImageView) findViewById(R.id.timeline);
		tv = (TextView) findViewById(R.id.tv);

	}

	@Override
	public void onBackPressed() {
		// While in multi-choice mode, back leaves the mode instead of closing the screen.
		if (isMulChoice == true) {
			cancel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (isMulChoice == true) {
				cancel();
			} else {
				super.onBackPressed();
			}
			break;
		case R.id.checkAll:
			checkAll();
			break;
		case R.id.cancelAll:
			cancelAll();
			break;
		case R.id.delFile:
			// Delete and download act on the folder of the grid that was long-pressed last,
			// recorded in floder_grid by onItemLongClick.
			String floder_gridI = this.mListViewAdapter.getFloder_grid();
			delFile(floder_gridI);
			break;
		case R.id.dlFile:
			String floder_gridII = this.mListViewAdapter.getFloder_grid();
			dlFile(floder_gridII);
			break;
		default:
			break;
		}
	}

	/**
	 * An empty selection only shows a "please select" toast. Up to five files are downloaded: for
	 * example, 5 selected files pass, but 6 only show a toast advising fewer than five. After the
	 * task starts, cancel clears selectid and leaves multi-choice mode.
	 */
	private void dlFile(String floder) {

		if (selectid == null || selectid.size() == 0) {
			DoToast dT = new DoToast();
			dT.doDispToast("请选择...", Toast.LENGTH_SHORT);
		} else {
			if (selectid.size() > 5) {
				DoToast dT = new DoToast();
				dT.doDispToast("建议下载文件数目小于5个", Toast.LENGTH_SHORT);
			} else {
				fad = new FTPAsynDao(4, true, CopyOfFTPFileActivity.this, ftpPBar, handler, selectid, floder);
				fad.execute();
				cancel();
			}
		}

	}

	/**
	 * Deletion asks for confirmation first; the selected files go to the task only when the
	 * confirm button is pressed.
	 */
	private void delFile(final String floder) {

		if (selectid == null || selectid.size() == 0) {
			DoToast dT = new DoToast();
			dT.doDispToast("请选择...", Toast.LENGTH_SHORT);
		} else {
			// The dialog is shown before resetSize replaces its window content with the inflated
			// layout and sizes it.
			ad = new AlertDialog.Builder(this).create();
			ad.show();
			View v = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg, null);

			final Button ftpButConf = (Button) v.findViewById(R.id.ftpButConf);
			final Button ftpButCanc = (Button) v.findViewById(R.id.ftpButCanc);
			resetSize(ad, ftpButCanc, ftpButConf, v);
			TextView verChkText = (TextView) v.findViewById(R.id.verChkText);
			verChkText.setText("确定删除吗?");

			// The task receives selectid, and removeFTPFiles then drops the same files from the
			// grid. Both must run before cancel, because cancel clears selectid.
			ftpButConf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DYLog.i("selectid size: " + selectid.size());
					if (selectid != null) {
						fad = new FTPAsynDao(5, true, CopyOfFTPFileActivity.this, ftpPBar, handler, selectid,
								floder);
						fad.execute();
						removeFTPFiles();
					}
					ad.cancel();
					cancel();
				}
			});
			ftpButCanc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ad.cancel();
					cancel();
				}
			});
		}

	}

	/**
	 * Drops the selected files and their downloaded flags from the lists of the long-pressed grid,
	 * then rebinds that grid. For example, files [a,b,c] with flags [t,f,f] and b selected become
	 * [a,c] and [t,f]. The flag is removed by index before the file itself, so both lists stay
	 * aligned.
	 */
	private void removeFTPFiles() {
		List<FTPFile> ftpFiles_gridI = this.mListViewAdapter.getFtpFiles();
		List<Boolean> isDls_gridI = this.mListViewAdapter.getIsDls_grid();
		if (selectid != null) {
			for (int i = 0; i < selectid.size(); i++) {
				for (int j = 0; j < ftpFiles_gridI.size(); j++) {
					if (selectid.get(i) == ftpFiles_gridI.get(j)) {
						isDls_gridI.remove(j);
					}
				}
				ftpFiles_gridI.remove(selectid.get(i));
			}
		}
		MyAdapter adapter_gridI = this.mListViewAdapter.getMyAdapter();
		adapter_gridI.setList(ftpFiles_gridI, isDls_gridI);
	}

	/**
	 * Clears every checkbox of the current grid and removes only that grid's files from selectid,
	 * then swaps the buttons back to "check all".
	 */
	private void cancelAll() {
		this.cancelAll.setVisibility(View.INVISIBLE);
		this.checkAll.setVisibility(View.VISIBLE);
		List<FTPFile> ftpFiles_gridI = this.mListViewAdapter.getFtpFiles();
		if (CopyOfFTPFileActivity.isMulChoice == true) {
			MyAdapter adapter_gridI = this.mListViewAdapter.getMyAdapter();
			adapter_gridI.cancelCheckAll();
			for (int i = 0; i < ftpFiles_gridI.size(); i++) {
				selectid.remove(ftpFiles_gridI.get(i));
			}
		}
	}

	/**
	 * contains skips files already selected, so selectid holds no duplicates after repeated "check
	 * all" presses.
	 */
	private void checkAll() {
		this.cancelAll.setVisibility(View.VISIBLE);
		this.checkAll.setVisibility(View.INVISIBLE);
		List<FTPFile> ftpFiles_gridI = this.mListViewAdapter.getFtpFiles();
		if (CopyOfFTPFileActivity.isMulChoice == true) {
			MyAdapter adapter_gridI = this.mListViewAdapter.getMyAdapter();
			adapter_gridI.checkAll();
			for (int i = 0; i < ftpFiles_gridI.size(); i++) {
				if (!selectid.contains(ftpFiles_gridI.get(i)))
					selectid.add(ftpFiles_gridI.get(i));
			}
		}
	}

	/**
	 * getMyAdapter is null until some grid has been long-pressed, hence the check before hiding
	 * checkboxes.
	 */
	private void cancel() {
		CopyOfFTPFileActivity.isMulChoice = false;
		selectid.clear();
		MyAdapter adapter_gridI = this.mListViewAdapter.getMyAdapter();
		if (adapter_gridI != null) {
			adapter_gridI.hideCheck();
		}
		this.layout.setVisibility(View.INVISIBLE);
		this.cancelAll.setVisibility(View.INVISIBLE);
		this.checkAll.setVisibility(View.VISIBLE);
	}

	private void showCB() {
		// Acts only on the first long press; further long presses while in the mode keep the
		// current selection.
		if (CopyOfFTPFileActivity.isMulChoice == false) {
			CopyOfFTPFileActivity.isMulChoice = true;
			selectid.clear();
			MyAdapter adapter_gridI = this.mListViewAdapter.getMyAdapter();
			adapter_gridI.showCheck();
			this.layout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sizes the dialog to 70% of the screen in each direction; on a 1080×1920 display that is
	 * 756×1344 pixels. Only the dialog and view parameters are used.
	 */
	private void resetSize(AlertDialog adI, Button ftpButCancI, Button ftpButConfI, View v) {
		Window w = adI.getWindow();
		DisplayMetrics dp = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.height = (int) (dp.heightPixels * 0.7);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
		w.setContentView(v);
	}

	// 返回选中的项的个数（最多数到2）
	private int doCheckSel(boolean[] isFtpSelIn) {
		// The count stops at 2 because the caller only tells none, one and more apart;
		// [true,false,true,true] returns 2 after checking index 2.
		int checkedCount = 0;
		for (int i = 0; i < isFtpSelIn.length; i++) {
			DYLog.e("enter:FTPMainActivity>doCheckSel():" + i + "," + isFtpSelIn);
			if (isFtpSelIn[i] == true) {
				checkedCount++;
			}
			if (checkedCount == 2) {
				break;
			}
		}
		return checkedCount;
	}

	// 显示进度对话框
	public static void ProDialogShow() {
		// Each call builds a new dialog on the static activity, so onCreate must have run first.
		dialog = new CustomProgressDialog(activity, "", R.anim.frame);

		dialog.show();
	}

	// 隐藏进度对话框
	public static void ProDialogHide() {
		// Requires an earlier ProDialogShow, since dialog stays null until then.
		dialog.hide();
	}

	/**
	 * Shows one row per folder name. A row's header toggles whether its grid of files is built and
	 * shown.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mList;
		/**
		 * Indexed in parallel with mList, one result list per folder.
		 */
		private List<List<FTPResult>> ftpResultsList;
		/**
		 * true means collapsed. Every row starts collapsed, and a header tap flips the value for
		 * that position.
		 */
		private HashMap<Integer, Boolean> visiblegridview;
		private boolean isShowView;

		/**
		 * These four fields describe the grid long-pressed last and are what the activity's
		 * select, download and delete actions work on.
		 */
		private MyAdapter myAdapter;
		private List<FTPFile> ftpFiles_grid;
		private List<Boolean> isDls_grid;
		private String floder_grid;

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

		public ListViewAdapter(List<List<FTPResult>> ftpResultsListI, List<String> mList, Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
			this.ftpResultsList = ftpResultsListI;

			visiblegridview = new HashMap<Integer, Boolean>();
			for (int j = 0; j < mList.size(); j++) {
				visiblegridview.put(j, true);
			}
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder holder = new ListViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, null, false);
			holder.textView = (TextView) convertView.findViewById(R.id.listview_item_imageview);
			holder.gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
			holder.showview = (LinearLayout) convertView.findViewById(R.id.showview);
			convertView.setTag(holder);

			if (mList != null) {
				if (holder.textView != null) {
					String folderName = mList.get(position);
					// The folder name must start with eight digits; dateFormat turns them into the
					// shown label.
					holder.textView.setText(dateFormat(folderName));
				}

				if (holder.gridView != null) {

					// A grid is built only for an expanded row.
					if (visiblegridview.get(position) == false) {
						final List<FTPFile> ftpFiles;
						final List<Boolean> isDls;
						final MyAdapter adapter;

						long t1 = System.currentTimeMillis();
						DYLog.i("=========start======");
						if (ftpResultsList != null) {
							// A folder with a null result list gets the else branch below, which
							// hides the row and asks the server for that folder's contents.
							List<FTPResult> ftpResults = ftpResultsList.get(position);
							if (ftpResults != null) {
								ftpFiles = new ArrayList<FTPFile>();
								isDls = new ArrayList<Boolean>();
								for (int i = 0; i < ftpResults.size(); i++) {
									FTPResult ftpResult = ftpResults.get(i);
									FTPFile ftpFile = ftpResult.getFtpFile();
									ftpFiles.add(ftpFile);
									isDls.add(ftpResult.isDownloaded());
								}
								// This static array is rebuilt for every grid that gets built, so
								// its length follows the grid built most recently, until a tap in
								// another grid sizes it to that grid.
								isFtpSelState = new boolean[ftpFiles.size()];
								adapter = new MyAdapter(CopyOfFTPFileActivity.this, ftpFiles, isDls, mList.get(position));
								holder.gridView.setAdapter(adapter);

								final String floder = mList.get(position);

								// The long press records this grid's adapter, lists and folder as
								// the target of the activity buttons before showCB enters
								// multi-choice mode.
								holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

									@Override
									public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
											long id) {
										myAdapter = adapter;
										ftpFiles_grid = ftpFiles;
										isDls_grid = isDls;
										floder_grid = floder;
										showCB();
										return false;
									}
								});
								holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
										ftpFiles.get(position).getName();
										if (CopyOfFTPFileActivity.isMulChoice == false) {
											if (ftpFiles == null) {
												isFtpSelState = null;
												DoToast dT = new DoToast();
												dT.doDispToast("没有数据", Toast.LENGTH_SHORT);
											} else {
												// A new open is started only when no task is
												// running; otherwise the user gets a "processing"
												// toast.
												if (fad == null || fad.getStatus() != AsyncTask.Status.RUNNING) {
													// Single selection: tapping the selected file clears
													// it, and tapping another file selects only that one
													// and records it as ftpLastSelIndex. The array is
													// sized anew when it was built for another grid.
													if (isFtpSelState.length != ftpFiles.size())
														isFtpSelState = new boolean[ftpFiles.size()];
													boolean isFtpSel = isFtpSelState[position];
													for (int i = 0; i < ftpFiles.size(); i++) {
														if (i == position) {
															if (isFtpSel == true) {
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
														DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:"
																+ isFtpSelState[i]);
													}
													// With single selection the count is 0 or 1. Tapping
													// index 2 selects it, sets ftpLastSelIndex to 2 and
													// opens file 2. Tapping it again clears it, the
													// count is 0, and the fall-through opens file 2
													// again.
													switch (doCheckSel(isFtpSelState)) {
													case 0:
														DYLog.e("enter:FTPMainActivity,method:onItemClick():not selected");
														// 无 break：继续打开上次选中的文件

													case 1:

														DYLog.e("enter:FTPMainActivity,method:onItemClick():enter: had one choose");
														for (int i = 0; i < isFtpSelState.length; i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isFtpSelState:"
																	+ isFtpSelState[i]);
														}
														for (int i = 0; i < isDls.size(); i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isDs:"
																	+ isDls.get(i));
														}
														for (int i = 0; i < ftpFiles.size(); i++) {
															DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:ftpFiles:"
																	+ ftpFiles.get(i).getName());
														}

														// The open task gets the file at ftpLastSelIndex
														// together with its folder; first argument 1 selects
														// this call's behaviour in FTPAsynDao.
														fad = new FTPAsynDao(1, true,
																CopyOfFTPFileActivity.this,
																ftpFiles.get(ftpLastSelIndex), ftpPBar, handler,
																floder);
														fad.execute();
														break;
													default:
														break;
													}
												} else {
													DoToast dT = new DoToast();
													dT.doDispToast("正在处理...", Toast.LENGTH_SHORT);
												}
											}
										} else {
											// In multi-choice mode the tap toggles the cell
											// through its ViewHolder. The check map, checkbox and
											// selectid change together, and image1 shows while the
											// cell is unchecked. Unchecking any file resets the
											// buttons to "check all".
											viewHolder = (MyAdapter.ViewHolder) view.getTag();
											if (viewHolder.cb.isChecked() == true) {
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

											DYLog.i("selectid size" + selectid.size());

										}
									}
								});
								holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							} else {
								// With no result list, an empty adapter is set and both the grid
								// and its header are hidden, while a task with first argument 7 is
								// started for this folder name.
								adapter = new MyAdapter(CopyOfFTPFileActivity.this, null, null, mList.get(position));
								holder.gridView.setAdapter(adapter);
								holder.gridView.setVisibility(View.GONE);
								holder.showview.setVisibility(View.GONE);
								fad = new FTPAsynDao(7, true, CopyOfFTPFileActivity.this, ftpPBar, handler, null,
										mList.get(position));

								fad.execute();

							}

						}
						long t2 = System.currentTimeMillis();
						DYLog.i("=========end======" + (t2 - t1));
					} else {
						holder.showview.setBackgroundResource(R.drawable.itembutton);
						holder.gridView.setVisibility(View.GONE);
					}
					// Each tap flips the row's collapsed flag and rebuilds the list, which builds
					// or drops this row's grid in getView.
					holder.showview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							isShowView = visiblegridview.get(position);
							isShowView = !isShowView;
							visiblegridview.put(position, isShowView);
							ListViewAdapter.this.notifyDataSetChanged();
						}
					});
				}
			}
			return convertView;
		}

		public class ListViewHolder {
			TextView textView;
			GridView gridView;
			LinearLayout showview;
		}

	}

	/**
	 * Grid of the files of one folder; the position-keyed maps all index into files.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;
		List<FTPFile> files;
		private List<Boolean> isDs;
		private String floder;
		LayoutInflater inflater;
		/**
		 * Uses the application context rather than the activity passed in.
		 */
		public ImageLoader imageLoader;
		/**
		 * Public because the activity's tap handler writes check state into it directly.
		 */
		public HashMap<Integer, Boolean> ischeck;
		private HashMap<Integer, View> mView;
		/**
		 * Holds View visibility values per position, applied to both the checkbox and image1.
		 */
		private HashMap<Integer, Integer> visiblecheck;

		/**
		 * With a null list the maps stay null, and getCount returns 0 so getView never reads them.
		 */
		public MyAdapter(Context context, List<FTPFile> list, List<Boolean> isDsI, String floderI) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			files = list;
			isDs = isDsI;
			floder = floderI;
			imageLoader = new ImageLoader(CareyeApplication.context);
			// Check state is kept per position only when there is a list. visiblecheck holds View
			// visibility values: VISIBLE while in multi-choice mode and INVISIBLE
			// otherwise.
			if (files != null) {

				mView = new HashMap<Integer, View>();
				visiblecheck = new HashMap<Integer, Integer>();
				ischeck = new HashMap<Integer, Boolean>();
				if (CopyOfFTPFileActivity.isMulChoice == true) {

					for (int j = 0; j < files.size(); j++) {
						ischeck.put(j, false);
						visiblecheck.put(j, View.VISIBLE);
					}
				} else {
					for (int j = 0; j < files.size(); j++) {
						ischeck.put(j, false);
						visiblecheck.put(j, View.INVISIBLE);
					}
				}
			}
		}

		/**
		 * The check and visibility maps are not rebuilt, so after removals keys beyond the new
		 * size remain until showCheck or hideCheck rewrites them.
		 */
		public void setList(List<FTPFile> list, List<Boolean> isDsI) {
			this.files = list;
			this.isDs = isDsI;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return files == null ? 0 : files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public class ViewHolder {
			public CheckBox cb;
			ImageView image, image1, video_player;
			TextView textView;
		}

		// 全选
		public void checkAll() {
			// Only the check state changes; checkbox visibility is left as showCheck set it.
			for (int i = 0; i < files.size(); i++) {
				ischeck.put(i, true);
				DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
			}
			this.notifyDataSetChanged();
		}

		// 取消
		public void cancelCheckAll() {
			for (int i = 0; i < files.size(); i++) {
				ischeck.put(i, false);
				DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
			}
			this.notifyDataSetChanged();
		}

		/**
		 * Entering multi-choice mode also clears every check, so each new mode starts empty.
		 */
		public void showCheck() {
			for (int j = 0; j < files.size(); j++) {
				ischeck.put(j, false);
				visiblecheck.put(j, View.VISIBLE);
			}
			this.notifyDataSetChanged();

		}

		public void hideCheck() {

			for (int j = 0; j < files.size(); j++) {
				ischeck.put(j, false);
				visiblecheck.put(j, View.INVISIBLE);
			}
			this.notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_ftpfile_gridview, parent, false);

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
				// The name must contain a dot; the part before the last dot names the thumbnail
				// "/folder/part.jpg" on the server.
				String fileNameFChip = fileNameF.substring(0, fileNameF.lastIndexOf("."));
				// A placeholder is set first so a recycled cell does not show another file's
				// thumbnail while the image loads.
				holder.image.setImageResource(R.drawable.aa);
				imageLoader.DisplayImage("/" + floder + "/" + fileNameFChip + ".jpg", holder.image);
				// The label is characters 8 to 13 of the name without extension; for
				// "xxxxxxxx123456.ts" it is "123456", so that part needs at least 14 characters.
				String filenewname = fileNameFChip.substring(8, 14);
				holder.textView.setText(filenewname);
				// Downloaded files get a red label and the play icon. Otherwise a local file of
				// the same name under Util.TS_FILE_PATH marks the download as unfinished.
				if (isDs.get(position) == true) {
					holder.textView.setText(filenewname + "(已下载)");
					holder.textView.setTextColor(Color.parseColor("#FF0000"));
					holder.video_player.setVisibility(View.VISIBLE);
				} else {
					String fileName = files.get(position).getName();
					String filePath = Util.TS_FILE_PATH + fileName;
					File file = new File(filePath);
					if (file.exists()) {
						holder.textView.setText(filenewname + "(未完成)");
						holder.textView.setTextColor(Color.parseColor("#000000"));
						holder.video_player.setVisibility(View.GONE);
					} else {
						holder.textView.setText(filenewname);
						holder.textView.setTextColor(Color.parseColor("#000000"));
						holder.video_player.setVisibility(View.GONE);
					}

				}
			}
			return convertView;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LISTFTPRESULTALL:
				DYLog.e("enter:FTPFileActivity,method:===================接收handler");
				// Only stores the results; the list is built when FTPFLODER arrives.
				ftpResults = new ArrayList<List<FTPResult>>();
				ftpResults = (List<List<FTPResult>>) msg.obj;
				break;
			case REFRESH: {
				// Starts a new listing. As in onResume, the new task is PENDING, so execute runs.
				fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this, ftpPBar, handler, tLine);
				if (fad.getStatus() != AsyncTask.Status.RUNNING) {
					if (fad.getStatus() == AsyncTask.Status.FINISHED) {
						fad = null;
						fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this, ftpPBar, handler, tLine);
					}
					fad.execute();
				}
				break;
			}
			case LISTFTPRESULTNULL:
				tv.setBackgroundResource(R.drawable.nofile);
				tv.setVisibility(View.VISIBLE);
				break;
			case DOWNLOADIMG:
				// Thumbnails are fetched only while the "mTogBtn" preference in "wifi" is on,
				// which is the default when unset.
				Boolean bMTogBtn = getSharedPreferences("wifi", CopyOfFTPFileActivity.this.MODE_PRIVATE).getBoolean(
						"mTogBtn", true);
				if (bMTogBtn == true) {
					List<FTPResult> ftpImgResults = (List<FTPResult>) msg.obj;
					ftpImgFiles = new ArrayList<FTPFile>();
					for (int i = 0; i < ftpImgResults.size(); i++) {
						FTPResult ftpResult = ftpImgResults.get(i);
						FTPFile ftpFile = ftpResult.getFtpFile();
						ftpImgFiles.add(ftpFile);
					}

					fad = new FTPAsynDao(6, true, CopyOfFTPFileActivity.this, ftpPBar, handler,
							ftpImgFiles);
					fad.execute();

					// Reading the first name requires a non-empty result list.
					String firstFileName = ftpImgFiles.get(0).getName();
					DYLog.i("enter:FTPFileActivity,method:==================="+firstFileName);
				}
				break;
			case FTPFLODER: {
				ftpFloder = (List<String>) msg.obj;
				if (ftpFloder.size() == 0) {
					tv.setBackgroundResource(R.drawable.nofile);
					tv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.INVISIBLE);
					// Each folder message replaces the adapter, using whatever ftpResults holds at
					// that moment, and collapses all rows again.
					mListViewAdapter = new ListViewAdapter(ftpResults, ftpFloder, CopyOfFTPFileActivity.this);
					mListView.setAdapter(mListViewAdapter);
				}
				break;
			}
			case FTPFLODERRESULT:
				ftpFloderResults = new ArrayList<FTPResult>();
				ftpFloderResults = (List<FTPResult>) msg.obj;
				// Logging the first entry requires a non-empty result list.
				DYLog.i("===FTPFLODERRESULT===" + ftpFloderResults.get(0).getFtpFileName());
				break;
			case REFRESHHANDLER: {
				// Same as REFRESH, but built through the static activity and without the timeline
				// view.
				fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this.activity, ftpPBar, handler);
				if (fad.getStatus() != AsyncTask.Status.RUNNING) {
					if (fad.getStatus() == AsyncTask.Status.FINISHED) {
						fad = null;
						fad = new FTPAsynDao(REFRESH, false, CopyOfFTPFileActivity.this.activity, ftpPBar, handler);
					}
					fad.execute();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Reads the first eight characters as year, month and day and reprints them with NDATE_FORMAT.
	 * Zero padding restores the width lost when the numbers were parsed. A shorter string throws
	 * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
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

}
