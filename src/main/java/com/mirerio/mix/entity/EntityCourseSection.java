/*
 * Models one course section and can export it through getJsonData as an org.json object with one
 * key per field. Callers fill the object through its setters and then call getJsonData to produce
 * the JSON form. Defaults matter: SectionType starts at 1, RunStatus at "incomplete" and the other
 * fields at "", 0, 0.0 or false, so an unset section still serializes fully.
 */
package com.mirerio.mix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityCourseSection {

	private String CourseID="";
	private int RunTime=0;
	private String md5FileName = "";
	private String SectionID = "";
	private String ScoTitle = "";
	private String ScoHref = "";
	private String Zipfile = "";
	private int ScoNumber = 0;
	private int Progress = 0;
	private int Score = 0;
	private boolean CanTest = false;
	private int SectionType = 1;
	/**
	 * A double here, so getJsonData writes it with a fractional part.
	 */
	private double SecLength = 0;
	private int Location = 0;
	/**
	 * Starts as "incomplete" rather than "", so an unset section already reports that status.
	 */
	private String RunStatus = "incomplete";
	private boolean IsPass = false;
	
	/**
	 * Builds a new JSONObject on each call and copies all sixteen fields into it, in the order
	 * listed, so the output does not reflect later changes to the object.
	 */
	public JSONObject getJsonData(){
		JSONObject obj =new JSONObject();
		try {
			obj.put("CourseID",CourseID);
			obj.put("RunTime",RunTime);
			// The key is "Md5FileName", capitalized, while EntityCourseSectionOld writes
			// "md5FileName", so readers of the two formats must use different keys.
			obj.put("Md5FileName",md5FileName);
			obj.put("SectionID",SectionID);
			obj.put("ScoTitle",ScoTitle);
			// org.json drops a key whose value is null, so a String field set to null through its
			// setter makes that key disappear from the output.
			obj.put("ScoHref",ScoHref);
			obj.put("Zipfile",Zipfile);
			obj.put("ScoNumber",ScoNumber);
			obj.put("Progress",Progress);
			obj.put("Score",Score);
			obj.put("CanTest",CanTest);
			obj.put("SectionType",SectionType);
			// org.json rejects NaN and infinite doubles with a JSONException; if SecLength were
			// NaN, the keys after it (Location, RunStatus, IsPass) would be missing from the
			// object returned.
			obj.put("SecLength",SecLength);
			obj.put("Location",Location);
			obj.put("RunStatus",RunStatus);
			obj.put("IsPass",IsPass);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public String getRunStatus() {
		return RunStatus;
	}
	public void setRunStatus(String runStatus) {
		RunStatus = runStatus;
	}
	public boolean isIsPass() {
		return IsPass;
	}
	public void setIsPass(boolean isPass) {
		IsPass = isPass;
	}
	public String getCourseID() {
		return CourseID;
	}
	public void setCourseID(String courseID) {
		CourseID = courseID;
	}
	public String getMd5FileName() {
		return md5FileName;
	}
	public void setMd5FileName(String md5FileName) {
		this.md5FileName = md5FileName;
	}
	public int getLocation() {
		return Location;
	}
	public void setLocation(int location) {
		Location = location;
	}
	public int getRunTime() {
		return RunTime;
	}
	public void setRunTime(int runTime) {
		RunTime = runTime;
	}
	public double getSecLength() {
		return SecLength;
	}
	public void setSecLength(double secLength) {
		SecLength = secLength;
	}
	public String getSectionID() {
		return SectionID;
	}
	public void setSectionID(String sectionID) {
		SectionID = sectionID;
	}
	public String getScoTitle() {
		return ScoTitle;
	}
	public void setScoTitle(String scoTitle) {
		ScoTitle = scoTitle;
	}
	public String getScoHref() {
		return ScoHref;
	}
	public void setScoHref(String scoHref) {
		ScoHref = scoHref;
	}
	public int getScoNumber() {
		return ScoNumber;
	}
	public void setScoNumber(int scoNumber) {
		ScoNumber = scoNumber;
	}
	public int getProgress() {
		return Progress;
	}
	public void setProgress(int progress) {
		Progress = progress;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	public boolean isCanTest() {
		return CanTest;
	}
	public void setCanTest(boolean canTest) {
		CanTest = canTest;
	}
	public int getSectionType() {
		return SectionType;
	}
	public void setSectionType(int sectionType) {
		SectionType = sectionType;
	}
	public String getZipfile() {
		return Zipfile;
	}
	public void setZipfile(String zipfile) {
		Zipfile = zipfile;
	}
}
