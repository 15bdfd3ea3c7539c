/*
 * An activity with three tappable rows and a back icon that routes the user to the camera's file
 * screens. The first two rows first read a saved camera SSID from the "wifi" preferences and only
 * open their screens when one exists; otherwise they show a toast asking for camera setup.
 * IsFTPServerSetting runs a background task that compares the phone's current Wi-Fi SSID with the
 * saved one, adds the saved network through WifiAdmin when they differ, waits, and then either
 * opens FTPFileActivity or reports failure. A progress dialog is shown before that task and hidden
 * after it.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import dy.proj.careye.R;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.sharefile.FileMainActivity;

/**
 * 视频相册界面，用到控件 LinearLayout（三个功能按钮） ImageView（返回按钮）
 */
public class VideoImg extends Activity implements OnClickListener {

    /**
     * Held so the anonymous task below can reach the activity's system services.
     */
    private VideoImg activity;    // VideoImg activity 自身
    private CustomProgressDialog dialog;
    private ProgressDialog m_pDialog;

    public WifiInfo wifiInfo;
    /**
     * Static, and reassigned both inside the background task and in getWifiSSID.
     */
    private static WifiManager wifiManager;

    ImageView back;//界面返回按钮

    private FTPUtils ftpUtils = null;
    private LinearLayout ll_set1, ll_set2, ll_set3;// 功能按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoimg);
        activity = this;

        Init();
    }

    private void Init() {
        ll_set1 = (LinearLayout) findViewById(R.id.ll_set1);
        ll_set1.setOnClickListener(this);

        ll_set2 = (LinearLayout) findViewById(R.id.ll_set2);
        ll_set2.setOnClickListener(this);

        ll_set3 = (LinearLayout) findViewById(R.id.ll_set3);
        ll_set3.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A saved SSID only shows that a camera was configured once; no connection is checked
            // before the crash-video folder opens.
            case R.id.ll_set1: {
                SharedPreferences sharedPreferencesPassWord = getSharedPreferences(
                        "wifi", MODE_PRIVATE);
                String SSID = sharedPreferencesPassWord.getString("wifissid",
                        null);
                if (null != SSID) {
                    Intent it = new Intent(this, FTPDayFileActivity.class);
                    // The extras pick the camera folder and the title for the shared folder-list
                    // screen.
                    it.putExtra("FLODER", "crash");
                    it.putExtra("TITLE", "紧急视频");
                    startActivity(it);
                } else {
                    Toast.makeText(getApplicationContext(), "请配置摄像头",
                            Toast.LENGTH_SHORT).show();
                }

            }
            break;

            case R.id.ll_set2: {
                SharedPreferences sharedPreferencesPassWord = getSharedPreferences(
                        "wifi", MODE_PRIVATE);
                String SSID = sharedPreferencesPassWord.getString("wifissid",
                        null);
                if (null != SSID) {

                    Intent intent = new Intent(this, SDCardFile.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "请配置摄像头",
                            Toast.LENGTH_SHORT).show();
                }

            }
            break;
            // Unlike the other two rows, this one opens without checking for a saved SSID.
            case R.id.ll_set3: {
                Intent intent = new Intent(this, FileMainActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.back:
                super.onBackPressed();
                break;
            default:
                break;
        }
    }

    public void IsFTPServerSetting() {
        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                ProgressDialogHide();
                if (!result) {
                    Toast.makeText(getApplicationContext(), "无法连接摄像头",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent it = new Intent(VideoImg.this, FTPFileActivity.class);
                    startActivity(it);
                }
            }

            @Override
            protected Boolean doInBackground(Boolean... params) {
                // Stays false unless the add-network branch runs, so the result is addNetwork's
                // return value or false.
                boolean b = false;
                wifiManager = (WifiManager) activity
                        .getSystemService(Context.WIFI_SERVICE);
                SharedPreferences sharedPreferencesPassWord = getSharedPreferences(
                        "wifi", MODE_PRIVATE);
                // Defaults to the text "null" rather than null, so the replace calls below always
                // have a string to work on.
                String SSID = sharedPreferencesPassWord.getString("wifissid",
                        "null");

                SharedPreferences sharedPreferencesPWD = getSharedPreferences(
                        "wifipassword", MODE_PRIVATE);
                // Passwords are stored per network under the quote-stripped SSID, with a fixed
                // fallback when none is saved.
                String PWD = sharedPreferencesPWD.getString(
                        SSID.replace("\"", ""), "12345678");
                if (wifiManager.isWifiEnabled()) {
                    String ws=getWifiSSID();
                    // Android can report the SSID wrapped in double quotes, so both sides are
                    // stripped first; for example "\"Cam01\"" and "Cam01" compare equal.
                    if (!ws.replace("\"", "").equals(
                            SSID.replace("\"",""))) {
                        WifiAdmin wifiAdmin = new WifiAdmin(activity);
                        b = wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(SSID.replace("\"",""),PWD, 3));
                        try {
                            // Gives the phone time to join the new network before onPostExecute
                            // acts on the result; it blocks only the background thread.
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } 
                } else {
                    // Toast 只能在主线程显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "请打开WIFI",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return b;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressDialogShow();
            }
        }.execute();
    }

    /**
     * Reads the SSID of the network the phone is connected to right now.
     */
    private String getWifiSSID() {

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getSSID();

    }

    /**
     * Each call builds a new dialog into the shared field, so the hide call affects the most
     * recent one.
     */
    private void ProgressDialogShow() {
        dialog = new CustomProgressDialog(VideoImg.this, "正在加载中..",
                R.anim.frame);
        dialog.show();
    }

    private void ProgressDialogHide() {
        dialog.hide();
    }
}
