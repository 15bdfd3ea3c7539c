package dy.proj.careye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dy.lib.util.AppApplication;
import dy.proj.careye.com.util.LoadPropertie;
import dy.proj.careye.module.ModuleManager;
import dy.proj.careye.module.TrafficLaneModule;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@Test
	public void applicationStartsWithItsModule() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CareyeApplication);
		assertSame(RuntimeEnvironment.getApplication(), CareyeApplication.context);
		assertSame(CareyeApplication.context, AppApplication.context);
		assertTrue(ModuleManager.getInstance().isInit());
		ModuleManager.getInstance().getModule(TrafficLaneModule.class);
	}

	@Test
	public void loadPropertieReadsShippedConfig() {
		// Static: joined to the external storage folder of whichever test loaded the class first.
		String video = "/careye/video/download/video+imgs/";
		assertTrue(LoadPropertie.localVideoPartPath.endsWith(video));
		String root = LoadPropertie.localVideoPartPath.substring(0, LoadPropertie.localVideoPartPath.length() - video.length());
		assertEquals(root + "/careye/imgs/micro/", LoadPropertie.localImgMicroPartPath);
		assertEquals("/", LoadPropertie.remotePath);
		assertEquals(":9090", LoadPropertie.REMOTEPORT);
		assertEquals(21, LoadPropertie.FTPPort);
		assertTrue(LoadPropertie.timeOut > 0);
		assertTrue(LoadPropertie.downPath.endsWith("/"));
	}
}
