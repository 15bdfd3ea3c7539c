/*
 * Lists the recordings in one folder on a camera's FTP server as a thumbnail grid, where the user
 * can open them, download them or delete them. onCreate reads the folder and title from the
 * intent, and may join a saved Wi-Fi network. onResume starts an FTPAsynDao task, and the
 * handler's FTPFLODERRESULT case takes a List<FTPResult> and rebuilds the parallel lists ftpFiles
 * and isDls along with a fresh MyAdapter. A plain tap keeps a single selection in isFtpSelState
 * and starts work on the tapped file plus a WAV download. A long press switches to multi-choice
 * mode, where taps collect FTPFile objects in selectid for the bulk download and delete actions,
 * and thumbnails load only for positions the scroll callbacks have marked in the adapter.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.lib.util.DYLog;
import dy.proj.careye.CareyeApplication;
import dy.proj.careye.R;
import dy.proj.careye.com.tpool.ImageLoader;
import dy.proj.careye.com.tpool.WifiAdmin;
import dy.proj.careye.com.util.DoToast;
import dy.proj.careye.com.util.FTPAsynDao;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.sharefile.LocalImageLoader;
import dy.proj.careye.sharefile.Util;
import dy.proj.careye.player.MultiPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;

public class FTPDayFileActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, GridView.OnItemClickListener,
        AbsListView.OnScrollListener {
    protected static final int LISTFTPRESULCRASH = 1;
    protected static final int REFRESH = 2;
    private static final int LISTFTPRESULTNULL = 3;
    private static final int REFRESHHANDLER = 4;
    private static final int FTPFLODERRESULT = 6;// 浏览指定文件
    /**
     * Zero-padded patterns used by dateFormat and timeFormat.
     */
    private static final String NDATE_FORMAT = "%04d/%02d/%02d";
    private static final String TIME_FORMAT = "%02d:%02d:%02d";
    /**
     * One flag per grid position for plain-tap selection; it is static, so every instance shares
     * it, and it is replaced with a new all-false array each time results arrive.
     */
    public static boolean[] isFtpSelState;
    /**
     * Static, so the mode outlives this instance; MyAdapter's constructor reads it to decide
     * whether checkboxes start visible.
     */
    public static boolean isMulChoice = false;
    private FTPDayFileActivity activity;
    private GridView gridView;
    private List<FTPFile> ftpFiles;
    private ProgressBar ftpPBar;
    /** AsynTan */
    private FTPAsynDao fad;
    /** 最后选择的item */
    private int ftpLastSelIndex;
    private MyAdapter adapter;
    public WifiInfo wifiInfo;
    private AlertDialog ad;
    private ImageView back;
    private TextView gy_title, cancelAll, checkAll, delFile, dlFile;
    private RelativeLayout layout;
    /**
     * Holds the same FTPFile objects that ftpFiles holds, which removeFTPFiles relies on when it
     * matches by reference.
     */
    private ArrayList<FTPFile> selectid = new ArrayList<FTPFile>();
    /**
     * Downloaded flag per position, kept index-aligned with ftpFiles.
     */
    private List<Boolean> isDls;
    /**
     * Per-position check state; showCB and loadData hand this exact map to the adapter, so taps
     * and drawing share it.
     */
    public HashMap<Integer, Boolean> ischeck;
    public LocalImageLoader localImageLoader;
    private String title = "";
    private boolean loadBool;
    /**
     * Highest value reached of first visible position plus visible count; the adapter shows
     * thumbnails for positions below it.
     */
    private int visibleItemCountIn;
    private boolean isRefreshFoot;
    private FTPUtils ftpUtils = null;
    private MyAdapter.ViewHolder viewHolder;
    private TextView tv;
    private static WifiManager wifiManager;
    private String wifissid;
    /**
     * Created on the main thread with no looper argument, so messages run there and may touch
     * views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by onCreate 5000 ms after it adds the saved network; it builds and runs a
                // task with code 8 for the current folder.
                case REFRESHHANDLER:
                    fad = new FTPAsynDao(8, false,
                            activity, ftpPBar, handler, floder);
                    // A task that was just constructed is PENDING, so this check passes and
                    // execute runs once.
                    if (fad.getStatus() != AsyncTask.Status.RUNNING) {
                        if (fad.getStatus() == AsyncTask.Status.FINISHED) {
                            fad = null;
                            fad = new FTPAsynDao(8,
                                    false, activity, ftpPBar, handler, floder);
                        }
                        fad.execute();
                    }
                    break;
                // Shows the empty-folder image and starts a task with code 7 for this folder.
                case LISTFTPRESULTNULL:
                    DYLog.e("LISTFTPRESULTNULL:" + "===================接收handler" + floder);
                    tv.setBackgroundResource(R.drawable.nofile);
                    tv.setVisibility(View.VISIBLE);
                    fad = new FTPAsynDao(7, true, FTPDayFileActivity.this, ftpPBar, handler, null, floder);
                    fad.execute();
                    break;
                case REFRESH:
                    fad = new FTPAsynDao(8, false,
                            FTPDayFileActivity.this, ftpPBar, handler, floder);
                    if (fad.getStatus() != AsyncTask.Status.RUNNING) {
                        if (fad.getStatus() == AsyncTask.Status.FINISHED) {
                            fad = null;
                            fad = new FTPAsynDao(8,
                                    false, FTPDayFileActivity.this, ftpPBar, handler, floder);
                        }
                        fad.execute();
                    }
                    break;
                case FTPFLODERRESULT:
                    DYLog.e("enter:FTPMainActivity,method:" + "===================接收handler");
                    // Each FTPResult supplies one file and its downloaded flag, stored at the same
                    // index in both lists.
                    List<FTPResult> ftpResults = (List<FTPResult>) msg.obj;
                    ftpFiles = new ArrayList<FTPFile>();
                    isDls = new ArrayList<Boolean>();
                    for (int i = 0; i < ftpResults.size(); i++) {
                        FTPResult ftpResult = ftpResults.get(i);
                        FTPFile ftpFile = ftpResult.getFtpFile();
                        ftpFiles.add(ftpFile);
                        isDls.add(ftpResult.isDownloaded());
                    }
                    // Selection and check state are rebuilt for the new size, so earlier picks are
                    // dropped.
                    isFtpSelState = new boolean[ftpFiles.size()];
                    ischeck = new HashMap<Integer, Boolean>();
                    for (int j = 0; j < ftpFiles.size(); j++) {
                        ischeck.put(j, false);
                    }
                    // The new adapter starts with its own check map, not ischeck, until showCB or
                    // loadData hands ischeck over.
                    adapter = new MyAdapter(FTPDayFileActivity.this, ftpFiles, isDls);
                    gridView.setAdapter(adapter);
                    // Marks the first 18 positions for thumbnail loading before any scroll event
                    // arrives. onScroll and loadData raise the limit later, from 0 again for the
                    // new adapter.
                    visibleItemCountIn = 0;
                    adapter.showImage(18);
                    if (ftpFiles.size() == 0) {
                        tv.setBackgroundResource(R.drawable.nofile);
                        tv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ftpcrashlistview);
        Intent it = getIntent();
        // floder must be set before init(), which calls equals on it for the title and would throw
        // if it were null.
        floder = it.getStringExtra("FLODER");
        title = it.getStringExtra("TITLE");
        init();
        activity = this;
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        SharedPreferences shareWIFI = getSharedPreferences("wifi", Context.MODE_PRIVATE);
        // WifiInfo.getSSID() can wrap names in double quotes, so every comparison below strips
        // quotes from both sides first.
        wifissid = shareWIFI.getString("wifissid", "null");
        SharedPreferences shareWIFIPassWord = getSharedPreferences ("wifipassword", Context.MODE_PRIVATE);
        // The password is looked up under the unquoted SSID, with a fixed fallback when none was
        // saved.
        String password = shareWIFIPassWord.getString(wifissid.replace("\"", ""), "12345678");
        if(wifiManager.isWifiEnabled()){
            // Only when connected to another network does it show progress, add the saved network
            // and schedule REFRESHHANDLER; if the SSID already matches, onResume's task is the
            // only load.
            if(!getWifiSSID().replace("\"", "").equals(wifissid.replace("\"", ""))){
                ftpPBar.setVisibility(View.VISIBLE);
                WifiAdmin wifiadmin = new WifiAdmin(activity);
                wifiadmin.addNetwork(wifiadmin.CreateWifiInfo(wifissid.replace("\"", ""), password, 3));
                Message msg = new Message();
                msg.what = REFRESHHANDLER;
                handler.sendMessageDelayed(msg, 5000);
            }
        }else {
            Toast.makeText(getApplicationContext(), "请打开WIFI", Toast.LENGTH_SHORT).show();
        }
        DYLog.i("FileMainActivity: ==onCreate==");
    }

    /**
     * Also refreshes the public wifiInfo field as a side effect.
     */
    private String getWifiSSID() {// wifi连接时获取SSID
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * Runs on every return to the screen, so a task with code 8 starts again each time.
     */
    protected void onResume() {
        super.onResume();
        tv.setVisibility(View.INVISIBLE);
        fad = new FTPAsynDao(8, false, activity, ftpPBar, handler, floder);
        fad.execute();
        DYLog.i("FileMainActivity: ==onResume==" + visibleItemCountIn);
    }

    /**
     * Looks up every view the other methods use; handler messages and clicks read these fields, so
     * this must run first.
     */
    private void init() {
        gridView = (GridView) findViewById(R.id.video_list);
        gridView.setOnScrollListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // 初始化标题
        gy_title = (TextView) findViewById(R.id.gy_title);
        // The folder "crash" gets a fixed title; any other folder name must start with eight
        // digits, which dateFormat reformats.
        if (floder.equals("crash")) {
            gy_title.setText("紧急视频");
        } else {
            gy_title.setText(dateFormat(floder));
        }

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        layout = (RelativeLayout) findViewById(R.id.layout);
        checkAll = (TextView) findViewById(R.id.checkAll);
        checkAll.setOnClickListener(this);
        cancelAll = (TextView) findViewById(R.id.cancelAll);
        cancelAll.setOnClickListener(this);
        delFile = (TextView) findViewById(R.id.delFile);
        delFile.setOnClickListener(this);
        dlFile = (TextView) findViewById(R.id.dlFile);
        dlFile.setOnClickListener(this);
        tv = (TextView) findViewById(R.id.tv);
        ftpPBar = (ProgressBar) findViewById(R.id.ftpPBar);
    }

    @Override
    public void onBackPressed() {
        // In multi-choice mode, back leaves the mode instead of closing the screen.
        if (isMulChoice) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String floder;

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position,
                            long id) {
        if (!isMulChoice) {
            if (ftpFiles == null) {
                isFtpSelState = null;

                new DoToast().doDispToast("没有数据", Toast.LENGTH_SHORT);
            } else {
                // Taps are refused with a toast while the most recent task is RUNNING.
                if (fad == null
                        || (fad != null && fad.getStatus() != AsyncTask.Status.RUNNING)) {
                    // Toggles the tapped position and clears every other one, so at most one flag
                    // is true; ftpLastSelIndex changes only when a position becomes selected.
                    boolean isFtpSel = isFtpSelState[position];
                    for (int i = 0; i < ftpFiles.size(); i++) {
                        if (i == position) {
                            if (isFtpSel) {
                                isFtpSelState[i] = false;
                            } else {
                                isFtpSelState[i] = true;
                                ftpLastSelIndex = i;
                            }
                        } else {
                            isFtpSelState[i] = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    for (int i = 0; i < isFtpSelState.length; i++) {
                        DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:"
                                + isFtpSelState[i]);
                    }
                    // The loop above leaves at most one flag set, so the count is 0 or 1 and both
                    // go on to the work below using ftpLastSelIndex. After a tap that deselects an
                    // item, the count is 0 and the index still points at that item, so it is acted
                    // on again.
                    switch (doCheckSel(isFtpSelState)) {
                        case 0:
                            DYLog.e("enter:FTPMainActivity,method:onItemClick():not selected");
                            break;
                        case 1:
                            break;
                        default:
                            return;
                    }

                    DYLog.e("enter:FTPMainActivity,method:onItemClick():enter: had one choose");
                    for (int i = 0; i < isFtpSelState.length; i++) {
                        DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isFtpSelState:"
                                + isFtpSelState[i]);
                    }
                    for (int i = 0; i < isDls.size(); i++) {
                        DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:isDs:"
                                + isDls.get(i));
                    }
                    for (int i = 0; i < ftpFiles.size(); i++) {
                        DYLog.e("enter:FTPMainActivity,method:onItemClick():enter:ftpFiles:"
                                + ftpFiles.get(i).getName());
                    }
                    // Starts a task with code 1 for the chosen file, then separately fetches the
                    // matching .wav from the same remote folder into Util.MP4_FILE_PATH.
                    fad = new FTPAsynDao(1, true, this, ftpFiles.get(ftpLastSelIndex), ftpPBar, handler, floder);
                    fad.execute();
                    String remote = "/" + floder + "/";
                    // A remote name A.ts gives A.wav; the second replace on filePath then finds no
                    // ".ts" and changes nothing.
                    String wavName = ftpFiles.get(ftpLastSelIndex).getName().replace(".ts", ".wav");
                    String filePath = Util.MP4_FILE_PATH + wavName.replace(".ts", ".wav");
                    // The download runs only if the resolved path stays inside the MP4 folder, so
                    // a remote name with ../ segments is not written elsewhere.
                    if (isInsideFolder(Util.MP4_FILE_PATH, filePath)) {
                        this.downloadWAV(remote, filePath, wavName);
                    }
                } else {
                    new DoToast().doDispToast("正在处理...", Toast.LENGTH_SHORT);
                }
            }
        } else {
            // In multi-choice mode, the tap flips the row's checkbox and updates ischeck and
            // selectid together.
            viewHolder = (MyAdapter.ViewHolder) view.getTag();
            if (viewHolder.cb.isChecked()) {
                ischeck.put(position, false);
                viewHolder.cb.setChecked(false);
                selectid.remove(ftpFiles.get(position));
                viewHolder.image1.setVisibility(View.INVISIBLE);
                // Any uncheck means not everything is selected, so the header offers check-all
                // again.
                cancelAll.setVisibility(View.INVISIBLE);
                checkAll.setVisibility(View.VISIBLE);
            } else {
                ischeck.put(position, true);
                viewHolder.cb.setChecked(true);
                selectid.add(ftpFiles.get(position));
                viewHolder.image1.setVisibility(View.VISIBLE);
            }
            DYLog.i("selectid size" + selectid.size());
        }
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The trailing
     * separator turns /x/mp4 into /x/mp4/, so /x/mp4old/a.wav does not match, and any IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String baseDir = new File(base).getCanonicalPath();
            if (!baseDir.endsWith(File.separator)) {
                baseDir = baseDir + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(baseDir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens VlcVideoActivity with the given string in the extra "LP".
     */
    private void onLinePlay(String LP) {
        Intent it = new Intent(FTPDayFileActivity.this, VlcVideoActivity.class);
        it.putExtra("LP", LP);
        startActivity(it);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
                                   long Id) {
        // A long press enters multi-choice mode through showCB.
        showCB();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (isMulChoice) {
                    cancel();
                } else {
                    // Calls the superclass directly, since the multi-choice check is already done
                    // here.
                    super.onBackPressed();
                }
                break;
            case R.id.checkAll:
                checkAll();
                break;
            case R.id.cancelAll:
                cancelAll();
                break;
            case R.id.delFile:
                delFile();
                break;
            case R.id.dlFile:
                dlFile();
                break;
        }
    }

    /**
     * Allows up to five files; with more, only a toast shows and the selection is kept, and once
     * the task starts cancel() leaves multi-choice mode.
     */
    private void dlFile() {
        if (selectid == null || selectid.size() == 0) {
            new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
        } else {
            if (selectid.size() > 5) {
                new DoToast().doDispToast("建议下载文件数目小于5个", Toast.LENGTH_SHORT);
            } else {
                fad = new FTPAsynDao(4,
                        true, this, ftpPBar, handler, selectid, floder);
                fad.execute();
                cancel();
            }
        }
    }

    /**
     * Asks for confirmation in a dialog sized by resetSize. Confirm starts a task with code 5 for
     * the selection and removes the same files from the grid at once, without waiting for the
     * task.
     */
    private void delFile() {
        if (selectid == null || selectid.size() == 0) {
            new DoToast().doDispToast("请选择...", Toast.LENGTH_SHORT);
        } else {
            ad = new AlertDialog.Builder(this).create();
            ad.show();
            View v1 = LayoutInflater.from(this).inflate(R.layout.ftp_del_dlg,
                    null);
            Button ftpButConf = (Button) v1.findViewById(R.id.ftpButConf);
            Button ftpButCanc = (Button) v1.findViewById(R.id.ftpButCanc);
            resetSize(ad, ftpButCanc, ftpButConf, v1);
            ((TextView) v1.findViewById(R.id.verChkText)).setText("确定删除吗?");
            ftpButConf.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DYLog.i("selectid size: " + selectid.size());
                    if (selectid != null) {
                        fad = new FTPAsynDao(5, true,
                                FTPDayFileActivity.this, ftpPBar, handler,
                                selectid, floder);
                        fad.execute();
                        removeFTPFiles();
                    }
                    ad.cancel();
                    cancel();
                }
            });
            ftpButCanc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ad.cancel();
                    cancel();
                }
            });
        }
    }

    /**
     * Matching uses ==, which works because selectid holds the objects taken from ftpFiles. The
     * isDls entry at the matched index is removed before the file itself, so both lists stay
     * aligned.
     */
    private void removeFTPFiles() {
        if (selectid != null) {
            for (int i = 0; i < selectid.size(); i++) {
                for (int j = 0; j < ftpFiles.size(); j++) {
                    if (selectid.get(i) == ftpFiles.get(j)) {
                        isDls.remove(j);
                    }
                }
                ftpFiles.remove(selectid.get(i));
            }
        }
        // setList redraws the grid from the trimmed lists.
        adapter.setList(ftpFiles, isDls);
        if (ftpFiles.size() == 0) {
            tv.setBackgroundResource(R.drawable.nofile);
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears every check through the adapter and empties selectid; outside multi-choice mode only
     * the header labels swap.
     */
    private void cancelAll() {
        cancelAll.setVisibility(View.INVISIBLE);
        checkAll.setVisibility(View.VISIBLE);
        if (isMulChoice) {
            adapter.cancelCheckAll();
            for (int i = 0; i < ftpFiles.size(); i++) {
                selectid.remove(ftpFiles.get(i));
            }
            selectid.clear();
        }
    }

    private void checkAll() {
        cancelAll.setVisibility(View.VISIBLE);
        checkAll.setVisibility(View.INVISIBLE);
        if (isMulChoice) {
            adapter.checkAll();
            for (int i = 0; i < ftpFiles.size(); i++) {
                // contains stops a file from being added twice when some were already picked by
                // tapping.
                if (!selectid.contains(ftpFiles.get(i)))
                    selectid.add(ftpFiles.get(i));
            }
        }
    }

    /**
     * Leaves multi-choice mode: it resets the static flag, empties the selection, and hides the
     * checkboxes and the action layout.
     */
    private void cancel() {
        isMulChoice = false;
        selectid.clear();
        adapter.hideCheck();
        layout.setVisibility(View.INVISIBLE);
        cancelAll.setVisibility(View.INVISIBLE);
        checkAll.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first long press takes effect; later ones while in the mode do nothing.
     */
    private void showCB() {
        if (!isMulChoice) {
            isMulChoice = true;
            selectid.clear();
            // Taps write the activity's map, so the adapter draws from that same map.
            adapter.setIsCheck(ischeck);
            adapter.showCheck();
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sizes the dialog to 70% of the screen each way, so 1080x1920 pixels gives 756x1344, then
     * puts v in it.
     */
    private void resetSize(AlertDialog adI, Button ftpButCancI,
                           Button ftpButConfI, View v) {
        Window w = adI.getWindow();
        DisplayMetrics dp = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dp);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = (int) (dp.heightPixels * 0.7);
        lp.width = (int) (dp.widthPixels * 0.7);
        w.setAttributes(lp);
        w.setContentView(v);
    }

    /**
     * 统计选中的元素个数,数到2即停止
     *
     * @param isFtpSelIn
     * @return 1:选中一个
     */
    private int doCheckSel(boolean[] isFtpSelIn) {
        // Counting stops at 2, so the result is 0, 1 or 2; for example {true,false,true,true}
        // stops at index 2 and returns 2.
        int checkedCount = 0;
        for (int i = 0; i < isFtpSelIn.length; i++) {
            DYLog.e("enter:FTPMainActivity>doCheckSel():" + i + ","
                    + isFtpSelIn);
            if (isFtpSelIn[i]) {
                if (++checkedCount == 2) {
                    break;
                }
            }
        }
        return checkedCount;
    }

    /**
     * Draws one cell per FTP file, with thumbnail, time label, download state and optional
     * checkbox, using per-position maps keyed by index.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;
        List<FTPFile> files;
        private List<Boolean> isDs;
        /**
         * getView records here the view it returned for each position.
         */
        private HashMap<Integer, View> mView;

        public ImageLoader imageLoader;
        /**
         * Positions whose thumbnail may be requested; showImage sets a leading run of them to
         * true.
         */
        public HashMap<Integer, Boolean> isShow;

        public HashMap<Integer, Boolean> ischeck;
        /**
         * Visibility constant for each position's checkbox.
         */
        private HashMap<Integer, Integer> visiblecheck;

        /**
         * Takes the lists by reference; removeFTPFiles passes the activity's own lists.
         */
        public void setList(List<FTPFile> list, List<Boolean> isDsI) {
            files = list;
            isDs = isDsI;
            this.notifyDataSetChanged();
        }

        public MyAdapter(Context context, List<FTPFile> list,
                         List<Boolean> isDsI) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            files = list;
            isDs = isDsI;
            imageLoader = new ImageLoader(CareyeApplication.context);
            isShow = new HashMap<Integer, Boolean>();

            for (int j = 0; j < files.size(); j++) {
                isShow.put(j, false);
            }
            mView = new HashMap<Integer, View>();
            visiblecheck = new HashMap<Integer, Integer>();
            ischeck = new HashMap<Integer, Boolean>();
            // Checkbox visibility starts from the static isMulChoice flag, so an adapter built
            // while in multi-choice mode shows its boxes.
            if (isMulChoice) {
                for (int j = 0; j < files.size(); j++) {
                    ischeck.put(j, false);
                    visiblecheck.put(j, View.VISIBLE);
                }
            } else {
                for (int j = 0; j < files.size(); j++) {
                    ischeck.put(j, false);
                    visiblecheck.put(j, View.INVISIBLE);
                }
            }

        }

        @Override
        public int getCount() {
            return files.size();
        }

        /**
         * Keeps the caller's map, not a copy, so later writes by either side are seen here.
         */
        public void setIsCheck(HashMap<Integer, Boolean> ischeckI) {
            ischeck = ischeckI;
            this.notifyDataSetChanged();
        }

        /**
         * Marks positions 0 to n-1; n may exceed the file count, which adds keys that getView
         * never reads.
         */
        public void showImage(int visibleItemCount) {
            for (int j = 0; j < visibleItemCount; j++) {
                isShow.put(j, true);
            }
            this.notifyDataSetChanged();
        }

        public void checkAll() {
            for (int i = 0; i < files.size(); i++) {
                ischeck.put(i, true);
                DYLog.i("FDateAdapter: ischeck"
                        + ischeck.get(i));
            }
            this.notifyDataSetChanged();
        }

        public void cancelCheckAll() {
            for (int i = 0; i < files.size(); i++) {
                ischeck.put(i, false);
                DYLog.i("FDateAdapter: ischeck"
                        + ischeck.get(i));
            }
            this.notifyDataSetChanged();
        }

        /**
         * Entering or leaving the mode through showCheck or hideCheck also unchecks every
         * position.
         */
        public void showCheck() {
            for (int j = 0; j < files.size(); j++) {
                ischeck.put(j, false);
                visiblecheck.put(j, View.VISIBLE);
            }
            this.notifyDataSetChanged();
        }

        public void hideCheck() {
            for (int j = 0; j < files.size(); j++) {
                ischeck.put(j, false);
                visiblecheck.put(j, View.INVISIBLE);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // The item is the position itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cells through ViewHolder; every view property is set again on each call, so a
         * recycled cell does not keep another position's state.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_ftpfile_gridview, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                holder.video_player = (ImageView) convertView.findViewById(R.id.listitem_video_player);
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.cb = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // ischeck.get(position) is unboxed, so every position needs an entry or this throws.
            holder.cb.setChecked(ischeck.get(position));
            holder.cb.setVisibility(visiblecheck.get(position));
            if (!ischeck.get(position)) {
                holder.image1.setVisibility(View.GONE);
            } else {
                holder.image1.setVisibility(View.VISIBLE);
            }
            holder.image1.setVisibility(View.GONE);
            mView.put(position, convertView);

            // Placeholder first, so a recycled cell does not show an old thumbnail until the
            // loader replaces it.
            holder.image.setImageResource(R.drawable.aa);
            // Names come from ftpFiles while getCount uses files, so both must be the same list. A
            // name needs at least 14 digits before its last dot, so 12345678073005.ts splits into
            // 12345678 and 073005.
            String fileNameF = ftpFiles.get(position).getName();
            String fileNameFChip = fileNameF.substring(0, fileNameF.lastIndexOf("."));
            if (isShow.get(position)) {
                // The thumbnail is the .jpg with the same base name in the same remote folder.
                imageLoader.DisplayImage("/" + floder + "/" + fileNameFChip + ".jpg", holder.image);
            }
            String fileDate = fileNameFChip.substring(0, 8);
            String fileTime = fileNameFChip.substring(8);
            String fileNameNew = dateFormat(fileDate) + "\n" + timeFormat(fileTime);
            // Outside the crash folder only the time shows, since the title already carries the
            // date.
            if (!floder.equals("crash")) {
                fileNameNew = timeFormat(fileTime);
            }
            // Three states: downloaded, shown in red with the player icon; unfinished, when a
            // local copy exists under Util.TS_FILE_PATH; or plain.
            if (isDs.get(position)) {
                holder.textView.setText(fileNameNew + "(已下载)");
                holder.textView.setTextColor(Color.parseColor("#FF0000"));
                holder.video_player.setVisibility(View.VISIBLE);
            } else {
                String fileName = ftpFiles.get(position).getName();
                String filePath = Util.TS_FILE_PATH + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    holder.textView.setText(fileNameNew + "(未完成)");
                    holder.textView.setTextColor(Color.parseColor("#000000"));
                    holder.video_player.setVisibility(View.GONE);
                } else {
                    holder.textView.setText(fileNameNew);
                    holder.textView.setTextColor(Color.parseColor("#000000"));
                    holder.video_player.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            ImageView image, image1;
            public CheckBox cb;
            TextView textView;
            ImageView video_player;
        }
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // For example, firstVisibleItem 10 and visibleItemCount 12 raise the limit to 22, marking
        // positions 0 to 21. isRefreshFoot is only ever set to true, so this immediate showImage
        // runs at most once per instance; later raises wait for loadData.
        if (visibleItemCountIn < (visibleItemCount + firstVisibleItem)) {
            visibleItemCountIn = visibleItemCount + firstVisibleItem;
            loadBool = true;
            if (!isRefreshFoot) {
                isRefreshFoot = true;
                adapter.showImage(visibleItemCountIn);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // Thumbnails load only once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE) {
            loadData();
            loadBool = false;
        }
    }

    /**
     * Acts only when onScroll raised the limit since the last stop, then applies the new limit and
     * hands ischeck back to the adapter.
     */
    private void loadData() {
        if (loadBool) {
            adapter.showImage(visibleItemCountIn);
            adapter.setIsCheck(ischeck);
        }
    }

    /**
     * Reads the first six characters as two-digit fields, so "073005" gives "07:30:05"; non-digits
     * make Integer.valueOf throw.
     */
    private String timeFormat(String num) {
        String hourStr = num.substring(0, 2);
        String minStr = num.substring(2, 4);
        String sStr = num.substring(4, 6);
        int hour = Integer.valueOf(hourStr);
        int min = Integer.valueOf(minStr);
        int s = Integer.valueOf(sStr);
        return String.format(TIME_FORMAT, hour, min, s);
    }

    /**
     * Splits eight characters as 4+2+2 and zero-pads them again, so "12345678" gives "1234/56/78".
     */
    private String dateFormat(String num) {
        String yearStr = num.substring(0, 4);
        String monthStr = num.substring(4, 6);
        String dayStr = num.substring(6, 8);
        int year = Integer.valueOf(yearStr);
        int month = Integer.valueOf(monthStr);
        int day = Integer.valueOf(dayStr);
        return String.format(NDATE_FORMAT, year, month, day);
    }

    /**
     * Runs the FTP work on a background thread: it connects to the address from
     * MultiPlayer.getCameraIp() on port 21, then downloads fileName from the remote folder into
     * filePath.
     */
    public void downloadWAV(final String remote, final String filePath, final String fileName) {
        new AsyncTask<Boolean, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(Boolean... arg0) {
                ftpUtils = FTPUtils.getInstance();
                String url = MultiPlayer.getCameraIp();
                int port = 21;
                String username = "YOUR_FTP_USER";
                String password = "YOUR_FTP_PASSWORD";
                boolean flag = ftpUtils.initFTPSetting(url, port, username, password);
                ftpUtils.downLoadFile(filePath, fileName, remote);
                // Returns only the setup flag from initFTPSetting; with no onPostExecute defined,
                // nothing reads it.
                return flag;
            }
        }.execute();
    }
}
