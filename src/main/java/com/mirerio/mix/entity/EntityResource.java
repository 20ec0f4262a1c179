/*
 * Describes one file resource with its location, size and access permissions as a mutable record.
 * Its fields are public and mirrored by plain getters and setters that do no checks.
 */
package com.mirerio.mix.entity;

public class EntityResource {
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
	/**
	 * ResourceSize is an int, so sizes above Integer.MAX_VALUE cannot be stored; no unit is
	 * applied here.
	 */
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
	public EntityResource() {
	}
	public String ResourceID = "";
	public String ResourceName = "";
	public int ResourceSize = 0;
	public String Extension = "";
	public String FileUrl = "";
	/**
	 * Both permission flags start false, so a new resource allows neither download nor browsing
	 * until they are set.
	 */
	public boolean CanDownload = false;
	public boolean CanBrowse = false;
	public int BrowseCount = 0;
}
