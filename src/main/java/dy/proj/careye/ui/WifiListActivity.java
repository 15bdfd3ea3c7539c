/*
 * Lists nearby Wi-Fi access points whose SSID contains "CarAP" and connects the phone to the one
 * the user picks. A background thread starts a RefreshDataTask every 2 s; each task scans off the
 * UI thread and refills the cameras list, which the adapter shares by reference. Tapping a row
 * opens a password dialog. Confirming stores the SSID in the "wifi" preferences and the password
 * in "wifipassword", then calls connectWIFI, which adds the network through WifiAdmin and posts a
 * message delayed 10 s. The handler then compares the connected SSID with wifissid and either
 * opens MainActivity or clears the saved SSID.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dy.proj.careye.R;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.DoToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiListActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private static final int CHECK = 0;
	private static final int REFRESHHANDLER = 4;
	ScanResult scanResult;
	  /**
	   * Filtered access points shown in the list; the same object is held by MyAdapter, so it is
	   * cleared and refilled in place rather than replaced.
	   */
	  List<ScanResult> cameras;
	 /**
	  * Filtered result of the latest background scan, copied into cameras by onPostExecute.
	  */
	 List<ScanResult> scannedCameras;
	 /**
	  * Raw scan results from the latest getScanResults call, reassigned by each refresh task.
	  */
	 List<ScanResult> list;
	 private  ProgressBar ftpPBar;
	/**
	 * SSID being connected to, read back from preferences in connectWIFI and compared by the
	 * handler; it is set before the delayed message is posted.
	 */
	private String wifissid;
	private WifiManager wifiManager;
		public WifiInfo wifiInfo;
	MyAdapter adapter;
	private WifiListActivity activity;
	private TextView tv1;
	private RelativeLayout rl1;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.wifiactivity_set);

		// init runs before activity is assigned; activity is only read in connectWIFI, which runs
		// later from a click.
		init();
		 activity = this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void init(){
		 ftpPBar = (ProgressBar) findViewById(R.id.ftpPBar); 
		 tv1=(TextView) findViewById(R.id.textView1);
		 rl1=(RelativeLayout) findViewById(R.id.relativeLayout1);
		 tv =(TextView) findViewById(R.id.wifi_s);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// getScanResults returns what the system last scanned, which can be stale until the
		// refresh tasks run.
		list = wifiManager.getScanResults();

		ListView listView = (ListView) findViewById(R.id.listView);
		if (list != null) {   
		
			  /* 创建表达式对象 */
			  // find() matches "CarAP" anywhere in the SSID, case-sensitively, so "MyCarAP2" is
			  // listed too.
			  Pattern p = Pattern.compile("CarAP");  
		      /* 织入匹配条件 */
		      cameras = new ArrayList<ScanResult>();
		  
		      for(int i=0;i<list.size();i++){  
		    		 ScanResult ap = list.get(i);
		    	  /* 创建匹配对象 */
		          Matcher matcher = p.matcher(ap.SSID);
		        
		         /* 当条件满足时，将返回true ，否则返回false */
		          if(matcher.find()){   
		             cameras.add(ap);
		          }
		     }
		   
			// The adapter keeps this exact list, so later in-place changes to cameras show after
			// notifyDataSetChanged.
			adapter = new MyAdapter(this, cameras); 
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			// Refreshing starts only when the first scan list is non-null; the thread stops once
			// the activity is finishing.
			refreshListThread.start();
		} else {
			Toast.makeText(this, "wifi为空", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * WIFILIST点击事件 选项弹出
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row position, which indexes cameras directly because the adapter is
		// backed by it.
		scanResult = cameras.get(arg2);
		AlertDialog dlg = new AlertDialog.Builder(WifiListActivity.this)
				.create();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.hy_set_wifipassword, null);
		dlg.setView(layout);
		// The dialog is shown first, then its window is resized to 70% of the display, e.g.
		// 1080x1920 gives 756x1344.
		dlg.show();
		// 设置弹出窗口是否可以消失
		dlg.setCanceledOnTouchOutside(false);
		//选择对话框的设置
		Window window = dlg.getWindow();
		//get screen
		Display d = getWindowManager().getDefaultDisplay();
		//get parem
		WindowManager.LayoutParams p = window.getAttributes();
		//set the height
		p.height = (int) (d.getHeight()*0.7);
		//set the width
		p.width = (int) (d.getWidth()*0.7);
		//set the parem
		window.setAttributes(p);
		
		View view =getLayoutInflater().inflate(R.layout.hy_set_wifipassword, null);
		// The window content is replaced by this fresh inflation, so every view looked up below
		// comes from view.
		window.setContentView(view);
		//显示数据
		final EditText password = (EditText) view.findViewById(R.id.password);
		password.setVisibility(View.VISIBLE);//显示密码输入框
		//wifi-PassWord
		SharedPreferences shareWIFIPassWord = getSharedPreferences("wifipassword", Context.MODE_PRIVATE);
		// Passwords are keyed by the SSID exactly as scanned, without quotes; connectWIFI strips
		// quotes before its lookup so the keys match.
		String cPassword = shareWIFIPassWord.getString(scanResult.SSID,null);
		if(cPassword!=null){
			//发现密码存在，直接显示
			password.setText(cPassword);
		}
		TextView wifiTextView = (TextView) view.findViewById(R.id.textView1);
		wifiTextView.setText(scanResult.SSID+"");
		
		ImageView wifi_zd=(ImageView) view.findViewById(R.id.wifi_zd);
		ImageView wifi_sd=(ImageView) view.findViewById(R.id.wifi_sd);
		//单击事件
		wifi_zd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 密码
				String pw = password.getText().toString();
				SharedPreferences sharedPreferences=getSharedPreferences("wifi",MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putString("wifissid", scanResult.SSID);
				// Eight characters minimum: "abc12345" passes, "abc1234" only shows the toast and
				// keeps the dialog open.
				if (pw.length() >= 8) {
					SharedPreferences shareWIFIPassWord = getSharedPreferences("wifipassword", Context.MODE_PRIVATE);
					SharedPreferences.Editor e = shareWIFIPassWord.edit();
					e.putString(scanResult.SSID, pw);
					e.commit();
					// Both commits must finish before connectWIFI, because it reads the SSID and
					// password back from preferences instead of taking them as arguments.
					editor.commit();
					String wifissid = getSharedPreferences("wifi", MODE_PRIVATE).getString("wifissid", null);
					tv.setText(wifissid);
					// An open-network config (no key management) with the SSID wrapped in quotes
					// is added before the password-based config from connectWIFI.
					WifiConfiguration config = getconfig(scanResult.SSID);
					wifiManager.addNetwork(config);
					//连接热点
					connectWIFI();
					// The dialog closes right away; the result of the connection attempt is
					// handled 10 s later by the handler.
					dlg.cancel(); 
					
				} else {
					new DoToast()
					.doDispToast("密码至少为8位", Toast.LENGTH_SHORT);
				}
			}
		});
		//单击事件
		wifi_sd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
			}
		});
	}
	/**
	 * Bound to the main thread's looper, so the checks it triggers can update views and start
	 * activities directly.
	 */
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg){
		        super.handleMessage(msg);
		        switch(msg.what){
		                // getSSID usually returns the name in double quotes, so quotes are
		                // stripped from both sides before comparing; "\"CarAP1\"" equals "CarAP1".
		                case REFRESHHANDLER:
		                	//未连上所选wifi时清除保存的状态
		                	if( (getWifiSSID().replace("\"", "")).equals(wifissid.replace("\"", ""))){
		                		changeActivity();
			                	}else{
			                		clearSet();
				                	}
		                        break;
		        }
		 }       
	};
	   /**
	    * Clears every key in "wifi" (the saved SSID) but keeps saved passwords, so the dialog
	    * still prefills them next time.
	    */
	   private void clearSet()  {
		   	   ftpPBar.setVisibility(View.INVISIBLE);
			   SharedPreferences sharedPreferences=getSharedPreferences("wifi",MODE_PRIVATE);
			   SharedPreferences.Editor editor=sharedPreferences.edit();
			   editor.clear();
			   editor.commit();
			   Toast.makeText(getApplicationContext(), "发生验证错误", Toast.LENGTH_SHORT).show();
	    }
	   private void changeActivity() {
		   	ftpPBar.setVisibility(View.INVISIBLE);
			Intent intent=new Intent();
			intent.setClass(WifiListActivity.this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and removes activities above
			// it in the task.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			startActivity(intent);
			Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
	  }
	
	/**
	 * Starts a scan task every 2000 ms until the activity is finishing. An interrupt is only
	 * logged.
	 */
	Thread refreshListThread = new Thread(){  
	    public void run() {
	        // Each pass launches a new task without waiting for the previous one, so several scans
	        // can overlap.
	        while(!WifiListActivity.this.isFinishing()) {  
	        		//如果AsyncTask执行期间后台的数据源没发生变更则无所谓，即使发生变更不会更新到UI上的  
	            new RefreshDataTask().execute();
	            try{
	                 this.sleep(2000);
	            }catch(InterruptedException e){
	                 e.printStackTrace();  
	            }  
	        }  
	    }
	}; 
	/** 
	 * 通过wifiSSID连接wifi 
	 */
	private void connectWIFI() {
		// Sets up the connection attempt; shows the progress bar that the handler later hides in
		// either outcome.
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// The fallback is the text "null", so a missing SSID becomes a string rather than a null
		// reference.
		wifissid=getSharedPreferences("wifi", MODE_PRIVATE).getString("wifissid", "null");
		SharedPreferences shareWIFIPassWord = getSharedPreferences("wifipassword", Context.MODE_PRIVATE);
		// Lookup uses the unquoted SSID; if no password was saved, the literal default is used.
		String password = shareWIFIPassWord.getString(wifissid.replace("\"", ""),"12345678");
		if(wifiManager.isWifiEnabled()){//判断wifi是否开启
			// Disconnecting first keeps the current network from staying active while the new one
			// is added.
			wifiManager.disconnect();
			ftpPBar.setVisibility(View.VISIBLE);
			WifiAdmin wifiadmin=new WifiAdmin(activity);
			wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(wifissid.replace("\"", ""), password, 3));
			// The 10 s delay gives the phone time to authenticate before the handler checks which
			// SSID is connected.
			Message msg = new Message(); 
			msg.what = REFRESHHANDLER;
			/*延迟发送，让手机去验证密码，同时显示进度条*/
			handler.sendMessageDelayed(msg, 10000);
		}else{
				ftpPBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT).show();
				// With Wi-Fi off, no message is posted; the saved SSID is cleared at once instead.
				clearSet();
			}
	}
	
   /**
    * 
    * 设置Wifi
    */
	public WifiConfiguration getconfig(String SSID){
		 // Every allowed-set bitset is cleared so only KeyMgmt.NONE is allowed, giving an open
		 // network.
		 WifiConfiguration config = new WifiConfiguration();  
		 config.allowedAuthAlgorithms.clear();  
		 config.allowedGroupCiphers.clear();  
		 config.allowedKeyManagement.clear();  
		 config.allowedPairwiseCiphers.clear();  
		 config.allowedProtocols.clear();  
		 //指定对应的SSID  
		 config.SSID = "\"" + SSID + "\"";  
		 //不需要密码的场景  
		 config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		 return config;
	}
