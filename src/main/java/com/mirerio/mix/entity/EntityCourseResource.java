/*
 * Describes one downloadable or viewable resource: id, name, size, extension, file URL, separate
 * download and browse permissions, a browse count and an integer progress. Each field defaults to
 * "", 0 or false and is reached only through its getter and setter.
 */
package com.mirerio.mix.entity;

public class EntityCourseResource {

	private String ResourceID="";
	private String ResourceName="";
	/**
	 * An int, so the size shares that type's range; the unit is not fixed by this class.
	 */
	private int ResourceSize=0;
	private String Extension="";
	private String FileUrl="";
	/**
	 * CanDownload and CanBrowse are independent flags, so a resource can allow browsing without
	 * allowing download, or the reverse.
	 */
	private boolean CanDownload=false;
	private boolean CanBrowse=false;
	private int BrowseCount=0;
	/**
	 * Starts at 0 and is stored as given, with no clamping to a range.
	 */
	private int Progress=0;
	
	public int getProgress() {
		return Progress;
	}
	public void setProgress(int progress) {
		Progress = progress;
	}
	public boolean isCanBrowse() {
		return CanBrowse;
	}
	public void setCanBrowse(boolean canBrowse) {
		CanBrowse = canBrowse;
	}
	public int getBrowseCount() {
		return BrowseCount;
	}
	public void setBrowseCount(int browseCount) {
		BrowseCount = browseCount;
	}
	public String getResourceID() {
		return ResourceID;
	}
	public void setResourceID(String resourceID) {
		ResourceID = resourceID;
	}
	public String getResourceName() {
		return ResourceName;
	}
	public void setResourceName(String resourceName) {
		ResourceName = resourceName;
	}
	public int getResourceSize() {
		return ResourceSize;
	}
	public void setResourceSize(int resourceSize) {
		ResourceSize = resourceSize;
	}
	public String getExtension() {
		return Extension;
	}
	public void setExtension(String extension) {
		Extension = extension;
	}
	public String getFileUrl() {
		return FileUrl;
	}
	public void setFileUrl(String fileUrl) {
		FileUrl = fileUrl;
	}
	public boolean isCanDownload() {
		return CanDownload;
	}
	public void setCanDownload(boolean canDownload) {
		CanDownload = canDownload;
	}
}
