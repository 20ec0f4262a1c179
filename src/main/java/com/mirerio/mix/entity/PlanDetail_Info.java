/*
 * Public-field record for one plan detail entry. Only progress gets an explicit start value (0),
 * and the two Boolean wrappers start null, not false.
 */
package com.mirerio.mix.entity;

import java.util.UUID;

public class PlanDetail_Info {
	public PlanDetail_Info(){
	}

	public StringBuffer coursePicture;
	public String BeginDate;
	public String EndDate;
	public UUID detailGUID;
	public UUID planID;
	public StringBuffer vcName;
	public StringBuffer courseName;
	public int detailType;
	public StringBuffer testName;
	public StringBuffer offlineName;
	public int Completed;
	public int progress = 0;
	public Boolean hasMobileCourse;
	public Boolean isComplete;
}
