/*
 * Runs FTP jobs against the camera address from MultiPlayer off the UI thread, picked by an
 * integer mode. Mode 1 lists one remote folder's .ts segments, appends them into one local .ts
 * file behind a progress dialog, and can then open FTPPlayActivity. Mode 2 lists the folders at
 * the configured remote root and under /crash/. Mode 3 deletes one remote folder's contents and
 * its local thumbnail, then lists the root again. onPreExecute builds the connection and reads
 * paths from LoadPropertie; doInBackground connects and fills the result lists. onPostExecute then
 * disconnects, closes streams and posts the lists to the caller's Handler, while a failed
 * connection ends in onCancelled instead.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.ui.FTPPlayActivity;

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
 * One instance runs one job; as an AsyncTask it can be executed only once, so each refresh,
 * download or delete needs a new object.
 */
public class FTPCrashAsynDao extends AsyncTask<Void, String, Void> implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener {
	/**
	 * Built only in mode 1, and only when no local copy exists, so every use first checks it for
	 * null.
	 */
	private AlertDialog ad;
	private FTPConn ftpConn;
	private TextView ftpDLText;
	private TextView ftpDLTextPer;
	private ProgressBar ftpDLPro;
	private FTPClient ftpClient;
	private static String localVideoPartPath;
	private static String localImgMicroPartPath;
	private static String remotePath;

	/**
	 * Kept as fields rather than locals in doDL so that onCancel and onPostExecute can close
	 * whatever stream is still open.
	 */
	private FileOutputStream out = null;
	private InputStream input = null;

	private Context context;
	/**
	 * Status text set by the delete and listing code; onPostExecute shows it as a toast only in
	 * mode 2.
	 */
	private String refMsg;
	/**
	 * Remote folder name, also used as the base name of the local .ts file and thumbnail; it stays
	 * null with the first constructor, so modes 1 and 3 need the second.
	 */
	private String ftpFileName;
	private int doType;
	private boolean isPlay;
	private ProgressBar ftpPBar;
	private Handler handler;
	/**
	 * Filled by doFindAll in modes 2 and 3 and posted with what 0; the crash list is filled only
	 * in mode 2 and posted with what 1.
	 */
	private List<FTPResult> ftpResults;
	private List<FTPResult> ftpCrashResults;
	/**
	 * Segment list of one remote folder; both the mode 1 download and the mode 3 delete overwrite
	 * it.
	 */
	private List<FTPResult> ftpDLResults;
	/**
	 * Values of Message.what that tell the Handler which list arrives in obj.
	 */
	private static final int LISTFTPRESULTALL = 0;
	private static final int LISTFTPRESULTCRASH = 1;

	/**
	 * Form used for mode 2, which works on whole listings and needs no folder name.
	 */
	public FTPCrashAsynDao(int doTypeIn, boolean isPlayI,
			Context contextIn, ProgressBar ftpPBarI, Handler handler) {
		context = contextIn;
		doType = doTypeIn;
		this.isPlay = isPlayI;
		this.ftpPBar = ftpPBarI;
		this.handler = handler;
	}

	public FTPCrashAsynDao(int doTypeIn, boolean isPlayI,
			Context contextIn, String ftpFileNameIn, ProgressBar ftpPBarI,
			Handler handlerI) {
		context = contextIn;
		doType = doTypeIn;
		ftpFileName = ftpFileNameIn;
		this.isPlay = isPlayI;
		this.ftpPBar = ftpPBarI;
		handler = handlerI;
	}

