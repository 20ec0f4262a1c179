/*
 * Mutable bean for one study-plan item, covering identifiers, type codes, date range, display name
 * and picture, completion, mobile support, time length, start flag and address. Every field is
 * private and changes only through its setter. Nothing here is derived or validated, so each
 * getter returns exactly what was last set.
 */
package com.mirerio.mix.entity;

public class EntityPlan {
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public boolean getIsStart() {
		return IsStart;
	}
	public void setIsStart(boolean isStart) {
		IsStart = isStart;
	}
	public String getDetailID() {
		return DetailID;
	}
	public void setDetailID(String detailID) {
		DetailID = detailID;
	}
	public String getPlanID() {
		return PlanID;
	}
	public void setPlanID(String planID) {
		PlanID = planID;
	}
	public int getProgress() {
		return Progress;
	}
	public void setProgress(int progress) {
		Progress = progress;
	}
	public int getDetailType() {
		return DetailType;
	}
	public void setDetailType(int detailType) {
		DetailType = detailType;
	}
	public int getStudyType() {
		return StudyType;
	}
	public void setStudyType(int studyType) {
		StudyType = studyType;
	}
	public String getBeginDate() {
		return BeginDate;
	}
	public void setBeginDate(String beginDate) {
		BeginDate = beginDate;
	}
	public String getEndDate() {
		return EndDate;
	}
	public void setEndDate(String endDate) {
		EndDate = endDate;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getDetailName() {
		return DetailName;
	}
	public void setDetailName(String detailName) {
		DetailName = detailName;
	}
	public int getCompleted() {
		return Completed;
	}
	public void setCompleted(int completed) {
		Completed = completed;
	}
	/**
	 * SupportMobile is an int here, not a boolean, so callers compare it with a number; it starts
	 * at 0.
	 */
	public int getSupportMobile() {
		return SupportMobile;
	}
	public void setSupportMobile(int supportMobile) {
		SupportMobile = supportMobile;
	}
	/**
	 * TimeLength is a double and keeps fractional values; no unit conversion happens here.
	 */
	public double getTimeLength() {
		return TimeLength;
	}
	public void setTimeLength(double timeLength) {
		TimeLength = timeLength;
	}
	public EntityPlan() {
	}
	private String DetailID = "";
	private String PlanID = "";
	private int Progress = 0;
	/**
	 * DetailType and StudyType start at 0 in this class.
	 */
	private int DetailType = 0;
	private int StudyType = 0;
	private String BeginDate = "";
	private String EndDate = "";
	private String Picture = "";
	private String DetailName = "";
	/**
	 * Completed and Progress are stored separately; setting one leaves the other unchanged.
	 */
	private int Completed = 0;
	private int SupportMobile = 0;
	private double TimeLength = 0;
	private boolean IsStart = false;
	private String Address = "";
}
