/*
 * Ties the lane service to the module lifecycle. onInit starts TrafficLaneService through the
 * application context and keeps the Intent, and onDeinit stops the service with that same Intent.
 */
package dy.proj.careye.module;

import android.content.Intent;

import dy.lib.util.AppApplication;
import dy.lib.util.DYLog;
import dy.proj.careye.service.TrafficLaneService;

public class TrafficLaneModule implements IModule{
	Intent intent = null;
	@Override
	public void onInit() {
		intent = new Intent(AppApplication.context, TrafficLaneService.class);
		AppApplication.context.startService(intent);
	}

	@Override
	public void onDeinit() {
		// A null intent means onInit never ran. The field is not cleared afterwards, so a later
		// call stops the service again.
		if(intent != null){
			AppApplication.context.stopService(intent);
			DYLog.i("remove trafficLaneModule service");
		}
		
	}

}
