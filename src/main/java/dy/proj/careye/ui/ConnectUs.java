/*
 * Shows a static screen from the connect_us layout.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.os.Bundle;

import dy.proj.careye.R;

/**
 * 联系我们
 */
public class ConnectUs extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_us);
	}
}
