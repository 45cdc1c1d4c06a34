// Stand-in for the Easemob chat SDK class com.easemob.chat.ImageMessageBody (the real SDK can't be had).
package com.easemob.chat;

import java.io.File;

/**
 * An image: the local file for an image made or sent on this device, the remote and thumbnail
 * addresses for one that arrived.
 */
public class ImageMessageBody extends MessageBody {

	private String fileName;
	private String localUrl;
	private String remoteUrl;
	private String thumbnailUrl;
	private boolean sendOriginalImage;

	ImageMessageBody() {
	}

	/** An image to send, read from a local file. */
	public ImageMessageBody(File imageFile) {
		this.fileName = imageFile.getName();
		this.localUrl = imageFile.getAbsolutePath();
	}

	/** An image that arrived, known by its file name and its addresses. */
	public ImageMessageBody(String fileName, String remoteUrl, String thumbnailUrl) {
		this.fileName = fileName;
		this.remoteUrl = remoteUrl;
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getFileName() {
		return fileName;
	}

	void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public boolean isSendOriginalImage() {
		return sendOriginalImage;
	}

	/** true: the full-size image is sent, not a compressed copy. */
	public void setSendOriginalImage(boolean sendOriginalImage) {
		this.sendOriginalImage = sendOriginalImage;
	}

	@Override
	public String toString() {
		return "image:" + fileName;
	}
}
