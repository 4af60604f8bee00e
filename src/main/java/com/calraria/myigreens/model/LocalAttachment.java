/*
 * Tracks a file on the device together with its upload state and a server-side id; status starts
 * at unschedule and changes only through setStatus.
 */
package com.calraria.myigreens.model;

import java.io.File;

public class LocalAttachment {

	public static enum UploadStatus {
		success, failed, uploading, unschedule
	}

	private String fileServerId;
	private UploadStatus status = UploadStatus.unschedule;
	
	private File file;

	public LocalAttachment() {
		super();
	}
	
	public LocalAttachment(File file) {
		super();
		setFile(file);
	}

	public String getFileServerId() {
		return fileServerId;
	}

	public void setFileServerId(String fileServerId) {
		this.fileServerId = fileServerId;
	}

	public UploadStatus getStatus() {
		return status;
	}

	public void setStatus(UploadStatus status) {
		this.status = status;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}
	
	public boolean hasFile() {
		// Checks the disk as well, so a file set here but deleted later gives false while
		// getFilePath still returns its path.
		return file != null && file.exists();
	}
}
