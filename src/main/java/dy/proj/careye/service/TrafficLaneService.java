/*
 * Background service that plays a lane sound driven by the native player. onCreate creates an
 * SDLSurface and, one second later, registers itself as the surface's notifier and starts it. An
 * event 1 clears the native lane flag and starts a poll loop on the handler. Each poll reads the
 * native lane type to decide whether to play the sound and when to poll next. onDestroy removes
 * all pending handler work before stopping the surface.
 */
package dy.proj.careye.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.player.INotifier;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.ui.SDLSurface;

public class TrafficLaneService extends Service implements INotifier{

	private MediaPlayer mPlayer;
	private SDLSurface msuSurface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DYLog.i("TrafficLaneService onCreate");
		msuSurface = new SDLSurface(this);
		
		Runnable multiRunnable = new Runnable(){
			@Override
			public void run(){
				msuSurface.setNotify(TrafficLaneService.this);
				msuSurface.start();
			}
		};
		// handler is a field, so it already exists when onCreate runs. onDestroy removes this
		// delayed start if the service ends within the second.
		handler.postDelayed(multiRunnable, 1000);
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DYLog.i("traffic lane service ondestory");
		// Drops the queued poll and the delayed start before the surface is stopped.
		handler.removeCallbacksAndMessages(null);
		msuSurface.stop();
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what is never read, so the first message (0) and the repeats (5) take the same
			// path.
			int type = MultiPlayer.nativeGetLaneType();

			// Types 0 and 1 play the sound and poll again after 3000 ms, and types 2 and 3 poll
			// again after 10 ms. Any other value sends nothing, which ends the loop until the next
			// event 1.
			if(type == 0){
				playLaneMedia();
				handler.sendEmptyMessageDelayed(5, 3000);
			}else if(type == 1){
				playLaneMedia();
				handler.sendEmptyMessageDelayed(5, 3000);
			}else if(type == 2){
				handler.sendEmptyMessageDelayed(5, 10);
			}else if(type == 3){
				handler.sendEmptyMessageDelayed(5, 10);
			}
			DYLog.i("type = "+type);
		}
	};

	@Override
	public void onNotify(int event, int args) {
		// Only event 1 acts; args is just logged. Each such event starts one more poll chain, so
		// repeated events can keep several chains running at once.
		if (1 == event) {
			DYLog.i("onNotify="+args);
			MultiPlayer.nativeSetLaneBool(false);
			handler.sendEmptyMessage(0);
			
		}
	}
	
	
	public void playLaneMedia() {

		// While a player exists the call does nothing, so polls during playback do not restart the
		// sound. The completion listener releases the player and clears the field so the next call
		// creates a new one.
		if (mPlayer == null) {
			mPlayer = MediaPlayer.create(this, R.raw.lane);
			mPlayer.setLooping(false);
			mPlayer.start();
			
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	                mPlayer.release();
	                mPlayer = null;
	            }                    	
		    						
			});
		}
	}

}
