/*
 * Runs one FTP job against the camera at MultiPlayer.getCameraIp() as an AsyncTask, and doType
 * picks the job: 1 downloads one video with resume, 2 lists folders, images and crash videos, 3
 * deletes one file, 4 batch-downloads, 5 batch-deletes, 6 downloads images, 7 removes a folder,
 * and 8 lists one folder. onPreExecute builds the FTPConn, reads paths from LoadPropertie and
 * shows a dialog or progress bar. doInBackground connects and dispatches on doType, and
 * onPostExecute disconnects, closes leftover streams and posts results to the caller's Handler
 * under the what codes held in the constants. The out and input streams are fields, so the
 * worker's finally blocks and the UI-thread callbacks can each close them. Download progress
 * travels as percent strings from publishProgress to onProgressUpdate.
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
 * The class also acts as a dialog cancel and dismiss listener; both handlers cancel the task while
 * it is running, and onCancel first closes the open streams.
 */
public class CopyOfFTPAsynDao extends AsyncTask<Void, String, Void> 
	implements DialogInterface.OnCancelListener
			, DialogInterface.OnDismissListener
			{

	/**
	 * These three paths are static and are set by initial() each time a task starts, so all
	 * instances share the values the most recently started task copied from LoadPropertie.
	 */
	private static String localVideoPartPath;
	private static String remotePath;
	private static String localImgMicroPartPath;
	/**
	 * Progress dialog created only for doType 1 (when the file is not complete locally) and for
	 * doType 4; it stays null otherwise, which onPostExecute and onCancelled check before using
	 * it.
	 */
	private AlertDialog ad;
	private TextView ftpDLText;
	private ProgressBar ftpDLPro;
	private TextView ftpDLTextPer;
	/**
	 * Set in doInBackground and possibly replaced by the reconnects inside the download methods;
	 * onPostExecute or onCancelled hands whatever client is current to ftpConn.doDisconnect.
	 */
	private FTPClient ftpClient;
	private ProgressBar ftpPBar;
	/**
	 * The local file being appended to and the remote data stream of the current transfer. Every
	 * place that closes one sets it back to null, so a later closer skips a stream already closed.
	 */
	private FileOutputStream out = null;
	private InputStream input = null;
	
	/**
	 * Optional view made visible at the very end of onPostExecute.
	 */
	private ImageView tLine;
	
	/**
	 * Private copy of the caller's file list for the batch jobs (4, 5, 6); it stays empty when a
	 * single-file or folder constructor is used.
	 */
	private List<FTPFile> ftpFiles = new ArrayList<FTPFile>();
	/**
	 * The single remote file for doType 1 and 3; doInBackground builds the local path from its
	 * name.
	 */
	private FTPFile ftpFileFP;
	
	private Context context;
	/**
	 * Job selector read by onPreExecute, doInBackground and onPostExecute; values outside 1 to 8
	 * open and close a connection without doing anything else.
	 */
	private int doType;
	/**
	 * With doType 1, the downloaded video is played in onPostExecute if its local size matches the
	 * remote size.
	 */
	private boolean isPlay;
	
	private Handler handler;
	
	
	/**
	 * Results of the doType 2 listing, filled on the worker thread and posted in onPostExecute;
	 * ftpFilesList holds one result list per entry of ftpFloder, in the same order.
	 */
	private List<String> ftpFloder;
	private List<List<FTPResult>> ftpFilesList;
	private List<FTPResult> ftpImgResults;
	/**
	 * Toast text set by the delete and listing methods; onPostExecute shows it only for doType 2.
	 */
	private String refMsg;
	private List<FTPResult> ftpCrashResults;
	
	/**
	 * Values of Message.what sent to the caller's Handler; the receiving code must use the same
	 * numbers to tell the messages apart.
	 */
	private final static int LISTFTPRESULTALL = 0;
	private final static int LISTFTPRESULTCRASH = 1;
	private final static int REFRESH = 2;
	private final static int LISTFTPRESULTNULL = 3;
	private static final int DOWNLOADIMG = 4;
	
	private static final int FTPFLODER = 5;
	private static final int FTPFLODERRESULT = 6;
	
	/**
	 * Selects the /crash/ folder instead of floder for download, delete and batch jobs.
	 */
	private boolean isCrash;
	/**
	 * Remote folder name; jobs wrap it as "/" + floder + "/", and doType 8 passes it to listFiles
	 * as is.
	 */
	private String floder;
	private FTPConn ftpConn;
	/**
	 * Listing result for doType 8; posted only when not null.
	 */
	private List<FTPResult> resultList;

	/**
	 * The constructors differ only in which optional inputs they set; fields they leave out keep
	 * their defaults (null, false, empty ftpFiles).
	 */
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI, Handler handler) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		ftpPBar= ftpPBarI;
		this.handler = handler;
	}
	
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI, Handler handler, ImageView tLine) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		ftpPBar= ftpPBarI;
		this.handler = handler;
		this.tLine = tLine;
	}
	
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI, Handler handler, String floderI) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		ftpPBar= ftpPBarI;
		this.handler = handler;
		this.floder = floderI;
	}
	
	/**
	 * The files are copied one by one into ftpFiles, so later changes to the caller's list do not
	 * affect the job; a null list throws here.
	 */
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI
			, Handler handlerI, List<FTPFile> ftpFilesI) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
		for (int i = 0; i < ftpFilesI.size(); i++) {
			ftpFiles.add(ftpFilesI.get(i));
		}
	}
	
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI
			, Handler handlerI, List<FTPFile> ftpFilesI, Boolean isCrash) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
		this.isCrash = isCrash;
		for (int i = 0; i < ftpFilesI.size(); i++) {
			ftpFiles.add(ftpFilesI.get(i));
		}
	}
	
	/**
	 * Unlike the other list overloads, this one accepts a null list and leaves ftpFiles empty.
	 */
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, ProgressBar ftpPBarI
			, Handler handlerI, List<FTPFile> ftpFilesI, String floderI) {
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
		if (ftpFilesI != null) {
			for (int i = 0; i < ftpFilesI.size(); i++) {
				ftpFiles.add(ftpFilesI.get(i));
			}
		}
		this.floder = floderI;
	}
	
	/**
	 * Single-file overloads, used with ftpFileFP for doType 1 (download) and 3 (delete).
	 */
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, FTPFile ftpFileIn, ProgressBar ftpPBarI, Handler handlerI) {
		context = contextIn;
		doType = doTypeIn;
		ftpFileFP = ftpFileIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
	}
	
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, FTPFile ftpFileIn, ProgressBar ftpPBarI
			, Handler handlerI, Boolean isCrash) {
		context = contextIn;
		doType = doTypeIn;
		ftpFileFP = ftpFileIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
		this.isCrash = isCrash;
	}
	
	public CopyOfFTPAsynDao(int doTypeIn, boolean isPlayI, Context contextIn, FTPFile ftpFileIn, ProgressBar ftpPBarI
			, Handler handlerI, String floder) {
		context = contextIn;
		doType = doTypeIn;
		ftpFileFP = ftpFileIn;
		isPlay = isPlayI;
		this.ftpPBar= ftpPBarI;
		this.handler = handlerI;
		this.floder = floder;
	}
	
	
	/**
	 * Copies the paths from LoadPropertie into the static fields and creates the local video
	 * folder, so that the FileOutputStreams opened later can create files in it; mkdirs simply
	 * returns false when the folder already exists.
	 */
	private void initial() {
		remotePath = LoadPropertie.remotePath;
		localVideoPartPath = LoadPropertie.localVideoPartPath;
		localImgMicroPartPath = LoadPropertie.localImgMicroPartPath;
		
		File f = new File(localVideoPartPath);
		f.mkdirs();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// The connection is opened at the start of doInBackground, off the UI thread. Every later
		// step uses that ftpClient unless a batch method replaces it.
		ftpConn = new FTPConn(MultiPlayer.getCameraIp());
		
		initial();
		// Feedback depends on the job: doType 1 may show the named download dialog, 2, 3, 5 and 8
		// show the inline progress bar, 4 shows the percent dialog, and 6 and 7 show nothing.
		if (doType == 1) {
			doShowDL();
		}
		else if (doType == 2
				|| doType == 3
				|| doType == 5
				|| doType == 8
				) {
			ftpPBar.setVisibility(View.VISIBLE);
		}
		else if (doType == 4) {
			showProgress();
		}
		
	}

	/**
	 * Builds the batch-download dialog, with the file-name label hidden, at 70% of the display
	 * width and 50% of its height; on a 1080x1920 display that gives 756x960. The context must be
	 * an Activity because of the cast, and cancelling the dialog cancels this task.
	 */
	private void showProgress() {
		
		ad = new AlertDialog.Builder(context).create();
		ad.show();
		ad.setCanceledOnTouchOutside(false);
		Window window = ad.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.ftp_pro_dlg, null); 
		ftpDLText = (TextView) view.findViewById(R.id.ftpDLText);
		ftpDLTextPer = (TextView) view.findViewById(R.id.ftpDLTextPer);
		ftpDLPro = (ProgressBar) view.findViewById(R.id.ftpDLPro);
		ftpDLText.setVisibility(View.GONE);
		
		window.setContentView(view);
		WindowManager windowManager = ((Activity) context).getWindowManager();
		DisplayMetrics dp = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.height=(int)(dp.heightPixels*0.5);
		lp.width=(int)(dp.widthPixels*0.7);
		window.setAttributes(lp);
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				CopyOfFTPAsynDao.this.cancel(true);
			}
		});
	}

	/**
	 * Runs on the worker thread. It connects first, so every job below can rely on a non-null
	 * ftpClient at its start.
	 */
	@Override
	protected Void doInBackground (Void... values) {
		ftpClient = ftpConn.doConnect();
		if (ftpClient == null) {
			// Cancelling means onCancelled runs instead of onPostExecute.
			cancel(true);
			return null;
		}
		// File name and local path are only known for the single-file jobs; for the others both
		// stay null.
		String FTPFileName = null;
		String fullPath = null;
		if (ftpFileFP != null) {
			FTPFileName = ftpFileFP.getName();
			fullPath = localVideoPartPath + FTPFileName;
		}
		
		switch (doType) {
			case 1:
				DYLog.e("enter:FTPAsynDao,method:doInBackground():download full path:" + fullPath);
				// Rejects names whose canonical path leaves the local video folder, for example
				// "../x.ts", before any file is written.
				if (fullPath != null && !isInLocalFolder(new File(fullPath))) {
					DYLog.e("enter:FTPAsynDao,method:doInBackground():file name not allowed:" + FTPFileName);
					break;
				}
				if (isCrash) {
					doCrashDL(FTPFileName, fullPath);
				}
				else {
					doDL(FTPFileName, fullPath);
				}
				break;
			case 2:
				DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do refresh");
				doLoadViewItem();
				doLoadCrashViewItem();
				break;
			case 3:
				DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do delete name:" + FTPFileName);
				if (isCrash) {
					// Single deletes are relative to remotePath; crash files sit in its "crash/"
					// subfolder.
					doDelByNameSingle("crash/" + FTPFileName);
				}
				else {
					doDelByNameSingle(FTPFileName);
				}
				break;
			case 4:
				if (isCrash) {
					// Batch downloads read from "/crash/" or from "/" + floder + "/", and each
					// file name is appended to that prefix.
					doPLDL("/crash/");
				}
				else {
					doPLDL("/" + floder + "/");
				}
				break;
			case 5:
				DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do delete name:" + FTPFileName);
				if (isCrash) {
					doDelPL("/crash/");
				}
				else {
					doDelPL("/" + floder + "/");
				}
				break;
			case 6:
				doPLDLImage();
				break;
			case 7:
				doPLDelFolder("/" + floder + "/");
				break;
			case 8:
				// resultList is null when there is no client or the listing throws, and
				// onPostExecute then posts nothing.
				resultList = new ArrayList<FTPResult>();
				resultList = doFindFloderResults(floder);
				break;
		}
		
		
		return null;
	}

	/**
	 * Removes the remote folder with rmd and then also calls deleteFile on the same path. Reply
	 * codes are not checked, and exceptions are only logged.
	 */
	private void doPLDelFolder(String remote) {
		String delRemoteFullPath = remote;
		if (ftpClient != null) {
			try {
				ftpClient.rmd(remote);
				// The path is turned into GB2312 bytes and then back into a String with the
				// platform default charset before it is sent.
				ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
			}
			
		}
	}

	/**
	 * For each file in ftpFiles, deletes remote + name and the matching picture, e.g.
	 * "/front/a.ts" and "/front/a.jpg". The boolean results are ignored, and an exception on one
	 * file is logged while the loop goes on with the next.
	 */
	private void doDelPL(String remote) {
		if (ftpFiles != null) {
			for (int i = 0; i < ftpFiles.size(); i++) {
				String fileName = ftpFiles.get(i).getName();
				String delRemoteFullPath = remote + fileName;
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete full path:" + delRemoteFullPath + "===============");
				if (ftpClient != null) {
					try {
						ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
						// replace swaps every ".ts" in the name, not only the extension.
						String delRemoteImgFullPath = remote + fileName.replace(".ts", ".jpg");
						ftpClient.deleteFile(new String(delRemoteImgFullPath.getBytes("gb2312")));
						
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
					}
					catch (Exception e) {
						DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
					}
					
				}
			}
		}
	}

	/**
	 * Runs on the UI thread only when the task was not cancelled; onCancelled covers the other
	 * case.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		ftpConn.doDisconnect(ftpClient);
		
		// Cancelling the dialog fires its cancel listener, which calls cancel(true) on this task;
		// that has no effect once the task has finished.
		if (ad != null) {
			ftpDLPro.setVisibility(View.GONE);
			ad.cancel();
			ad.dismiss();
		}
		// The download methods' finally blocks normally leave both streams null already; these
		// blocks close whatever is still open.
		if (input != null) {
			try {
				input.close();
				input = null;
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
			}
		}
		if (out != null) {
			DYLog.e("enter:FTPAsynDao,method:onPostExecute():==================关闭流");
			
			try {
				out.flush();
				out.close();
				out = null;
				
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
			}
		}
		
		
		
		// The video is played only if the local length equals the remote size, so an interrupted
		// download is not opened.
		if (doType == 1 && isPlay) {
			String localFullPath = localVideoPartPath + ftpFileFP.getName();
			File file = new File(localFullPath);
			if (file.length() == ftpFileFP.getSize()) {
				doPlay(localFullPath);
				
			}
			doLoadViewItemChip();
			
		}
		else if (doType == 2) {
			// The crash list (or a LISTFTPRESULTNULL message when it is null) is sent before the
			// folder and image lists.
			doLoadCrashViewItemChip();
			doLoadViewItemChip();
			
			if (refMsg != null) {
				new DoToast().doDispToast(refMsg, Toast.LENGTH_SHORT);
			}
		}
		else if (doType == 3) {
			
		}
		else if (doType == 4) {
			// After a batch download the Handler gets REFRESH, so the caller can reload its lists.
			Message msg = new Message();
			msg.what = REFRESH;
			handler.sendMessage(msg);
		}
		else if (doType == 8) {
			if (resultList!= null) {
				// doFindFloderResults returns a descending list, so reversing it here sends it in
				// ascending FTPResult order.
				Collections.reverse(resultList);
				Message msg = new Message();
				msg.what = FTPFLODERRESULT;
				msg.obj = resultList;
				handler.sendMessage(msg);
			}
		}
		
		
		// Runs for every doType, so a constructor must always be given a non-null ftpPBar.
		ftpPBar.setVisibility(View.GONE);
		
		if (tLine != null) {
			tLine.setVisibility(View.VISIBLE);
		}
		
		DYLog.e("enter:======================结束======================");
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		
		// Each value is a whole percent as text, for example "42", parsed back to an int; the
		// views it sets exist only when a dialog was built (doType 1 or 4).
		String strT = values[0];
		if (strT != null && strT.length() > 0) {
			ftpDLPro.setProgress(Integer.parseInt(values[0]));
			ftpDLTextPer.setText(values[0] + "%");
		}
		
	}

	/**
	 * Returns true only when the local copy exists and its byte count equals the remote size; a
	 * missing file or a size mismatch gives false. available() returns an int, so it equals the
	 * file length only for files under 2 GiB.
	 */
	public boolean doCheckLocalFileExist(FTPFile ftpFile) {
		boolean result = false;
		boolean isEqual = false;
		File file = new File(localVideoPartPath + ftpFile.getName());
		if (file.exists()) {
			DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():enter:FTPAsynDLDao>doCheckLocalFileExist():file existed, checking size");
			
			
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
			}
			catch (FileNotFoundException e) {
				DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():FileNotFoundException:" + Log.getStackTraceString(e));
			}
			try {
				
				long fileSizeAvailable = fis.available();
				if (fileSizeAvailable == ftpFile.getSize()) {
					isEqual = true;
				}
				else {
					isEqual = false;
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					fis.close();
				}
				catch (IOException e) {
					DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():IOException:" + Log.getStackTraceString(e));
				}
			}
			result = isEqual;
		}
		
		return result;
		
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute does not run after a cancel, so the connection has to be closed here as
		// well. A failed connect also hides the progress views here.
		ftpConn.doDisconnect(ftpClient);
		// A null client means the first connect failed: the user gets a connection-failure toast
		// and the progress views are hidden. A cancel with a live client only disconnects.
		if (ftpClient == null) {
			new DoToast().doDispToast("连接失败", Toast.LENGTH_SHORT);
			ftpPBar.setVisibility(View.INVISIBLE);
			if (ad != null) {
				ad.dismiss();
			}
		}
	}

	/**
	 * Deletes remotePath + fileName and its ".jpg" sibling, e.g. "crash/a.ts" also removes
	 * "crash/a.jpg". It returns true once both calls finish without an exception, whatever the
	 * server replied, and false when there is no client.
	 */
	private boolean doDelByNameSingle(String fileName) {
		boolean result = false;
		String delRemoteFullPath = remotePath + fileName;
		DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete full path:" + delRemoteFullPath + "===============");
		boolean status = false;
		if (ftpClient != null) {
			try {
				ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
				
				String delRemoteImgFullPath = remotePath + fileName.replace(".ts", ".jpg");
				ftpClient.deleteFile(new String(delRemoteImgFullPath.getBytes("gb2312")));
				refMsg = "删除成功";
				result = true;
				
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
				refMsg = "删除失败";
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
				refMsg = "删除失败";
			}
			
		}
		else {
			DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete status:" + status);
			result = status;
		}
		
		return result;
		
	}
	
	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved before the prefix check. A
	 * separator is appended to the base so that a sibling folder like "/videos2" does not pass as
	 * inside "/videos". An IOException counts as outside.
	 */
	private boolean isInLocalFolder(File file) {
		try {
			String base = new File(localVideoPartPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e) {
			DYLog.e("enter:FTPAsynDao,method:isInLocalFolder():IOException:" + Log.getStackTraceString(e));
			return false;
		}
	}
	
	/**
	 * Opens the player activity with the local path under the extra key "LP".
	 */
	private void doPlay(String localFullPath) {
		Intent it = new Intent(context, VlcVideoActivity.class);
		it.putExtra("LP", localFullPath);
		context.startActivity(it);
	}
	
	/**
	 * Downloads ftpFileFP from "/" + floder + "/" into fullPath, resuming from the local length.
	 * If the local file already matches the remote size, nothing is transferred.
	 */
	private void doDL(String FTPFileName, String fullPath) {
		
		File file = new File(fullPath);
		long remoteSize = ftpFileFP.getSize();
		long localSize = file.length();
		
		if (doCheckLocalFileExist(ftpFileFP)) {
			//文件已存在
			DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
		}
		else {
			DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
			
			try {
				
				// step is the number of bytes per percent, e.g. a 50,000-byte file gives step 500,
				// so a resume starting at 10,000 bytes starts at 20%.
				long step = remoteSize / 100;
				long process = 0;
				long currentSize = file.length();
				// The file is opened in append mode and the server is asked to start at the local
				// length, so existing bytes are kept and not fetched again.
				out = new FileOutputStream(file, true);					
				ftpClient.setRestartOffset(localSize);
				input = ftpClient.retrieveFileStream("/" + floder + "/" + FTPFileName);
				// A null stream means the server refused the transfer; its reply text goes into
				// the exception, which ends the attempt.
				if (input == null) throw new IOException(ftpClient.getReplyString());
				byte[] buffer = new byte[1024];
				int length = 0;
				
				// Cancellation is checked once per 1 KiB chunk, and returning from here still runs
				// the finally block, which closes both streams.
				while ((length = input.read(buffer)) != -1) {
					if (isCancelled()) {
						DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
						return;
					}
					out.write(buffer, 0, length);
					currentSize += length;
					
					// A progress update is published only when the whole-percent value changes, so
					// there is at most one update per step of bytes.
					if ((currentSize / step) != process) {
						process = (currentSize / step);
						if (process % 1 == 0) {
							publishProgress(process + "");
							DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
						}
					}
				}
				
				// keep resuming until the local file reaches the remote size
				while (true) {
					// Leaves the loop only when the local length equals the remote size. Each
					// later pass restarts the transfer from the current local length.
					if (file.length() == remoteSize) {
						DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + remoteSize);
						break;
					}
					DYLog.e("enter:FTPAsynDao,method:doInBackground():::::" + file.length() + " " + remoteSize);
					// On reconnect, a new FTPConn is built and the client doConnect() returns
					// replaces ftpClient.
					if (!ftpClient.isConnected()) {
						ftpConn = new FTPConn(MultiPlayer.getCameraIp());
						ftpClient = ftpConn.doConnect();
						if (ftpClient == null) throw new IOException("连接失败");
					}
					// The restart offset is re-read from the file on every pass, so it follows
					// what was actually written rather than the counted bytes.
					long localFileSize = file.length();
					out = new FileOutputStream(file, true);					
					ftpClient.setRestartOffset(localFileSize);
					input = ftpClient.retrieveFileStream("/" + floder + "/" + FTPFileName);
					if (input == null) throw new IOException(ftpClient.getReplyString());
					length = 0;
					while ((length = input.read(buffer)) != -1) {
						if (isCancelled()) {
							DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
							return;
						}
						out.write(buffer, 0, length);
						currentSize += length;
						
						if ((currentSize / step) != process) {
							process = (currentSize / step);
							if (process % 1 == 0) {
								publishProgress(process + "");
								DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
							}
						}
					}
					
				}
			}
			catch(IOException e) {
				// An IOException ends the download and leaves the partial file in place; the next
				// run resumes from its length.
				DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
			}
			finally {
				DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
				if (input != null) {
					try {
						input.close();
						input = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
						out = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
			}
		}
		
	}
	
	/**
	 * Same resumable flow as doDL, but it reads from "/crash/" + name and reconnects whenever the
	 * client reports it is disconnected.
	 */
	private void doCrashDL(String FTPFileName, String fullPath) {
		
		File file = new File(fullPath);
		long remoteSize = ftpFileFP.getSize();
		long localSize = file.length();
		
		if (doCheckLocalFileExist(ftpFileFP)) {
			//文件已存在
			DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
		}
		else {
			DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
			
			try {
				
				// Same per-percent step as doDL: remote size divided by 100.
				long step = remoteSize / 100;
				long process = 0;
				long currentSize = file.length();
				out = new FileOutputStream(file, true);					
				ftpClient.setRestartOffset(localSize);
				input = ftpClient.retrieveFileStream("/crash/" + FTPFileName);
				if (input == null) throw new IOException(ftpClient.getReplyString());
				byte[] buffer = new byte[1024];
				int length = 0;
				
				while ((length = input.read(buffer)) != -1) {
					if (isCancelled()) {
						DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
						return;
					}
					out.write(buffer, 0, length);
					currentSize += length;
					
					if ((currentSize / step) != process) {
						process = (currentSize / step);
						if (process % 1 == 0) {
							publishProgress(process + "");
							DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
						}
					}
				}
				
				// keep resuming until the local file reaches the remote size
				while (true) {
					// As in doDL, passes repeat until the local length equals the remote size or
					// an exception ends the loop.
					if (file.length() == remoteSize) {
						DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + remoteSize);
						break;
					}
					if (!ftpClient.isConnected()) {
						ftpConn = new FTPConn(MultiPlayer.getCameraIp());
						ftpClient = ftpConn.doConnect();
						if (ftpClient == null) throw new IOException("连接失败");
					}
					long localFileSize = file.length();
					out = new FileOutputStream(file, true);					
					ftpClient.setRestartOffset(localFileSize);
					input = ftpClient.retrieveFileStream("/crash/" + FTPFileName);
					if (input == null) throw new IOException(ftpClient.getReplyString());
					length = 0;
					while ((length = input.read(buffer)) != -1) {
						if (isCancelled()) {
							DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
							return;
						}
						out.write(buffer, 0, length);
						currentSize += length;
						
						if ((currentSize / step) != process) {
							process = (currentSize / step);
							if (process % 1 == 0) {
								publishProgress(process + "");
								DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
							}
						}
					}
					
				}
			}
			catch(IOException e) {
				// Failures are logged and the partial file is kept for a later resume.
				DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
			}
			finally {
				DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
				if (input != null) {
					try {
						input.close();
						input = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
						out = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Downloads every file in ftpFiles from the given folder prefix into the local video folder.
	 * Progress is one percentage across the whole batch: three files of 300, 500 and 200 bytes
	 * give 1000 bytes in total and a step of 10, so the first file finished shows 30.
	 */
	private void doPLDL(String folder) {
		
		long remoteSize = 0;
		for (int i = 0; i < ftpFiles.size(); i++) {
			long reSize = ftpFiles.get(i).getSize();
			remoteSize += reSize;
		}
		
		long localSize = 0;
		long process = 0;
		long currentSize = 0;
		// Files already complete locally are skipped, and their bytes are not added to
		// currentSize.
		for (int i = 0; i < ftpFiles.size(); i++) {
			if (doCheckLocalFileExist(ftpFiles.get(i))) {
				//文件已存在
				DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
			}
			else {
				DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
				
				try {
					// A fresh connection is opened for each file after closing the last, and it replaces
					// ftpClient.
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
						
						String tfullPath = localVideoPartPath + FTPFileName;
						File filet = new File(tfullPath);
						// continue inside the try still runs the finally block, which finds both
						// streams null and has nothing to close.
						if (!isInLocalFolder(filet)) {
							DYLog.e("enter:FTPAsynDao,method:doPLDL():file name not allowed:" + FTPFileName);
							continue;
						}
						// A partial local file both sets the restart offset and counts towards the
						// batch progress.
						localSize = 0;
						if (filet.exists()) {
							localSize = filet.length();
							currentSize += localSize;
						}
						
						out = new FileOutputStream(filet, true);					
						ftpClient.setRestartOffset(localSize);
						// Unlike doDL, each file gets a single transfer attempt here, with no
						// retry loop until the sizes match.
						input = ftpClient.retrieveFileStream(folder + FTPFileName);
						if (input == null) throw new IOException(ftpClient.getReplyString());
						byte[] buffer = new byte[1024];
						int length = 0;
						
						while ((length = input.read(buffer)) != -1) {
							if (isCancelled()) {
								DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
								return;
							}
							out.write(buffer, 0, length);
							currentSize += length;
							
							if ((currentSize / step) != process) {
								process = (currentSize / step);
								if (process % 1 == 0) {
									publishProgress(process + "");
									DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
								}
							}
						}
					}
					catch(IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
				finally {
					DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
					if (input != null) {
						try {
							input.close();
							input = null;
						}
						catch (IOException e) {
							DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
						}
					}
					if (out != null) {
						try {
							out.flush();
							out.close();
							out = null;
						}
						catch (IOException e) {
							DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Downloads each file in ftpFiles from the server root "/" + name into the local video folder,
	 * with the same per-file reconnect and resume offset as doPLDL. It publishes no progress and
	 * skips no complete files.
	 */
	private void doPLDLImage() {
		
		long remoteSize = 0;
		
		long localSize = 0;
		long currentSize = 0;
		for (int i = 0; i < ftpFiles.size(); i++) {
			DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
			
			try {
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
					
					String tfullPath = localVideoPartPath + FTPFileName;
					File filet = new File(tfullPath);
					// The path check protects the local folder from names containing "..", the
					// same as in the other download jobs.
					if (!isInLocalFolder(filet)) {
						DYLog.e("enter:FTPAsynDao,method:doPLDLImage():file name not allowed:" + FTPFileName);
						continue;
					}
					localSize = 0;
					if (filet.exists()) {
						localSize = filet.length();
						currentSize += localSize;
					}
					
					out = new FileOutputStream(filet, true);					
					ftpClient.setRestartOffset(localSize);
					// The local length is passed as the restart offset, so an existing partial
					// file is appended to.
					input = ftpClient.retrieveFileStream("/" + FTPFileName);
					if (input == null) throw new IOException(ftpClient.getReplyString());
					byte[] buffer = new byte[1024];
					int length = 0;
					
					while ((length = input.read(buffer)) != -1) {
						if (isCancelled()) {
							DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
							return;
						}
						out.write(buffer, 0, length);
					}
				}
				catch(IOException e) {
					DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
				}
			}
			finally {
				DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
				if (input != null) {
					try {
						input.close();
						input = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
						out = null;
					}
					catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
					}
				}
			}
		}
		
	}
	
	
	
	/**
	 * Like doPLDL, but it keeps the current client and retrieves "/" + name, then retries each
	 * file until its local length equals its remote size.
	 */
	private void doPLlDL() {
		
		long remoteSize = 0;
		for (int i = 0; i < ftpFiles.size(); i++) {
			long reSize = ftpFiles.get(i).getSize();
			remoteSize += reSize;
		}
		
		long process = 0;
		long currentSize = 0;
		for (int i = 0; i < ftpFiles.size(); i++) {
			if (doCheckLocalFileExist(ftpFiles.get(i))) {
				//文件已存在
				DYLog.e("enter:FTPAsynDao,method:doInBackground():file is exist, and download complete");
			}
			else {
				DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");
				
				try {
					// This branch opens a new FTPConn, but ftpClient keeps pointing at the client
					// it had before.
					if (!ftpClient.isConnected()) {
						ftpConn = new FTPConn(MultiPlayer.getCameraIp());
						ftpConn.doConnect();
					}
					
					long step = remoteSize / 100;
					
					
					String file_name = ftpFiles.get(i).getName();
					File file = new File(LoadPropertie.localVideoPartPath + file_name);
					if (!isInLocalFolder(file)) {
						DYLog.e("enter:FTPAsynDao,method:doPLlDL():file name not allowed:" + file_name);
						continue;
					}
					out = new FileOutputStream(file, true);
					
					
					long file_length = file.length();
					ftpClient.setRestartOffset(file_length);
					DYLog.i("ftpClient.isConnected(): " + ftpClient.isConnected());
					input = ftpClient.retrieveFileStream("/" + file_name);
					
					byte[] buffer = new byte[1024];
					int length = 0;
					
					while ((length = input.read(buffer)) != -1) {
						if (isCancelled()) {
							DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
							return;
						}
						out.write(buffer, 0, length);
						
						currentSize += length;
						
						if ((currentSize / step) != process) {
							process = (currentSize / step);
							if (process % 1 == 0) {
								publishProgress(process + "");
								DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
							}
						}
					}
					
					// keep resuming until the local file reaches the remote size
					while (true) {
						// Retries compare against this file's own remote size, while the progress
						// percentage uses the batch total.
						if (file.length() == ftpFiles.get(i).getSize()) {
							DYLog.e(currentSize + "enter:验证下载是否完整:" + file.length() + "---------" + ftpFiles.get(i).getSize());
							break;
						}
						DYLog.e("enter:FTPAsynDao,method:doInBackground():::::" + file.length() + " " + remoteSize);
						
						long localFileSize = file.length();
						out = new FileOutputStream(file, true);					
						ftpClient.setRestartOffset(localFileSize);
						input = ftpClient.retrieveFileStream("/" + ftpFiles.get(i).getName());
						length = 0;
						while ((length = input.read(buffer)) != -1) {
							if (isCancelled()) {
								DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");
								return;
							}
							out.write(buffer, 0, length);
							currentSize += length;
							
							if ((currentSize / step) != process) {
								process = (currentSize / step);
								if (process % 1 == 0) {
									publishProgress(process + "");
									DYLog.e("enter:FTPAsynDao,method:doInBackground():process:" + process);
								}
							}
						}
						
					}
					
				}
				catch(IOException e) {
					DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
				}
				finally {
					DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
					if (input != null) {
						try {
							input.close();
							input = null;
						}
						catch (IOException e) {
							DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
						}
					}
					if (out != null) {
						try {
							out.flush();
							out.close();
							out = null;
						}
						catch (IOException e) {
							DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Shows the named download dialog only when the local file is missing or its size differs from
	 * the remote size; otherwise no dialog exists and the download is skipped.
	 */
	private void doShowDL() {
		
		String ftpFileFPN = ftpFileFP.getName();
		File file = new File(localVideoPartPath + ftpFileFPN);
		if (!file.exists() || !doCheckLocalFileExist(ftpFileFP)) {
			ad = new AlertDialog.Builder(context).create();
			ad.show();
			ad.setCanceledOnTouchOutside(false);
			Window window = ad.getWindow();
			View view = LayoutInflater.from(context).inflate(R.layout.ftp_pro_dlg, null); 
			ftpDLText = (TextView) view.findViewById(R.id.ftpDLText);
			ftpDLTextPer = (TextView) view.findViewById(R.id.ftpDLTextPer);
			ftpDLPro = (ProgressBar) view.findViewById(R.id.ftpDLPro);
			
			// The label is the name up to ".ts": "clip01.ts" becomes "[clip01]". When ".ts" is
			// missing or sits at index 0, the whole name is shown.
			ftpDLText.setText("[" + ftpFileFPN.substring(0, (ftpFileFPN.indexOf(".ts") > 0) ? ftpFileFPN.indexOf(".ts") : ftpFileFPN.length()) + "]");
			window.setContentView(view);
			WindowManager windowManager = ((Activity) context).getWindowManager();
			DisplayMetrics dp = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dp);
			WindowManager.LayoutParams lp=window.getAttributes();
			lp.height=(int)(dp.heightPixels*0.5);
			lp.width=(int)(dp.widthPixels*0.7);
			window.setAttributes(lp);
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					CopyOfFTPAsynDao.this.cancel(true);
				}
			});
		}
	}
	
	/**
	 * Dialog-listener hook: closes the transfer streams from the UI thread, then cancels the task
	 * only while it is running, so a finished task is left alone.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (input != null) {
			try {
				input.close();
				input = null;
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDL():IOException:" + Log.getStackTraceString(e));
			}
		}
		if (out != null) {
			DYLog.e("enter:FTPAsynDao,method:onCancel():==============关闭流");
			
			try {
				out.flush();
				out.close();
				out = null;
			}
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onCancel():IOException:" + Log.getStackTraceString(e));
			}
		}
		if (this.getStatus() == Status.RUNNING) {
			CopyOfFTPAsynDao.this.cancel(true);
		}
		
	}

	/**
	 * Dismissing a dialog that uses this listener cancels the task, but only while it is still
	 * running.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.getStatus() == Status.RUNNING) {
			CopyOfFTPAsynDao.this.cancel(true);
		}
	}
	
	/**
	 * Lists remotePath and keeps only folder names, without "lost+found", "crash" and "cache". It
	 * returns null when there is no client, the listing is empty or it throws; an IOException also
	 * sets refMsg so that doType 2 shows a toast.
	 */
	private List<String> doFindFloder() {
		FTPFile[] ftpFsT = null;
		List<String> ftpF = null;
		List<String> list = null;
		if (ftpClient != null) {
			try {
				ftpFsT = ftpClient.listFiles(remotePath);
				
				
				if (ftpFsT != null && ftpFsT.length > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindFloder():process before, remote list size:" + ftpFsT.length);
					
					ftpF = new ArrayList<String>();
					
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						
						if (ftpFT.isDirectory()) {
							if (!ftpFNT.equals("lost+found")
									&& !ftpFNT.equals("crash")
									&& !ftpFNT.equals("cache")) {
								ftpF.add(ftpFNT);
							}
						}
						
					}
					
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
				}
				
				list = ftpF;
				
			}
			catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:" + Log.getStackTraceString(e));
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:" + Log.getStackTraceString(e));
			}
		}
		
		return list;
	}
	
	/**
	 * Lists remotePath and keeps files whose name, between the last "/" and the last "_", is
	 * "p_f": "p_f_001.jpg" gives substring(0, 3) = "p_f". A name with no "_" makes substring
	 * throw, and the catch-all below then returns null for the whole list.
	 */
	private List<FTPResult> doFindImg() {
		FTPFile[] ftpFsT = null;
		List<FTPResult> ftpRLsT = null;
		List<FTPResult> list = null;
		if (ftpClient != null) {
			try {
				ftpFsT = ftpClient.listFiles(remotePath);
				
				
				if (ftpFsT != null && ftpFsT.length > 0) {
					ftpRLsT = new ArrayList<FTPResult>();
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						
						if (!ftpFT.isDirectory()) {
							// Each kept entry is paired with its local-completeness flag and with
							// its name where ".ts" is swapped for ".jpg".
							String ftpFileType = ftpFNT.substring(ftpFNT.lastIndexOf("/") + 1, ftpFNT.lastIndexOf("_"));
							if (ftpFileType.equals("p_f")) {
								ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
							}
						}
						
					}
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, remote list size: " + ftpRLsT.size());
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, cannot find file to meet the requirements of, or remote list is null");
					
				}
				
				// When the listing was empty, ftpRLsT is still null here; the exception this
				// raises is caught below and the method returns null.
				Collections.sort(ftpRLsT);
				
				// Copies the ascending sort backwards, so callers get the list in descending
				// FTPResult order.
				list = new ArrayList<FTPResult>();
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					list.add(ftpRLsT.get(i));
				}
				
			}
			catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:" + Log.getStackTraceString(e));
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:" + Log.getStackTraceString(e));
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one result list per folder, in folder order, then the image list. A folder whose
	 * listing fails adds a null element, which keeps the indexes of ftpFilesList and ftpFloder
	 * aligned.
	 */
	private void doLoadViewItem() {
		
		ftpFloder = doFindFloder();
		
		ftpFilesList = new ArrayList<List<FTPResult>>();
		if (ftpFloder != null) {
			for (int i = 0; i < ftpFloder.size(); i++) {
				List<FTPResult> floderResults = new ArrayList<FTPResult>();
				floderResults = doFindFloderResults(ftpFloder.get(i));
				
				ftpFilesList.add(floderResults);
			}
		}
		
		ftpImgResults = doFindImg(); 
		
	}
	
	/**
	 * Posts the folder results, image results and folder names as three messages. The Handler
	 * receives these same list objects, not copies.
	 */
	private void doLoadViewItemChip() {
		DYLog.e("enter:FTPAsynDao,method:doLoadViewItemChip():==================发送handler");
		
		if (ftpFilesList != null) {
			// ftpFilesList and ftpFloder are both reversed, so the element at index i of one still
			// belongs to the folder at index i of the other.
			Collections.reverse(ftpFilesList);
			Message msg = new Message();
			msg.what = LISTFTPRESULTALL;
			msg.obj = ftpFilesList;
			handler.sendMessage(msg);
		}
		if (ftpImgResults != null) {
			Message msg = new Message();
			msg.what = DOWNLOADIMG;
			msg.obj = ftpImgResults;
			handler.sendMessage(msg);
		}
		
		if (ftpFloder != null) {
			Collections.reverse(ftpFloder);
			Message msg = new Message();
			msg.what = FTPFLODER;
			msg.obj = ftpFloder;
			handler.sendMessage(msg);
		}
		
	}

	
	/**
	 * Lists "/crash/" and keeps files whose text after the last "." is "ts". A name without a "."
	 * is compared as a whole and is dropped. The result is descending, or null when there is no
	 * client, the listing is empty or it throws.
	 */
	private List<FTPResult> doFindCrash() {
		FTPFile[] ftpFsT = null;
		List<FTPResult> ftpRLsT = null;
		List<FTPResult> list = null;
		if (ftpClient != null) {
			try {
				ftpFsT = ftpClient.listFiles("/crash/");
				
				if (ftpFsT != null && ftpFsT.length > 0) {
					DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);
					
					ftpRLsT = new ArrayList<FTPResult>();
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						
						if (!ftpFT.isDirectory()) {
							String ftpFileType = ftpFNT.substring(ftpFNT.lastIndexOf(".") + 1);
							if (ftpFileType.equals("ts")) {
								ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
							}
						}
						
					}
					
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: " + ftpRLsT.size());
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
					
				}
				
				
				Collections.sort(ftpRLsT);
				
				list = new ArrayList<FTPResult>();
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					list.add(ftpRLsT.get(i));
				}
				
			}
			catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:" + Log.getStackTraceString(e));
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:" + Log.getStackTraceString(e));
			}
		}
		
		return list;
	}
	
	
	/**
	 * Same filter and descending order as doFindCrash, for a given path. doLoadViewItem passes the
	 * bare folder names from doFindFloder, and doType 8 passes floder unchanged.
	 */
	private List<FTPResult> doFindFloderResults(String floder) {
		FTPFile[] ftpFsT = null;
		List<FTPResult> ftpRLsT = null;
		List<FTPResult> list = null;
		if (ftpClient != null) {
			try {
				// The argument goes to listFiles exactly as given, so a bare name is resolved by
				// the server against its current working directory.
				ftpFsT = ftpClient.listFiles(floder);
				
				if (ftpFsT != null && ftpFsT.length > 0) {
					DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);
					
					ftpRLsT = new ArrayList<FTPResult>();
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						
						if (!ftpFT.isDirectory()) {
							String ftpFileType = ftpFNT.substring(ftpFNT.lastIndexOf(".") + 1);
							if (ftpFileType.equals("ts")) {
								ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts", ".jpg")));
							}
						}
						
					}
					
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: " + ftpRLsT.size());
					
				}
				else {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
					
				}
				
				
				// As in doFindCrash, an empty listing leaves ftpRLsT null, and the exception from
				// sort ends in a null result.
				Collections.sort(ftpRLsT);
				
				list = new ArrayList<FTPResult>();
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					list.add(ftpRLsT.get(i));
				}
				
			}
			catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:" + Log.getStackTraceString(e));
			}
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:" + Log.getStackTraceString(e));
			}
		}
		
		return list;
	}
	
	
	/**
	 * Stores the crash listing for onPostExecute to post; the value is null when the listing fails
	 * or is empty.
	 */
	private void doLoadCrashViewItem() {
		
		ftpCrashResults = doFindCrash();
		
	}
	
	/**
	 * A null crash list still produces a message, LISTFTPRESULTNULL with no payload, so the caller
	 * can clear its crash view.
	 */
	private void doLoadCrashViewItemChip() {
		if (ftpCrashResults != null) {
			Message msg = new Message();
			msg.what = LISTFTPRESULTCRASH;
			msg.obj = ftpCrashResults;
			handler.sendMessage(msg);
		}
		else {
			Message msg = new Message();
			msg.what = LISTFTPRESULTNULL;
			handler.sendMessage(msg);
		}
		
	}

}
