/*
 * Holds one course with typed fields, using ints for counts, lengths and flags, booleans for
 * capabilities and doubles for the average rating and study time, all behind getter and setter
 * pairs. Every field starts with a non-null default ("" , 0, 0.0 or false), so a fresh instance
 * can be read without null checks. Callers set the fields one at a time, and no setter validates
 * or changes any other field.
 */
package com.mirerio.mix.entity;

public class EntityCourseNew {
	private String CourseName="";
	private String AddTime="";
	private String CoursePicture="";
	private boolean SupportMobile=false;
	private int StudyCount=0;
	/**
	 * A double, so an average such as 4.5 keeps its fraction, while Score below is an int.
	 */
	private double CommentAvgScore=0;
	/**
	 * IsLastest, IsRecommend and IsTop are int flags, whereas SupportMobile, CanDownload, CanPlay
	 * and IsPass are booleans, so the two groups are tested differently by callers.
	 */
	private int IsLastest=0;
	private int IsRecommend=0;
	private int Progress=0;
	private String CourseID = "";
	private int TotalPlayLength=0;
	private String Description="";
	private boolean CanDownload=false;
	private String ZipFile="";
	private boolean HasFavorite=false;
	private boolean CanPlay =false;
	private int CourseSize=0;
	private int Score=0;
	private String SerialNumber="";
	private String LastStudySectionID="";
	private int CourseType=0;
	private boolean IsPass=false;
	private int ExamPremise=0;
	private int IsTop=0;
	/**
	 * A double, unlike the int TotalPlayLength, so a study time can carry a fractional part.
	 */
	private double StudyTime=0;
	private String Testing="";
	public String getTesting() {
		return Testing;
	}
	public void setTesting(String testing) {
		Testing = testing;
	}
	public double getStudyTime() {
		return StudyTime;
	}
	public void setStudyTime(double studyTime) {
		StudyTime = studyTime;
	}
	/**
	 * Boolean getters use the is prefix, giving names such as isHasFavorite and isCanPlay.
	 */
	public boolean isHasFavorite() {
		return HasFavorite;
	}
	public void setHasFavorite(boolean hasFavorite) {
		HasFavorite = hasFavorite;
	}
	
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
	/**
	 * The is prefix placed before a field already named IsPass gives the doubled name isIsPass.
	 */
	public boolean isIsPass() {
		return IsPass;
	}
	public void setIsPass(boolean isPass) {
		IsPass = isPass;
	}
	public int getExamPremise() {
		return ExamPremise;
	}
	public void setExamPremise(int examPremise) {
		ExamPremise = examPremise;
	}
	public int getCourseType() {
		return CourseType;
	}
	public void setCourseType(int courseType) {
		CourseType = courseType;
	}
	public String getLastStudySectionID() {
		return LastStudySectionID;
	}
	public void setLastStudySectionID(String lastStudySectionID) {
		LastStudySectionID = lastStudySectionID;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public int getTotalPlayLength() {
		return TotalPlayLength;
	}
	public void setTotalPlayLength(int totalPlayLength) {
		TotalPlayLength = totalPlayLength;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public boolean isCanDownload() {
		return CanDownload;
	}
	public void setCanDownload(boolean canDownload) {
		CanDownload = canDownload;
	}
	public String getZipFile() {
		return ZipFile;
	}
	public void setZipFile(String zipFile) {
		ZipFile = zipFile;
	}
	public boolean isCanPlay() {
		return CanPlay;
	}
	public void setCanPlay(boolean canPlay) {
		CanPlay = canPlay;
	}
	public int getCourseSize() {
		return CourseSize;
	}
	public void setCourseSize(int courseSize) {
		CourseSize = courseSize;
	}
	public int getScore() {
		return Score;
	}
	public void setScore(int score) {
		Score = score;
	}
	
	public String getCourseID() {
		return CourseID;
	}
	public void setCourseID(String courseID) {
		CourseID = courseID;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getCoursePicture() {
		return CoursePicture;
	}
	public void setCoursePicture(String coursePicture) {
		CoursePicture = coursePicture;
	}
	public boolean isSupportMobile() {
		return SupportMobile;
	}
	public void setSupportMobile(boolean supportMobile) {
		SupportMobile = supportMobile;
	}
	public int getStudyCount() {
		return StudyCount;
	}
	public void setStudyCount(int studyCount) {
		StudyCount = studyCount;
	}
	public double getCommentAvgScore() {
		return CommentAvgScore;
	}
	public void setCommentAvgScore(double commentAvgScore) {
		CommentAvgScore = commentAvgScore;
	}
	public int getIsLastest() {
		return IsLastest;
	}
	public void setIsLastest(int isLastest) {
		IsLastest = isLastest;
	}
	public int getIsRecommend() {
		return IsRecommend;
	}
	public void setIsRecommend(int isRecommend) {
		IsRecommend = isRecommend;
	}
	public int getProgress() {
		return Progress;
	}
	public void setProgress(int progress) {
		Progress = progress;
	}

}
