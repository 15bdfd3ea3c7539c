package dy.proj.careye.stubs;

import android.os.Environment;

import java.nio.file.Path;

import org.robolectric.shadows.ShadowEnvironment;

import dy.proj.careye.CareyeApplication;
import dy.proj.careye.module.ModuleManager;

/**
 * Stand-in for the Android host's process end. Robolectric calls onTerminate after every test, which a
 * device never does; CareyeApplication.onTerminate ends the process with System.exit. This keeps the
 * test JVM alive and does the rest of that onTerminate: the modules are deinitialised, so the next
 * test's application can init them again. The stand-ins' static state (the camera and its
 * servers, the player, the converter) starts afresh for the next test as well. External storage
 * stays in one folder across tests, as on a phone.
 */
public class HostApplication extends CareyeApplication {
	/** A phone's external storage stays put; Robolectric's moves with each test, while Util and LoadPropertie keep the first. */
	private static Path storage;

	@Override
	public void onCreate() {
		if (storage == null) storage = Environment.getExternalStorageDirectory().toPath();
		ShadowEnvironment.setExternalStorageDirectory(storage);
		storage.toFile().mkdirs();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		ModuleManager.getInstance().deinit();
		ShadowGTJni.reset();
		ShadowMultiPlayer.reset();
		ShadowConverter.reset();
	}
}
