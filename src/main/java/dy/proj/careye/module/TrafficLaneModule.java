package dy.proj.careye.module;

import android.content.Intent;

import dy.lib.util.AppApplication;
import dy.lib.util.DYLog;

/**
 * onDeinit stops a service only when intent is non-null, and nothing here sets it.
 */
public class TrafficLaneModule implements IModule{
	Intent intent = null;
	@Override
	public void onInit() {
	}

	@Override
	public void onDeinit() {
		if(intent != null){
			AppApplication.context.stopService(intent);
			DYLog.i("remove trafficLaneModule service");
		}
		
	}

}
