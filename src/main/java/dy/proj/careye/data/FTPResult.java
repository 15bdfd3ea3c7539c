/*
 * Wraps one FTPFile for a file list, together with a downloaded flag, a display name and an
 * optional Bitmap. Sorting goes by the FTPFile's own name, not by ftpFileName.
 */
package dy.proj.careye.data;

import android.graphics.Bitmap;

import org.apache.commons.net.ftp.FTPFile;

public class FTPResult implements Comparable<FTPResult>{

	private boolean isDownloaded; 
	private FTPFile ftpFile;
	
	private String ftpFileName;
	
	private Bitmap bm;
	
	public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getFtpFileName() {
		return ftpFileName;
	}

	public void setFtpFileName(String ftpFileName) {
		this.ftpFileName = ftpFileName;
	}

	/**
	 * Leaves every field null or false, so compareTo cannot be used until setFtpFile has been
	 * called.
	 */
	public FTPResult() {
		super();
	}
	
	public FTPResult(FTPFile ftpFileI , boolean isDownloadedI ,String ftpFileNameI) {
		this.isDownloaded = isDownloadedI;
		this.ftpFile = ftpFileI;
		this.ftpFileName = ftpFileNameI;
	}
	
	public FTPFile getFtpFile() {
		return ftpFile;
	}
	public void setFtpFile(FTPFile ftpFile) {
		this.ftpFile = ftpFile;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	/**
	 * Both this object and lhs need a non-null FTPFile. The order is the case-sensitive String
	 * order of the remote names.
	 */
	@Override
	public int compareTo(FTPResult lhs) {
		return getFtpFile().getName().compareTo(lhs.getFtpFile().getName());
	}

}
