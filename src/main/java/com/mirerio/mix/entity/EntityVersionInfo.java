/*
 * Public-field record of a client's latest release. IsForceUpdate and IsLatest both default to
 * true, so an unfilled instance has both flags set.
 */
package com.mirerio.mix.entity;

public class EntityVersionInfo {
	public EntityVersionInfo() {
	}
	public String ClientName = "";
	public String LatestVersion = "";
	public String UpdateInfo = "";
	public int VersionType = 0;
	public boolean IsForceUpdate = true;
	public String UpdateTime = "";
	public String DownloadUrl = "";
	public int DownloadSize = 0;
	public String SystemRequired = "";
	public boolean IsLatest = true;
}
