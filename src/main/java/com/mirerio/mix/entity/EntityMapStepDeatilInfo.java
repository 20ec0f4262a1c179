/*
 * Public-field record of one task within a map step; DetailType and StudyType default to 1, while
 * OrderNum and Status start at 0.
 */
package com.mirerio.mix.entity;

public class EntityMapStepDeatilInfo {
	public EntityMapStepDeatilInfo() {
	}
	public int DetailType = 1;
	public int StudyType = 1;
	public String TaskID = "";
	public String TaskName = "";
	public int OrderNum = 0;
	public int Status = 0;
	public String BeginDate = "";
	public String EndDate = "";
}
