/*
 * Collects a phone number and a problem description, appends them to careye/problem.txt on
 * external storage and uploads that file over FTP. A tap on post checks both fields, makes sure
 * the folder and file exist, appends one entry, then starts an AsyncTask that uploads while a
 * progress dialog is shown. ProgressDialogShow creates the dialog and ProgressDialogHide hides it,
 * so show must run before hide. On success the activity finishes; on failure it stays open for
 * another try.
 */
package dy.proj.careye.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import dy.proj.careye.R;
import dy.proj.careye.com.util.FTPConn;
import dy.proj.careye.com.util.FileTool;
import dy.proj.careye.sharefile.FTPUtils;
import dy.proj.careye.com.util.LoadPropertie;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Problem extends Activity implements View.OnClickListener{
	
	private Button post;
	private EditText tel;
	private EditText problem;
	private ImageView back;
	private FTPClient ftpClient;
	private FTPUtils ftpUtils = null;
	private FTPConn ftpConn;
	private String fileName;
	
	/**
	 * Static, so all instances share it; each upload replaces it with a new dialog.
	 */
	public static CustomProgressDialog dialog;
	private boolean IsUploadSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem);
		init();
	}
	
	private void init(){
		post = (Button)findViewById(R.id.post);
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		post.setOnClickListener(this);
		
		tel = (EditText)findViewById(R.id.tel);
		problem = (EditText)findViewById(R.id.problem);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.post:
			// Only length is checked, so input made only of spaces still counts as filled.
			String tell = tel.getText().toString();
			String pro = problem.getText().toString();
			//提交严重问题报告tel+problem
			if(tell.length()==0 || pro.length()==0) 
				Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
			else{
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/careye/problem.txt";
				fileName = "problem.txt";
				String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/careye/";
				// createFile only prints its failures, so the exists check below guards the write;
				// the upload after it runs even when the write was skipped.
				createFile(path,fileName);
				if((new File(filePath)).exists()) writeTxt(filePath,tell,pro);
				//上传txt
				uploadTxt(fileName,filePath);
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	//创建txt
	public void createFile( String path, String fileName ) {
		File file = new File( path ); 
		if (! file.exists()) {
			file.mkdirs();
		}
		file = new File( file, fileName );
		if (! file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
	 			e.printStackTrace();
			}
		}
	}
	
	//写txt
	private void writeTxt (String filePath, String tell,String pro){
        try{
	        //打开文件
	        File file = new File(filePath);
	        // Append mode means each post adds a "\n tel \n problem \n" entry, so two posts leave
	        // two pairs separated by a blank line.
	        BufferedWriter out = new BufferedWriter(new FileWriter(file,true));//使文件可以续写
	        out.write("\n"+tell+"\n"+pro+"\n");
	        out.close();
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}
	
	//上传txt
	private void uploadTxt(final String fileName,final String filePath){
		// doInBackground runs off the UI thread, while onPreExecute and onPostExecute run on it,
		// so the dialog and toasts are touched only there.
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressDialogShow();
			}
			@Override
			protected Boolean doInBackground(Void... arg0) {
				String url = LoadPropertie.getFeedbackIp();
				// Standard FTP port 21; host and account come from LoadPropertie, and the file
				// goes to the server root "/".
				int port = FTP.DEFAULT_PORT;
				String username = LoadPropertie.problemUserName;
				String password = LoadPropertie.problemUserPwd;
				return FileTool.upLoadFromProduction(url, port, username, password, "/", fileName, filePath);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				ProgressDialogHide();
				if (!result) {
					Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// The toast uses the application context, so it still shows after finish().
				finish();
				Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	private void ProgressDialogShow(){
		dialog = new CustomProgressDialog(this,"正在加载中..",R.anim.frame);
		// Cancelling, for example with the back key, only hides the dialog; the upload keeps
		// running.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				dialog.hide();
			}
		 });
		 dialog.show();	
	}
	
	private void ProgressDialogHide(){
		dialog.hide();
	}

}
