/*
 * Describes one file to transfer: its source, destination directory, name and full path, its size,
 * and an action and storage kind that default to "ADD" and "SDCARD".
 */
package kr.co.selreren.net;

import kr.co.selreren.util.CommonUtil;

/**
 * 전송할 파일정보
 */
public class TransferItem {

	private String sourcePath; // 원본파일
	private String fileName;
	private String filePath;
	private String directory;
	private long size;
	private String action = "ADD";
	private String storage = "SDCARD";


	public TransferItem() {

	}

	/**
	 * The name comes from CommonUtil.getFileName of the source, and the path joins destDir and
	 * that name with one slash, so a destDir of "/up/" gives "/up//" followed by the name.
	 */
	public TransferItem(String source, String destDir) {
		this.sourcePath = source;
		this.directory = destDir;
		this.fileName = CommonUtil.getFileName(source);
		this.filePath = destDir + "/" + fileName;
	}

	public TransferItem(String source, String destDir, String filename) {
		this.sourcePath = source;
		this.directory = destDir;
		this.fileName = filename;
		this.filePath = destDir + "/" + filename;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getDirectory() {
		return directory;
	}
	/**
	 * Setting the directory or name does not rebuild filePath; it keeps whatever the constructor
	 * or setFilePath gave it.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getStorage() {
		return storage;
	}
	public void setStorage(String storage) {
		this.storage = storage;
	}
}
