/*
 * Public-field summary of one study map. PlanType defaults to 1, and the current step, progress
 * and counts are stored as given.
 */
package com.mirerio.mix.entity;

public class EntityStudyMap {
	public EntityStudyMap() {
	}
	public String PlanID = "";
	public int PlanType = 1;
	public String BatchID = "";
	public String PlanName = "";
	public String BeginDate = "";
	public String EndDate = "";
	public String CurrentStep = "";
	public int Progress = 0;
	public int InCompletedCount = 0;
	public int Total = 0;
}
