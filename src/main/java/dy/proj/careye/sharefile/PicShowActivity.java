/*
 * Shows one image file whose path comes in the "PIC" intent extra, decodes it into the background
 * of an ImageView and puts its file name in a text view. Tapping the image toggles two bars, whose
 * buttons share the file through a send chooser, delete it after a confirmation dialog, or close
 * the screen. The path in pic is read in onCreate before initial() and doShow(), and both of them
 * use it. Before sharing, if Wi-Fi is on and connected to the SSID saved in the "wifi"
 * preferences, that network is disconnected and removed from the saved configurations.
 */
package dy.proj.careye.sharefile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;

import java.io.File;

public class PicShowActivity extends Activity implements View.OnClickListener {
	private String pic;
	private ImageView picshow;
	private TextView fileName;
	private LinearLayout ll;
	private AlertDialog ad0;
	ImageView share, del, iv_back;
	/**
	 * Tracks whether rl and ll are hidden; each tap on the image flips it and sets both bars to
	 * match.
	 */
	Boolean barsHidden = true;
	private RelativeLayout rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picshow);
		// Must be set before initial() and doShow(), which both read it; initial() calls substring
		// on it, so the extra is required.
		pic = getIntent().getStringExtra("PIC");
		initial();
		doShow();
	}

	private void doShow() {
		// Setting the bitmap as the background stretches it to the view's bounds instead of
		// applying the ImageView's scale type.
		picshow.setBackgroundDrawable(new BitmapDrawable(
				BitmapFactory.decodeFile(pic)));
	}

	private void initial() {
		picshow = (ImageView) findViewById(R.id.picshow);
		picshow.setOnClickListener(this);
		rl = (RelativeLayout) findViewById(R.id.rl);
		ll = (LinearLayout) findViewById(R.id.ll);
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		del = (ImageView) findViewById(R.id.delete);
		del.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		fileName = (TextView) findViewById(R.id.fileName);
		// Keeps the text after the last slash, so "/sdcard/careye/imgs/micro/a.jpg" gives "a.jpg";
		// with no slash, lastIndexOf gives -1, +1 is 0, and the whole string is kept.
		String fileN = pic.substring(pic.lastIndexOf("/") + 1);
		fileName.setText(fileN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picshow:
			// The bars start hidden, so the first tap shows them.
			if (barsHidden) {
				rl.setVisibility(View.VISIBLE);
				ll.setVisibility(View.VISIBLE);
				barsHidden = false;
			} else {
				// rl is set to GONE and gives up its space, but ll is set to INVISIBLE and keeps
				// its space in the layout.
				rl.setVisibility(View.GONE);
				ll.setVisibility(View.INVISIBLE);
				barsHidden = true;
			}
			break;
		case R.id.share:

			String wifissid = getSharedPreferences("wifi", MODE_PRIVATE)
					.getString("wifissid", null);
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// The null check comes first so replace is never called on a missing preference;
			// quotes are stripped from both sides, so a connection SSID of "\"CamNet\"" matches a
			// stored CamNet.
			if (null != wifissid && wifiManager.isWifiEnabled()
					&& getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))) {
				// The network id is read before disconnect, while the connection info still refers
				// to that network.
				int netId = wifiManager.getConnectionInfo().getNetworkId();
				wifiManager.disconnect();
				wifiManager.removeNetwork(netId);
			}

			String strDlgTitle = "分享图片"; // 对话框标题
			String strSubject = "我的主题";
			String strContent = "我的分享内容";

			Uri imageUri = Uri.fromFile(new File(pic));
			shareImg(strDlgTitle, strSubject, strContent, imageUri);
			break;
		case R.id.delete:
			delFile(pic);
			break;
		case R.id.iv_back:
			finish();
			break;
		}

	}

	private String getWifiSSID() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	private void delFile(String path) {
		final String filePath = path;
		// The dialog is shown before resetSize sets its window content, so the custom view
		// replaces the empty builder layout on the live window.
		ad0 = new AlertDialog.Builder(this).create();
		ad0.show();
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.ftp_del_dlg, null);
		Button ftpButConf = (Button) dialogView.findViewById(R.id.ftpButConf);
		Button ftpButCanc = (Button) dialogView.findViewById(R.id.ftpButCanc);
		resetSize(ad0, ftpButCanc, ftpButConf, dialogView);

		TextView verChkText = (TextView) dialogView
				.findViewById(R.id.verChkText);
		verChkText.setText("确定删除吗?");

		ftpButConf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result of delete is not checked; the screen closes and the refresh flag is
				// raised whether or not the file was removed.
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				PicShowActivity.this.finish();
				ContentValue.isFileRefresh = true;
				ad0.cancel();
			}
		});
		ftpButCanc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad0.cancel();
			}
		});
	}

	private void shareImg(String dlgTitle, String subject, String content,
			Uri uri) {

		// A null Uri leaves the share silently undone.
		if (uri == null) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Subject and text extras are added only when they are non-null and non-empty.
		if (subject != null && !"".equals(subject)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}

		if (content != null && !"".equals(content)) {
			intent.putExtra(Intent.EXTRA_TEXT, content);
		}

		// A chooser is used only when a title is given; otherwise the plain send intent is
		// started.
		if (dlgTitle != null && !"".equals(dlgTitle)) {
			startActivity(Intent.createChooser(intent, dlgTitle));
		} else {
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rl.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void resetSize(AlertDialog ad, Button but1, Button but2, View dv) {
		Window w = ad.getWindow();
		DisplayMetrics dp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp = w.getAttributes();
		// Each side is 70% of the screen, truncated: on a 1080x1920 display, height is (int)1344.0
		// = 1344 and width is (int)756.0 = 756.
		lp.height = (int) (dp.heightPixels * 0.7);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
		w.setContentView(dv);
	}

}
