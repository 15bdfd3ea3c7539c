/*
 * Shows the live camera stream on an SDLSurface that runs from onResume to onPause. The shutter
 * button starts a ShareSenderAsynDao task with this activity's handler; the existing comment notes
 * it shows the photo through the public static views. The handler opens a share chooser for
 * SENDHANDLER and hides the photo preview for HIDEPG. ContentValue.isTakePG blocks a second shot
 * while it is set.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.com.util.ContentValue;
import dy.proj.careye.com.util.ShareSenderAsynDao;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;

/**
 * 实时预览：显示摄像头视频流，拍照并分享，进入摄像头设置
 */
public class ImageActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes the handler understands; for SENDHANDLER, msg.obj must be a file path String.
	 */
	private static final int SENDHANDLER = 0;
	private static final int HIDEPG = 2;

	// ShareSenderAsynDao 通过这些静态成员显示拍到的照片
	public static View pgLayout;
	public static ImageView pg;
	public static long pgShowTime; // 照片显示的时间
	/**
	 * Static so ProgressDialogHide can reach it without an instance; each new shot replaces it.
	 */
	private static CustomProgressDialog dialog;

	private SDLSurface surface;

	/**
	 * Created during construction on the main thread, so messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDHANDLER:
				sharePic((String) msg.obj);
				break;
			case HIDEPG:
				// pg and pgLayout are set in onCreate, so this message must arrive after the
				// activity was created.
				pg.setVisibility(View.GONE);
				pgLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_activity);
		surface = (SDLSurface) findViewById(R.id.sdl_surface);
		pgLayout = findViewById(R.id.pgLayout);
		pg = (ImageView) findViewById(R.id.pg);
		findViewById(R.id.bt_main).setOnClickListener(this);
		findViewById(R.id.main_set).setOnClickListener(this);
		findViewById(R.id.ia_back).setOnClickListener(this);
		// 手机设置里的开关（showBool）交给播放器
		boolean showBool = getSharedPreferences("wifi", Context.MODE_PRIVATE).getBoolean("showBool", false);
		// The stored switch, false if never saved, reaches the native player before the stream
		// starts in onResume.
		MultiPlayer.nativeSetShowBool(showBool);
	}

	@Override
	protected void onResume() {
		super.onResume();
		surface.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		surface.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_main:
			// 上一次拍照未结束时不再拍照
			if (!ContentValue.isTakePG) {
				ContentValue.isTakePG = true;
				dialog = new CustomProgressDialog(this, "正在拍照..", R.anim.frame);
				dialog.show();
				new ShareSenderAsynDao(this, handler).execute();
			}
			break;
		case R.id.main_set:
			startActivity(new Intent(this, HyCameraSet.class));
			break;
		case R.id.ia_back:
			finish();
			break;
		}
	}

	public static void ProgressDialogHide() {
		if (dialog != null) {
			// hide keeps the dialog object; the next shot creates a new one in its place.
			dialog.hide();
		}
	}

	private void sharePic(String path) {
		DYLog.i("share picture " + path);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(intent, "分享图片"));
	}
}