	/**
	 * Local paths are concatenated straight onto names, e.g. localVideoPartPath "/v/" plus "A"
	 * gives "/v/A.ts", so the configured paths must end with a separator. Only the video directory
	 * is created here.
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
		// The connection is opened in doInBackground, off the UI thread. On failure, cancel
		// makes onCancelled run instead of onPostExecute.
		ftpConn = new FTPConn(MultiPlayer.getCameraIp());
		// The static path fields are shared by every instance.
		initial();
		// Mode 1 shows its own dialog, while modes 2 and 3 show the caller's bar, which
		// onPostExecute hides again.
		if (doType == 1) {
			doShowDL();
		} else if (doType == 2 || doType ==3) {
			this.ftpPBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Void doInBackground(Void... values) {
		ftpClient = ftpConn.doConnect();
		// Cancelling from the background thread means onPostExecute is skipped; onCancelled sees
		// the null client and shows the connection-failure toast.
		if (ftpClient == null) {
			this.cancel(true);
			return null;
		}
		String FTPFileName = ftpFileName;
		String fullPath = localVideoPartPath + FTPFileName + ".ts";
		switch (doType) {
		case 1:
			DYLog.e("enter:FTPAsynDao,method:doInBackground():download full path:"+fullPath);
			doLoadfolderViewItem(FTPFileName);
			// A failed or empty folder listing leaves the list null, so nothing is downloaded;
			// onPostExecute still closes the dialog.
			if (ftpDLResults == null) break;
			DYLog.i(FTPFileName+"ftpDLResults.size(): " + ftpDLResults.size());
			doDL(FTPFileName, fullPath);
			break;
		case 2:
			DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do refresh");
			doLoadViewItem();
			doLoadCrashViewItem();
			break;
		case 3:
			DYLog.e("enter:FTPAsynDao,method:doInBackground():enter:FTPAsynDLDao>doInBackground():do delete name:"+FTPFileName);
			// The remote delete runs first, then the local thumbnail is removed and the root is
			// listed again so the caller receives the list without the deleted folder.
			doDelByNameSingle(FTPFileName);
			File file = new File(localImgMicroPartPath + "/"
					+ FTPFileName + ".jpg");
			if (file.exists()) {
				file.delete();
			}		
			doLoadViewItem();
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Disconnects whatever client is current; doDL swaps in a new one per segment, so this is
		// the last one it opened.
		ftpConn.doDisconnect(ftpClient);
		if (ad != null) {				
			ftpDLPro.setVisibility(View.GONE);
			ad.cancel();
			ad.dismiss();
		}
		// doDL's finally normally nulls these; the checks close anything left open, for example if
		// a close there threw.
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
			}
		}
		if (out != null) {
			DYLog.e("enter:FTPAsynDao,method:onPostExecute():==================关闭流");
			try {
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onPostExecute():IOException:" + Log.getStackTraceString(e));
			}
		}
		// Playback starts whenever a mode 1 run ends with isPlay set. ftpResults is only filled in
		// modes 2 and 3, so the following call posts nothing in mode 1.
		if (doType == 1 && isPlay) {
			String localFullPath = localVideoPartPath + ftpFileName + ".ts";
			doPlay(localFullPath);
			doLoadViewItemChip();
		} else if(doType == 2) {
			doLoadCrashViewItemChip();
			doLoadViewItemChip();
			if (refMsg != null) {
				new DoToast().doDispToast(refMsg, Toast.LENGTH_SHORT);
			}
		} else if(doType ==3){
			doLoadViewItemChip();
		}		
		// Runs in every mode; in mode 1 the bar was never shown, and hiding it then has no visible
		// effect.
		this.ftpPBar.setVisibility(View.GONE);
		DYLog.e("enter:======================结束======================");
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		// Values are percent strings from doDL; empty or null ones are skipped, and all are when
		// doShowDL built no dialog because a local copy existed.
		String strT = values[0];	
		if (ftpDLPro != null && strT != null && strT.length() > 0) {				
			// doDL only publishes whole numbers from 0 up, so parsing succeeds; a value above the
			// bar's maximum is clamped by ProgressBar.
			ftpDLPro.setProgress(Integer.parseInt(values[0]));					
			ftpDLTextPer.setText(values[0]+"%");
		}
	}

	/**
	 * Looks for a local file named exactly like the remote entry and returns true only when its
	 * byte count equals the remote size, e.g. 2048 local against 2048 remote; a missing file gives
	 * false.
	 */
	public boolean doCheckLocalFileExist(FTPFile ftpFile) {
		FileInputStream fis;
		long fileSizeAvailable;
		boolean result = false;
		File file = new File(localVideoPartPath + ftpFile.getName());
		if (file.exists()) {
			DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():enter:FTPAsynDLDao>doCheckLocalFileExist():file existed, checking size");
			fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():FileNotFoundException:"+Log.getStackTraceString(e1));
			}
			try {
				// For a freshly opened FileInputStream, available() reports the bytes left to
				// read, which is used here as the file length.
				fileSizeAvailable = fis.available();
				if (fileSizeAvailable == ftpFile.getSize()) {					
					result = true;
				} else {					
					result = false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					DYLog.e("enter:FTPAsynDao,method:doCheckLocalFileExist():IOException:"+Log.getStackTraceString(e));
				}
			}
		}

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		ftpConn.doDisconnect(ftpClient);
		if (ftpClient == null) {
			new DoToast().doDispToast("连接失败", Toast.LENGTH_SHORT);
			this.ftpPBar.setVisibility(View.INVISIBLE);
			if (ad != null) {
				ad.dismiss();
			}
		}
	}
	
	/**
	 * Lists the folder's segments, deletes each .ts file and the .jpg with the same base name,
	 * then video.m3u8, then the folder itself. Example: remotePath "/", folder "F", segment "a.ts"
	 * deletes "/F/a.ts", "/F/a.jpg", "/F/video.m3u8" and then removes "/F/". Success is reported
	 * whenever no exception is thrown, since the boolean results of deleteFile and removeDirectory
	 * are not checked.
	 */
	private boolean doDelByNameSingle(String fileName) {
		String delRemoteFullPath = remotePath + fileName + "/";
		String fileNa;
		DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete full path:"+delRemoteFullPath+"===============");
		boolean con = false;
		if (ftpClient != null) {
			try {				
				doLoadfolderViewItem(fileName);
				if(ftpDLResults!=null) {
					for (int i=0; i<ftpDLResults.size(); i++) {
						String fileN=ftpDLResults.get(i).getFtpFile().getName();
						fileNa = remotePath+fileName+"/"+fileN;
						// Each path goes through a gb2312 byte round trip and is decoded back with
						// the platform default charset before it is sent.
						ftpClient.deleteFile(new String(fileNa.getBytes("gb2312")));
						ftpClient.deleteFile(new String(fileNa.replace(".ts",".jpg").getBytes("gb2312")));
					}
				}
				String fileVideoName=remotePath+fileName+"/"+"video.m3u8";
				ftpClient.deleteFile(new String(fileVideoName.getBytes("gb2312")));				
				ftpClient.removeDirectory(delRemoteFullPath);
				refMsg = "删除成功";
				con = true;
			} catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:"+Log.getStackTraceString(e));				
				con = false;
				refMsg= "删除失败";
			} catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:"+Log.getStackTraceString(e));				
				con = false;
				refMsg= "删除失败";
			}
		} else {
			DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():delete status:"+con);			
		}

		return con;
	}

	/**
	 * The local path travels in the "LP" extra. The context must be able to start an activity,
	 * which it can because doShowDL already treats it as an Activity.
	 */
	private void doPlay(String localFullPath) {			
		Intent it = new Intent(context, FTPPlayActivity.class);
		it.putExtra("LP", localFullPath);
		context.startActivity(it);
	}

	/**
	 * Concatenates all segments, in list order, into one local file. Progress is counted against
	 * the sum of the remote sizes, and step is one hundredth of that sum, so process is a
	 * percentage. Example: a remoteSize of 1,000,000 gives a step of 10,000, and 250,000 bytes
	 * written publish "25".
	 */
	private void doDL(String folder,String fullPath) {
		File file = new File(fullPath);
		long step;
		long process = 0;
		long localSize = 0;
		long remoteSize = 0;
		long reSize;
		long currentSize = 0;
		for (int i=0; i<ftpDLResults.size(); i++) {   
			reSize=ftpDLResults.get(i).getFtpFile().getSize();			
			remoteSize+=reSize;
		}
		// Deleting first matters because each segment is opened in append mode; a file left from
		// an earlier run would otherwise be extended rather than replaced.
		if (file.exists()) {
			file.delete();
		}	
		DYLog.e("enter:FTPAsynDao,method:doInBackground():downloading...");		
		for (int i=0; i<ftpDLResults.size(); i++) {			
			try {
				// A fresh connection is made per segment, after closing the last one:
				// retrieveFileStream leaves the transfer command pending until
				// completePendingCommand, which is never called here.
				ftpConn.doDisconnect(ftpClient);
				ftpConn = new FTPConn(MultiPlayer.getCameraIp());
				ftpClient = ftpConn.doConnect();				
				// Retries the connection once; if it is still null, the exception below is logged
				// and the loop moves on to the next segment.
				if (ftpClient == null) {					
					ftpConn = new FTPConn(MultiPlayer.getCameraIp());
					ftpClient = ftpConn.doConnect();
				}
				// doFindDL stored the names with .jpg in place of .ts, so the remote segment name
				// is rebuilt here.
				String FTPFileName = ftpDLResults.get(i).getFtpFileName().replace(".jpg",".ts");
				try {
					if (ftpClient == null) throw new IOException("连接失败");
					step = remoteSize / 100;
					out = new FileOutputStream(file, true);
					// localSize is never changed from 0, so every segment is read from its first
					// byte.
					ftpClient.setRestartOffset(localSize);
					input = ftpClient.retrieveFileStream("/" + folder + "/" + FTPFileName);
					// A null stream means the server refused the transfer; its reply text becomes
					// the exception message, which is logged below.
					if (input == null) throw new IOException(ftpClient.getReplyString());
					byte[] b = new byte[1024];
					int length = 0;
					while ((length = input.read(b)) != -1) {
						// Checked once per 1 KB chunk. Returning leaves a partial local file,
						// which the next mode 1 run deletes before downloading again.
						if (isCancelled()) {
							DYLog.e("enter:FTPAsynDao,method:doInBackground():cancel download...");							
							return;
						}
						out.write(b, 0, length);
						currentSize += length;
						// A message is published only when the whole percentage changes, not once
						// for every chunk.
						if (currentSize / step != process) {
							process = currentSize / step;
							if (process % 1 == 0) {
								this.publishProgress(String.valueOf(process));
								DYLog.e("enter:FTPAsynDao,method:doInBackground():process:"+process);
							}
						}
					}
					DYLog.e("enter:验证下载是否完整:"+(file.length()+remoteSize));		
				} catch (IOException e) {		
					DYLog.e("enter:FTPAsynDao,method:doDL():IOException:"+Log.getStackTraceString(e));
				}
			} finally {
				DYLog.e("enter:FTPAsynDao,method:doDL():===================关闭流");
				// Closing after each segment lets the next iteration reopen the file in append
				// mode and start a fresh transfer.
				if (input != null) {
					try {
						input.close();
						input = null;
					} catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:"+Log.getStackTraceString(e));
					}
				}
				if (out != null) {
					try {
						out.flush();
						out.close();
						out = null;
					} catch (IOException e) {
						DYLog.e("enter:FTPAsynDao,method:doDL():IOException:"+Log.getStackTraceString(e));
					}
				}
			}
		}
	}	

	/**
	 * Shows a modal progress dialog only when the local .ts file is missing. The context must be
	 * an Activity because of the cast below. The title drops a ".ts" suffix, so "abc.ts" and "abc"
	 * both show as "[abc]".
	 */
	private void doShowDL() {
		String ftpFileFPN = ftpFileName;
		File file = new File(localVideoPartPath + ftpFileFPN + ".ts");
		if (!file.exists()) {					
			ad = new AlertDialog.Builder(context).create();
			ad.show();
			ad.setCanceledOnTouchOutside(false);
			Window w = ad.getWindow();
			View v = LayoutInflater.from(context).inflate(
					R.layout.ftp_pro_dlg, null);
			ftpDLText = (TextView) v.findViewById(R.id.ftpDLText);
			ftpDLTextPer = (TextView) v.findViewById(R.id.ftpDLTextPer);
			ftpDLPro = (ProgressBar) v.findViewById(R.id.ftpDLPro);
			ftpDLText.setText("["
					+ ftpFileFPN
							.substring(
									0,
									ftpFileFPN.indexOf(".ts") > 0 ? ftpFileFPN
											.indexOf(".ts") : ftpFileFPN
											.length()) + "]");		
			w.setContentView(v);
			// 设置宽高
			WindowManager m = ((Activity) context).getWindowManager();
			DisplayMetrics dp = new DisplayMetrics();
			m.getDefaultDisplay().getMetrics(dp);
			WindowManager.LayoutParams lp = w.getAttributes();
			// Sized against the screen, e.g. 1080 x 1920 pixels gives a 756-pixel-wide,
			// 960-pixel-high dialog.
			lp.height = (int) (dp.heightPixels * 0.5);
			lp.width = (int) (dp.widthPixels * 0.7);
			w.setAttributes(lp);			
			// Back-button cancel, the only cancel possible since outside touches are disabled,
			// stops the task; doDL notices on its next chunk.
			ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FTPCrashAsynDao.this.cancel(true);
				}
			});
		}
	}

	/**
	 * Closes the shared streams from the UI thread, then cancels only while the task is still
	 * RUNNING, so a late callback after it has finished does nothing.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (input != null) {
			try {
				input.close();
				input = null;
			} catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDL():IOException:"+Log.getStackTraceString(e));
			}
		}
		if (out != null) {
			DYLog.e("enter:FTPAsynDao,method:onCancel():==============关闭流");		
			try {
				out.flush();
				out.close();
				out = null;
			} catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:onCancel():IOException:"+Log.getStackTraceString(e));
			}
		}
		if (getStatus() == AsyncTask.Status.RUNNING) {
			cancel(true);
		} 	
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (getStatus() == AsyncTask.Status.RUNNING) {
			cancel(true);
		} 
	}

	/**
	 * Lists remotePath and keeps only directories whose names are not lost+found, crash or cache,
	 * each flagged by doCheckLocalFileExist. The result is the reverse of FTPResult's natural
	 * order. An empty listing leaves the list null, so sort throws, the generic catch logs it, and
	 * the method returns null.
	 */
	private List<FTPResult> doFindAll() {
		FTPFile[] ftpFsT;
		List<FTPResult> ftpRLsT=null;
		List<FTPResult> ftpRLsF;
		if (ftpClient == null) {
			return null;
		} else {
			try {
				ftpFsT = ftpClient.listFiles(remotePath);
				if (ftpFsT == null || ftpFsT.length <= 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
				} else {
					ftpRLsT = new ArrayList<FTPResult>();
					DYLog.e("enter:FTPAsynDao,method:doFindAll():process before, remote list size:" + ftpFsT);		
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						DYLog.i(ftpFT.getName()+"ftpFT:");
						String ftpFNT = ftpFT.getName();
						if (ftpFT.isDirectory()&&!ftpFNT.equals("lost+found")&&!ftpFNT.equals("crash")&&!ftpFNT.equals("cache")) {
							ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT));
						}
					}
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, remote list size: "+ ftpRLsT.size());		
				} else {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, cannot find file to meet the requirements of, or remote list is null");
				}
				//排序后从尾部开始取
				Collections.sort(ftpRLsT);
				ftpRLsF = new ArrayList<FTPResult>();		
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					ftpRLsF.add(ftpRLsT.get(i));
					
				}
				return ftpRLsF;
			} catch (IOException e) {
				// This message is shown only in mode 2, after onPostExecute posts the lists.
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:"+Log.getStackTraceString(e));

			} catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:"+Log.getStackTraceString(e));
			}
		}
		return null;
	}

	private void doLoadViewItem() {
		ftpResults = doFindAll();
	}
	
	/**
	 * Hands the list itself to the Handler in msg.obj with what 0; sending happens on the UI
	 * thread from onPostExecute.
	 */
	private void doLoadViewItemChip() {
		
		DYLog.e("enter:FTPAsynDao,method:doLoadViewItemChip():==================发送handler");
		if (ftpResults != null) {
			Message msg = new Message();	
			msg.what = LISTFTPRESULTALL;
			msg.obj = ftpResults;
			handler.sendMessage(msg);
            for(int i=0;i<ftpResults.size();i++)
			DYLog.i(ftpResults.size()+"ftpResults: " + ftpResults.get(i)
					.getFtpFileName());
		}
	}

	/**
	 * Same steps as doFindAll but keeps every directory under the given path, with no names
	 * excluded.
	 */
	private List<FTPResult> doFindCrash(String path) {
		FTPFile[] ftpFsT;
		List<FTPResult> ftpRLsT=null;
		List<FTPResult> ftpRLsF;
		if (ftpClient == null) {
			return null;
		} else {
			try {
				ftpFsT = ftpClient.listFiles(path);
				if (ftpFsT == null || ftpFsT.length <= 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
				} else {
					ftpRLsT = new ArrayList<FTPResult>();
					DYLog.e("enter:FTPAsynDao,method:doFindAll():process before, remote list size:" + ftpFsT);		
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						if (ftpFT.isDirectory()) {
							ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT));
						}
					}
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, remote list size: "+ ftpRLsT.size());		
				} else {
					DYLog.e("enter:FTPAsynDao,method:doFindAll():after process, cannot find file to meet the requirements of, or remote list is null");
				}
				//排序后从尾部开始取
				Collections.sort(ftpRLsT);
				ftpRLsF = new ArrayList<FTPResult>();		
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					ftpRLsF.add(ftpRLsT.get(i));
					
				}
				return ftpRLsF;
			} catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:"+Log.getStackTraceString(e));

			} catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:"+Log.getStackTraceString(e));
			}
		}
		return null;
	}
	
	private void doLoadCrashViewItem() {
		ftpCrashResults = doFindCrash("/crash/");
	}	
	
	/**
	 * Posts the crash listing with what 1; nothing is sent when that listing was null.
	 */
	private void doLoadCrashViewItemChip() {
		
		if (ftpCrashResults != null) {
			Message msg = new Message();	
			msg.what = LISTFTPRESULTCRASH;
			msg.obj = ftpCrashResults;
			handler.sendMessage(msg);
            for(int i=0;i<ftpCrashResults.size();i++)
			DYLog.i("ftpCrashResults: " + ftpCrashResults.get(i).getFtpFileName());
		}
	}
	
	/**
	 * Keeps plain files whose text after the last dot is "ts" and stores their display names with
	 * .jpg in place of .ts. Examples: "seg1.ts" is kept as "seg1.jpg", "seg1.ts.bak" is dropped,
	 * and a name with no dot is compared whole, so only one named "ts" passes.
	 */
	private List<FTPResult> doFindDL(String folder) {
		FTPFile[] ftpFsT;
		List<FTPResult> ftpRLsT=null;
		List<FTPResult> ftpRLsF;
		if (ftpClient == null) {
			return null;
		} else {
			try {
				ftpFsT = ftpClient.listFiles("/"+folder+"/");
				if (ftpFsT == null || ftpFsT.length <= 0) {
					DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
				} 
				else {
					ftpRLsT = new ArrayList<FTPResult>();
					DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);		
					for (int i = 0; i < ftpFsT.length; i++) {
						FTPFile ftpFT = ftpFsT[i];
						String ftpFNT = ftpFT.getName();
						if (ftpFT.isDirectory()==false&&ftpFNT.substring(ftpFNT.lastIndexOf(".")+1).equals("ts")) {
							ftpRLsT.add(new FTPResult(ftpFT, doCheckLocalFileExist(ftpFT), ftpFNT.replace(".ts",".jpg")));
						}
					}
				}
				
				if (ftpRLsT != null && ftpRLsT.size() > 0) {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: "+ ftpRLsT.size());		
				} else {
					DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
				}
				/*拿到的是按升序排序的列表,从尾部开始取*/
				Collections.sort(ftpRLsT);
				ftpRLsF = new ArrayList<FTPResult>();		
				for (int i = ftpRLsT.size() - 1; i >= 0; i--) {
					ftpRLsF.add(ftpRLsT.get(i));
					
				}
				return ftpRLsF;
			} catch (IOException e) {
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:"+Log.getStackTraceString(e));

			} catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:"+Log.getStackTraceString(e));
			}
		}
		return null;
	}
	
	private void doLoadfolderViewItem(String folder) {
		ftpDLResults = doFindDL(folder);
	}

	/**
	 * 删除目录以及目录下的文件
	 * 
	 * @param ftpClient
	 *            FTP客户端
	 * @param ftpPath
	 *            被删除目录的路径
	 * @return 目录删除成功返回true，否则返回false
	 * @throws IOException
	 */
	public static boolean iterateDelete(FTPClient ftpClient, String ftpPath)
			throws IOException {
		// Deletes files, recurses into subdirectories, then lists the folder again and removes it
		// only when that listing is empty. If anything is left, it returns false and keeps the
		// folder. Exceptions from the client propagate to the caller.
		FTPFile[] files = ftpClient.listFiles(ftpPath);
		for (FTPFile f : files) {
			String path = ftpPath + File.separator + f.getName();
			if (f.isFile()) {
				ftpClient.deleteFile(path);
			} else if (f.isDirectory()) {
				iterateDelete(ftpClient, path);
			}
		}
		files = ftpClient.listFiles(ftpPath);
		if (files.length == 0) {
			return ftpClient.removeDirectory(ftpPath);
		}
		return false;
	}

}
