/*
 * Sets the window title and loads a page into a WebView, both from the launching intent's string
 * extras.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import dy.proj.careye.R;

/**
 * 显示assets中的网页：用户使用协议、功能介绍。"LP"为网页地址，"TT"为标题
 */
public class license extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license);
		setTitle(getIntent().getStringExtra("TT"));
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.loadUrl(getIntent().getStringExtra("LP"));
	}
}
