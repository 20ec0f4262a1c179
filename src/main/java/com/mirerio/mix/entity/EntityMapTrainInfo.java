/*
 * Public-field record of a training plan with its date range, progress and a task detail list that
 * starts empty.
 */
package com.mirerio.mix.entity;

import java.util.ArrayList;

public class EntityMapTrainInfo {
	public EntityMapTrainInfo() {
	}
	public String PlanID = "";
	public String PlanName = "";
	public String Description = "";
	public String BeginDate = "";
	public String EndDate = "";
	public int Progress = 0;
	public ArrayList<EntityMapStepDeatilInfo> listDetail = new ArrayList<>();
}
