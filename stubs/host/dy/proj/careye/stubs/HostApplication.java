package dy.proj.careye.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.shadows.ShadowEnvironment;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.Util;

import dy.proj.careye.CareyeApplication;
import dy.proj.careye.module.ModuleManager;

/**
 * Stand-in for the Android host's process end. Robolectric calls onTerminate after every test, which a
 * device never does; CareyeApplication.onTerminate ends the process with System.exit. This keeps the
 * test JVM alive and does the rest of that onTerminate: the modules are deinitialised, so the next
 * test's application can init them again. The stand-ins' static state (the camera and its
 * servers, the players, the converter) starts afresh for the next test as well.
 * A phone has one external storage, and the app keeps paths under it in static fields (Util,
 * LoadPropertie) that outlive a test; Robolectric gives each test its own, so every test gets
 * the same folder here instead, emptied after each test.
 */
public class HostApplication extends CareyeApplication {
	private static Path storage;

	@Override
	public void onCreate() {
		try {
			if (storage == null) {
				storage = Files.createTempDirectory("careye-storage");
				storage.toFile().deleteOnExit();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ShadowEnvironment.setExternalStorageDirectory(storage);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		ModuleManager.getInstance().deinit();
		ShadowGTJni.reset();
		ShadowMultiPlayer.reset();
		ShadowConverter.reset();
		try {
			// 播放器全进程共用: 下一个测试像新开的界面一样从停止状态开始
			Util.getLibVlcInstance().stop();
		} catch (LibVlcException e) {
			throw new IllegalStateException(e);
		}
		for (File f : storage.toFile().listFiles()) delete(f);
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}
}
