package dy.proj.careye.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cxm.av.Converter;

import dy.proj.careye.R;
import dy.proj.careye.player.MultiPlayer;

public class TestHLSActivity extends Activity
{
	private Converter mconverter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		mconverter = new Converter();
		// A conversion starts on every resume. onPause cancels it only while isComplete() still
		// reports CONVERTER_COMPLETE_INPROGRESS.
		mconverter.convert("http://" + MultiPlayer.getCameraIp() + "/20160218202558.hls/video.m3u8", Environment.getExternalStorageDirectory() + "/out.mp4");
		checkResult();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (mconverter.isComplete() == Converter.CONVERTER_COMPLETE_INPROGRESS) {
			mconverter.cancel();
		}
	}
	
	private void checkResult()
	{
		// Polls once a second on the main looper. Success finishes the activity, failure or
		// cancel stops polling, and any other value schedules another check.
		new Handler().postDelayed(new Runnable(){public void run() {
			int ret = mconverter.isComplete();
			if (Converter.CONVERTER_COMPLETE_SUCCESS == ret) {
				Log.d("TestHLSActivity", "Complete...");
				finish();
			} else if (Converter.CONVERTER_COMPLETE_FAIL == ret) {
				Log.d("TestHLSActivity", "Failed...");
			} else if (Converter.CONVERTER_COMPLETE_CANCEL == ret) {
				Log.d("TestHLSActivity", "Cancel...");
			} else {
				Log.d("TestHLSActivity", "In progress...");
				checkResult();
			}
		}}, 1000);
	}
}
