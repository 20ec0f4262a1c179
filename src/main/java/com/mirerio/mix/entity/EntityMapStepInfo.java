/*
 * Public-field record of one step in a study map. Its open conditions, completed conditions and
 * task details are held in lists that start empty rather than null. IsOpen is an int, while
 * IsCurrentStep is a boolean.
 */
package com.mirerio.mix.entity;

import java.util.ArrayList;

public class EntityMapStepInfo {
	public EntityMapStepInfo() {
	}
	public String PlanID = "";
	public String StepID = "";
	public String BatchID = "";
	public String StepName = "";
	public String BeginDate = "";
	public String EndDate = "";
	public int OrderNum = 0;
	public boolean IsCurrentStep = false;
	public ArrayList<EntityMapStepInfoCondition> listOpenCondition = new ArrayList<EntityMapStepInfoCondition>();
	public ArrayList<EntityMapStepInfoCondition> listCompletedCondition = new ArrayList<EntityMapStepInfoCondition>();
	public int IsOpen = 0;
	public ArrayList<EntityMapStepDeatilInfo> listDetail = new ArrayList<>();
}
