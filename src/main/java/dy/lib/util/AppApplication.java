/*
 * Keeps the application context in a static field once onCreate runs, so code without a Context
 * can reach it.
 */
package dy.lib.util;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类，保存全局Context
 */
public class AppApplication extends Application {
	public static Context context;

	public AppApplication() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
