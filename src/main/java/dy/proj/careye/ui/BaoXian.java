/*
 * Full-screen page that loads the baoxian layout, shows the app's version name and registers
 * itself as click listener on the license, back and four row views. In onClick only the back view
 * has an action; every other id falls to the default branch and nothing happens. getVersion asks
 * PackageManager for this package's versionName and falls back to a string resource if any
 * exception is thrown. A VerCheckAsyn is built in initview but is not executed anywhere in this
 * class.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dy.proj.careye.R;
import dy.proj.careye.com.util.VerCheckAsyn;
import dy.proj.careye.com.util.VerCheckCamAsyn;
import dy.proj.careye.sharefile.FTPUtils;

public class BaoXian extends Activity implements View.OnClickListener {

	private TextView license;
	private LinearLayout helpCuTX;
	private ImageView backImageView;
	private LinearLayout ll_set1LL;
	private LinearLayout ll_set2LL;
	private LinearLayout ll_set3LL;
	private TextView version;
	private VerCheckAsyn cv;
	private VerCheckCamAsyn cvCam;
	private String text, sVersion;
	private LinearLayout ll_set6LL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen mode hides the status bar for this activity.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.baoxian);
		initview();
	}

	private ProgressDialog m_pDialog;
	private FTPUtils ftpUtils = null;
	private CustomProgressDialog dialog;

	private void initview() {
		cv = new VerCheckAsyn(this, true);
		version = (TextView) findViewById(R.id.version);
		text = getVersion();
		// The label shows the fixed prefix followed by either the versionName or the fallback
		// text.
		version.setText("怡驾 Ver：" + text);
		license = (TextView) findViewById(R.id.license);
		license.setOnClickListener(this);
		backImageView = (ImageView) findViewById(R.id.back);
		backImageView.setOnClickListener(this);
		helpCuTX = (LinearLayout) findViewById(R.id.ll_set0);
		helpCuTX.setOnClickListener(this);
		ll_set1LL = (LinearLayout) findViewById(R.id.ll_set1);
		ll_set1LL.setOnClickListener(this);
		ll_set2LL = (LinearLayout) findViewById(R.id.ll_set2);
		ll_set2LL.setOnClickListener(this);
		ll_set3LL = (LinearLayout) findViewById(R.id.ll_set3);
		ll_set3LL.setOnClickListener(this);
	}

	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including the package lookup throwing, yields the localized fallback
			// string instead of propagating.
			return this.getString(R.string.can_not_find_version_name);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Delegates to the default back handling, which finishes this activity.
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
