/*
 * Settings screen for a device reached over Wi-Fi: it shows the device version and opens four
 * settings flows, for recording duration, brightness and contrast, SD card details and formatting,
 * and G-sensor sensitivity. Each flow starts in onClick, which shows a spinner, reads the current
 * value through GTJni on an AsyncTask, then hides the spinner on the UI thread. If the value is
 * one the screen accepts, it opens a dialog sized to 70% of the display, and otherwise it shows a
 * toast. Reads go to MultiPlayer.getCameraIp() plus ":9090", while the dialogs write to the
 * address from getSrv(). Shared preferences hold the last version, the last brightness and
 * contrast values, and the saved Wi-Fi SSID and passwords. The format flow polls the card state
 * every three seconds and calls connectWIFI between polls to rejoin the saved network.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.data.CameraInfo;
import dy.proj.careye.data.SDCardInfo;
import dy.proj.careye.player.MultiPlayer;

/**
 * Handles clicks for the four setting rows and the back image; the touch listeners set in initview
 * only swap icons.
 */
public class HyCameraSet extends Activity implements OnClickListener {
	/**
	 * Counts non-terminal polls in format(); it is reset to 0 on a "mounted" result and when the
	 * limit of 40 is reached.
	 */
	private int count = 0;
	private String text;
	private TextView serverversion;
	/**
	 * Connection info, refreshed by each getWifiSSID call.
	 */
	public WifiInfo wifiInfo; // 已连接的wifi
	/**
	 * SSID loaded from preferences by connectWIFI, with quotes kept as stored.
	 */
	private String wifissid;
	/**
	 * Static, and reassigned by getWifiSSID and connectWIFI before each use.
	 */
	private static WifiManager wifiManager; // WIFI管理类的实例化对象
	/**
	 * Last instance created, assigned in onCreate; connectWIFI uses it for the Wi-Fi service and
	 * WifiAdmin, so connectWIFI must not run before onCreate.
	 */
	static HyCameraSet activity;
	private LinearLayout ll_video, ll_light, ll_gsensor, ll_sdcard;
	private ImageView iv_set1, videoicon, lighticon, sdcardicon, g_sensor;
	public static CustomProgressDialog dialog;
	/**
	 * G-sensor value read in onClick; it is set only to 0.5, 0.8 or 1, just before myDilog opens
	 * and reads it.
	 */
	private Double gs;
	/**
	 * Version saved by an earlier successful read, or null when none was saved.
	 */
	private String sVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hy_camera_set);
		initview();
		// initview runs before this assignment; nothing it calls uses the field.
		activity = this;
	}

	/**
	 * Binds the views, shows a version string, and wires click and touch listeners to the four
	 * rows and the back image.
	 */
	private void initview() {
		serverversion = (TextView) findViewById(R.id.serverversion);
		// getServerVersion starts the device read and returns a fixed placeholder at once. The
		// next lines replace that text with the saved version, and a successful read replaces it
		// again later.
		text = getServerVersion();
		serverversion.setText(text);
		// 上一次的版本号
		SharedPreferences sharedPreferences = getSharedPreferences("version",
				Context.MODE_PRIVATE);
		sVersion = sharedPreferences.getString("sVersion", null);
		serverversion.setText(sVersion);
		DYLog.i("result: " + sVersion + "======");
		ll_sdcard = (LinearLayout) findViewById(R.id.ll_set7LL);
		ll_video = (LinearLayout) findViewById(R.id.ll_set3);
		ll_light = (LinearLayout) findViewById(R.id.ll_set4);
		iv_set1 = (ImageView) findViewById(R.id.iv_set1);
		iv_set1.setOnClickListener(this);
		ll_video.setOnClickListener(this);
		ll_light.setOnClickListener(this);
		ll_sdcard.setOnClickListener(this);

		ll_gsensor = (LinearLayout) findViewById(R.id.ll_set5);
		ll_gsensor.setOnClickListener(this);

		videoicon = (ImageView) findViewById(R.id.videoicon);
		// Each row's touch listener swaps its icon to a pressed image on ACTION_DOWN and back on
		// ACTION_UP. Returning false leaves the event unconsumed, so the row's click listener
		// still fires.
		ll_video.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					videoicon.setBackgroundResource(R.drawable.hy_set_time_c);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					videoicon.setBackgroundResource(R.drawable.yg_set_time);
				}
				return false;
			}
		});
		lighticon = (ImageView) findViewById(R.id.lighticon);
		ll_light.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lighticon.setBackgroundResource(R.drawable.light_hou);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					lighticon.setBackgroundResource(R.drawable.light);
				}
				return false;
			}
		});
		sdcardicon = (ImageView) findViewById(R.id.sdcard);
		ll_sdcard.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sdcardicon.setBackgroundResource(R.drawable.sdcard);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sdcardicon.setBackgroundResource(R.drawable.sdcard_b);
				}
				return false;
			}
		});
		g_sensor = (ImageView) findViewById(R.id.g_sensor);
		ll_gsensor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_MOVE also keeps the pressed image, unlike the other three rows.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					g_sensor.setBackgroundResource(R.drawable.g_hou);
				}
					break;
				case MotionEvent.ACTION_UP: {
					g_sensor.setBackgroundResource(R.drawable.g_qian);
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					g_sensor.setBackgroundResource(R.drawable.g_hou);
				}
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Returns a placeholder immediately; the real version arrives later in onPostExecute, which
	 * shows it and saves it under "sVersion" in the "version" preferences for the next start.
	 */
	private String getServerVersion() {
		String sVersion = "0.0.2";
		new AsyncTask<Object, String, String>() {

			@Override
			protected String doInBackground(Object... arg0) {
				// The read goes to the camera IP with ":9090" appended.
				return GTJni.getInstance().getDeviceVersion(
						MultiPlayer.getCameraIp() + ":9090");// 获取设备版本号
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				DYLog.i("result: " + result);
				// An empty string counts as a failed read: the saved version stays on screen and a
				// toast reports the failure.
				if (!result.equals("")) { // 表示服务器处于打开的状态
					serverversion.setText(result);
					// 保存版本号
					SharedPreferences sharedPreferences = HyCameraSet.this
							.getSharedPreferences("version",
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("sVersion", result);
					// commit writes synchronously; initview reads this value back on the next
					// launch.
					editor.commit();
				} else {
					Toast.makeText(getApplicationContext(), "获取服务器版本号失败",
							Toast.LENGTH_LONG).show();
				}
			}

		}.execute();

		return sVersion;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
   //设置视频时长弹窗
	Long videoTime;

	/**
	 * Opens the duration picker. One of three check images marks the current code. A row click
	 * marks its image, sends the matching code, and closes the dialog half a second later.
	 */
	private void showVdeoTimesetAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown first; its window is then resized and given the custom layout.
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);// 拒绝点击外侧消失
		Window window = dlg.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		WindowManager.LayoutParams params = window.getAttributes();
		// Each side is 70% of the display, truncated to int; for example, 1080 by 1920 gives 756
		// by 1344.
		params.height = (int) (display.getHeight() * 0.7);// 高度设置为屏幕的0.7
		params.width = (int) (display.getWidth() * 0.7);
		window.setAttributes(params);
		View view = getLayoutInflater().inflate(R.layout.hy_set_time, null);
		// The inflated layout replaces the window content, so every control comes from it.
		window.setContentView(view);
		final ImageView time_two = (ImageView) view.findViewById(R.id.time_two);
		final ImageView time_five = (ImageView) view
				.findViewById(R.id.time_five);
		final ImageView time_ten = (ImageView) view.findViewById(R.id.time_ten);
		RelativeLayout time_lltwo = (RelativeLayout) view
				.findViewById(R.id.time_lltwo);
		RelativeLayout time_llfive = (RelativeLayout) view
				.findViewById(R.id.time_llfive);
		RelativeLayout time_llten = (RelativeLayout) view
				.findViewById(R.id.time_llten);
		// Codes 1, 2 and 3 select the first, second and third check image.
		if (videoTime == 1) {
			time_two.setVisibility(View.VISIBLE);
			time_five.setVisibility(View.INVISIBLE);
			time_ten.setVisibility(View.INVISIBLE);
		} else if (videoTime == 2) {
			time_two.setVisibility(View.INVISIBLE);
			time_five.setVisibility(View.VISIBLE);
			time_ten.setVisibility(View.INVISIBLE);
		} else if (videoTime == 3) {
			time_two.setVisibility(View.INVISIBLE);
			time_five.setVisibility(View.INVISIBLE);
			time_ten.setVisibility(View.VISIBLE);
		}
		time_lltwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.VISIBLE);
				time_five.setVisibility(View.INVISIBLE);
				time_ten.setVisibility(View.INVISIBLE);
				// The address is resolved at click time and captured by the task below.
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				// The device's return value is ignored; the task always returns 0.
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						GTJni.getInstance().setDuration(srv, 1L);
						return 0;
					}
					
				}.execute();
				// This task runs after the setDuration task on the default serial executor, then
				// waits 500 ms. The confirmation toast and cancel follow whatever the write
				// returned.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						Toast.makeText(getApplicationContext(), "录像时长设为1分钟",
								Toast.LENGTH_SHORT).show();
						// 取消对话框
						dlg.cancel();
					}
				}.execute();
			}
		});
		// Same flow as the first row, with code 2.
		time_llfive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.INVISIBLE);
				time_five.setVisibility(View.VISIBLE);
				time_ten.setVisibility(View.INVISIBLE);
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						GTJni.getInstance().setDuration(srv, 2L);
						return 0;
					}
					
				}.execute();

				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						Toast.makeText(getApplicationContext(), "录像时长设为2分钟",
								Toast.LENGTH_SHORT).show();
						// 取消对话框
						dlg.cancel();
					}
				}.execute();
			}
		});
		// Same flow as the first row, with code 3.
		time_llten.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.INVISIBLE);
				time_five.setVisibility(View.INVISIBLE);
				time_ten.setVisibility(View.VISIBLE);
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						GTJni.getInstance().setDuration(srv, 3L);
						return 0;
					}
					
				}.execute();
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						Toast.makeText(getApplicationContext(), "录像时长设为3分钟",
								Toast.LENGTH_SHORT).show();
						// 取消对话框
						dlg.cancel();
					}
				}.execute();
			}
		});
	}
	//亮度对比度的弹窗
	public int u32LumaVal, u32ContrVal, u32HueVal, u32SatuVal; // 返回的亮度、对比度等
	/**
	 * Shadowed by the locals of the same names inside the slider listeners.
	 */
	int dbd, light;

	/**
	 * Opens the brightness and contrast dialog with two sliders. Every change is sent to the
	 * device and saved, and each slider pairs its own value with the other slider's last saved
	 * value.
	 */
	private void showLightChangeAlert() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);// 拒绝点击外侧消失
		Window window = dlg.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = (int) (display.getHeight() * 0.7);// 高度设置为屏幕的0.7
		params.width = (int) (display.getWidth() * 0.7);
		window.setAttributes(params);
		View view = getLayoutInflater().inflate(R.layout.lightchange, null);
		window.setContentView(view);
		final String srv = getSrv();
		final TextView tv4 = (TextView) view.findViewById(R.id.textView4);
		final TextView tv5 = (TextView) view.findViewById(R.id.textView5);
		SeekBar LumaVal = (SeekBar) view.findViewById(R.id.seekBar1);
		SeekBar ContrVal = (SeekBar) view.findViewById(R.id.seekBar2);
		// Positions are set before the listeners are attached, so opening the dialog sends nothing
		// to the device.
		LumaVal.setProgress(u32LumaVal);
		ContrVal.setProgress(u32ContrVal);
		tv4.setText(u32LumaVal + "");
		tv5.setText(u32ContrVal + "");
		// 亮度
		LumaVal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
                   // 设置的light
				SharedPreferences sharedpreferences = getSharedPreferences(
						"wifi", Context.MODE_PRIVATE);
				int light = sharedpreferences.getInt("light", 50);
				// Each move sends both values: progress as luma and the contrast last saved under
				// "light" (default 50), not u32ContrVal. Hue and saturation pass through as
				// fetched. The call runs off the UI thread; the serial executor keeps the moves in order.
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						return GTJni.getInstance().setGradation(srv,
								progress + "", light + "", u32HueVal + "",
								u32SatuVal + "");
					}
				}.execute();
						// The label and saved value update at once, before the background call has
						// run.
						tv4.setText(progress + "");
				SharedPreferences sharedPreferences = getSharedPreferences(
						"wifi", Context.MODE_PRIVATE);
				// 创建一个Editor保存我们的设置
				Editor editor = sharedPreferences.edit();
				// The luma slider saves its value under "dbd"; the contrast listener reads that
				// key back as luma.
				editor.putInt("dbd", progress);
				editor.commit();
			}
		});
		// 对比度
		ContrVal.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				SharedPreferences sharedpreferences = getSharedPreferences(
						"wifi", Context.MODE_PRIVATE);
				// Luma last saved by the other slider, default 50. For example, moving luma to 70
				// and then contrast to 40 sends luma "70" and contrast "40".
				int dbd = sharedpreferences.getInt("dbd", 50);
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						// All four values are sent as decimal strings.
						return GTJni.getInstance().setGradation(srv, dbd + "", progress + "",
								u32HueVal + "", u32SatuVal + "");
					}
				}.execute();
				tv5.setText(progress + "");
				SharedPreferences sharedPreferences = getSharedPreferences(
						"wifi", Context.MODE_PRIVATE);
				// 创建一个Editor保存我们的设置
				Editor editor = sharedPreferences.edit();
				// Saved under "light", which the luma listener reads back as contrast.
				editor.putInt("light", progress);
				editor.commit();
			}
		});
	}

	//获取srv：从播放地址中取出主机地址并加上端口
	public String getSrv() {
		// Splits avPath at "//", then splits each segment that contains ";" at ";", and keeps the
		// last piece that contains a dot. For example, "x//h.1;y" gives segments "x" and "h.1;y",
		// then pieces "h.1" and "y", so srv becomes "h.1:9090". With no match the result is just
		// ":9090".
		String avPath = MultiPlayer.avPath;
		String strs[] = avPath.split("//"); // 分割字符串
		String srv = "";
		for (String st : strs) { // 遍历
			if (st.contains(";")) {
				String gen[] = st.split(";");
				for (String str : gen) {
					if (str.contains(".")) {
						srv = str;
					}
				}
			}
		}
		srv = srv + ":" + 9090;// 给rtp地址加端口号
		DYLog.i("srvsrvsrvsrvsrvsrvsrvsrvsrv"+srv);
		return srv;
	}

	// 监听
	@Override
	public void onClick(View v) {
		// Each branch below shows the spinner, reads on a background task, and hides the spinner
		// in onPostExecute on every outcome before it opens a dialog or shows a toast.
		int id = v.getId();
		if (id == R.id.ll_set3) { // video time
			ProgressDialogShow();
			new AsyncTask<Long, Long, Long>() {
				@Override
				protected Long doInBackground(Long... params) {
					// Reads use the camera's address setting; the matching writes go to getSrv(), which is
					// derived from MultiPlayer.avPath.
					String srv = MultiPlayer.getCameraIp() + ":9090";
					return GTJni.getInstance().getDuration(srv);
				}

				@Override
				protected void onPostExecute(Long result) {
					super.onPostExecute(result);
					// The Long result is unboxed; only 1, 2 and 3 count as a valid read, and
					// anything else is reported as a failure.
					if (result == 1 || result == 2 || result == 3) {
						videoTime = result;
						ProgressDialogHide();
						showVdeoTimesetAlert(); // 设置视频时长弹窗
					} else {
						ProgressDialogHide();// 关闭转圈弹窗
						Toast.makeText(getApplicationContext(), "获取录像时长失败 ",
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		} else if (id == R.id.ll_set4) {// 视频亮度对比度
				ProgressDialogShow();
				new AsyncTask<CameraInfo, CameraInfo, CameraInfo>() {
					@Override
					protected CameraInfo doInBackground(CameraInfo... params) {
						String srv = MultiPlayer.getCameraIp() + ":9090";
						CameraInfo cameraInfo = new CameraInfo();
						// The call gets a fresh CameraInfo, and its return value replaces it.
						cameraInfo = GTJni.getInstance().getCameraSelfInfo(
								cameraInfo, srv);
						return cameraInfo;
					}

					@Override
					protected void onPostExecute(CameraInfo result) {
						super.onPostExecute(result);
						// Copied into fields that the dialog and its slider listeners read.
						u32LumaVal = result.getU32LumaVal();
						u32ContrVal = result.getU32ContrVal();
						u32HueVal = result.getU32HueVal();
						u32SatuVal = result.getU32SatuVal();
						// A read counts as valid when any of the four values is positive; all four
						// at zero is treated as a failure.
						if (u32LumaVal > 0 || u32ContrVal > 0 || u32HueVal > 0
								|| u32SatuVal > 0) {
							ProgressDialogHide();
							showLightChangeAlert();// 显示设置弹窗
						} else {
							ProgressDialogHide(); // 关闭转圈弹窗
							Toast.makeText(getApplicationContext(),
									"获取图像亮度异常 ", Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
		} else if (id == R.id.iv_set1) { // return camera
				// Default back handling, which finishes this activity.
				super.onBackPressed();
		} else if (id == R.id.ll_set7LL) {
				ProgressDialogShow();
				new AsyncTask<Long, Long, SDCardInfo>() {
					@Override
					protected SDCardInfo doInBackground(Long... params) {
						String srv = MultiPlayer.getCameraIp() + ":9090";
						return GTJni.getInstance()
								.getSDCardInfo(srv);
					}

					@Override
					protected void onPostExecute(SDCardInfo result) {
						super.onPostExecute(result);
						DYLog.i("======HySet====="+result);
						// "umount" and "formating" end with a toast. "mounted" and
						// "formated_mounted" open the details dialog, the latter with a completion
						// toast. Any other state is reported as a connection failure.
						if (result.getState().equals("umount")) {
							ProgressDialogHide();// 关闭转圈
							Toast.makeText(getApplicationContext(), "SD卡不存在 ",
									Toast.LENGTH_SHORT).show();
							return;
						} else if (result.getState().equals("formating")) {
								ProgressDialogHide();// 关闭转圈弹窗
								Toast.makeText(getApplicationContext(), "SD卡正在格式化",
										Toast.LENGTH_SHORT).show();
								return;
						}else if(result.getState().equals("mounted")){
							String sdcardAvailableValue = result
									.getAvailableValue();// 可用大小
							String sdcardState = result.getState();// 状态
							String sdcardTotalValue = result.getTotalValue();// 总大小
							ProgressDialogHide();// 关闭转圈弹窗
							showsdcardInfo(sdcardAvailableValue, sdcardState,
									sdcardTotalValue);
						}else if (result.getState().equals("formated_mounted")){
							String sdcardAvailableValue = result
									.getAvailableValue();// 可用大小
							String sdcardState = result.getState();// 状态
							String sdcardTotalValue = result.getTotalValue(); // 总大小
							ProgressDialogHide();// 关闭转圈弹窗
							showsdcardInfo(sdcardAvailableValue, sdcardState,
									sdcardTotalValue);
							Toast.makeText(getApplicationContext(),
									"SD卡格式化完成", Toast.LENGTH_SHORT).show();
						}else {
							ProgressDialogHide();// 关闭转圈弹窗
							Toast.makeText(getApplicationContext(), "连接服务器失败 ",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}.execute();
		} else if (id == R.id.ll_set5) {// 设置gsensor
				ProgressDialogShow();// 开始显示转圈
				new AsyncTask<Double, Double, Double>() {
					@Override
					protected Double doInBackground(Double... params) {
						String srv = MultiPlayer.getCameraIp() + ":9090";
						return GTJni.getInstance()
								.getGsensorSensitivity(srv);
					}

					@Override
					protected void onPostExecute(Double result) {
						super.onPostExecute(result);
						// 判断是否为错误
						if (result == 0.5 || result == 0.8 || result == 1) {
							// Exact comparisons: only 0.5, 0.8 or 1 from the device are accepted
							// and stored for myDilog.
							gs = result;
							ProgressDialogHide(); // 关闭转圈弹窗
							myDilog();// 显示设置弹窗
						} else {
							ProgressDialogHide(); // 关闭转圈弹窗
							Toast.makeText(getApplicationContext(), "获取失败 ",
									Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
		}
	}

	/**
	 * 展示sdcard详细信息
	 * 
	 * @param sdcardAvailableValue
	 * @param sdcardState
	 * @param sdcardTotalValue
	 */
	private void showsdcardInfo(String sdcardAvailableValue, String sdcardState,
			String sdcardTotalValue) {
		// Shows total and available size with an " M" suffix. One image starts a format and the
		// other only closes the dialog.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);// 拒绝点击外侧消失
		Window window = dlg.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = (int) (display.getHeight() * 0.7);// 高度设置为屏幕的0.7
		params.width = (int) (display.getWidth() * 0.7);
		window.setAttributes(params);
		View view = getLayoutInflater().inflate(R.layout.yg_set_sdcard, null);
		window.setContentView(view);
		// Resolved once when the dialog opens and captured by the format click.
		final String srv = getSrv();
		TextView tv_tv = (TextView) view.findViewById(R.id.sdcard1);
		TextView tv_av = (TextView) view.findViewById(R.id.sdcard2);
		tv_tv.setText(sdcardTotalValue + " M");
		tv_av.setText(sdcardAvailableValue + " M");
		ImageView wifi_zd = (ImageView) view.findViewById(R.id.wifi_zd);
		ImageView wifi_sd = (ImageView) view.findViewById(R.id.wifi_sd);
		wifi_zd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 向服务器发送格式化SD卡的命令; the serial executor runs it before format()'s first poll.
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						int a = GTJni.getInstance().formatSDCard(srv);
						DYLog.i("========a====="+a);
						return a;
					}
				}.execute();
				// The spinner stays up across all of format()'s polling rounds until a terminal
				// state or the retry limit.
				ProgressDialogShow();// 开始显示转圈
				// The dialog closes at once. formatSDCard's return value is only logged, and the
				// outcome is judged by format()'s polling.
				format();
				dlg.cancel();
			}
		});
		wifi_sd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	/**
	 * 格式化
	 */
	private void format() {
		// 需要在后台执行的事务
		new AsyncTask<String, String, String>() {
			// Each round sleeps 3 s off the UI thread, then reads the card state from the getSrv()
			// address.
			protected String doInBackground(String... params) {
				try { // 睡眠3秒
					Thread.sleep(3000);
				} catch (InterruptedException e) { 
					e.printStackTrace(); }
				SDCardInfo sdcardInfo = GTJni.getInstance().getSDCardInfo(getSrv());
				return sdcardInfo.getState();
			}
			protected void onPostExecute(String result) {
				// 1。根据result的值：判断格式化是否完成；2.格式化超时； 
				DYLog.i("========a====="+result);
				// Terminal states: mounted and formated_mounted (success), formated_umount (formatted
				// but not mounted), formatedf_mounted/formatedf_umount (failure). Each hides the
				// spinner and ends the chain.
				if (result.equals("mounted")) {
					ProgressDialogHide();// 关闭转圈弹窗
					count = 0;
					Toast.makeText(getApplicationContext(), "格式化成功", Toast.LENGTH_SHORT)
							.show();
				} else if (result.equals("formated_umount")) {
					ProgressDialogHide();// 关闭转圈弹窗
					Toast.makeText(getApplicationContext(), "格式化成功，绑定sd卡失败。",
							Toast.LENGTH_SHORT).show();
				}else if (result.equals("formatedf_mounted") || result.equals("formatedf_umount")) {
					ProgressDialogHide();// 关闭转圈弹窗
					Toast.makeText(getApplicationContext(), "格式化失败",
							Toast.LENGTH_SHORT).show();
				}else if(result.equals("formated_mounted")){
					ProgressDialogHide();// 关闭转圈弹窗
					Toast.makeText(getApplicationContext(), "格式化成功",
							Toast.LENGTH_SHORT).show();
				}else {
					// A non-terminal state counts one retry, and while count is under 40 another
					// round is queued and connectWIFI runs. If round 40 is still not terminal,
					// count becomes 40, the check fails, and count is reset and failure reported.
					// That allows at most about 120 s of sleeping.
					count = count + 1;
					if (count < 40) {
						format();
						connectWIFI();
					} else {
						count = 0;
						ProgressDialogHide();// 关闭转圈弹窗
						Toast.makeText(getApplicationContext(), "格式化失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			};
		}.execute();
	}

	//转圈加载开始
	ProgressDialog m_pDialog;
	/**
	 * Builds a new non-cancelable spinner on each call and keeps it in m_pDialog.
	 * ProgressDialogHide acts only on the latest one and must follow a show.
	 */
	private void ProgressDialogShow() {
		m_pDialog = new ProgressDialog(HyCameraSet.this);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage("请稍等。。。");
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		m_pDialog.show();
	}
	//转圈加载结束
	private void ProgressDialogHide() {
		m_pDialog.hide();
	}

	// 设置灵敏度的弹窗
	private void myDilog() {
		// Reuses the duration layout for sensitivity: it retitles it, hides the unit labels,
		// labels the rows 0.5, 0.8 and 1.0, and marks the row that matches gs.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);// 拒绝点击外侧消失
		Window window = dlg.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();// 为获取屏幕宽、高
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = (int) (display.getHeight() * 0.7);// 高度设置为屏幕的0.7
		params.width = (int) (display.getWidth() * 0.7);
		window.setAttributes(params);
		View view = getLayoutInflater().inflate(R.layout.hy_set_time, null);
		window.setContentView(view);

		TextView title = (TextView) view.findViewById(R.id.textView1);
		title.setText("Gensor设置");

		TextView tv2 = (TextView) view.findViewById(R.id.tv_two);
		TextView tv21 = (TextView) view.findViewById(R.id.tv_three);
		TextView tv3 = (TextView) view.findViewById(R.id.tv_five);
		TextView tv31 = (TextView) view.findViewById(R.id.tv_fivem);
		TextView tv4 = (TextView) view.findViewById(R.id.tv_ten);
		TextView tv41 = (TextView) view.findViewById(R.id.tv_tenm);
		tv21.setVisibility(View.GONE); // 隐藏单位的TextView
		tv31.setVisibility(View.GONE);
		tv41.setVisibility(View.GONE);
		tv2.setText("0.5");
		tv3.setText("0.8");
		tv4.setText("1.0");
		final ImageView time_two = (ImageView) view.findViewById(R.id.time_two);
		final ImageView time_five = (ImageView) view
				.findViewById(R.id.time_five);
		final ImageView time_ten = (ImageView) view.findViewById(R.id.time_ten);
		RelativeLayout time_lltwo = (RelativeLayout) view
				.findViewById(R.id.time_lltwo);
		RelativeLayout time_llfive = (RelativeLayout) view
				.findViewById(R.id.time_llfive);
		RelativeLayout time_llten = (RelativeLayout) view
				.findViewById(R.id.time_llten);
		// gs is unboxed for the comparison, so it must be set; onClick sets it just before
		// calling.
		if (gs == 0.5) {
			time_two.setVisibility(View.VISIBLE);
			time_five.setVisibility(View.INVISIBLE);
			time_ten.setVisibility(View.INVISIBLE);
		} else if (gs == 0.8) {
			time_two.setVisibility(View.INVISIBLE);
			time_five.setVisibility(View.VISIBLE);
			time_ten.setVisibility(View.INVISIBLE);
		} else if (gs == 1.0) {
			time_two.setVisibility(View.INVISIBLE);
			time_five.setVisibility(View.INVISIBLE);
			time_ten.setVisibility(View.VISIBLE);
		}
		time_lltwo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.VISIBLE);
				time_five.setVisibility(View.INVISIBLE);
				time_ten.setVisibility(View.INVISIBLE);
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				new AsyncTask<Integer, Integer, Integer>(){
						@Override
						protected Integer doInBackground(Integer... params) {
								return GTJni.getInstance().setGsensorSensitivity(srv, 0.5);
						}
						// Unlike the duration dialog, the toast and cancel wait for the device's
						// answer: 0 means success and anything else means failure.
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							if (result == 0) {
								Toast.makeText(getApplicationContext(), "Gsensor设为0.5g",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "设置失败",
										Toast.LENGTH_SHORT).show();
							}
							// 取消对话框
							dlg.cancel();
						}
				}.execute();
				
			}
		});
		// Same flow as the first row, with 0.8.
		time_llfive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.INVISIBLE);
				time_five.setVisibility(View.VISIBLE);
				time_ten.setVisibility(View.INVISIBLE);
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						return GTJni.getInstance().setGsensorSensitivity(
								srv, 0.8);
					}
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if (result == 0) {
							Toast.makeText(getApplicationContext(), "Gsensor设为0.8g",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "设置失败",
									Toast.LENGTH_SHORT).show();
						}
						// 取消对话框
						dlg.cancel();
					}
					
				}.execute();
			}
		});
		// Same flow as the first row, with 1.0.
		time_llten.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				time_two.setVisibility(View.INVISIBLE);
				time_five.setVisibility(View.INVISIBLE);
				time_ten.setVisibility(View.VISIBLE);
				final String srv = getSrv();
				// 向服务器发送数据
				DYLog.i("===="+srv);
				new AsyncTask<Integer, Integer, Integer>(){
					@Override
					protected Integer doInBackground(Integer... params) {
						return GTJni.getInstance().setGsensorSensitivity(
								srv, 1.0);
					}
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						if (result == 0) {
							Toast.makeText(getApplicationContext(), "Gsensor设为1.0g",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "设置失败",
									Toast.LENGTH_SHORT).show();
						}
						// 取消对话框
						dlg.cancel();
					}
				}.execute();
			}
		});
	}


	/**
	 * Returns the current connection's SSID as WifiManager reports it, which may be wrapped in
	 * double quotes; callers strip them before comparing.
	 */
	private String getWifiSSID() { 		// 获取当前连接的SSID
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	/**
	 * Rejoins the saved network when Wi-Fi is on but connected elsewhere. The SSID comes from
	 * "wifissid" in the "wifi" preferences. The password comes from the "wifipassword"
	 * preferences, keyed by the unquoted SSID, with a fixed default when none is saved.
	 */
	private void connectWIFI() {
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		SharedPreferences sharedpreferences = getSharedPreferences("wifi",
				Context.MODE_PRIVATE);
		// A missing entry yields the literal string "null", which is then used as an SSID.
		wifissid = sharedpreferences.getString("wifissid", "null"); // 从轻量级缓存中获取WIFI号

		// 获取WIFI的密码
		SharedPreferences shareWIFIPassWord = getSharedPreferences(
				"wifipassword", Context.MODE_PRIVATE);

		String password = shareWIFIPassWord.getString(
				wifissid.replace("\"", ""), "12345678");

		if (wifiManager.isWifiEnabled()) { // 判断wifi连接
			// 当前连接的不是保存的WIFI时重新连接
			if (!getWifiSSID().replace("\"", "").equals(
					wifissid.replace("\"", ""))) {
				// Both SSIDs are compared with quotes removed; on a mismatch, WifiAdmin builds a
				// network config and adds it.
				WifiAdmin wifiadmin = new WifiAdmin(activity);
				wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(
						wifissid.replace("\"", ""), password, 3));
			}
		} else {
			// With Wi-Fi off, only a toast is shown and no network is added.
			Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT)
					.show();
			return;
		}
	}
}
