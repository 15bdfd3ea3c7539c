/*
 * Takes a snapshot on the camera through the JNI call, downloads the resulting JPEG over FTP into
 * the local share directory, removes it from the camera and shows it in ImageActivity. The
 * constructor resolves the camera address and creates the local directory, and onPreExecute builds
 * the FTP helper. doInBackground connects, triggers the snapshot, derives the file name and
 * downloads. Then either onPostExecute or onCancelled updates the UI, disconnects and clears
 * ContentValue.isTakePG. The caller's handler gets a SENDHANDLER message at once and a HIDEPG
 * message three seconds later, both carrying the local path.
 */
package dy.proj.careye.com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dy.lib.util.DYLog;
import dy.proj.careye.GTJni;
import dy.proj.careye.R;
import dy.proj.careye.player.MultiPlayer;
import dy.proj.careye.ui.ImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class ShareSenderAsynDao extends AsyncTask<Void, Void, Void> {
	private String remoteHostIp;
	/**
	 * Static, so each new instance's constructor overwrites the value that all instances read.
	 */
	private static String remotePath;
	private static String localImgSharePartPath;
	private Context context;
	private AlertDialog ad;
	private Button shareCanc;
	private Button shareConf;
	private TextView shareText;
	private ImageView shareImg;
	private Handler handler;
	/**
	 * Set only from doDownload's result; when it stays false, onPostExecute takes its failure
	 * branch.
	 */
	private boolean isDl;
	private String refMsg;
	private FTPClient ftpClient;
	private String tarFileName;
	private FTPConn ftpConn;
	/**
	 * Message codes the caller's handler receives; msg.obj is always localImgSharePartPath +
	 * tarFileName.
	 */
	private static final int SENDHANDLER = 0;
	private static final int HIDEPG = 2;
	public ShareSenderAsynDao(Context contextI, Handler handlerIn) {
		this.handler = handlerIn;
		context = contextI;
		// Camera IP joined with LoadPropertie.REMOTEPORT; this string is what the snapshot call
		// receives.
		remoteHostIp=MultiPlayer.getCameraIp()+LoadPropertie.REMOTEPORT;
		DYLog.e("enter:ShareSenderAsynDao,method:ShareSenderAsynDao():======================"
				+ remoteHostIp);
		remotePath = LoadPropertie.remotePath;
		localImgSharePartPath = LoadPropertie.localImgSharePartPath;
		File f = new File(localImgSharePartPath);
		// The mkdirs result is ignored, so an already existing directory is fine and the later
		// FileOutputStream can open a file in it.
		f.mkdirs();
	}

	String takeUrl;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so ftpConn exists for doInBackground,
		// onCancelled and onPostExecute.
		ftpConn=new FTPConn(MultiPlayer.getCameraIp());
	}
	
	@Override
	protected void onCancelled(Void result) {
		super.onCancelled(result);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// A failed connect cancels the task; cancel(true) does not stop this method from running,
		// so it checks first and skips the snapshot.
		ftpClient = ftpConn.doConnect();
		if (ftpClient == null) {
			cancel(true);
		}
		if(!isCancelled()){
			takeUrl = GTJni.getInstance().snapshot(remoteHostIp);
			DYLog.e("enter:ShareSenderAsynDao,method:doInBackground():takeUrl:"
					+ takeUrl + ",contains:" + (takeUrl != null && takeUrl.contains(".jpg")));
			// For takeUrl "/sd/pic/a1.jpg", lastIndexOf("/") + 1 yields "a1.jpg". A null URL, or
			// one of five characters or fewer, leaves isDl false without cancelling, so
			// onPostExecute reports the failure.
			if (takeUrl != null && takeUrl.length() > 5) {
				tarFileName = takeUrl.contains(".jpg") ? takeUrl
						.substring(takeUrl.lastIndexOf("/") + 1).trim() : null;
				if (tarFileName != null && ftpClient != null) {
					isDl = doDownload();
				} else {
					cancel(true);
				}
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		ftpConn.doDisconnect(ftpClient);
		if(isCancelled()){
			// A null client means the connect in doInBackground failed, so a connection toast
			// comes before the snapshot toast.
			if (ftpClient == null) {
				new DoToast().doDispToast("连接失败",
						Toast.LENGTH_SHORT);
			}
			new DoToast().doDispToast("拍照失败",
					Toast.LENGTH_SHORT);
			ImageActivity.ProgressDialogHide();
			ContentValue.isTakePG=false;
		}
		
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		ImageActivity.ProgressDialogHide();
		// Reached only when the task was not cancelled.
		if (isDl) {
			String localFullPath =localImgSharePartPath + tarFileName;
			Bitmap bm = getBitmap(localFullPath);
			ImageActivity.pgLayout.setVisibility(View.VISIBLE);
			ImageActivity.pg.setVisibility(View.VISIBLE);
			// If decoding fails, a fallback drawable is shown and HIDEPG is still scheduled, but
			// SENDHANDLER is not sent.
			if(bm==null){
				ImageActivity.pg.setBackgroundResource(R.drawable.aa);
				hidepg();
			}else{
				ImageActivity.pg.setImageBitmap(bm);
				hidepg();
				sendpg();
			}
		} else {
			cancel(true);
			new DoToast().doDispToast("拍照失败",
					Toast.LENGTH_SHORT);
			ImageActivity.ProgressDialogHide();
		}
		if(refMsg!=null){
			new DoToast().doDispToast(refMsg,
					Toast.LENGTH_SHORT);
		}
		// ftpClient may be the second client that doDownload opened, not the one doInBackground
		// connected.
		ftpConn.doDisconnect(ftpClient);
		ContentValue.isTakePG=false;
	}
	
	private void hidepg(){
		// Stamps the show time just before scheduling the hide 3000 ms later.
		ImageActivity.pgShowTime=System.currentTimeMillis();
		Message msg = new Message();
		msg.what = HIDEPG;
		String localFullPath =localImgSharePartPath + tarFileName;
		msg.obj = localFullPath;
		handler.sendMessageDelayed(msg, 3000L);
	}
	private void sendpg(){
		Message msg = new Message();
		msg.what = SENDHANDLER;
		String localFullPath =localImgSharePartPath + tarFileName;
		msg.obj=localFullPath;
		
		handler.sendMessage(msg);
	}

	private void doShare() {
		String localFullPath =localImgSharePartPath + tarFileName;
		DYLog.e("enter:====================full path:" + localFullPath);
		String subjectN = context.getResources().getString(R.string.app_name);
		String input = "样例工作室";
		String title = "title";
		DYLog.e("enter:ShareSenderAsynDao,method:doShare():" 
				+ "subjectN:" + subjectN + ",title:" + title);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		File file = new File(localFullPath);
		DYLog.e("enter:ShareSenderAsynDao,method:doShare():" + "path:"
				+ localFullPath + ",exists:" + file.exists());
		intent.putExtra(Intent.EXTRA_SUBJECT, subjectN);
		intent.putExtra(Intent.EXTRA_TEXT, input);
		if (file != null && file.exists() && file.isFile()) {
			Uri u = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, u);
		}
		intent.putExtra("Kdescription", "Kdescription");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);   
		context.startActivity(Intent.createChooser(intent, title));
	}
	/**
	 * Returns retrieveFile's result alone; whether the remote delete succeeds does not change it.
	 * The reconnect is tried twice. If both attempts return null, the NullPointerException from
	 * retrieveFile is caught by the generic handler and false is returned.
	 */
	public boolean doDownload() {
		// Closes the client from doInBackground and opens a fresh connection in its place.
		ftpConn.doDisconnect(ftpClient);
		ftpConn=new FTPConn(MultiPlayer.getCameraIp());
		ftpClient=ftpConn.doConnect();
		if(ftpClient==null){
			ftpConn=new FTPConn(MultiPlayer.getCameraIp());
			ftpClient=ftpConn.doConnect();
		}
		boolean isDownload = false;
		OutputStream output = null;
		try {
			String fullPath = localImgSharePartPath + tarFileName;
			DYLog.e("enter:ShareSenderAsynDao,method:doDownload():"
					+ "====================:full path:" + fullPath);
			File file = new File(fullPath);
			// Truncates any earlier local file with the same name.
			output = new FileOutputStream(file);
			try {
				// Fetches by the bare file name relative to the server's current directory, while
				// the delete below uses remotePath + name.
				isDownload = ftpClient.retrieveFile(tarFileName, output);
				if (isDownload) {
					// Remove the picture from the camera once a non-empty local copy exists
					if (file.exists() && file.length()> 0) {
						DYLog.e("enter:====================下载成功,删除地址:"
								+ (remotePath + tarFileName));
						// The path is turned into gb2312 bytes and then decoded with the platform
						// default charset before it reaches deleteFile.
						ftpClient.deleteFile(new String((remotePath + tarFileName)
								.getBytes("gb2312")));
					}
				}
			} catch (IOException e) {
				DYLog.e("enter:ShareSenderAsynDao,method:doDownload():IOException:" + Log.getStackTraceString(e));
			} catch (Exception e) {
				DYLog.e("enter:ShareSenderAsynDao,method:doDownload():Exception:" + Log.getStackTraceString(e));
			}
		} catch (FileNotFoundException e) {
			DYLog.e("enter:ShareSenderAsynDao,method:doDownload():FileNotFoundException:"+Log.getStackTraceString(e));
			return false;
		} finally {
			try {
				if (output !=null) {
					output.close();
				}
			} catch (IOException e) {
				DYLog.e("enter:ShareSenderAsynDao,method:doDownload():IOException:"+Log.getStackTraceString(e));
			}
		}
		return isDownload;
	}

	/**
	 * Returns true only when a local file with the FTP file's name exists and its available() byte
	 * count equals the FTP size. For example, 204800 and 204800 gives true, and 204800 against
	 * 204799 gives false.
	 */
	public boolean doCheckLocalFileExist(FTPFile ftpFile) {
		boolean isEqual=false;
		File file=new File(localImgSharePartPath+ftpFile.getName());
		if(file.exists()){
			DYLog.e("enter:ShareSenderAsynDao,method:doCheckLocalFileExist():file existed, checking size");
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				long fileSizeAvailable=fis.available();
				DYLog.e("enter:ShareSenderAsynDao,method:doCheckLocalFileExist():length:"+file.length()+",available:"+fileSizeAvailable+",FTPSize:"+ftpFile.getSize());
				if(fileSizeAvailable==ftpFile.getSize()){
					isEqual=true;
				}else{
					isEqual=false;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isEqual;
	}
	/**
	 * Returns null when the file cannot be opened or BitmapFactory cannot decode it.
	 */
	private Bitmap getBitmap(String path) {
		FileInputStream fis=null;
		Bitmap bitmap=null;
		try {
			fis=new FileInputStream(path);
			bitmap=BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				DYLog.e("enter:ShareSenderAsynDao,method:getBitmap():IOException:"+Log.getStackTraceString(e));
			}
		}
		return bitmap;
	}
}
