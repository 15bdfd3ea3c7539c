/*
 * Groups FTPResult entries under a folder name, with a selection flag for the list that shows
 * them.
 */
package dy.proj.careye.data;

import java.util.List;

public class FileFolder {

	private String foldername;
	private boolean isSelect;
	private List<FTPResult> fileInFolderList;
	
	
	public String getFoldername() {
		return foldername;
	}
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	public List<FTPResult> getFileInFolderList() {
		return fileInFolderList;
	}
	/**
	 * Stores the given list reference as it is; the list is null until this is called.
	 */
	public void setFileInFolderList(List<FTPResult> fileInFolderList) {
		 this.fileInFolderList=fileInFolderList;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
