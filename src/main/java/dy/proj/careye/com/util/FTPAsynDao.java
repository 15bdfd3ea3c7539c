/*
 * Runs FTP jobs against the camera address from MultiPlayer on an AsyncTask: listing recording
 * folders or the .ts files of one folder, downloading one file or a batch with resume, and
 * deleting files or folders, chosen by the integer doType given to a constructor. onPreExecute
 * reloads the static paths from LoadPropertie and shows a progress dialog or the caller's
 * ProgressBar. doInBackground connects through FTPConn and dispatches on doType. onPostExecute
 * disconnects, closes the shared streams, and then either opens VlcVideoActivity or reports
 * results to the caller's Handler as Messages. Downloads append to the local file and set the FTP
 * restart offset to the local length, so an interrupted file continues where it stopped, and each
 * loop checks isCancelled between 1024-byte chunks.
 */
package dy.proj.careye.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tordevia.vlc.ui.VlcVideoActivity;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.sharefile.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 后台执行FTP回看资源获取
 */
public class FTPAsynDao extends AsyncTask<Void, String, Void> implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Operation selector read by onPreExecute, doInBackground and onPostExecute. The values are: 1
     * single resumable download, 2 folder listing, 3 delete one file under remotePath, 4 batch
     * download of a folder, 5 batch delete, 6 batch image download from the root, 7 remove a
     * folder, and 8 list the .ts files of a folder. 0, or any value not in the switch, connects
     * and does nothing else.
     */
    private int doType = 0;
    /**
     * Consulted only with doType 1. When true, onPostExecute opens the player, but only once the
     * local file's length equals the remote size.
     */
    private boolean isPlay = false;
    /**
     * Task-owned list filled by the list constructors. Batch download and batch delete walk it in
     * order, and batch download sums its sizes for the progress total.
     */
    private List<FTPFile> ftpFiles = new ArrayList<FTPFile>();
    /**
     * Single remote file for doType 1 and 3. Its name builds both the local path and the remote
     * name, and its size is the target a download must reach before it counts as complete.
     */
    private FTPFile ftpFileFP;
    /**
     * Must be an Activity whenever a dialog is shown, because the dialog sizing casts it to reach
     * the WindowManager.
     */
    private Context context;
    /**
     * These three views exist only after showProgress or doShowDL has built a dialog.
     * onProgressUpdate writes to the last two, and onPostExecute hides the bar.
     */
    private TextView ftpDLText;
    private TextView ftpDLTextPer;
    private ProgressBar ftpDLPro;
    /**
     * Progress dialog. It is null when doType is neither 1 nor 4, or when doShowDL found the file
     * already complete; onPostExecute and onCancelled touch it only when it is non-null.
     */
    private AlertDialog ad;
    /**
     * Created in onPreExecute. The batch loops and the doDL retry path replace it with a fresh
     * connection object when they reconnect.
     */
    private FTPConn ftpConn;
    /**
     * Null after doInBackground when the connection failed. onCancelled uses this to tell a
     * connection failure apart from a user cancel.
     */
    private FTPClient ftpClient;
    /**
     * These paths are static, so every instance shares them. Each onPreExecute reloads
     * them from LoadPropertie.
     */
    private static String remotePath;
    private static String localVideoPartPath;
    private static String localImgMicroPartPath;
    /**
     * Streams shared between the download loops on the worker thread and the close code in
     * onPostExecute and onCancel. Every close sets the field back to null, so a later close skips
     * a stream that is already closed.
     */
    private FileOutputStream out = null;
    private InputStream input = null;

    /**
     * Caller's spinner. It is made visible in onPreExecute for doType 2, 3, 5 and 8, and hidden at
     * the end of every run that completes normally.
     */
    private ProgressBar ftpPBar;
    /**
     * Result lists handed to the Handler as Message.obj by doLoadViewItemChip and
     * doLoadCrashViewItemChip. Each list is sent only when it is non-null.
     */
    private List<List<FTPResult>> ftpFilesList;
    private List<FTPResult> ftpImgResults;
    private List<String> ftpFloder;
    private List<FTPResult> ftpCrashResults;
    private List<FTPResult> ftpResults;
    private List<FTPResult> floderResults;
    /**
     * Optional view made visible at the end of onPostExecute. Only the constructor taking an
     * ImageView sets it.
     */
    private ImageView tLine;

    /**
     * Receives every result list and the REFRESH signal. All sends happen from onPostExecute, so
     * they come from the UI thread.
     */
    private Handler handler;
    /**
     * Message text set by background listing or deletion. Only doType 2 shows it, as a toast in
     * onPostExecute.
     */
    private String refMsg;
    /**
     * Remote folder name without slashes. doType 4, 5 and 7 wrap it as /name/, and the doType 1
     * download builds /name/file from it. doType 8 passes it to listFiles unchanged.
     */
    private String floder;

    /**
     * Message.what codes delivered to the Handler passed in. The caller distinguishes result kinds
     * by these values.
     */
    private static final int LISTFTPRESULTALL = 0;
    private static final int LISTFTPRESULTCRASH = 1;
    private static final int REFRESH = 2;
    private static final int LISTFTPRESULTNULL = 3;
    private static final int DOWNLOADIMG = 4;
    private static final int FTPFLODER = 5;
    private static final int FTPFLODERRESULT = 6;

    /**
     * Minimal constructor for jobs that need neither a file, a list nor a folder, such as doType 2
     * folder listing.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, ProgressBar ftpPBar, Handler handler) {
        super();
        this.context = context;
        this.doType = doType;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
    }

    /**
     * Same as the five-argument form, plus a view that onPostExecute makes visible when it
     * finishes.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, ProgressBar ftpPBar, Handler handler, ImageView tLine) {
        super();
        this.context = context;
        this.doType = doType;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
        this.tLine = tLine;
    }

    /**
     * For jobs keyed only by a folder name, such as doType 7 folder removal and doType 8 folder
     * listing.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, ProgressBar ftpPBar, Handler handler, String floder) {
        super();
        this.context = context;
        this.doType = doType;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
        this.floder = floder;
    }

    /**
     * Copies the caller's entries one by one into ftpFiles, so later additions or removals on the
     * caller's list do not change the batch. Unlike the overload that also takes a folder, this
     * one calls size() on the list without a null check.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, ProgressBar ftpPBar, Handler handler, List<FTPFile> ftpFiles) {
        super();
        this.context = context;
        this.doType = doType;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
        for (int i = 0; i < ftpFiles.size(); i++) {
            this.ftpFiles.add(ftpFiles.get(i));
        }
    }

    /**
     * Batch constructor for doType 4 and 5, which need both the files and the folder they live in.
     * A null list leaves ftpFiles empty, so the batch loops run zero times.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, ProgressBar ftpPBar, Handler handler, List<FTPFile> ftpFiles, String floder) {
        super();
        this.context = context;
        this.doType = doType;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
        if (ftpFiles != null) {
            for (int i = 0; i < ftpFiles.size(); i++) {
                this.ftpFiles.add(ftpFiles.get(i));
            }
        }
        this.floder = floder;
    }

    /**
     * Single-file constructor without a folder name. It sets ftpFileFP, which doInBackground uses
     * to build the local full path and the remote name.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, FTPFile ftpFileFP, ProgressBar ftpPBar, Handler handler) {
        super();
        this.context = context;
        this.doType = doType;
        this.ftpFileFP = ftpFileFP;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
    }

    /**
     * Single-file constructor that also names the remote folder. doDL needs that folder to request
     * /floder/name.
     */
    public FTPAsynDao(int doType, boolean isPlay, Context context, FTPFile ftpFileFP, ProgressBar ftpPBar, Handler handler, String floder) {
        super();
        this.context = context;
        this.doType = doType;
        this.ftpFileFP = ftpFileFP;
        this.isPlay = isPlay;
        this.ftpPBar = ftpPBar;
        this.handler = handler;
        this.floder = floder;
    }

    /**
     * Copies the configured paths into the static fields and creates the local video directory
     * with any missing parents. An existing directory is left as it is, and the image path is not
     * created here.
     */
    private void initial() {
        this.remotePath = LoadPropertie.remotePath;
        this.localVideoPartPath = LoadPropertie.localVideoPartPath;
        this.localImgMicroPartPath = LoadPropertie.localImgMicroPartPath;
        File f = new File(this.localVideoPartPath);
        f.mkdirs();
    }

    /**
     * Rejects a local target whose canonical path does not start with the download folder. For
     * example, with base "/sdcard/v/" the file "/sdcard/v/a.ts" passes, while a name that resolves
     * to "/sdcard/x.ts" throws IOException.
     */
    private static void checkLocalPath(String basePath, File file) throws IOException {
        // Appending "_" before taking the parent makes a base with a trailing separator resolve to
        // itself: "/sdcard/v/" becomes "/sdcard/v/_", whose parent is "/sdcard/v". A base without
        // the separator, "/sdcard/v", becomes "/sdcard/v_" and resolves to its parent "/sdcard".
        File baseDir = new File(basePath + "_").getCanonicalFile().getParentFile();
        String base = baseDir == null ? "" : baseDir.getPath();
        // The trailing separator stops a sibling such as "/sdcard/v2/a.ts" from matching the plain
        // prefix "/sdcard/v".
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        // Canonical paths resolve ".." segments and symbolic links, so "../x.ts" is judged by
        // where it really lands. Callers catch the IOException before any output stream is opened,
        // so that file gets no local write.
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException("Local file outside download folder: " + file.getName());
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground, which connects. A null client cancels
        // the task there, so onPostExecute does not run and onCancelled runs instead.
        this.ftpConn = new FTPConn(MultiPlayer.getCameraIp());
        //初始化
        initial();
        // Only doType 1 and 4 build a dialog. doType 6 and 7 run with no visible progress, and
        // doType 0 shows nothing.
        if (this.doType == 1) {
            doShowDL();
        } else if (this.doType == 2 || this.doType == 3 || doType == 5 || doType == 8) {
            this.ftpPBar.setVisibility(View.VISIBLE);
        } else if (this.doType == 4) {
            showProgress();
        }
    }

    /**
     * Builds the batch-download dialog. It hides the file-name label, sizes the window to half the
     * screen height and 70% of its width (1080x1920 gives 756 wide by 960 high), and ignores
     * touches outside.
     */
    private void showProgress() {
        this.ad = new AlertDialog.Builder(this.context).create();
        // The dialog is shown first so that setContentView below replaces the layout AlertDialog
        // installs when it is created.
        this.ad.show();
        this.ad.setCanceledOnTouchOutside(false);
        Window w = this.ad.getWindow();
        View v = LayoutInflater.from(this.context).inflate(R.layout.ftp_pro_dlg, null);
        this.ftpDLText = (TextView) v.findViewById(R.id.ftpDLText);
        this.ftpDLTextPer = (TextView) v.findViewById(R.id.ftpDLTextPer);
        this.ftpDLPro = (ProgressBar) v.findViewById(R.id.ftpDLPro);
        this.ftpDLText.setVisibility(View.GONE);
        w.setContentView(v);
        WindowManager m = ((Activity) this.context).getWindowManager();
        DisplayMetrics dp = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dp);
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = (int) (dp.heightPixels * 0.5);
        lp.width = (int) (dp.widthPixels * 0.7);
        w.setAttributes(lp);
        // Back or another cancel on the dialog calls cancel(true). The download loops then see
        // isCancelled and return, and onCancelled runs instead of onPostExecute.
        this.ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    /**
     * Runs on the worker thread. Each branch leaves its results in fields, such as ftpFloder or
     * floderResults, that onPostExecute reads afterwards on the UI thread.
     */
    @Override
    protected Void doInBackground(Void... params) {
        this.ftpClient = this.ftpConn.doConnect();
        if (this.ftpClient == null) {
            cancel(true);
            return null;
        }
        //文件名
        String FTPFileName = null;
        String fullPath = null;
        //完整路径
        if (this.ftpFileFP != null) {
            FTPFileName = this.ftpFileFP.getName();
            fullPath = this.localVideoPartPath + FTPFileName;
        }
        switch (this.doType) {
            case 0:
                break;
            case 1:
                DYLog.e("enter:FTPAsynDao,method:doInBackground():download full path:" + fullPath);
                //下载断点续传
                doDL(FTPFileName, fullPath);
                break;
            case 2:
                DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do refresh");
                doLoadViewItem();
                break;
            case 3:
                DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do delete name:" + FTPFileName);
                doDelByNameSingle(FTPFileName);
                break;
            case 4:
                // The folder is wrapped in slashes so each file name can be appended directly,
                // giving for example /rec/a.ts for folder "rec" and file "a.ts".
                doPLDL("/" + floder + "/");
                break;
            case 5:
                DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do delete name:" + FTPFileName);
                // The same slash wrapping applies here. doDelPL appends each file name and derives
                // the .jpg and .wav names from it.
                doDelPL("/" + floder + "/");
                break;
            case 6:

                // Image batch: no folder is involved, because doPLDLImage requests every name from
                // the FTP root.
                doPLDLImage();
                break;
            case 7:
                // The wrapped path is passed both to rmd and to deleteFile inside doPLDelFolder.
                doPLDelFolder("/" + floder + "/");
                break;
            case 8:
                floderResults = new ArrayList<FTPResult>();
                // doFindFloderResults returns null on failure or on an empty listing.
                // onPostExecute turns that null into LISTFTPRESULTNULL.
                floderResults = doFindFloderResults(floder);
                break;
        }
        return null;
    }

    /**
     * 非递归删除
     */
    private void doPLDelFolder(String remote) {
        //远程文件完整路径
        String delRemoteFullPath = remote;
        //删除
        if (ftpClient != null) {
            // rmd removes the directory itself, and deleteFile is then tried on the same path.
            // Neither boolean reply is checked; exceptions are only logged.
            try {
                ftpClient.rmd(remote);
                // The path is encoded to GB2312 bytes and decoded again with the platform default
                // charset before it is sent. Every delete in this class applies the same
                // conversion.
                ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Deletes each file of ftpFiles from the remote folder, together with the .jpg and .wav of the
     * same name. The companion names come from replacing ".ts", so /rec/a.ts also removes
     * /rec/a.jpg and /rec/a.wav.
     */
    private void doDelPL(String remote) {
        if (ftpFiles != null) {
            for (int i = 0; i < ftpFiles.size(); i++) {
                String fileName = ftpFiles.get(i).getName();
                //远程文件完整路径
                String delRemoteFullPath = remote + fileName;
                DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete full path:" + delRemoteFullPath + "===============");
                //删除
                if (ftpClient != null) {
                    // Each file has its own try. An exception is logged and the loop moves to the
                    // next file, but the remaining companion deletes of the failed file are
                    // skipped.
                    try {
                        ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
                        // String.replace swaps every ".ts" in the name, not only the extension.
                        String delRemoteImgFullPath = remote + fileName.replace(".ts", ".jpg");
                        ftpClient.deleteFile(new String(delRemoteImgFullPath.getBytes("gb2312")));
                        String delRemoteWavFullPath = remote + fileName.replace(".ts", ".wav");
                        ftpClient.deleteFile(new String(delRemoteWavFullPath.getBytes("gb2312")));
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
                    } catch (Exception e) {
                        DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread after a normal finish and not after cancel. It disconnects first, then
     * closes the dialog and any stream a background loop left open, and finally acts on doType.
     */
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        //断开连接
        this.ftpConn.doDisconnect(this.ftpClient);
        //关闭对话框
        if (ad != null) {
            // ftpDLPro is set whenever ad is, because both come from the same dialog build.
            this.ftpDLPro.setVisibility(View.GONE);
            this.ad.cancel();
            this.ad.dismiss();
        }
        //关闭流
        if (this.input != null) {
            try {
                this.input.close();
                this.input = null;
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
            }
        }
        //关闭流
        if (this.out != null) {
            DYLog.e("enter:FTPAsynDao,method:onPostExecute():==================关闭流");
            try {
                this.out.flush();
                this.out.close();
                this.out = null;
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
            }
        }
        //播放文件
        if (this.doType == 1 && this.isPlay) //play
        {
            // The integrity check compares sizes only. A partial download leaves the lengths
            // unequal, so the player is not opened, but the list messages below are still sent.
            String localFullPath = this.localVideoPartPath + this.ftpFileFP.getName();
            File file = new File(localFullPath);
            if (file.length() == this.ftpFileFP.getSize()) //验证文件完整性
            {
                //初始化VLC，开始播放
                doPlay(localFullPath);
            }
            // Also posts any result lists held by this task to the Handler, the same way doType 2
            // does.
            doLoadViewItemChip();
        } else if (this.doType == 2) {
            doLoadViewItemChip();
            // refMsg is set only when listing or deletion failed or a delete ran. A successful
            // listing leaves it null, and no toast appears.
            if (this.refMsg != null) {
                new DoToast().doDispToast(this.refMsg, Toast.LENGTH_SHORT);
            }
        } else if (this.doType == 4) {
            // REFRESH tells the caller the batch download ended.
            Message msg = new Message();
            msg.what = REFRESH;
            handler.sendMessage(msg);
        } else if (this.doType == 8) {

            if (floderResults != null) {

                Message msg = new Message();
                // FTPFLODERRESULT carries the .ts list. A null list, from an error or an empty
                // folder, sends LISTFTPRESULTNULL.
                msg.what = FTPFLODERRESULT;
                msg.obj = floderResults;
                handler.sendMessage(msg);
            } else {

                Message msg = new Message();
                msg.what = LISTFTPRESULTNULL;
                handler.sendMessage(msg);
            }

        }
        // Runs for every doType, so the caller's spinner ends hidden even for jobs that never
        // showed it.
        this.ftpPBar.setVisibility(View.GONE);
        if (tLine != null) {
            tLine.setVisibility(View.VISIBLE);
        }
        DYLog.e("enter:======================结束======================");
    }

    /**
     * Receives the whole-percent string from the download loops and shows it on the dialog bar and
     * its label. For example, "37" sets progress 37 and the text "37%".
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        String strT = values[0];
        // Empty or null values are skipped because Integer.parseInt would throw on them.
        if (strT != null && strT.length() > 0) {
            this.ftpDLPro.setProgress(Integer.parseInt(values[0]));
            this.ftpDLTextPer.setText(values[0] + "%");
        }
    }

    /**
     * 判断本地文件是否完整
     */
    public boolean doCheckLocalFileExist(FTPFile ftpFile) {
        // Returns true only when the local copy exists and its size matches the remote size. A
        // missing file, a shorter or longer file, or a failure to open gives false.
        boolean result = false;
        File file = new File(this.localVideoPartPath + ftpFile.getName());
        //文件存在
        if (file.exists()) {
            DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():enter:FTPAsynDLDao>doCheckLocalFileExist():file existed, checking size");
            boolean isEqual = false;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():FileNotFoundException:" + Log.getStackTraceString(e));
                return result;
            }
            try {
                // available() on a freshly opened FileInputStream reports the bytes left to read,
                // which here is the whole file. For example, 400,000 bytes on disk against
                // 1,000,000 remote gives false, so the caller downloads.
                long fileSizeAvailable = fis.available();
                if (fileSizeAvailable == ftpFile.getSize()) {
                    //文件完整，不需要下载
                    isEqual = true;
                }
                result = isEqual;
            } catch (IOException e) {
                // A read failure keeps result false, so the file is treated as incomplete and
                // downloaded again by resume.
                e.printStackTrace();
            } finally {
                try {
                    // The stream is opened only to measure the file, so it is closed on every path
                    // out of the check.
                    fis.close();
                } catch (IOException e) {
                    DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():IOException:" + Log.getStackTraceString(e));
                }
            }
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after cancel(true), both for a failed connection and for a
        // user cancel. It disconnects in both cases, but the toast, the spinner change and the
        // dialog dismissal happen only when no client was obtained.
        super.onCancelled();
        this.ftpConn.doDisconnect(this.ftpClient);
        if (this.ftpClient == null) {
            new DoToast().doDispToast("连接失败", Toast.LENGTH_SHORT);
            // The spinner is set INVISIBLE here rather than GONE as in onPostExecute, so it keeps
            // its layout space.
            this.ftpPBar.setVisibility(View.INVISIBLE);
            if (this.ad != null) {
                this.ad.dismiss();
            }
        }
    }

    private boolean doDelByNameSingle(String fileName) {
        // Deletes the named file under remotePath and its .jpg companion, and sets refMsg for the
        // caller's toast. Returns false when there is no client, in which case refMsg is not
        // touched.
        boolean result = false;
        //远程文件完整路径
        String delRemoteFullPath = this.remotePath + fileName;
        DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete full path:" + delRemoteFullPath + "===============");
        boolean deleted = false;
        //删除
        if (this.ftpClient != null) {
            try {
                this.ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
                String delRemoteImgFullPath = this.remotePath + fileName.replace(".ts", ".jpg");
                this.ftpClient.deleteFile(new String(delRemoteImgFullPath.getBytes("gb2312")));
                // deleteFile's boolean replies are not checked, so this success text means only
                // that no exception was thrown.
                this.refMsg = "删除成功";
                result = true;
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
                //友好提示
                this.refMsg = "删除失败";
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
                //友好提示
                this.refMsg = "删除失败";
            }
        } else {
            DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete status:" + deleted);
            result = deleted;
        }
        return result;
    }

    /**
     * Starts VlcVideoActivity with the local path in the "LP" extra. It runs from onPostExecute on
     * the UI thread.
     */
    private void doPlay(String localFullPath) {
        //跳转到播放界面
        Intent it = new Intent(this.context, VlcVideoActivity.class);
        it.putExtra("LP", localFullPath);
        this.context.startActivity(it);
    }

    /**
     * Downloads ftpFileFP from /floder/ into fullPath with resume, and skips the transfer entirely
     * when the local copy already has the remote size. The first pass resumes from the local
     * length. If the stream ends before the sizes match, the retry loop reconnects when needed and
     * resumes again from the new length until they do.
     */
    private void doDL(String FTPFileName, String fullPath) {
        File file = new File(fullPath);
        if (doCheckLocalFileExist(this.ftpFileFP)) {
            DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
        } else {
            DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
            try {
                // One step is 1% of the remote size, by integer division. For 2,000,000 bytes the
                // step is 20,000, and a file already holding 500,000 bytes starts at 25%.
                long step = ftpFileFP.getSize() / 100;
                long process = 0;
                // currentSize starts at the bytes already on disk, so the percentage counts
                // resumed data as done.
                long currentSize = file.length();
                // The path check runs before the output stream is opened, so a rejected name never
                // creates or extends a file.
                checkLocalPath(this.localVideoPartPath, file);
                //文件输出流
                out = new FileOutputStream(file, true);//Append==true
                //断点续传
                long localLen = file.length();
                ftpClient.setRestartOffset(localLen);
                input = ftpClient.retrieveFileStream("/" + this.floder + "/" + FTPFileName);
                // A null stream means the server refused the transfer. Its reply text becomes the
                // exception message, which the catch below logs.
                if (input == null) throw new IOException(ftpClient.getReplyString());
                //buffer
                byte[] b = new byte[1024];
                int length = 0;
                // Reads in 1024-byte chunks and checks isCancelled before writing each one.
                // Returning from inside the try still runs the finally, which closes both streams.
                while ((length = input.read(b)) != -1) {
                    if (isCancelled()) {
                        DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                        return;
                    }
                    out.write(b, 0, length);
                    currentSize += length;
                    // Publishes only when the integer percentage changes, so there is at most one
                    // update per percent.
                    long now = currentSize / step;
                    if (now != process) {
                        process = now;
                        if (process % 1 == 0) {
                            publishProgress(process + "");
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                        }
                    }
                }
                // 未下载完整时续传，直到本地大小与远程一致
                while (file.length() != ftpFileFP.getSize()) {
                    DYLog.e("enter:FTPAsynDao,method:doInBackground():::::" + file.length() + " " + ftpFileFP.getSize());

                    // A dropped control connection is replaced with a fresh one. If the reconnect
                    // fails, the exception ends the retry loop and falls into the catch below.
                    if (!ftpClient.isConnected()) {
                        ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                        ftpClient = ftpConn.doConnect();
                        if (ftpClient == null) throw new IOException("连接失败");
                    }
                    // The length is re-read on each pass, so every retry resumes exactly where the
                    // previous stream stopped.
                    long localFileSize = file.length();
                    //文件输出流
                    out = new FileOutputStream(file, true);//Append==true
                    //断点续传
                    ftpClient.setRestartOffset(localFileSize);
                    // The retry requests the file from its folder, as the first request above does.
                    input = ftpClient.retrieveFileStream("/" + this.floder + "/" + FTPFileName);
                    if (input == null) throw new IOException(ftpClient.getReplyString());
                    //buffer
                    b = new byte[1024];
                    length = 0;
                    while ((length = input.read(b)) != -1) {
                        if (isCancelled()) {
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                            return;
                        }
                        out.write(b, 0, length);
                        currentSize += length;
                        long now = currentSize / step;
                        if (now != process) {
                            process = now;
                            if (process % 1 == 0) {
                                publishProgress(process + "");
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                            }
                        }
                    }

                }
                DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + ftpFileFP.getSize());
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
            } finally {
                DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                //关闭流
                if (this.input != null) {
                    try {
                        this.input.close();
                        this.input = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
                //关闭流
                if (this.out != null) {
                    try {
                        this.out.flush();
                        this.out.close();
                        this.out = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Downloads one .ts file and its .wav audio as one progress span. When listFiles finds no .wav
     * under floder, it falls back to doDL, and any IOException from that listing propagates to the
     * caller.
     */
    private void doWavDL(String FTPFileName, String FTPWavName, String fullPath) throws IOException {
        //音频下载
        String serverWavPath = this.floder + "/" + FTPWavName;
        FTPFile[] files = ftpClient.listFiles(serverWavPath);
        if (files.length == 0) {
            doDL(FTPFileName, fullPath);
        } else {

            long remoteSize = 0;
            long currentSize = 0;
            long process = 0;
            long localLen = 0;
            // The percentage total is video plus audio. With 600,000 bytes of video and 400,000 of
            // audio the step is 10,000, so the finished video shows 60% and the audio carries the
            // rest.
            remoteSize = ftpFileFP.getSize() + files[0].getSize();
            // A complete video is skipped, but the audio download below still runs.
            if (doCheckLocalFileExist(this.ftpFileFP)) {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
            } else {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
                try {
                    long step = remoteSize / 100;

                    String tfullPath = this.localVideoPartPath + FTPFileName;
                    File filet = new File(tfullPath);
                    if (filet.exists()) {
                        localLen = filet.length();
                        // Bytes already saved count as progress, so a resumed video starts its
                        // percentage above zero.
                        currentSize += localLen;
                    }
                    checkLocalPath(this.localVideoPartPath, filet);
                    //文件输出流
                    out = new FileOutputStream(filet, true);//Append==true
                    //断点续传
                    ftpClient.setRestartOffset(localLen);

                    input = ftpClient.retrieveFileStream("/" + this.floder + "/" + FTPFileName);
                    //buffer
                    byte[] b = new byte[1024];
                    int length = 0;
                    while ((length = input.read(b)) != -1) {
                        if (isCancelled()) {
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                            return;
                        }
                        out.write(b, 0, length);
                        currentSize += length;
                        long now = currentSize / step;
                        if (now != process) {
                            process = now;
                            if (process % 1 == 0) {
                                publishProgress(process + "");
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                            }
                        }
                    }

                } catch (IOException e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                } finally {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                }
            }
            try {
                long step = remoteSize / 100;

                // Audio goes to Util.MP4_FILE_PATH and is checked against that folder, not the
                // video folder.
                String tfullPath = Util.MP4_FILE_PATH + FTPWavName;
                File filet = new File(tfullPath);
                if (filet.exists()) {
                    localLen = filet.length();
                    currentSize += localLen;
                }
                checkLocalPath(Util.MP4_FILE_PATH, filet);
                //文件输出流
                out = new FileOutputStream(filet, true);//Append==true
                //断点续传
                ftpClient.setRestartOffset(localLen);

                // The audio is read from the same remote folder as its video, /floder/name.wav.
                input = ftpClient.retrieveFileStream("/" + this.floder + "/" + FTPWavName);
                //buffer
                byte[] b = new byte[1024];
                int length = 0;
                while ((length = input.read(b)) != -1) {
                    if (isCancelled()) {
                        DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                        return;
                    }
                    out.write(b, 0, length);
                    currentSize += length;
                    long now = currentSize / step;
                    if (now != process) {
                        process = now;
                        if (process % 1 == 0) {
                            publishProgress(process + "");
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                        }
                    }
                }

            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
            } finally {
                DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                //关闭流
                if (this.input != null) {
                    try {
                        this.input.close();
                        this.input = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
                //关闭流
                if (this.out != null) {
                    try {
                        this.out.flush();
                        this.out.close();
                        this.out = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * The same resumable download as doDL for a single file, skipped when the local copy is
     * complete. Its first pass requests the file from /crash/.
     */
    private void doCrashDL(String FTPFileName, String fullPath) {
        File file = new File(fullPath);
        if (doCheckLocalFileExist(this.ftpFileFP)) {
            DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
        } else {
            DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
            try {
                long step = ftpFileFP.getSize() / 100;
                long process = 0;
                // Progress starts from the bytes already on disk, exactly as in doDL.
                long currentSize = file.length();
                checkLocalPath(this.localVideoPartPath, file);
                //文件输出流
                out = new FileOutputStream(file, true);//Append==true
                //断点续传
                long localLen = file.length();
                ftpClient.setRestartOffset(localLen);

                input = ftpClient.retrieveFileStream("/crash/" + FTPFileName);
                //buffer
                byte[] b = new byte[1024];
                int length = 0;
                while ((length = input.read(b)) != -1) {
                    if (isCancelled()) {
                        DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                        return;
                    }
                    out.write(b, 0, length);
                    currentSize += length;
                    long now = currentSize / step;
                    if (now != process) {
                        process = now;
                        if (process % 1 == 0) {
                            publishProgress(process + "");
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                        }
                    }
                }
                // 未下载完整时续传，直到本地大小与远程一致
                while (file.length() != ftpFileFP.getSize()) {
                    if (!ftpClient.isConnected()) {
                        ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                        ftpConn.doConnect();
                    }
                    long localFileSize = file.length();
                    //文件输出流
                    out = new FileOutputStream(file, true);//Append==true
                    //断点续传
                    ftpClient.setRestartOffset(localFileSize);
                    input = ftpClient.retrieveFileStream("/" + FTPFileName);//默认指定文件都存放于FTP根目录下，后期可能会有变化
                    //buffer
                    b = new byte[1024];
                    length = 0;
                    while ((length = input.read(b)) != -1) {
                        if (isCancelled()) {
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                            return;
                        }
                        out.write(b, 0, length);
                        currentSize += length;
                        long now = currentSize / step;
                        if (now != process) {
                            process = now;
                            if (process % 1 == 0) {
                                publishProgress(process + "");
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                            }
                        }
                    }

                }
                DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + ftpFileFP.getSize());

            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
            } finally {
                DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                //关闭流
                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
                //关闭流
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                        out = null;
                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    }
                }
            }
        }
    }

    /**
     * Batch form of doWavDL. It first sums every .ts size plus the size of its .wav when one is
     * listed, then downloads each incomplete .ts from folder and each listed .wav, all counted
     * against that one total.
     */
    private void doWavPLDL(String folder) {
        long remoteSize = 0;
        long currentSize = 0;
        long process = 0;
        long localLen = 0;
        // A listing failure for one file is only printed, so that file's audio is left out of the
        // total.
        for (int i = 0; i < ftpFiles.size(); i++) {
            String FTPWavName = ftpFiles.get(i).getName().replace(".ts", ".wav");
            String serverWavPath = this.floder + "/" + FTPWavName;
            try {
                FTPFile[] files = this.ftpClient.listFiles(serverWavPath);
                long reSize = ftpFiles.get(i).getSize();
                if (files.length != 0) {
                    reSize = ftpFiles.get(i).getSize() + files[0].getSize();
                }
                remoteSize += reSize;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        for (int i = 0; i < ftpFiles.size(); i++) {
            if (doCheckLocalFileExist(ftpFiles.get(i))) {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
            } else {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
                try {
                    String FTPFileName = ftpFiles.get(i).getName();
                    try {
                        long step = remoteSize / 100;

                        String tfullPath = this.localVideoPartPath + FTPFileName;
                        File filet = new File(tfullPath);
                        // Here the path check runs before the existence test. A rejected name
                        // skips this file through the IOException handler.
                        checkLocalPath(this.localVideoPartPath, filet);
                        if (filet.exists()) {
                            localLen = filet.length();
                            currentSize += localLen;
                        }
                        //文件输出流
                        out = new FileOutputStream(filet, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localLen);

                        input = ftpClient.retrieveFileStream(folder + FTPFileName);
                        //buffer
                        byte[] b = new byte[1024];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    } finally {
                        DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                        //关闭流
                        if (this.input != null) {
                            try {
                                this.input.close();
                                this.input = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                        //关闭流
                        if (this.out != null) {
                            try {
                                this.out.flush();
                                this.out.close();
                                this.out = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                    }
                } catch (Throwable e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    throw e;
                }
            }

            // The audio step runs for every entry, including files skipped as already complete.
            String FTPWavName = ftpFiles.get(i).getName().replace(".ts", ".wav");
            String serverWavPath = this.floder + FTPWavName;
            try {
                FTPFile[] files = ftpClient.listFiles(serverWavPath);
                if (files.length != 0) {
                    try {
                        long step = remoteSize / 100;

                        // Audio is saved under Util.MP4_FILE_PATH, separate from the video folder.
                        String tfullPath = Util.MP4_FILE_PATH + FTPWavName;
                        File filet = new File(tfullPath);
                        if (filet.exists()) {
                            localLen = filet.length();
                            currentSize += localLen;
                        }
                        checkLocalPath(Util.MP4_FILE_PATH, filet);
                        //文件输出流
                        out = new FileOutputStream(filet, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localLen);
                        input = ftpClient.retrieveFileStream(this.floder + FTPWavName);
                        //buffer
                        byte[] b = new byte[1024];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    } finally {
                        DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                        //关闭流
                        if (this.input != null) {
                            try {
                                this.input.close();
                                this.input = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                        //关闭流
                        if (this.out != null) {
                            try {
                                this.out.flush();
                                this.out.close();
                                this.out = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Batch download whose percentage total is the .ts sizes alone. Each incomplete .ts is fetched
     * after opening a new connection, and its .wav is fetched when a listing finds one; otherwise
     * the method logs and moves on.
     */
    private void doPLWavDL(String folder) {
        long remoteSize = 0;
        long currentSize = 0;
        long process = 0;
        long localLen = 0;
        // Sizes of files already complete are included in the total as well.
        for (int i = 0; i < ftpFiles.size(); i++) {
            long reSize = ftpFiles.get(i).getSize();
            remoteSize += reSize;
        }

        for (int i = 0; i < ftpFiles.size(); i++) {
            if (doCheckLocalFileExist(ftpFiles.get(i))) {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
            } else {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
                try {

                    // A new connection is opened for each incomplete file, replacing the client
                    // held in the field.
                    ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                    ftpClient = ftpConn.doConnect();
                    if (!ftpClient.isConnected()) {
                        ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                        ftpConn.doConnect();
                    }
                    String FTPFileName = ftpFiles.get(i).getName();
                    try {
                        long step = remoteSize / 100;

                        String tfullPath = this.localVideoPartPath + FTPFileName;
                        File filet = new File(tfullPath);
                        checkLocalPath(this.localVideoPartPath, filet);
                        if (filet.exists()) {
                            localLen = filet.length();
                            currentSize += localLen;
                        }
                        //文件输出流
                        out = new FileOutputStream(filet, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localLen);

                        input = ftpClient.retrieveFileStream(folder + FTPFileName);
                        //buffer
                        byte[] b = new byte[1024];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    } finally {
                        DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                        //关闭流
                        if (this.input != null) {
                            try {
                                this.input.close();
                                this.input = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                        //关闭流
                        if (this.out != null) {
                            try {
                                this.out.flush();
                                this.out.close();
                                this.out = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                    }
                } catch (Throwable e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    throw e;
                }
            }

            // The .wav name is derived by replacing ".ts" in the video name, the same rule doDelPL
            // uses for deletion.
            String FTPWavName = ftpFiles.get(i).getName().replace(".ts", ".wav");
            String serverWavPath = this.floder + FTPWavName;
            try {
                FTPFile[] files = ftpClient.listFiles(serverWavPath);
                if (files.length == 0) {
                    DYLog.e("没有音频文件");
                } else {
                    try {
                        long step = remoteSize / 100;

                        String tfullPath = Util.MP4_FILE_PATH + FTPWavName;
                        File filet = new File(tfullPath);
                        if (filet.exists()) {
                            localLen = filet.length();
                            currentSize += localLen;
                        }
                        checkLocalPath(Util.MP4_FILE_PATH, filet);
                        //文件输出流
                        out = new FileOutputStream(filet, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localLen);

                        input = ftpClient.retrieveFileStream(this.floder + FTPWavName);
                        //buffer
                        byte[] b = new byte[1024];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    } finally {
                        DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                        //关闭流
                        if (this.input != null) {
                            try {
                                this.input.close();
                                this.input = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                        //关闭流
                        if (this.out != null) {
                            try {
                                this.out.flush();
                                this.out.close();
                                this.out = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Downloads every incomplete file of ftpFiles from folder, used by doType 4. Progress is one
     * percentage across the whole batch: the step is 1% of the summed remote sizes, and
     * currentSize carries over between files. Two 500,000-byte files give 10,000 bytes per
     * percent, and the first one finishing shows 50.
     */
    private void doPLDL(String folder) {
        long remoteSize = 0;
        long currentSize = 0;
        long process = 0;
        long localLen = 0;
        for (int i = 0; i < ftpFiles.size(); i++) {
            long reSize = ftpFiles.get(i).getSize();
            remoteSize += reSize;
        }

        for (int i = 0; i < ftpFiles.size(); i++) {
            // Files already complete are skipped without opening a connection.
            if (doCheckLocalFileExist(ftpFiles.get(i))) {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
            } else {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
                try {

                    // Each file gets its own connection. The previous one is closed, a new one is
                    // opened, and one more attempt is made if that returns null. A second failure
                    // throws inside the inner try, so only this file is skipped.
                    ftpConn.doDisconnect(ftpClient);
                    ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                    ftpClient = ftpConn.doConnect();
                    if (ftpClient == null) {
                        ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                        ftpClient = ftpConn.doConnect();
                    }
                    String FTPFileName = ftpFiles.get(i).getName();
                    try {
                        if (ftpClient == null) throw new IOException("连接失败");
                        long step = remoteSize / 100;

                        String tfullPath = this.localVideoPartPath + FTPFileName;
                        File filet = new File(tfullPath);
                        checkLocalPath(this.localVideoPartPath, filet);
                        // length() is 0 for a missing file, so the restart offset is 0 and the
                        // transfer starts from the beginning.
                        localLen = filet.length();
                        if (filet.exists()) {
                            currentSize += localLen;
                        }
                        //文件输出流
                        out = new FileOutputStream(filet, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localLen);

                        // folder already ends with "/", so the name is appended directly, giving
                        // /rec/a.ts.
                        input = ftpClient.retrieveFileStream(folder + FTPFileName);
                        if (input == null) throw new IOException(ftpClient.getReplyString());
                        //buffer
                        byte[] b = new byte[1024];
                        int length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    } catch (IOException e) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                    } finally {
                        DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                        //关闭流
                        if (this.input != null) {
                            try {
                                this.input.close();
                                this.input = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                        //关闭流
                        if (this.out != null) {
                            try {
                                this.out.flush();
                                this.out.close();
                                this.out = null;
                            } catch (IOException e) {
                                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                            }
                        }
                    }
                } catch (Throwable e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e1) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                        }
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Fetches each ftpFiles entry from the FTP root into the local video folder, appending from
     * the local length. It opens a fresh connection per file and publishes no progress. An entry
     * that fails with an IOException is logged, and the next entry is tried.
     */
    private void doPLDLImage() {
        long remoteSize = 0;
        long currentSize = 0;
        long localLen = 0;

        for (int i = 0; i < ftpFiles.size(); i++) {
            DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
            try {

                // The previous connection is closed before a new one is opened, so at most one
                // client is open per file.
                ftpConn.doDisconnect(ftpClient);
                ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                ftpClient = ftpConn.doConnect();
                if (ftpClient == null) {
                    ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                    ftpClient = ftpConn.doConnect();
                }
                String FTPFileName = ftpFiles.get(i).getName();
                try {
                    // Two failed connects throw here, and only this entry is skipped.
                    if (ftpClient == null) throw new IOException("连接失败");
                    long step = remoteSize / 100;

                    String tfullPath = this.localVideoPartPath + FTPFileName;
                    File filet = new File(tfullPath);
                    localLen = filet.length();
                    if (filet.exists()) {
                        currentSize += localLen;
                    }
                    checkLocalPath(this.localVideoPartPath, filet);
                    //文件输出流
                    out = new FileOutputStream(filet, true);//Append==true
                    //断点续传
                    ftpClient.setRestartOffset(localLen);

                    // Every entry is requested from the root, whatever folder it was listed from.
                    input = ftpClient.retrieveFileStream("/" + FTPFileName);//默认指定文件都存放于FTP根目录下，后期可能会有变化
                    if (input == null) throw new IOException(ftpClient.getReplyString());
                    //buffer
                    byte[] b = new byte[1024];
                    int length = 0;
                    while ((length = input.read(b)) != -1) {
                        if (isCancelled()) {
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                            return;
                        }
                        out.write(b, 0, length);
                    }

                } catch (IOException e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                } finally {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                }
            } catch (Throwable e) {
                DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                //关闭流
                if (this.input != null) {
                    try {
                        this.input.close();
                        this.input = null;
                    } catch (IOException e1) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                    }
                }
                //关闭流
                if (this.out != null) {
                    try {
                        this.out.flush();
                        this.out.close();
                        this.out = null;
                    } catch (IOException e1) {
                        DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e1));
                    }
                }
                throw e;
            }
        }

    }

    /**
     * Batch download from the FTP root into LoadPropertie.localVideoPartPath on the current
     * connection. It uses the same batch-wide percentage as doPLDL, plus a retry loop per file
     * that resumes until the local length equals that file's remote size.
     */
    private void doPLlDL() {
        long remoteSize = 0;
        long currentSize = 0;
        long process = 0;
        for (int i = 0; i < ftpFiles.size(); i++) {
            long reSize = ftpFiles.get(i).getSize();
            remoteSize += reSize;
        }

        for (int i = 0; i < ftpFiles.size(); i++) {
            if (doCheckLocalFileExist(ftpFiles.get(i))) {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
            } else {
                DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
                try {
                    if (!ftpClient.isConnected()) {
                        ftpConn = new FTPConn(MultiPlayer.getCameraIp());
                        ftpConn.doConnect();
                    }
                    long step = remoteSize / 100;
                    String file_name = ftpFiles.get(i).getName();
                    File file = new File(LoadPropertie.localVideoPartPath + file_name);
                    checkLocalPath(LoadPropertie.localVideoPartPath, file);
                    out = new FileOutputStream(file, true);//Append==true
                    // The length is read after the append stream is opened. Opening in append mode
                    // does not truncate, so the value still equals the bytes already saved.
                    long file_length = file.length();
                    //断点续传
                    ftpClient.setRestartOffset(file_length);
                    DYLog.i("ftpClient.isConnected(): " + ftpClient.isConnected());
                    input = ftpClient.retrieveFileStream("/" + file_name);
                    byte[] b = new byte[1024];
                    int length = 0;
                    while ((length = input.read(b)) != -1) {
                        if (isCancelled()) {
                            DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                            return;
                        }
                        out.write(b, 0, length);
                        currentSize += length;
                        long now = currentSize / step;
                        if (now != process) {
                            process = now;
                            if (process % 1 == 0) {
                                publishProgress(process + "");
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                            }
                        }
                    }
                    // 未下载完整时续传，直到本地大小与远程一致
                    while (file.length() != this.ftpFiles.get(i).getSize()) {
                        DYLog.e("enter:FTPAsynDao,method:doInBackground():::::" + file.length() + " " + remoteSize);
                        long localFileSize = file.length();
                        //文件输出流
                        out = new FileOutputStream(file, true);//Append==true
                        //断点续传
                        ftpClient.setRestartOffset(localFileSize);
                        input = ftpClient.retrieveFileStream("/" + ftpFiles.get(i).getName());//默认指定文件都存放于FTP根目录下，后期可能会有变化
                        //buffer
                        b = new byte[1024];
                        length = 0;
                        while ((length = input.read(b)) != -1) {
                            if (isCancelled()) {
                                DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
                                return;
                            }
                            out.write(b, 0, length);
                            currentSize += length;
                            long now = currentSize / step;
                            if (now != process) {
                                process = now;
                                if (process % 1 == 0) {
                                    publishProgress(process + "");
                                    DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
                                }
                            }
                        }

                    }
                    DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + this.ftpFiles.get(i).getSize());
                } catch (IOException e) {
                    DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                } finally {
                    DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
                    //关闭流
                    if (this.input != null) {
                        try {
                            this.input.close();
                            this.input = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                    //关闭流
                    if (this.out != null) {
                        try {
                            this.out.flush();
                            this.out.close();
                            this.out = null;
                        } catch (IOException e) {
                            DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the single-download dialog unless the local copy is already complete. In that case
     * doDL skips the transfer too, and no dialog, bar or label exists for the run.
     */
    private void doShowDL() {
        String ftpFileFPN = this.ftpFileFP.getName();
        File file = new File(this.localVideoPartPath + ftpFileFPN);
        if (file.exists() && doCheckLocalFileExist(this.ftpFileFP)) {
            return;
        }
        this.ad = new AlertDialog.Builder(this.context).create();
        this.ad.show();
        this.ad.setCanceledOnTouchOutside(false);
        Window w = this.ad.getWindow();
        View v = LayoutInflater.from(this.context).inflate(R.layout.ftp_pro_dlg, null);
        this.ftpDLText = (TextView) v.findViewById(R.id.ftpDLText);
        this.ftpDLTextPer = (TextView) v.findViewById(R.id.ftpDLTextPer);
        this.ftpDLPro = (ProgressBar) v.findViewById(R.id.ftpDLPro);
        // The label shows the name up to ".ts" in brackets, so "a_01.ts" shows "[a_01]". A name
        // without ".ts", or one starting with it, shows in full.
        this.ftpDLText.setText("[" + ftpFileFPN.substring(0, ftpFileFPN.indexOf(".ts") > 0 ? ftpFileFPN.indexOf(".ts") : ftpFileFPN.length()) + "]");
        w.setContentView(v);
        WindowManager m = ((Activity) this.context).getWindowManager();
        DisplayMetrics dp = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(dp);
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.height = (int) (dp.heightPixels * 0.5);
        lp.width = (int) (dp.widthPixels * 0.7);
        w.setAttributes(lp);
        // Cancelling this dialog cancels the task with interrupt. doDL notices at its next chunk
        // and returns through its finally.
        this.ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });
    }

    /**
     * Cancel handler for when this task itself is registered on a dialog. It closes the shared
     * streams on the UI thread and cancels the task if it is still running.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        //取消下载，关闭流
        if (this.input != null) {
            try {
                this.input.close();
                this.input = null;
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
            }
        }
        //关闭流
        if (this.out != null) {
            DYLog.e("enter:FTPAsynDao,method:onCancel():==============关闭流");
            try {
                this.out.flush();
                this.out.close();
                this.out = null;
            } catch (IOException e) {
                DYLog.e("enter:FTPAsynDao,method:onCancel():IOException:" + Log.getStackTraceString(e));
            }
        }
        //取消任务
        if (getStatus() == AsyncTask.Status.RUNNING) {
            cancel(true);
        }
    }

    /**
     * Cancels the task when the dialog is dismissed while the task still runs. A dismissal after
     * completion leaves the finished status untouched.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        //取消任务
        if (getStatus() == AsyncTask.Status.RUNNING) {
            cancel(true);
        }
    }

    /**
     * Lists remotePath and returns the names of its subdirectories. It returns null when there is
     * no client, the listing is empty or the listing fails, and an empty list when the listing
     * holds only files.
     */
    private List<String> doFindFloder() {
        List<String> list = null;
        List<String> ftpF = null;
        if (this.ftpClient != null) {
            try {
                FTPFile[] ftpFsT = ftpClient.listFiles(this.remotePath);
                if (ftpFsT != null && ftpFsT.length > 0) {
                    DYLog.e("enter:FTPAsynDao,method:doFindFloder():process before, remote list size:" + ftpFsT.length);
                    ftpF = new ArrayList<String>();
                    for (int i = 0; i < ftpFsT.length; i++) {

                        FTPFile ftpFT = ftpFsT[i];

                        String ftpFNT = ftpFT.getName();
                        // Folders named lost+found, crash, cache and upgrade are never offered as choices.
                        if (ftpFT.isDirectory() && !ftpFNT.equals("lost+found") && !ftpFNT.equals("crash") && !ftpFNT.equals("cache") && !ftpFNT.equals("upgrade")) {
                            ftpF.add(ftpFNT);
                        }
                    }
                } else {
                    DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
                }
                list = ftpF;
            } catch (IOException e) {
                //友好提示
                refMsg = "FTP未建立";
                DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:" + Log.getStackTraceString(e));
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:" + Log.getStackTraceString(e));
            }
        }
        return list;
    }

    /**
     * Lists remotePath and keeps files whose name, between the last "/" and the last "_", equals
     * "p_f". "p_f_0001.ts" qualifies because that span is "p_f". Each match becomes an FTPResult
     * carrying its local completeness flag and the .jpg name.
     */
    private List<FTPResult> doFindImg() {
        List<FTPResult> list = null;
        List<FTPResult> ftpRLsT = null;

        if (this.ftpClient != null) {
            try {
                FTPFile[] ftpFsT = ftpClient.listFiles(this.remotePath);
                if (ftpFsT != null && ftpFsT.length > 0) {
                    ftpRLsT = new ArrayList<FTPResult>();
                    for (int i = 0; i < ftpFsT.length; i++) {
                        FTPFile ftpFT = ftpFsT[i];
                        String ftpFNT = ftpFT.getName();
                        if (!ftpFT.isDirectory()) {
                            if (ftpFNT.substring(ftpFNT.lastIndexOf("/") + 1, ftpFNT.lastIndexOf("_")).equals("p_f")) {
                                ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
                            }
                        }
                    }
                } else {
                    DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
                }
                if (ftpRLsT != null && ftpRLsT.size() > 0) {
                    DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, remote list size: " + ftpRLsT.size());
                } else {
                    DYLog.e(
                            "enter:FTPAsynDao,method:doFindAll():after process, cannot find file to meet the requirements of, or remote list is null");
                }
                // With an empty listing, ftpRLsT is still null here. The exception from sorting it
                // is caught below, and the method returns null.
                Collections.sort(ftpRLsT);
                list = new ArrayList<FTPResult>();
                // Copies the sorted list backwards, so callers receive the reverse of FTPResult's
                // natural order.
                for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
                    list.add(ftpRLsT.get(i));
                }
            } catch (IOException e) {
                //友好提示
                this.refMsg = "FTP未建立";
                DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:" + Log.getStackTraceString(e));
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:" + Log.getStackTraceString(e));
            }
        }
        return list;
    }

    /**
     * Stores the folder names for onPostExecute, which sends them through doLoadViewItemChip.
     */
    private void doLoadViewItem() {
        this.ftpFloder = doFindFloder();
    }

    /**
     * Sends each non-null result list to the Handler: at most three messages, in the order
     * all-results, images, folders. The all-results and folder lists are reversed in place first,
     * so a folder listing a, b, c reaches the caller as c, b, a.
     */
    private void doLoadViewItemChip() {
        DYLog.e("enter:FTPAsynDao,method:doLoadViewItemChip():==================发送handler");
        if (ftpFilesList != null) {
            Collections.reverse(ftpFilesList);
            Message msg = new Message();
            msg.what = LISTFTPRESULTALL;
            msg.obj = this.ftpFilesList;
            handler.sendMessage(msg);
        }
        if (ftpImgResults != null) {
            Message msg = new Message();
            msg.what = DOWNLOADIMG;
            msg.obj = ftpImgResults;
            handler.sendMessage(msg);
        }
        if (ftpFloder != null) { //选取文件夹
            Collections.reverse(ftpFloder);
            Message msg = new Message();
            msg.what = FTPFLODER;
            msg.obj = this.ftpFloder;
            handler.sendMessage(msg);
        }
    }

    /**
     * Applies the same .ts filter, FTPResult wrapping and reverse ordering as doFindFloderResults
     * to the fixed /crash/ directory.
     */
    private List<FTPResult> doFindCrash() {
        List<FTPResult> list = null;
        List<FTPResult> ftpRLsT = null;
        if (this.ftpClient != null) {
            try {
                FTPFile[] ftpFsT = ftpClient.listFiles("/crash/");
                if (ftpFsT != null && ftpFsT.length > 0) {
                    DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);
                    ftpRLsT = new ArrayList<FTPResult>();
                    for (int i = 0; i < ftpFsT.length; i++) {
                        FTPFile ftpFT = ftpFsT[i];

                        String ftpFNT = ftpFT.getName();
                        if (!ftpFT.isDirectory()) {
                            if (ftpFNT.substring(ftpFNT.lastIndexOf(".") + 1).equals("ts")) {
                                ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
                            }
                        }
                    }
                } else {
                    DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
                }
                if (ftpRLsT != null && ftpRLsT.size() > 0) {
                    DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: " + ftpRLsT.size());
                } else {
                    DYLog.e(
                            "enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
                }
                Collections.sort(ftpRLsT);
                list = new ArrayList<FTPResult>();
                for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
                    list.add(ftpRLsT.get(i));
                }
            } catch (IOException e) {
                //友好提示
                this.refMsg = "FTP未建立";
                DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:" + Log.getStackTraceString(e));
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:" + Log.getStackTraceString(e));
            }
        }
        return list;
    }

    /**
     * Lists the given folder and keeps plain files whose text after the last "." is "ts": "a.ts"
     * is kept and "a.jpg" is not. A name with no dot is compared whole, so only a file named
     * exactly "ts" passes that way.
     */
    private List<FTPResult> doFindFloderResults(String floder) {
        List<FTPResult> list = null;
        List<FTPResult> ftpRLsT = null;
        if (this.ftpClient != null) {
            try {
                FTPFile[] ftpFsT = ftpClient.listFiles(floder);
                if (ftpFsT != null && ftpFsT.length > 0) {
                    DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);
                    ftpRLsT = new ArrayList<FTPResult>();
                    for (int i = 0; i < ftpFsT.length; i++) {
                        FTPFile ftpFT = ftpFsT[i];

                        String ftpFNT = ftpFT.getName();
                        if (!ftpFT.isDirectory()) {
                            if (ftpFNT.substring(ftpFNT.lastIndexOf(".") + 1).equals("ts")) {
                                // The flag records whether the local video folder already holds a
                                // complete copy, and the .jpg name lets the caller show a
                                // thumbnail.
                                ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
                            }
                        }
                    }
                } else {
                    DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
                }
                if (ftpRLsT != null && ftpRLsT.size() > 0) {
                    DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: " + ftpRLsT.size());
                } else {
                    DYLog.e(
                            "enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
                }
                // As in doFindImg, an empty listing makes this sort throw. The Exception handler
                // logs it, and null is returned.
                Collections.sort(ftpRLsT);
                list = new ArrayList<FTPResult>();
                // The backward copy yields the reverse of FTPResult's natural order.
                for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
                    list.add(ftpRLsT.get(i));
                }
            } catch (IOException e) {
                //友好提示
                this.refMsg = "FTP未建立";
                DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:" + Log.getStackTraceString(e));
            } catch (Exception e) {
                DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:" + Log.getStackTraceString(e));
            }
        }
        return list;
    }

    /**
     * Stores the /crash/ results for doLoadCrashViewItemChip to send.
     */
    private void doLoadCrashViewItem() {
        this.ftpCrashResults = this.doFindCrash();
    }

    private void doLoadCrashViewItemChip() {
        // A null result sends LISTFTPRESULTNULL so the caller can show an empty state.
        if (this.ftpCrashResults != null) {
            Message msg = new Message();
            msg.what = LISTFTPRESULTCRASH;
            msg.obj = this.ftpCrashResults;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = LISTFTPRESULTNULL;
            handler.sendMessage(msg);
        }
    }
}
