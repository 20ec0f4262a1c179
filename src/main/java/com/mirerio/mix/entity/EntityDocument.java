/*
 * Describes one document file: its member, id, subject, time, preview image, type, download count,
 * size, URL and description, reached through getter and setter pairs. Every field except MemberID
 * starts as "" or 0.
 */
package com.mirerio.mix.entity;

public class EntityDocument {
	
	/**
	 * Has no initializer, so it is null until set, unlike the other String fields here that start
	 * as "".
	 */
	private String MemberID;
	private String FileID="";
	private String Subject="" ;
	private String AddTime="" ;
	private String PreviewImage="" ;
	private String FileType="";
	/**
	 * DownloadTimes and FileSize are ints, so callers receive numbers rather than strings to
	 * parse.
	 */
	private int DownloadTimes=0;
	private int FileSize=0;
	private String FileUrl="";
	private String Description="";
	
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getFileID() {
		return FileID;
	}
	public void setFileID(String fileID) {
		FileID = fileID;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getPreviewImage() {
		return PreviewImage;
	}
	public void setPreviewImage(String previewImage) {
		PreviewImage = previewImage;
	}
	public String getFileType() {
		return FileType;
	}
	public void setFileType(String fileType) {
		FileType = fileType;
	}
	public int getDownloadTimes() {
		return DownloadTimes;
	}
	public void setDownloadTimes(int downloadTimes) {
		DownloadTimes = downloadTimes;
	}
	public int getFileSize() {
		return FileSize;
	}
	public void setFileSize(int fileSize) {
		FileSize = fileSize;
	}
	public String getFileUrl() {
		return FileUrl;
	}
	public void setFileUrl(String fileUrl) {
		FileUrl = fileUrl;
	}
}
