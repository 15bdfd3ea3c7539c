package dy.proj.careye.stubs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dy.proj.careye.player.MultiPlayer;

/**
 * The README's start: brings up the stand-in camera (ShadowGTJni) on its loopback address with an
 * empty card, then Robolectric, the app's host here, creates the application and opens the
 * manifest's launcher activity, and this prints what the screen shows. A start, not a test.
 */
public class StartApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			File card = Files.createTempDirectory("card").toFile();
			ShadowGTJni.startCamera(card);
			System.out.println("Camera stand-in: " + MultiPlayer.getCameraIp() + " (FTP 21, HTTP 80), card " + card);
			System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			if (launch == null) {
				System.out.println("No launcher activity in the manifest.");
				return;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView(), "");
		}

		private static void print(View view, String indent) {
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
					? view.getResources().getResourceEntryName(view.getId()) : "";
			if (!name.isEmpty() || view instanceof TextView) {
				System.out.println(indent + view.getClass().getSimpleName() + " " + name
						+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
			}
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					print(group.getChildAt(i), indent + "  ");
				}
			}
		}
	}
}
