/*
 * Shows the files of the external-storage folder careye/video/download/video+imgs as a grid of
 * thumbnails in reverse name order. A tapped .ts or .mp4 entry opens in the video player activity,
 * and anything else opens in the picture viewer along with the full path list. A long press turns
 * on multi-choice mode, where taps toggle entries in a shared position-to-checked map and in the
 * selectid list of full paths, and select-all, clear-all and a delete confirm dialog act on those
 * two. Thumbnails load only for positions the adapter's isShow map has switched on, and onCreate,
 * onScroll and scroll-idle extend that range as the user scrolls down. The global flag
 * ContentValue.isFileRefresh, raised after a delete, makes onResume rebuild the adapter, while the
 * WAV members stream a file's data after a 40-byte header through an AudioTrack on a worker
 * thread.
 */
package dy.proj.careye.sharefile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.com.util.DoToast;
import dy.proj.careye.com.util.LoadPropertie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FileMainActivity extends Activity implements OnScrollListener,
		OnClickListener, OnItemLongClickListener, OnItemClickListener {
	private MyAdapter adapter;
	private GridView gridView;
	// Listview 中最底部可见行数
	private int visibleItemCountIn;

	/**
	 * Static, so the mode outlives this instance; MyAdapter's constructor reads it to decide
	 * whether new checkboxes start visible, and cancel() resets it.
	 */
	public static boolean isMulChoice = false;
	private ImageView back;
	private TextView tv;
	private RelativeLayout layout;
	private TextView checkAll;
	private TextView cancelAll;
	private TextView delFile;
	private MyAdapter.ViewHolder viewHolder;
	/**
	 * Full paths (Util.TS_FILE_PATH plus name) of the selected entries; the delete confirm handler
	 * deletes exactly these.
	 */
	private List<String> selectid = new ArrayList<String>();
	/**
	 * Position-to-checked map rebuilt in onResume with every position false; showCB and loadData
	 * hand it to the adapter, so toggles made here on tap show up when getView redraws.
	 */
	public HashMap<Integer, Boolean> ischeck;
	private AlertDialog ad0;
	/**
	 * Names from the last initViews call; onItemClick indexes it by grid position, so its order
	 * must match the adapter's list.
	 */
	private List<String> data;
	private int i;
	/**
	 * Set when a scroll reveals a position beyond visibleItemCountIn, and cleared once scrolling
	 * stops after loadData has used it.
	 */
	private boolean loadBool;
	/**
	 * Once true it is not reset anywhere in this class, so onScroll's immediate showImage runs
	 * only on the first growth, and later growth is shown when scrolling goes idle.
	 */
	private boolean isRefreshFoot;
	/**
	 * Replaced by each new MyAdapter, which uses it for video thumbnails.
	 */
	public LocalImageLoader localImageLoader;

	/**
	 * Pads each part to a fixed width, e.g. 2016, 2, 16 becomes 2016/02/16.
	 */
	private static final String NDATE_FORMAT = "%04d/%02d/%02d";
	/**
	 * Pads each part to two digits, e.g. 10, 1, 9 becomes 10:01:09.
	 */
	private static final String TIME_FORMAT = "%02d:%02d:%02d";

	/**
	 * Full paths in the same order as data, handed whole to the picture viewer.
	 */
	private ArrayList<String> infoList = new ArrayList<String>();
	private int off;

	/**
	 * Must hold the WAV file path before playAudio is called.
	 */
	String wavPath;
	// 音频流类
	FileInputStream inStream;
	// 音频缓冲区
	private int plyBufSize;
	/**
	 * Sample rate in Hz; with mono 16-bit PCM, one second of audio is 8000 × 2 = 16000 bytes.
	 */
	static final int frequency = 8000;
	static final int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	static final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
	// 音频流对象
	AudioTrack audioTrack;
	// 音频读写线程
	PlayThread playThread;
	// 录音和播放的PCM数据流
	byte[] recBuf;
	// 保存到os的pcm数据大小
	long fileSize;

	/**
	 * The first 18 positions are switched on for thumbnails before any scroll event, so the first
	 * screen has images.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		init();
		adapter = new MyAdapter(this, initViews());
		gridView.setAdapter(adapter);
		adapter.showImage(18);
		DYLog.i("FileMainActivity: ==onCreate==");
	}

	/**
	 * Runs after onCreate and again on return from the player, viewer or other screens; it
	 * rebuilds the checked map sized to the current listing, and rebuilds the adapter only when a
	 * delete has raised the refresh flag.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<String> ls = initViews();
		ischeck = new HashMap<Integer, Boolean>();
		for (int j = 0; j < ls.size(); j++) {
			ischeck.put(j, false);
		}
		if (ContentValue.isFileRefresh) {
			visibleItemCountIn =0;//每次刷新重新显示前面18项
			ContentValue.isFileRefresh = false;
			adapter = new MyAdapter(this, initViews());
			gridView.setAdapter(adapter);
			adapter.showImage(18);
		}
		// Each initViews call also refills data and infoList, so after this line they match the
		// latest listing.
		if (initViews().size() == 0) {
			tv.setBackgroundResource(R.drawable.nofile);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
		DYLog.i("FileMainActivity: ==onResume==" + visibleItemCountIn);
	}

	/**
	 * Must run after setContentView and before the adapter is set, because later code uses these
	 * views and listeners.
	 */
	private void init() {

		gridView = (GridView) findViewById(R.id.video_list);
		gridView.setOnScrollListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setOnItemClickListener(this);
		// A transparent selector hides the default press highlight; selection shows through the
		// checkbox and the image1 overlay instead.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.layout);
		checkAll = (TextView) findViewById(R.id.checkAll);
		checkAll.setOnClickListener(this);
		cancelAll = (TextView) findViewById(R.id.cancelAll);
		cancelAll.setOnClickListener(this);
		delFile = (TextView) findViewById(R.id.delFile);
		delFile.setOnClickListener(this);
		tv = (TextView) findViewById(R.id.tv);
	}

	@Override
	public void onBackPressed() {//响应物理返回键
		if (isMulChoice) {
			cancel();
		} else {
			// 退出Activity
			super.onBackPressed();
		}
	}

	/**
	 * Calls cancel so that the static isMulChoice starts false for the next instance of this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancel();
	}

	/**
	 * visibleItemCountIn keeps the highest end position seen. For example, first visible 12 plus 9
	 * visible gives 21, so positions 0 to 20 may load thumbnails; scrolling back up never lowers
	 * it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		DYLog.i("FileMainActivity: ==onScroll==" + visibleItemCount);
		if (visibleItemCountIn < (visibleItemCount + firstVisibleItem)) {
			visibleItemCountIn = visibleItemCount + firstVisibleItem;
			loadBool = true;
			if (!isRefreshFoot) {
				isRefreshFoot = true;
				// 显示所有可见的图片
				adapter.showImage(visibleItemCountIn);
			}
		}
	}

	/**
	 * When scrolling stops, loadData applies any growth recorded since the last stop, and clearing
	 * loadBool makes later idle events without new rows do nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			loadData();
			loadBool = false;
		}

	}

	private void loadData() {
		if (loadBool) {
			// 显示所有可见的图片
			adapter.showImage(visibleItemCountIn);
			//数据是否选中的状态刷新
			adapter.setIsCheck(ischeck);
		}

	}

	/**
	 * Lists the folder fresh on each call, resetting data and infoList; a missing or unreadable
	 * folder gives an empty list, since listFiles returns null then.
	 */
	private List<String> initViews() {
		data = new ArrayList<String>();
		infoList.clear();
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/careye/video/download/video+imgs/";
		File f = new File(path);
		File[] listed = f.listFiles();
		List<File> files = listed != null ? Arrays.asList(listed) : new ArrayList<File>();
		// Directories sort before files, and ties go by name, so e.g. 20160216100109.mp4 sorts
		// before 20160217080000.jpg.
		Collections.sort(files, new Comparator<File>() {
			public int compare(File o1, File o2) {
				if (o1.isDirectory() && o2.isFile())
					return -1;
				if (o1.isFile() && o2.isDirectory())
					return 1;
				return o1.getName().compareTo(o2.getName());
			}
		});

		int count = 0;
		if (files != null) {
			count = files.size();
			// 倒序取出，按文件名降序排列
			for (int i = count - 1; i >= 0; i--) {
				// Walking from the end reverses the sorted order, so the greatest names come first
				// and any folders come last.
				File file = files.get(i);
				data.add(file.getName());
				// Paths are built from Util.TS_FILE_PATH rather than the scanned folder path, so
				// viewing and deleting both go through that constant.
				infoList.add(Util.TS_FILE_PATH + file.getName());
			}
		}
		return data;
	}

	// Listview中item点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View itemView, int position,
			long id) {
		// The tag is the ViewHolder that getView stored, so the tapped cell's checkbox and overlay
		// change at once without a redraw.
		viewHolder = (MyAdapter.ViewHolder) itemView.getTag();
		String fileName = data.get(position);
		String fn = Util.TS_FILE_PATH + fileName;
		// The extension runs from the first dot, so only names whose text after it is exactly .ts
		// or .mp4 play as video; all else, a name with no dot too, opens as a picture.
		String fileType = fileName.contains(".") ? fileName.substring(fileName.indexOf(".")) : "";

		// 状态判断
		if (isMulChoice) {
			// Unchecking also swaps the bar back to select-all, since the selection is no longer
			// complete.
			if (viewHolder.cb.isChecked()) {
				ischeck.put(position, false);
				viewHolder.cb.setChecked(false);
				selectid.remove(fn);
				viewHolder.image1.setVisibility(View.INVISIBLE);
				cancelAll.setVisibility(View.INVISIBLE);
				checkAll.setVisibility(View.VISIBLE);
			} else {
				// The map and the checkbox are both set, so a later getView redraw keeps the tick.
				ischeck.put(position, true);
				viewHolder.cb.setChecked(true);
				selectid.add(fn);
				viewHolder.image1.setVisibility(View.VISIBLE);
			}
		} else if (".ts".equals(fileType) || ".mp4".equals(fileType)) {
			doPlay(fn);
		} else {
			showPic(fn);
		}
	}

	// 视屏跳转功能
	private void doPlay(String fn) {
		// The player receives the full path under the extra key LP.
		Intent it = new Intent(FileMainActivity.this, VlcVideoActivity.class);
		it.putExtra("LP", fn);
		startActivity(it);
	}
	//照片跳转功能
	private void showPic(String fn) {
		// The viewer gets the tapped path under PIC and the whole list in display order under
		// infoList.
		Intent intens = new Intent(FileMainActivity.this, PicShowActivity.class);
		intens.putExtra("PIC", fn);
		intens.putStringArrayListExtra("infoList", infoList);
		startActivity(intens);
	}

	// Listview中长按事件
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 状态改变
		showCB();
		// Returning false reports the long press as not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			if (isMulChoice) {
				cancel();
			} else {
				// 退出Activity
				super.onBackPressed();
			}
		} else if (id == R.id.checkAll) {
			// 进入全部选中状态
			checkAll();

		} else if (id == R.id.cancelAll) {
			// 取消全部选中状态
			cancelAll();

		} else if (id == R.id.delFile) {
			delFile();
		}

	}

	/**
	 * With nothing selected only a toast appears; otherwise a confirm dialog opens whose OK button
	 * deletes each selected file with its thumbnail and WAV companion, then resets the selection
	 * and relists the folder.
	 */
	private void delFile() {
		if (selectid == null || selectid.size() == 0) {
			new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
		} else {
			// The dialog is shown first so that resetSize's content view replaces the default
			// layout the AlertDialog installs when it is shown.
			ad0 = new AlertDialog.Builder(this).create();
			ad0.show();
			View v = LayoutInflater.from(FileMainActivity.this).inflate(
					R.layout.ftp_del_dlg, null);
			final Button ftpButConf = (Button) (v
					.findViewById(R.id.ftpButConf));
			final Button ftpButCanc = (Button) (v
					.findViewById(R.id.ftpButCanc));
			resetSize(ad0, ftpButCanc, ftpButConf, v);
			TextView verChkText = (TextView) v.findViewById(R.id.verChkText);
			verChkText.setText("确定删除吗?");

			ftpButConf.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					isMulChoice = false;
					for (int i = 0; i < selectid.size(); i++) {
						if (selectid != null) {
							String fn = selectid.get(i);
							File file = new File(fn);
							file.delete();
							DYLog.i("fn: " + fn);
							String localImgMicroPartPath = LoadPropertie.localImgMicroPartPath;
							// Base name sits between the last slash and the last dot, e.g.
							// "/dir/clip.mp4" gives "clip", which also names its .jpg thumbnail
							// and .wav file; a name with no dot is its own base name.
							String ftpPicName = fn.substring(fn.lastIndexOf("/") + 1,
									fn.lastIndexOf(".") > fn.lastIndexOf("/") ? fn.lastIndexOf(".") : fn.length());
							// Thumbnails live under LoadPropertie.localImgMicroPartPath and are
							// named by the base name plus .jpg.
							String path1 = localImgMicroPartPath + ftpPicName
									+ ".jpg";
							File f = new File(path1);
							if (f.exists()) {
								f.delete();
							}
							// 删除wav文件
							String wavName = fn.substring(fn.lastIndexOf("/") + 1,
									fn.lastIndexOf(".") > fn.lastIndexOf("/") ? fn.lastIndexOf(".") : fn.length());
							// 待删除的.wav文件
							String wavPath = Util.MP4_FILE_PATH + wavName
									+ ".wav";
							// The WAV companion sits under Util.MP4_FILE_PATH with the same base
							// name, and is deleted only if it exists.
							File f2 = new File(wavPath);
							if (f2.exists()) {
								f2.delete();
							}
							// Raises the global flag so that the next onResume builds a new
							// adapter from scratch.
							ContentValue.isFileRefresh=true;
						}
					}
					// cancel clears selectid, so it must come after the loop; removeFiles then
					// relists the folder into the existing adapter.
					cancel();
					removeFiles();
					ad0.cancel();
				}
			});

			ftpButCanc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancelling the dialog also leaves multi-choice mode and drops the selection.
					cancel();
					ad0.cancel();
				}
			});

		}

	}

	// 刷新Listview
	private void removeFiles() {
		// setList swaps only the name list; the adapter's isShow and visiblecheck maps keep the
		// size they had when it was built.
		adapter.setList(initViews());
		if (initViews().size() == 0) {
			tv.setBackgroundResource(R.drawable.nofile);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.INVISIBLE);
		}
	}

	// 取消全部选中状态
	private void cancelAll() {
		// Only in multi-choice mode are the adapter's ticks and the selected paths cleared; the
		// button swap happens in either mode.
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
		if (isMulChoice) {
			adapter.cancelCheckAll();
			for (int i = 0; i < data.size(); i++) {
				selectid.remove(Util.TS_FILE_PATH + data.get(i));
			}
			selectid.clear();
		}
	}

	// 全选
	private void checkAll() {
		cancelAll.setVisibility(View.VISIBLE);
		checkAll.setVisibility(View.INVISIBLE);
		if (isMulChoice) {
			adapter.checkAll();
			for (int i = 0; i < data.size(); i++) {
				// The contains check keeps paths already ticked by tap from being added twice.
				if (!selectid.contains(Util.TS_FILE_PATH + data.get(i)))
					selectid.add(Util.TS_FILE_PATH + data.get(i));
			}
		}
	}

	// 取消选中状态
	private void cancel() {
		// Unticks and hides every checkbox, empties the selection and hides the bar; the null
		// check covers a call made before onCreate has set the adapter.
		isMulChoice = false;
		selectid.clear();
		if (adapter != null)
			adapter.hideCheck();
		layout.setVisibility(View.INVISIBLE);
		cancelAll.setVisibility(View.INVISIBLE);
		checkAll.setVisibility(View.VISIBLE);
	}

	// 选中状态
	private void showCB() {
		// Does nothing when already in multi-choice mode, so a second long press keeps the current
		// selection.
		if (isMulChoice == false) {
			isMulChoice = true;
			selectid.clear();
			// Taps write the activity's map, so the adapter draws from that same map.
			adapter.setIsCheck(ischeck);
			// showCheck then sets every entry of that shared map to false and shows all
			// checkboxes.
			adapter.showCheck();
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sizes the dialog to 70% of the screen's width and height, e.g. 1080×1920 gives 756×1344, and
	 * puts v in as the window's content.
	 */
	private void resetSize(AlertDialog ad0, Button ftpButCanc,
			Button ftpButConf, View v) {
		Window dialogWindow = ad0.getWindow();

		DisplayMetrics dp = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		double lPara = 0.7;
		p.height = (int) (dp.heightPixels * lPara);
		p.width = (int) (dp.widthPixels * lPara);
		dialogWindow.setAttributes(p);

		dialogWindow.setContentView(v);

	}

	// 修改时间显示格式
	private String timeFormat(String num) {
		// Reads the first six characters as HHMMSS, e.g. 100109.mp4 gives 10:01:09; on any parse
		// failure the input comes back unchanged.
		String time = num;
		try {
			int hour, min, s;
			String hourStr = num.substring(0, 2);
			String minStr = num.substring(2, 4);
			String sStr = num.substring(4, 6);
			hour = Integer.valueOf(hourStr);
			min = Integer.valueOf(minStr);
			s = Integer.valueOf(sStr);
			time = String.format(TIME_FORMAT, hour, min, s);

		} catch (Exception e) {
		}
		return time;
	}

	// 修改日期显示格式
	private String dateFormat(String num) {
		// Reads the first eight characters as YYYYMMDD, e.g. 20160216 gives 2016/02/16; short or
		// non-numeric input returns the empty string.
		String time = "";
		try {
			int year, month, day;
			String yearStr = num.substring(0, 4);
			String monthStr = num.substring(4, 6);
			String dayStr = num.substring(6, 8);
			year = Integer.valueOf(yearStr);
			month = Integer.valueOf(monthStr);
			day = Integer.valueOf(dayStr);
			time = String.format(NDATE_FORMAT, year, month, day);

		} catch (Exception e) {
		}
		return time;
	}

	/**
	 * A missing file shows a toast and returns before any track is built; otherwise the buffer is
	 * sized to the whole payload, a streaming AudioTrack starts, and PlayThread fills and writes
	 * it.
	 */
	private void playAudio() {
		File file = new File(wavPath);
		try {
			inStream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "没有wav文件!",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Drops the 40 header bytes, e.g. a 16040-byte file gives 16000 bytes, one second of audio
		// at this format.
		fileSize = file.length() - 40;
		recBuf = new byte[(int) fileSize];

		// 获取最小AudioTrack分配存储空间对象(播放)
		// 其中 channelConfiguration 我们设置为了单通道，
		// audioEncoding 我们设置为了16bit制式。
		plyBufSize = AudioTrack.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding) * 2;
		System.out.println("plyBufSize  = " + plyBufSize);
		// 构建流对象(播放)
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, frequency,
				channelConfiguration, audioEncoding, plyBufSize,
				AudioTrack.MODE_STREAM);
		// 开始播放
		audioTrack.play();
		// 构建播放实际对象(更多是生产数据)并且start
		playThread = new PlayThread();
		// play comes before the thread writes; in stream mode the track outputs samples as write
		// supplies them.
		playThread.start();
	}

	// adapter
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private HashMap<Integer, View> mView;
		/**
		 * Checkbox visibility per position, set at construction from isMulChoice and changed by
		 * showCheck and hideCheck.
		 */
		private HashMap<Integer, Integer> visiblecheck;
		List<String> fileNames = null;
		LayoutInflater inflater;

		/**
		 * setIsCheck replaces this with the activity's map, after which checkAll and the other
		 * loops write to that shared map.
		 */
		public HashMap<Integer, Boolean> ischeck;
		/**
		 * Whether a position may load its thumbnail; entries only ever go from false to true.
		 */
		public HashMap<Integer, Boolean> isShow;

		/**
		 * Each construction also replaces the activity's localImageLoader, and every map is sized
		 * to the list given here.
		 */
		public MyAdapter(Context context, List<String> fileNames) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.fileNames = fileNames;
			localImageLoader = new LocalImageLoader(context);

			isShow = new HashMap<Integer, Boolean>();
			for (int j = 0; j < this.fileNames.size(); j++) {
				isShow.put(j, false);
			}
			mView = new HashMap<Integer, View>();

			visiblecheck = new HashMap<Integer, Integer>();
			ischeck = new HashMap<Integer, Boolean>();

			if (isMulChoice) {
				for (int j = 0; j < this.fileNames.size(); j++) {
					ischeck.put(j, false);
					visiblecheck.put(j, View.VISIBLE);
				}
			} else {
				for (int j = 0; j < this.fileNames.size(); j++) {
					ischeck.put(j, false);
					visiblecheck.put(j, View.INVISIBLE);
				}
			}
		}

		public void setList(List<String> fileNames) {
			this.fileNames = fileNames;
			this.notifyDataSetChanged();
		}

		public void setIsCheck(HashMap<Integer, Boolean> ischeck) {
			this.ischeck = ischeck;
			this.notifyDataSetChanged();
		}

		/**
		 * Switches on positions 0 to visibleCount - 1, e.g. 18 covers the first 18 cells; extra
		 * keys beyond the list are never read.
		 */
		public void showImage(int visibleCount) {
			for (int j = 0; j < visibleCount; j++) {
				isShow.put(j, true);
			}
			this.notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return fileNames.size();
		}

		// 全选
		public void checkAll() {
			for (int i = 0; i < fileNames.size(); i++) {
				ischeck.put(i, true);
				DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
			}

			this.notifyDataSetChanged();
		}

		// 一键取消
		public void cancelCheckAll() {
			for (int i = 0; i < fileNames.size(); i++) {
				ischeck.put(i, false);
				DYLog.i("FDateAdapter: ischeck" + ischeck.get(i));
			}

			this.notifyDataSetChanged();
		}

		// 按钮可见
		public void showCheck() {
			for (int i = 0; i < fileNames.size(); i++) {
				ischeck.put(i, false);
				visiblecheck.put(i, View.VISIBLE);
			}
			this.notifyDataSetChanged();
		}

		// 按钮消失
		public void hideCheck() {
			for (int j = 0; j < fileNames.size(); j++) {
				ischeck.put(j, false);
				visiblecheck.put(j, View.INVISIBLE);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers use data for the name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on each call and convertView is not used, so the holder
			// always reflects the maps at this moment.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_ftpfile_gridview, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.image1 = (ImageView) view.findViewById(R.id.image1);
			holder.video_player = (ImageView) view
					.findViewById(R.id.listitem_video_player);
			holder.textView = (TextView) view.findViewById(R.id.textView);
			holder.cb = (CheckBox) view.findViewById(R.id.check);
			view.setTag(holder);
			// Both maps need an entry for every shown position; a missing key returns null, and
			// unboxing it throws.
			holder.cb.setChecked(ischeck.get(position));
			holder.cb.setVisibility(visiblecheck.get(position));
			if (ischeck.get(position) == false) {
				holder.image1.setVisibility(View.GONE);
			} else {
				holder.image1.setVisibility(View.VISIBLE);
			}
			mView.put(position, view);

			String fileName = fileNames.get(position);
			// 加载GridView标题
			String fileDate = "20160216";
			String fileTime = "100109";
			String fileType = "";
			// The name is read as YYYYMMDD followed by HHMMSS and the extension, e.g.
			// 20160216100109.mp4 gives 20160216 and 100109.mp4; a name under eight characters
			// keeps both defaults above.
			try {
				// 设置时间显示格式
				fileDate = fileName.substring(0, 8);
				fileTime = fileName.substring(8);
			} catch (Exception e) {
			}

			// As in onItemClick, the extension starts at the first dot, and it is shown after the
			// time.
			if (fileName.contains("."))
				fileType = fileName.substring(fileName.indexOf("."));
			holder.textView.setText(dateFormat(fileDate) + "\n"
					+ timeFormat(fileTime) + fileType);

			// 本地文件路径
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/careye/video/download/video+imgs/";
			String url = path + fileName;
			// The placeholder is set first, so a cell whose thumbnail is not yet allowed, or fails
			// to decode, still shows an image.
			holder.image.setImageResource(R.drawable.aa);
			if (".ts".equals(fileType) || ".mp4".equals(fileType)) {
				holder.video_player.setVisibility(View.VISIBLE);
			} else {
				holder.video_player.setVisibility(View.GONE);
			}
			if (isShow.get(position)) {
				if (".ts".equals(fileType) || ".mp4".equals(fileType)) {
					// Video thumbnails go through LocalImageLoader with the full path; pictures
					// are decoded right here on the calling thread.
					localImageLoader.DisplayImage(url, holder.image, true);
				} else {
					// 设置图片显示大小
					Bitmap bm = getImageThumbnail(url, 75, 60);
					if (bm != null) {
						holder.image.setImageBitmap(bm);
					}
				}
			}
			return view;
		}

		/**
		 * 压缩图片大小 不会内存溢出
		 */
		private Bitmap getImageThumbnail(String imagePath, int width, int height) {
			// The first decode reads only the size, and the sample size is the smaller ratio. For
			// example, a 1920×1080 photo against 75×60 gives ratios 25 and 18, so 18 is requested,
			// which the decoder may round down to a power of two. Ratio 0 becomes 1, and
			// extractThumbnail then crops and scales to exactly 75×60, recycling the larger
			// decode.
			Bitmap bitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 获取图片的宽高，并不把图片加载到内存中
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			int h = options.outHeight;
			int w = options.outWidth;
			int beWidth = w / width;
			int beHeight = h / height;
			int be = 1;
			if (beWidth < beHeight) {
				be = beWidth;
			} else {
				be = beHeight;
			}
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
			// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			return bitmap;
		}

		/**
		 * Holds one cell's widgets; cb is public so that the activity can toggle it in
		 * onItemClick.
		 */
		public class ViewHolder {
			ImageView image;
			ImageView image1;
			ImageView video_player;
			TextView textView;
			public CheckBox cb;

		}
	}

	/**
	 * Skips the 40-byte header and reads into recBuf, then write blocks until the buffer is queued
	 * to the track; a read failure ends the thread without writing.
	 */
	class PlayThread extends Thread {
		@Override
		public void run() {
			try {
				inStream.skip(40);
				inStream.read(recBuf);
				System.out.println("读取文件成功");
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("读取文件失败");
				return;
			}
			audioTrack.write(recBuf, 0, (int) fileSize);
		}
	}
}
