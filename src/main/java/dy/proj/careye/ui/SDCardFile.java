/*
 * Lists recording folders stored on a Wi-Fi dash camera and lets the user open one, delete it or
 * download it as a local MP4. onCreate reads the camera's saved SSID and password; if Wi-Fi is on
 * but another network is joined, it adds the camera network and posts message 1 to handler five
 * seconds later, which runs refresh. refresh and onResume start an SDCardFTPAsynDao that is given
 * handler, and message 0 must carry the folder list, which becomes both ftpFloder and the
 * adapter's data. A long press offers download, which hands the camera's HLS playlist to Converter
 * while checkResult polls it every 100 ms.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cxm.av.Converter;

import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.ImageLoader;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.SDCardFTPAsynDao;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDCardFile extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {

	/**
	 * Holds the list from the last message 0; item positions index it directly because the adapter
	 * rows come from the same list.
	 */
	private List<String> ftpFloder = new ArrayList<String>();
	// Handler
	private Handler handler;
	// Dialog
	private AlertDialog ad;
	// AsynDao
	private SDCardFTPAsynDao fad;
	private ImageView image;
	// ListView
	private ListView ftplist;
	private ListAdapter adapter;
	// ProgressBar
	private ProgressBar dlPBar;
	private ProgressBar ftpPBar;
	private ProgressBar ftpDLPro;
	// TextView
	private TextView ftpDLText;
	private TextView ftpDLTextPer;

	private ImageView tLine;
	private ImageView back;
	// wifi
	private String wifissid;
	private static WifiManager wifiManager;
	private static SDCardFile activity;
	public WifiInfo wifiInfo;

	private Converter mconverter = null;

	private static final String NDATE_FORMAT = "%04d.%02d.%02d";

	/**
	 * Poll ticks shown as the download percentage, reset to 0 at each download.
	 */
	private int count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdcardfile);
		init();
		activity = SDCardFile.this;
		wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		SharedPreferences prefs = getSharedPreferences("wifi",
				Context.MODE_PRIVATE);
		// A missing entry yields the literal string "null" as the SSID.
		wifissid = prefs.getString("wifissid", "null");
		SharedPreferences shareWIFIPassWord = getSharedPreferences("wifipassword",Context.MODE_PRIVATE);
		// Passwords are keyed by the SSID without quotes; a built-in default is used when none is
		// stored.
		String password = shareWIFIPassWord.getString(wifissid.replace("\"", ""), "12345678");
		// Android reports SSIDs wrapped in double quotes, so both sides are compared with quotes
		// stripped.
		if(wifiManager.isWifiEnabled()){
			// 判断移动设备是否已经连接到wifi摄像头
			if (!getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))) {
				ftpPBar.setVisibility(View.VISIBLE);
				WifiAdmin wifiadmin = new WifiAdmin(activity);
				wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(wifissid.replace("\"", ""), password, 3));

				Message msg = new Message();
				msg.what = 1;
				// The five-second delay gives the phone time to join the camera network before
				// refresh starts a listing.
				handler.sendMessageDelayed(msg, 5000);
			}
		}else{
			Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT).show();
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))) {
			// Lists only when already on the camera network; otherwise the delayed message 1 from
			// onCreate triggers refresh.
			fad = new SDCardFTPAsynDao(2, false, SDCardFile.this,ftpPBar, handler, tLine);
			if (fad.getStatus() != AsyncTask.Status.RUNNING) {
				if (fad.getStatus() == AsyncTask.Status.FINISHED) {
					fad = null;
					fad = new SDCardFTPAsynDao(2, false, SDCardFile.this, ftpPBar, handler, tLine);
				}
				fad.execute();
			}
		}
	}

	private void init() {
		// 接受结果
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// msg.obj must be a List of folder names. An empty list shows the no-file
					// image and takes the previous adapter's rows away.
					ftpFloder = (List) msg.obj;
					if (ftpFloder.size() == 0) {
						image.setBackgroundResource(R.drawable.nofile);
						image.setVisibility(View.VISIBLE);
						ftplist.setAdapter(null);
					} else {
						image.setVisibility(View.INVISIBLE);
						adapter = new ListAdapter(ftpFloder, SDCardFile.this);
						ftplist.setAdapter(adapter);
					}
					break;
				case 1:
					refresh();
					break;
				default:
					break;
				}
			}
		};

		ftpPBar = (ProgressBar) findViewById(R.id.ftpbar);
		ftplist = (ListView) findViewById(R.id.filelist);
		ftplist.setOnItemClickListener(this);
		ftplist.setOnItemLongClickListener(this);
		image = (ImageView) findViewById(R.id.image);
		dlPBar = (ProgressBar) findViewById(R.id.dlbar);

		tLine = (ImageView) findViewById(R.id.timeline);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final String fileName = ftpFloder.get(position);
		dialog(fileName);
		return true;
	}

	private void doDownload(final String fileName) {
		count = 0;
		// Drops the extension and adds .mp4, e.g. 20160305.ts becomes TS_FILE_PATH + 20160305.mp4;
		// a name without a dot makes substring throw.
		String tsFilePath = Util.TS_FILE_PATH
				+ fileName.substring(0, fileName.lastIndexOf("."))
				+ ".mp4";
		// An existing MP4 counts as already downloaded, so no dialog or conversion starts.
		if ((new File(tsFilePath)).exists()) {
			Toast.makeText(getApplicationContext(), "文件已下载", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Must run before checkResult, which writes to ftpDLPro, ftpDLTextPer and ad.
			doShowDL(tsFilePath, fileName);
			mconverter = new Converter();
			mconverter.convert("http://" + MultiPlayer.getCameraIp() + "/" + fileName
					+ "/video.m3u8", tsFilePath);
			checkResult();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final String fileName = ftpFloder.get(position);
		Intent it = new Intent(SDCardFile.this, SDCardDayFile.class);
		it.putExtra("FLODER", fileName);
		startActivity(it);
	}

	private void doPlay(String localFullPath) {
		Intent it = new Intent(SDCardFile.this, FTPPlayActivity.class);
		it.putExtra("LP", localFullPath);
		startActivity(it);
	}

	private void checkResult() {
		// The Handler is created on the UI thread, so each poll and its UI updates run there; the
		// runnable calls checkResult again until the status is final.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int status = mconverter.isComplete();
				if (Converter.CONVERTER_COMPLETE_SUCCESS == status) {
					Log.d("TestHLSActivity", "Complete...");
					ftpDLPro.setProgress(100);
					ftpDLTextPer.setText("100%");
					ad.cancel();
					Toast.makeText(getApplicationContext(), "下载完成",
							Toast.LENGTH_SHORT).show();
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
					Log.d("TestHLSActivity", "In progress...");
					// Each 100 ms tick adds 1, so the bar shows elapsed time: after 2.5 s it reads
					// 25%, and from 10 s on it stays at 99% until the converter reports a final
					// status.
					count += 1;
					if (count < 100) {
						ftpDLPro.setProgress(count);
						ftpDLTextPer.setText(count + "%");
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
	 * The three buttons download, cancel or delete the long-pressed folder, and each one closes
	 * the dialog after acting.
	 */
	private void dialog(final String fileName) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(fileName);
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDownload(fileName);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setNeutralButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelFloder(fileName);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void doShowDL(String localVideoPartPath, String fileName) {
		File file = new File(localVideoPartPath);
		if (!file.exists()) {
			// Touches outside don't cancel it, so only checkResult closes it; show() comes before
			// the window content is replaced with the custom layout.
			ad = new AlertDialog.Builder(this).create();
			ad.show();
			ad.setCanceledOnTouchOutside(false);
			Window w = ad.getWindow();
			View v = LayoutInflater.from(this).inflate(R.layout.ftp_pro_dlg,
					null);
			ftpDLText = (TextView) v.findViewById(R.id.ftpDLText);
			ftpDLTextPer = (TextView) v.findViewById(R.id.ftpDLTextPer);
			ftpDLPro = (ProgressBar) v.findViewById(R.id.ftpDLPro);

			ftpDLText.setText("[" + fileName + "]");
			w.setContentView(v);
			// 获取屏幕宽高
			WindowManager m = getWindowManager();
			DisplayMetrics dp = new DisplayMetrics();
			m.getDefaultDisplay().getMetrics(dp);
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			// Half the screen height and 70% of its width, e.g. a 1920x1080 screen gives 960x756.
			lp.height = (int) (dp.heightPixels * 0.5);
			lp.width = (int) (dp.widthPixels * 0.7);
			w.setAttributes(lp);
		}
	}

	private void doDelFloder(String fileName) {
		// Mode 1 task receives the folder name where the listing task receives tLine.
		fad = new SDCardFTPAsynDao(1, false, SDCardFile.this, ftpPBar, handler,
				fileName);
		fad.execute();
	}

	private String getWifiSSID() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	/**
	 * A new task is built on each call because an AsyncTask instance can be executed only once.
	 */
	protected void refresh() {
		fad = new SDCardFTPAsynDao(2, false, SDCardFile.this, ftpPBar, handler,
				tLine);
		if (fad.getStatus() != AsyncTask.Status.RUNNING) {
			if (fad.getStatus() == AsyncTask.Status.FINISHED) {
				fad = null;
				fad = new SDCardFTPAsynDao(2, false, SDCardFile.this, ftpPBar,
						handler, tLine);
			}
			fad.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	public class ListAdapter extends BaseAdapter {

		private List<String> mList;
		private Context mContext;
		public ImageLoader imageLoader;

		public ListAdapter(List<String> listI, Context mContextI) {
			this.mList = listI;
			this.mContext = mContextI;
			this.imageLoader = new ImageLoader(CareyeApplication.context);
		}

		@Override
		public int getCount() {
			// A null list shows no rows instead of throwing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates only when no recycled view is offered; otherwise reuses the holder stored
			// in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.ftplist_item, null, false);
				holder.tv = (TextView) convertView.findViewById(R.id.title);
				holder.showview = (LinearLayout) convertView
						.findViewById(R.id.showview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList != null) {
				String fillFullPasth = mList.get(position);
				// Strips the extension before formatting, so each name must contain a dot.
				String fileName = fillFullPasth.substring(0, fillFullPasth
						.lastIndexOf("."));
				holder.tv.setText(dateFormat(fileName));
			}
			return convertView;
		}

		/**
		 * Reads the first eight characters as yyyyMMdd, e.g. 20160305 gives 2016.03.05; fewer than
		 * eight characters or non-digits throw.
		 */
		private String dateFormat(String num) {
			String yearStr = num.substring(0, 4);
			String monthStr = num.substring(4, 6);
			String dayStr = num.substring(6, 8);
			int year = Integer.valueOf(yearStr);
			int month = Integer.valueOf(monthStr);
			int day = Integer.valueOf(dayStr);
			return String.format(NDATE_FORMAT, year,
					month, day);
		}

		private class ViewHolder {
			LinearLayout showview;
			TextView tv;

		}
	}

}
