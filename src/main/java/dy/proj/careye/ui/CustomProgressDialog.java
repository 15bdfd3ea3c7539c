/*
 * A loading dialog that cannot be dismissed by touching outside, showing an animation resource and
 * a message. The animation starts in onStart and stops in onStop only if the image's drawable is
 * an AnimationDrawable, so a static drawable also works.
 */
package dy.proj.careye.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dy.proj.careye.R;

/**
 * 加载中对话框: 一个逐帧动画和一行提示文字。
 */
public class CustomProgressDialog extends Dialog {

	private ImageView loadingIv;

	public CustomProgressDialog(Context context, String message, int animRes) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		loadingIv = (ImageView) findViewById(R.id.loadingIv);
		loadingIv.setImageResource(animRes);
		TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
		loadingTv.setText(message);
		// A null or empty message hides the text line, leaving only the image.
		loadingTv.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Drawable d = loadingIv.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	@Override
	protected void onStop() {
		Drawable d = loadingIv.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
		super.onStop();
	}
}
