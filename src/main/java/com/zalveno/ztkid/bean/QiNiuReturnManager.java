package com.zalveno.ztkid.bean;

/**
 * One file uploaded to Qiniu, as the upload answer describes it: its id, public url and type
 * ("1" image, "2" video).
 */
public class QiNiuReturnManager {

	private int fileId;
	private String fileUrl;
	private String fileType;

	public int getFileId() {
		return fileId;
	}

	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
