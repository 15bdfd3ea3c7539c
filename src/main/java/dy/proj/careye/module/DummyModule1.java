/*
 * Module that only logs its init and deinit calls. ModuleManager.init does not register it, so it
 * runs only through addModule.
 */
package dy.proj.careye.module;

import dy.lib.util.DYLog;

public class DummyModule1 implements IModule {

	@Override
	public void onInit() {
		DYLog.i("In DummyModule1 onInit");
	}

	@Override
	public void onDeinit() {
		DYLog.i("In DummyModule1 onDeinit");
	}

}
