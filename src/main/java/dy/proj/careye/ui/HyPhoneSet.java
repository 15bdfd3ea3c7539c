/*
 * Settings screen whose rows open dialogs or other activities, all sharing the private "wifi"
 * preferences file. The toggle mirrors its checked state into "showBool" there. The WiFi row opens
 * the password dialog only when "wifissid" is stored; a confirmed password goes to the camera
 * through GTJni and is then saved in "wifipassword" under that SSID. The defaults row wipes the
 * "wifi" file and opens WifiListActivity, and the cache row deletes Util.LOCAL_IMG_PATH
 * recursively. Touch listeners only swap row icons while pressed.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import dy.lib.util.DYLog;
import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.sharefile.Util;

import java.io.File;

/**
 * 系统设置界面
 */
public class HyPhoneSet extends Activity implements View.OnClickListener{
	private ImageView iv_set1;
	private LinearLayout ll_mrsz; 
	private LinearLayout ll_wifi;
	private LinearLayout gywm;
	private ToggleButton mTogBtn;
	private LinearLayout clear;
	private ImageView mrszicon,wifiicon,sdcard;
	ProgressDialog m_pDialog;
	/*录像时长*/
	Long videoTime;
	/*亮度*/
	public int u32LumaVal;
	public int u32ContrVal;
	public int u32SatuVal;
	public int u32HueVal;
	int light,dbd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full-screen flags are set before setContentView so the layout is laid out without the
		// status bar.
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.hy_phone_set);
		initview();
	}
	
	private void initview(){
		//版本信息
		gywm = (LinearLayout) findViewById(R.id.gywm);
		gywm.setOnClickListener(this);
		
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		// The stored state is applied before the listener is attached, so this setChecked does not
		// fire onCheckedChanged and rewrite the value it just read.
		Boolean bMTogBtn = getSharedPreferences("wifi",Context.MODE_PRIVATE).getBoolean("showBool", false);
		mTogBtn.setChecked(bMTogBtn);
		DYLog.i("mTogBtn OnCheckedChange" + bMTogBtn);
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	                // Both branches store isChecked under "showBool"; commit writes synchronously,
	                // so the value is on disk before the callback returns.
	                if(isChecked){
	                    SharedPreferences shareWIFIPassWord = getSharedPreferences("wifi", Activity.MODE_PRIVATE);
	    				SharedPreferences.Editor e = shareWIFIPassWord.edit();
	    				e.putBoolean("showBool", true);
	    				e.commit();
	                }else{
	                    SharedPreferences shareWIFIPassWord = getSharedPreferences("wifi", Activity.MODE_PRIVATE);
	    				SharedPreferences.Editor e = shareWIFIPassWord.edit();
	    				e.putBoolean("showBool", false);
	    				e.commit();
	                }

	        }

	    });
		
		ll_wifi = (LinearLayout) findViewById(R.id.ll_set2);
		ll_mrsz = (LinearLayout) findViewById(R.id.ll_set5);

		iv_set1 = (ImageView) findViewById(R.id.iv_set1);
		
		iv_set1.setOnClickListener(this);
		ll_wifi.setOnClickListener(this);
		ll_mrsz.setOnClickListener(this);
		
		wifiicon = (ImageView)findViewById(R.id.wifiicon);
		// Returning false leaves the event unconsumed, so the row's click listener still receives
		// ACTION_UP and onClick runs; this listener only shows the pressed icon on ACTION_DOWN and
		// restores the normal one on ACTION_UP.
		ll_wifi.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					wifiicon.setBackgroundResource(R.drawable.hy_set_wifi_c);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					wifiicon.setBackgroundResource(R.drawable.hy_set_wifi);
				}
				return false;
			}
		});
		
		mrszicon = (ImageView)findViewById(R.id.mrszicon);
		// Same pressed/released icon swap for the defaults row, again returning false so onClick
		// still fires.
		ll_mrsz.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mrszicon.setBackgroundResource(R.drawable.hy_set_hyccsz_c);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mrszicon.setBackgroundResource(R.drawable.yg_set_hyccsz);
				}
				return false;
			}
		});
		
		sdcard = (ImageView)findViewById(R.id.sdcard);
		clear = (LinearLayout) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		
		// Pressed/released icon swap for the cache row; the released image is sdcard_b.
		clear.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sdcard.setBackgroundResource(R.drawable.sdcard);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sdcard.setBackgroundResource(R.drawable.sdcard_b);
				}
				return false;
			}
		});
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 修改默认设置
	 */
	private void showhymrsetAlert() {
		// Asks for confirmation, then clears the "wifi" preferences and opens the WiFi list. Size
		// is 70% of the display in each direction, e.g. 1080x1920 gives 756x1344.
		final AlertDialog dlg = new AlertDialog.Builder(HyPhoneSet.this)
				.create();
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.hy_set_mrsz, null);
		dlg.setView(layout);
		dlg.show();
		// Outside touches are ignored, so the dialog closes only through the two buttons.
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams params = window.getAttributes();
		params.height = (int) (display.getHeight() * 0.7);
		params.width = (int) (display.getWidth() * 0.7);// 设置dialog宽度为屏幕的0.7
		window.setAttributes(params);
		// A second copy of the layout replaces the dialog content here; the buttons below are
		// looked up in this copy, the one actually shown.
		View view = getLayoutInflater().inflate(R.layout.hy_set_mrsz, null);
		window.setContentView(view);

		ImageView wifi_zd = (ImageView) view.findViewById(R.id.wifi_zd);// 确定
		final ImageView wifi_sd = (ImageView) view.findViewById(R.id.wifi_sd);// 取消
			
		wifi_zd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// clear() removes every key in "wifi", including "wifissid" and "showBool", so
				// afterwards the WiFi row only shows a toast and MainActivity's driver button
				// opens WifiListActivity until an SSID is stored again.
				SharedPreferences sharedPreferences = getSharedPreferences("wifi", Context.MODE_PRIVATE); 
				
				//获取sharedPreferences的Editor内部接口对象
				SharedPreferences.Editor editor = sharedPreferences.edit();
				//调用clear（）清除数据
				editor.clear();
				//使之生效
				editor.commit();
				Intent intent =new Intent(HyPhoneSet.this,WifiListActivity.class);
				startActivity(intent);
				dlg.cancel();
			}
			
		});
		
		wifi_sd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
			
		});
		
	}
	
	/**
	 * 从播放地址中取出设备地址并加上端口9090
	 */
	public String getSrv() {
		String srv = "";
		srv = MultiPlayer.avPath;
		String host = "";
		// Splitting on "//" separates the scheme from the rest; only pieces that also contain ';'
		// are searched, and a later piece with '.' overwrites an earlier host.
		String[] srv1s = srv.split("//");
		for (String string : srv1s) {
			if (string.contains(";")) {
				String[] srv2s = string.split(";");
				for (String string2 : srv2s) {
					// The piece holding a '.' is the host, e.g. "p//q.r;s;t" yields "q.r:9090". If
					// no part holds ';', the result is ":9090".
					if (string2.contains(".")) {
						host = string2;
					}

				}
			}
		}
		srv = host + ":" + "9090";
		DYLog.i("srvsrvsrvsrvsrvsrvsrvsrvsrv" + srv);
		return srv;
	}
	@Override
	public void onClick(View v) {
		
		// Routes the clicks of every view registered in initview.
		switch ( v.getId() ) {
						
		/*点击wifi设置——修改wifi密码 */
		case R.id.ll_set2:
		// A stored SSID means a camera has been set up, which is the precondition for changing its
		// WiFi password.
		SharedPreferences sharedPreferences = getSharedPreferences("wifi",MODE_PRIVATE);
		String wifissid = sharedPreferences.getString("wifissid", null);
			if(wifissid != null){
			    pword();
			}else{	
				Toast.makeText(getApplicationContext(), "请配置摄像头", Toast.LENGTH_SHORT).show();	
			}	
		break;
        
		/*修改默认设置*/
		case R.id.ll_set5:
			showhymrsetAlert();
		break;
				
		case R.id.iv_set1:
			// Calls the superclass directly, finishing this activity and returning to the previous
			// screen.
			super.onBackPressed();
		break;
		
		case R.id.clear:
			String path = Util.LOCAL_IMG_PATH;
			File file = new File(path);
			DeleteFile(file);
			// DeleteFile ignores delete results, so success is judged by whether the directory is
			// gone; if anything remains, no toast is shown.
			if(!file.exists()){
				Toast.makeText(getApplicationContext(), "清理缓存成功！", Toast.LENGTH_LONG).show();
			}
		break;
		
		case R.id.gywm:
			Intent intent =new Intent(this,HyHelp.class);
			startActivity(intent);		
		break;
		
		}
	}
    
	/*修改wifi密码*/
	private void pword(){
		// Same dialog construction as showhymrsetAlert: shown first, sized to 70% of the display,
		// then its content replaced by a fresh inflation whose views get the handlers.
		final AlertDialog dlg = new AlertDialog.Builder(HyPhoneSet.this).create();
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.hy_set_changewifipassword, null);
		dlg.setView(layout);
		dlg.show();
	    dlg.setCanceledOnTouchOutside(false);
	    Window window = dlg.getWindow();
	    WindowManager wm = getWindowManager();
	    Display display = wm.getDefaultDisplay();
	    WindowManager.LayoutParams params =window.getAttributes();
	    params.height=(int)(display.getHeight()*0.7);
	    params.width=(int)(display.getWidth()*0.7);//设置dialog宽度为屏幕的0.7
	    window.setAttributes(params); 
	    View view = getLayoutInflater().inflate(R.layout.hy_set_changewifipassword, null);
	    window.setContentView(view);
	    final EditText password = (EditText) view.findViewById(R.id.password);
	    final EditText password2 = (EditText) view.findViewById(R.id.password2);
	    password.setVisibility(View.VISIBLE);
	    
	    TextView wifiTextView = (TextView)view.findViewById(R.id.textView1);
	    wifiTextView.setText(getResources().getString(R.string.hy_password));
	    ImageView wifi_zd = (ImageView) view.findViewById(R.id.wifi_zd);//确定
	    final ImageView wifi_sd = (ImageView) view.findViewById(R.id.wifi_sd);//取消

	    wifi_zd.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Checks run in order: both entries equal, then at least 8 characters, then the
				// camera call; on either input error the dialog stays open so the user can retry.
				String pw = password.getText().toString();
				String pw2 = password2.getText().toString();
				if(pw.equals(pw2)){
					if(pw.length() >= 8 ){
						// The camera's address setting is used here, not getSrv().
						String srv =MultiPlayer.getCameraIp() + ":9090";
						// A return of 0 counts as success; any other value leaves stored data
						// untouched.
						int iRet = GTJni.getInstance().resetPasswords(srv,pw);
						if(iRet == 0){
							SharedPreferences sharedPreferences = getSharedPreferences("wifi",MODE_PRIVATE);
						    String wifissid = sharedPreferences.getString("wifissid", null);
							
							SharedPreferences shareWIFIPassWord =  getSharedPreferences("wifipassword", Activity.MODE_PRIVATE);
							SharedPreferences.Editor e = shareWIFIPassWord.edit();		
							// The new password is kept in "wifipassword" keyed by the current
							// SSID, so each configured camera network keeps its own entry.
							e.putString(wifissid, pw);
							e.commit();	
							
							Toast.makeText(getApplicationContext(), "密码修改成功 ", Toast.LENGTH_SHORT).show();		
						}else{
							Toast.makeText(getApplicationContext(), "密码修改失败", Toast.LENGTH_SHORT).show();		
						}
						// The dialog closes after the camera call whether it succeeded or failed.
						dlg.cancel();
					}else{
						Toast.makeText(getApplicationContext(), "密码至少为8位", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "密码二次输入不一致", Toast.LENGTH_SHORT).show();
				}
			}  
	    });
	    	    
	    wifi_sd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.cancel();
				}	
		});
	}
	
	
	// 递归删除文件或目录
    public void DeleteFile(File file) {
        // Depth-first delete: a plain file is removed directly; a path that is neither file nor
        // directory is left alone.
        if (file.isFile()) {
        	file.delete();
            return;
        }
        if(file.isDirectory()){
            File[] childFile = file.listFiles();
            // An empty directory, or one whose listing returns null, gets a single delete attempt
            // and no recursion.
            if(childFile == null || childFile.length == 0){
            	file.delete();
                return;
            }
            for(File f : childFile){
            	DeleteFile(f);
            }
            // The directory is deleted last because File.delete only removes directories that are
            // already empty.
            file.delete();
        }
    }
}
