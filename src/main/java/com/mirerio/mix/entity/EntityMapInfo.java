/*
 * Public-field record of a plan's identifiers, name, description, target group, date range and
 * integer progress, all defaulting to "" or 0.
 */
package com.mirerio.mix.entity;

public class EntityMapInfo {
	public EntityMapInfo() {
	}
	public String Creator = "";
	public String PlanID = "";
	public String BatchID = "";
	public String PlanName = "";
	public String Description = "";
	public String TargetGroup = "";
	public String Target = "";
	public String BeginDate = "";
	public String EndDate = "";
	public int Progress = 0;
}
