/*
 * Runs one FTP job against the camera's address as an AsyncTask, chosen by doType: 1 deletes the
 * listed files of each given folder and then the folder, 2 lists the folders under remotePath, 3
 * lists the .hls folders inside one folder, and 4 converts each given folder's HLS stream into a
 * local .mp4. onPreExecute builds the FTPConn and shows a progress bar (types 1 to 3) or a dialog
 * (type 4), doInBackground connects and does the work, and onPostExecute disconnects, closes the
 * dialog and, for types 2 and 3, sends the result list to the caller's Handler. A failed connect
 * cancels the task, so onCancelled reports it instead. For type 4 the background thread only
 * starts each conversion, and checkResult polls it on the main thread.
 */
package dy.proj.careye.com.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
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

import cxm.av.Converter;

import dy.lib.util.DYLog;
import dy.proj.careye.R;
import dy.proj.careye.data.FTPResult;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.sharefile.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class SDCardFTPAsynDao extends AsyncTask<Void,String,Void>
{

	/**
	 * Message.what codes for the caller's Handler: onPostExecute sends LISTFTPRESULTALL with the
	 * folder list for type 2, and FTPFLODERRESULT with the results or LISTFTPRESULTNULL without
	 * them for type 3.
	 */
	private static final int LISTFTPRESULTALL = 0;
	private static final int LISTFTPRESULTCRASH = 1;
	private static final int REFRESH = 2;
	private static final int LISTFTPRESULTNULL = 3;
	private static final int DOWNLOADIMG = 4;
	private static final int FTPFLODER = 5;
	private static final int FTPFLODERRESULT = 6;
	
	private ProgressBar ftpPBar;
	private ImageView tLine;
	private FTPConn ftpConn;
	private FTPClient ftpClient;
	private Handler handler;
	private TextView ftpDLText;
	private TextView ftpDLTextPer;
	private ProgressBar ftpDLPro;
	private AlertDialog ad;
	private Converter mconverter = null;
	/**
	 * Poll counter shown as the download percentage; doDownload resets it for each file, and
	 * checkResult adds one per 100 ms poll.
	 */
	private int process = 0;
	
	private List<FTPResult> ftpResults;
	
	private List<String> ftpFloder;
	private String floder;
	private int doType;
	private String ftpFileName;
	private boolean isPlay;
	private Context context;
	/**
	 * doFindFloderResults appends names here and returns this same list, which doDel then walks.
	 */
	private List<String> ftpFileList = new ArrayList<String>();
	/**
	 * Set by the listing and delete steps on success or failure; onPostExecute toasts it only for
	 * type 2.
	 */
	private String refMsg;
	
	private List<FTPFile> ftpFiles = new ArrayList<FTPFile>();
	/**
	 * Static, so initial() rewrites both paths from LoadPropertie for every instance each time a
	 * task starts.
	 */
	private static String remotePath;
	private static String localVideoPartPath;
	
	/**
	 * Used without a file list or folder, so it fits types 2 and 3 with a null ftpFileName; tLine
	 * is shown again when the task finishes. ftpPBar must be non-null here and in every
	 * constructor, because onPostExecute hides it unconditionally.
	 */
	public SDCardFTPAsynDao(int doTypeIn,boolean isPlayI,Context contextIn,ProgressBar ftpPBarI,Handler handler,ImageView tLine)
	{
		this.context = contextIn;
		this.doType = doTypeIn;
		this.isPlay = isPlayI;
		this.ftpPBar = ftpPBarI;
		this.handler = handler;
		this.tLine = tLine;
	}
	
	/**
	 * Supplies ftpFileName, the remote folder that type 3 lists for .hls entries.
	 */
	public SDCardFTPAsynDao(int doTypeIn,boolean isPlayI,Context contextIn,ProgressBar ftpPBarI,Handler handler,String ftpFileName)
	{
		context = contextIn;
		doType = doTypeIn;
		isPlay = isPlayI;
		ftpPBar = ftpPBarI;
		this.handler = handler;
		this.ftpFileName = ftpFileName;
	}
	
	/**
	 * For types 1 and 4, which build "/" + floder + "/" + name for each file. The files are copied
	 * one by one into this task's own list, so later changes to the caller's list do not alter the
	 * work.
	 */
	public SDCardFTPAsynDao(int doTypeIn,boolean isPlayI,Context contextIn,ProgressBar ftpPBarI,Handler handler,List<FTPFile> ftpFilesI,String floder)
	{
		this.context = contextIn;
		this.doType = doTypeIn;
		this.isPlay = isPlayI;
		this.ftpPBar = ftpPBarI;
		this.handler = handler;
		for (int i = 0; i < ftpFilesI.size(); i++)
		{
			this.ftpFiles.add(ftpFilesI.get(i));
		}
		this.floder = floder;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// doInBackground connects, off the UI thread.
		ftpConn = new FTPConn(MultiPlayer.getCameraIp());
		initial();
		// Type 4 shows the dialog instead, because only showProgress creates ad and the ftpDLPro
		// and ftpDLTextPer views that onProgressUpdate writes to.
		if ((doType == 1) || (doType == 2) || doType == 3)
		{
			ftpPBar.setVisibility(View.VISIBLE);
		}
		else if (doType == 4)
		{
			showProgress();
		}
	}

	/**
	 * After cancel, AsyncTask calls this instead of onPostExecute. When the connect failed, the
	 * progress views are hidden here because that cleanup never runs on this path.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (ftpClient == null)
		{
			new DoToast().doDispToast("连接失败", Toast.LENGTH_SHORT);
			ftpPBar.setVisibility(View.INVISIBLE);
			if (ad != null)
				ad.dismiss();
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		ftpClient = ftpConn.doConnect();
		if (ftpClient == null)
		{
			// cancel makes AsyncTask call onCancelled rather than onPostExecute, so no disconnect
			// is attempted on a null client.
			this.cancel(true);
			return null;
		}
		switch (doType)
		{
			case 1:
				for (int i = 0; i < ftpFiles.size(); i++)
				{
					String fileName = "/" + floder + "/" + ftpFiles.get(i).getName();
					doDel(fileName);
				}
				break;
				
			case 2:
				doLoadViewItem();
				break;
				
			case 3:
				ftpResults = new ArrayList<FTPResult>();
				ftpResults = doFindFloderHLSResults(ftpFileName);
				break;
				
			case 4:
				for (int i = 0; i < ftpFiles.size(); i++)
				{
					String fileName = "/" + floder + "/" + ftpFiles.get(i).getName();
					doDownload(fileName);
				}
				break;

			default:
				break;
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		ftpConn.doDisconnect(ftpClient);
		// ad is only created by showProgress, which also sets ftpDLPro, so ftpDLPro is non-null
		// whenever this branch runs.
		if (ad != null)
		{
			ftpDLPro.setVisibility(View.GONE);
			ad.cancel();
			ad.dismiss();
		}
		
		if (doType == 2)
		{
			doLoadViewItemChip();
			
			if (refMsg != null)
				new DoToast().doDispToast(refMsg, Toast.LENGTH_SHORT);
		}
		else if (doType == 3)
		{
			// ftpResults is null only when the listing was empty or failed; a listing with no .hls
			// folders gives an empty list and still goes out as FTPFLODERRESULT.
			if (ftpResults != null)
			{
				Message msg = new Message();
				msg.what = FTPFLODERRESULT;
				msg.obj = ftpResults;
				handler.sendMessage(msg);	
			}
			else
			{
				Message msg = new Message();
				msg.what = LISTFTPRESULTNULL;
				handler.sendMessage(msg);
			}
		}
		
		ftpPBar.setVisibility(View.GONE);
		if (tLine != null)
			tLine.setVisibility(View.VISIBLE);
		DYLog.e("enter:" + "======================结束======================");
	}
	
	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		String strT = values[0];
		// Values come only from checkResult as whole numbers from 0 to 100; null or empty strings
		// are ignored rather than parsed.
		if (strT != null && strT.length() > 0)
		{
			ftpDLPro.setProgress(Integer.parseInt(values[0]));
			ftpDLTextPer.setText(values[0] + "%");		
		}
	}
	
	
	private void initial()
	{
		remotePath = LoadPropertie.remotePath;
		localVideoPartPath = LoadPropertie.localVideoPartPath;
		File f = new File(localVideoPartPath);
		// Creates the local folder that doCheckLocalFileExist looks in, so the existence checks
		// have a directory to test.
		f.mkdirs();
	}
	
	private void doLoadViewItem()
	{
		ftpFloder = doFindFloder(remotePath);
	}
	
	private List<String> doFindFloder(String floder)
	{
		List<String> list = null;
		List<String> ftpF = null;
		if(ftpClient != null)
		{
			try 
			{
				FTPFile[] ftpFsT=ftpClient.listFiles(floder);
				
				if(ftpFsT!=null&&ftpFsT.length>0)
				{
					DYLog.e("enter:FTPAsynDao,method:doFindFloder():process before, remote list size:" + ftpFsT.length);
					ftpF = new ArrayList<String>();
					for(int i=0;i<ftpFsT.length;i++)
					{
						FTPFile ftpFT=ftpFsT[i];
						String ftpFNT=ftpFT.getName();

						// Only directories are kept, and the four named system folders are
						// skipped.
						if (ftpFT.isDirectory() &&
								!ftpFNT.equals("lost+found") &&
								!ftpFNT.equals("crash") &&
								!ftpFNT.equals("cache") &&
								!ftpFNT.equals("upgrade"))
						{
							ftpF.add(ftpFNT);
						}

					}
				}
				else
				{
					DYLog.e("enter:FTPAsynDao,method:doFindAll():remote list is null, or empty");
				}
				// Stays null when the client is missing, the listing is empty or it throws;
				// doLoadViewItemChip then sends nothing.
				list = ftpF;
			} 
			catch (IOException e) 
			{
				refMsg = "FTP未建立";
				DYLog.e("enter:FTPAsynDao,method:doFindAll():IOException:" + Log.getStackTraceString(e));
				
			} 
			catch (Exception e) 
			{
				DYLog.e("enter:FTPAsynDao,method:doFindAll():Exception:" + Log.getStackTraceString(e));
			}
		}
		return list;
	}
	
	private void doLoadViewItemChip()
	{
			
		if (ftpFloder != null)
		{
			// Reverses the server's listing order in place before it is handed to the Handler.
			Collections.reverse(ftpFloder);
			Message msg = new Message();
			msg.what = LISTFTPRESULTALL;
			msg.obj = ftpFloder;
			handler.sendMessage(msg);
		}
	}
	
	private boolean doDelByNameSingle(String floder,String fileName)
	{
		String delRemoteFullPath = floder + fileName;
		boolean con=false;
		
		if (ftpClient != null)
		{
			try 
			{
				con = ftpClient.deleteFile(new String(delRemoteFullPath.getBytes("gb2312")));
				refMsg = "删除成功";
				con = true;
			} 
			catch (IOException e) {
				refMsg = "删除失败";
			} 
			catch (Exception e) {
				refMsg = "删除失败";
			}
		}
		return con;
	}
	private void doDelFolder(String remote)
	{
		if (ftpClient != null)
		{
			try {
				ftpClient.rmd(remote);
			} 
			catch (IOException e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():IOException:" + Log.getStackTraceString(e));
			} 
			catch (Exception e) {
				DYLog.e("enter:FTPAsynDao,method:doDelByNameSingle():Exception:" + Log.getStackTraceString(e));
			}
		}
	}
	
	private List<String> doFindFloderResults(String floder)
	{
		try
		{
			FTPFile[] ftpFsT=ftpClient.listFiles(floder);
			if(ftpFsT!=null&&ftpFsT.length>0)
			{
				for(int i=0;i<ftpFsT.length;i++)
				{
					FTPFile ftpFT=ftpFsT[i];
					String ftpFNT=ftpFT.getName();
					ftpFileList.add(ftpFNT);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ftpFileList;
	}
	
	
	private List<FTPResult> doFindFloderHLSResults(String floder)
	{
		if (ftpClient == null)
		{
			return null;
		}
		
		List<FTPResult> ftpRLsT = null;
		try
		{
			FTPFile[] ftpFsT=ftpClient.listFiles(floder);
			
			if (ftpFsT != null &&
					ftpFsT.length > 0)
			{
				DYLog.e("enter:FTPAsynDao,doFindCrash():process before, remote list size:" + ftpFsT.length);
				ftpRLsT = new ArrayList<FTPResult>();

				for (int i = 0; i < ftpFsT.length; i++)
				{
					FTPFile ftpFT = ftpFsT[i];
					String ftpFNT = ftpFT.getName();
					// With no dot, lastIndexOf gives -1 and the suffix is the whole name; for
					// "clip.hls" it is "hls".
					String suff = ftpFNT.substring(ftpFNT.lastIndexOf(".") + 1);

					if (ftpFT.isDirectory() && suff.equals("hls"))
					{
						boolean isExist = doCheckLocalFileExist(ftpFT);
						ftpRLsT.add(new FTPResult(ftpFT, isExist,ftpFNT.replace(".ts", ".jpg")));
					}
				}
			}
			else
			{
				DYLog.e("enter:FTPAsynDao,doFindCrash():remote list is null, or empty");
			}

			if (ftpRLsT != null && ftpRLsT.size() > 0)
			{
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, remote list size: " + ftpRLsT.size());
			}
			else
			{
				DYLog.e("enter:FTPAsynDao,method:doFindCrash():after process, cannot find file to meet the requirements of, or remote list is null");
			}
			
			if (ftpRLsT != null)
			{
				// Sorts by FTPResult's own ordering, then copies the list backwards, so the caller
				// gets that order reversed.
				Collections.sort(ftpRLsT);
				List<FTPResult> listTemp = new ArrayList<FTPResult>();
				for (int i = ftpRLsT.size() - 1; i >= 0; i--)
				{
					listTemp.add(ftpRLsT.get(i));
				}
				
				return listTemp;
			}
		} 
		catch (IOException e) 
		{
			refMsg = "FTP未建立";
			DYLog.e("enter:FTPAsynDao,method:doFindCrash():IOException:" + Log.getStackTraceString(e));
		}
		catch (Exception e)
		{
			DYLog.e("enter:FTPAsynDao,method:doFindCrash():Exception:" + Log.getStackTraceString(e));
		}
		return null;
	}
	/**
	 * 检查本地文件是否已经存在
	 * @param ftpFile 需要比较的文件
	 * @return
	 */
	public boolean doCheckLocalFileExist(FTPFile ftpFile)
	{
		String path = localVideoPartPath + ftpFile.getName();
		String newPath = path.replace(".hls", ".mp4");
		
		File file = new File(newPath);
		boolean isEqual;
		if(file.exists())
		{
			isEqual = true;
		}
		else
		{
			isEqual=false;
		}
		return isEqual;
	
	}
	
	private void doDel(String ftpFileNameDel)
	{
		// Files are listed under the folder plus remotePath, but each is deleted as folder + "/" +
		// name, and only then is the folder removed with rmd.
		ftpFileList = doFindFloderResults(ftpFileNameDel + remotePath);
		
		for (int i = 0; i < ftpFileList.size(); i++)
		{
			DYLog.i("=====ftpFileList.get(i)===" + ftpFileList.get(i));
			doDelByNameSingle(ftpFileNameDel + "/",ftpFileList.get(i));
		}
		doDelFolder(ftpFileNameDel + "/");
	}
	
	private void showProgress()
	{
		// The dialog is shown before its window is touched; its size is then set to half the
		// screen height and 70% of the width, and context must be an Activity for the cast below.
		ad=new AlertDialog.Builder(context).create();
	    ad.show();
		ad.setCanceledOnTouchOutside(false);
	    Window w=ad.getWindow();
	    View v=LayoutInflater.from(context).inflate(R.layout.ftp_pro_dlg, null);
	    ftpDLText = (TextView)v.findViewById(R.id.ftpDLText);
	    ftpDLTextPer = (TextView)v.findViewById(R.id.ftpDLTextPer);
	    ftpDLPro = (ProgressBar)v.findViewById(R.id.ftpDLPro);
	    ftpDLText.setVisibility(View.GONE);
	    w.setContentView(v);
	    	    
	    WindowManager m=((Activity) context).getWindowManager();
		DisplayMetrics dp = new DisplayMetrics();
		m.getDefaultDisplay().getMetrics(dp);
		WindowManager.LayoutParams lp  = w.getAttributes();
		lp.height = (int) (dp.heightPixels * 0.5);
		lp.width = (int) (dp.widthPixels * 0.7);
		w.setAttributes(lp);
	    
	    ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				//取消对话框时同时取消任务
				SDCardFTPAsynDao.this.cancel(true);
			}
		});
	}
	
	private void doDownload(String fileName)
	{
		process = 0;
		// For "/rec/clip.hls" the target is Util.TS_FILE_PATH + "/rec/clip.mp4"; if that file
		// exists the folder is skipped and no conversion starts.
		String filePath = Util.TS_FILE_PATH + fileName.substring(0, fileName.lastIndexOf(".")) + ".mp4";
		File f = new File(filePath);
		if (!f.exists())
		{
			mconverter = new Converter();
			mconverter.convert("http://" + MultiPlayer.getCameraIp() + "/" + fileName + "/video.m3u8", filePath);
            // doInBackground moves on to the next file without waiting; checkResult reports
            // progress while the conversion runs.
            checkResult();
		}
	}
	
	private void checkResult() 
	{
        // Polls the converter every 100 ms on the UI thread, as doInBackground's thread has no
        // Looper. Any status other than success, failure or cancel means still running.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Each pass reschedules itself only while the status is neither success, failure
                // nor cancel, so polling stops at the first final status.
                int status = mconverter.isComplete();

                if (Converter.CONVERTER_COMPLETE_SUCCESS == status) {
                    Log.d("TestHLSActivity", "Complete...");
                    
                    publishProgress("100");
                    ad.cancel();
                    
                } else if (Converter.CONVERTER_COMPLETE_FAIL == status) {
                    Log.d("TestHLSActivity", "Failed...");
                    ad.cancel();          
                } else if( Converter.CONVERTER_COMPLETE_CANCEL == status) {
                    Log.d("TestHLSActivity", "Cancel...");
                    ad.cancel();
                } else 
                {
                    Log.d("TestHLSActivity", "In progress...");
                    // The percentage counts polls, not converted data: after 50 polls (about 5 s)
                    // it shows 50, and from 100 polls it stays at 99 until success publishes 100.
                    process ++;
                    if (process < 100)
                    	publishProgress(String.valueOf(process));
                    else
                    	publishProgress("99");
                    
                    checkResult();
                }

            }
        }, 100);
    }
	
	
	
}