/**
 * 获得当前连接wifi
 */
	private String getWifiSSID() {
		
		 // Refreshes the wifiInfo field too; the SSID it returns may be quoted, which is why
		 // callers strip quotes.
		 wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
		 wifiInfo=wifiManager.getConnectionInfo();
		return  wifiInfo.getSSID();
	}
	
	/**
	 * listView 适配器
	 *
	 */
	public class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;
		List<ScanResult> cameras;

		/**
		 * Stores the list reference, not a copy, so rows reflect changes the activity makes to
		 * cameras.
		 */
		public MyAdapter(Context context, List<ScanResult> cameras) {
			inflater = LayoutInflater.from(context);
			this.cameras = cameras;
		}

		public int getCount() {
			return cameras.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the ScanResult. Callers read from cameras directly.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * cameras:scanResult(属性level,SSID,BSSID)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not used.
			View view = inflater.inflate(R.layout.item_wifi_list, null);
			ScanResult scanResult = cameras.get(position);
			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(scanResult.SSID);// scanResult.SSID=wifi名
			TextView signalStrenth = (TextView) view.findViewById(R.id.signal_strenth);
					// level is in dBm and negative, so the absolute value is shown: -45 becomes
					// "45".
					signalStrenth.setText(String.valueOf(Math.abs(scanResult.level)));// scanResult.BSSID=MAC地址，scanResult.level=信号强度
			return view;
		}
	}
	 /**
	  * Scans and filters in doInBackground, then republishes the result on the UI thread in
	  * onPostExecute.
	  */
	 private class RefreshDataTask extends AsyncTask<Void, Void, List<ScanResult>>{
	        /** 
	         * AsyncTask<Params, Progress, Result>： 
	         * Params：在执行AsyncTask时需要传入的参数，可用于在后台任务中使用。 
	         * Progress：后台任务执行时，如果需要在界面上显示当前的进度，则使用这里指定的泛型作为进度单位。 
	         * Result: 当任务执行完毕后，如果需要对结果进行返回，则使用这里指定的泛型作为返回值类型 
	         */  
	        @Override  
	        protected List<ScanResult> doInBackground(Void... params) {
	        	wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    		// startScan only requests a scan; getScanResults may still return the previous
	    		// results.
	    		wifiManager.startScan();
	    		list = wifiManager.getScanResults();
				  // Same substring filter as in init, so only SSIDs containing "CarAP" reach the
				  // list.
				  Pattern p = Pattern.compile("CarAP");  
			      /* 织入匹配条件 */
			      scannedCameras = new ArrayList<ScanResult>();
			      for(int i=0;i<list.size();i++){  
			    		 ScanResult ap = list.get(i);
			    	  /* 创建匹配对象 */
			          Matcher matcher = p.matcher(ap.SSID);
			        
			         /* 当条件满足时，将返回true ，否则返回false */
			          if(matcher.find()){   
			             scannedCameras.add(ap);
			          }
			     }
	    			return scannedCameras;
	    		 }
	        
	        /** 
	         * 在这个方法中修改UI信息 
	         * 在这里void doInbinckgroud时就是异步线程 
	         */  
	        @Override  
	        protected void onPostExecute(List<ScanResult> result) {
	        	// Clearing and refilling in place keeps the adapter's reference valid; assigning a
	        	// new list would leave the adapter on the old one.
	        	cameras.clear();
	        	// Copies from the field scannedCameras, which is the same list doInBackground
	        	// returned as result.
	        	for(int i=0;i<scannedCameras.size();i++){
	        		ScanResult sr=scannedCameras.get(i);
	        		cameras.add(sr);
	        	}
	        	// Makes the ListView call getCount and getView again with the refilled list.
	        	adapter.notifyDataSetChanged();  
	            super.onPostExecute(result);  
	        } 
	 }
}
