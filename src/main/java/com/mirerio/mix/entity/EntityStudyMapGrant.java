/*
 * Public-field record of one granted task with type codes, creator, date range and status, each
 * defaulting to 0 or "".
 */
package com.mirerio.mix.entity;

public class EntityStudyMapGrant {
	public EntityStudyMapGrant() {
	}
	public int DetailType = 0;
	public int StudyType = 0;
	public String Creator = "";
	public String TaskID = "";
	public String TaskName = "";
	public String BeginDate = "";
	public String EndDate = "";
	public int Status = 0;
}
