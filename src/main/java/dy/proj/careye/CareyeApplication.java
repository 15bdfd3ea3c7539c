/*
 * Application subclass that stores its application context in a static field and starts the
 * ModuleManager singleton on create. On terminate it releases the modules and exits the process.
 * getAppResources returns null until onCreate has set that context.
 */
package dy.proj.careye;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import dy.lib.util.AppApplication;
import dy.proj.careye.module.ModuleManager;

public class CareyeApplication extends AppApplication {
	public static Context context;

	public CareyeApplication(){
		super();
	}

	@Override
	public void onCreate(){
		super.onCreate();
		this.context=this.getApplicationContext();
		
		ModuleManager.getInstance().init();
        Log.i("CareyeApplication", "-----------------application started");
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();

        Log.i("CareyeApplication", "-----------------application stoped");
		ModuleManager.getInstance().deinit();
        
        // Ends the process only after the modules are released.
        System.exit(0);
	}


	/**
	 * 读取Resources
	 */
	public static Resources getAppResources(){
		if (context==null)
			return null;
		else
            return context.getResources();
	}

    
}
