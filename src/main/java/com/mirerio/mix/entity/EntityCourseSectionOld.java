/*
 * Holds a course section in a second layout and can export it with getJsonData. Compared with
 * EntityCourseSection it adds test id, current run time, last play time and an int completion
 * flag, stores SecLength as an int, and leaves RunStatus defaulting to "". Callers set the fields
 * and then call getJsonData for a fresh org.json object.
 */
package com.mirerio.mix.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityCourseSectionOld {

	private String CourseID="";
	private String SectionID="";
	private String ScoTitle="";
	private String ScoHref="";
	private int Location=0;
	private int ScoNumber=0;
	/**
	 * Defaults to "" here, whereas EntityCourseSection starts at "incomplete".
	 */
	private String RunStatus="";
	private int RunTime=0;
	/**
	 * An int in this class, so a length such as 12.5 cannot be kept, unlike the double in
	 * EntityCourseSection.
	 */
	private int SecLength=0;
	private String TestID="";
	private int CurRunTime=0;
	private String LastPlayTime="";
	private String md5FileName ="";
	/**
	 * Held as an int flag instead of a boolean.
	 */
	private int IsComplete=0;
	private String Zipfile="";
	/**
	 * Builds a new object with fifteen keys taken straight from the fields; any String set to null
	 * is left out, because org.json removes a key whose value is null.
	 */
	public JSONObject getJsonData(){
		JSONObject obj =new JSONObject();
		try {
			obj.put("CourseID",CourseID);
			obj.put("SectionID",SectionID);
			obj.put("ScoTitle",ScoTitle);
			obj.put("ScoHref",ScoHref);
			obj.put("Location",Location);
			obj.put("ScoNumber",ScoNumber);
			obj.put("RunStatus",RunStatus);
			obj.put("RunTime",RunTime);
			obj.put("SecLength",SecLength);
			obj.put("TestID",TestID);
			obj.put("CurRunTime",CurRunTime);
			obj.put("LastPlayTime",LastPlayTime);
			// The key is lowercase "md5FileName", unlike the "Md5FileName" written by
			// EntityCourseSection.
			obj.put("md5FileName",md5FileName);
			obj.put("IsComplete",IsComplete);
			obj.put("Zipfile",Zipfile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	public int getIsComplete() {
		return IsComplete;
	}
	public void setIsComplete(int isComplete) {
		IsComplete = isComplete;
	}
	
	public String getMd5FileName() {
		return md5FileName;
	}
	public void setMd5FileName(String md5FileName) {
		this.md5FileName = md5FileName;
	}
	public String getCourseID() {
		return CourseID;
	}
	public void setCourseID(String courseID) {
		CourseID = courseID;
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
	public int getLocation() {
		return Location;
	}
	public void setLocation(int location) {
		Location = location;
	}
	public int getScoNumber() {
		return ScoNumber;
	}
	public void setScoNumber(int scoNumber) {
		ScoNumber = scoNumber;
	}
	public String getRunStatus() {
		return RunStatus;
	}
	public void setRunStatus(String runStatus) {
		RunStatus = runStatus;
	}
	public int getRunTime() {
		return RunTime;
	}
	public void setRunTime(int runTime) {
		RunTime = runTime;
	}
	public int getSecLength() {
		return SecLength;
	}
	public void setSecLength(int secLength) {
		SecLength = secLength;
	}
	public String getTestID() {
		return TestID;
	}
	public void setTestID(String testID) {
		TestID = testID;
	}
	public int getCurRunTime() {
		return CurRunTime;
	}
	public void setCurRunTime(int curRunTime) {
		CurRunTime = curRunTime;
	}
	public String getLastPlayTime() {
		return LastPlayTime;
	}
	public void setLastPlayTime(String lastPlayTime) {
		LastPlayTime = lastPlayTime;
	}
	public String getZipfile() {
		return Zipfile;
	}
	public void setZipfile(String zipfile) {
		Zipfile = zipfile;
	}
	
	
}
