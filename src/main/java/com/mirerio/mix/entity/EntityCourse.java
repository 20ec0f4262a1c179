/*
 * A plain data holder for one course record, filled and read only through its getter and setter
 * pairs, with no logic linking one field to another. The int id defaults to 0, while every other
 * field, all of them String, stays null until its setter is called, so callers must null-check
 * before parsing or comparing. Values such as counts, flags, times and scores are kept as raw
 * strings, and any conversion to numbers or booleans happens in the code that reads them.
 */
package com.mirerio.mix.entity;

public class EntityCourse {
	
	/**
	 * The empty no-argument constructor lets the object be created first and then filled field by
	 * field through the setters.
	 */
	public EntityCourse(){
		
	}
	/**
	 * The only field that is not a String, and the only one with a non-null default (0).
	 */
	private int id;
	/**
	 * Has no initializer, so getMemberID returns null until setMemberID runs; the same holds for
	 * every String field below.
	 */
	private String MemberID;
	private String AccessID;
	private String CustomerID;
	private String CourseID;
	private String AddTime;
	private String CatalogID;
	/**
	 * Held as text, so a count such as "12" has to be parsed by the reader, and an unset value
	 * arrives as null rather than "0".
	 */
	private String StudyCount;
	private String IsLastest;
	/**
	 * Flags such as IsLastest, IsRecommend, IsPublic and SupportMobile are stored as strings, so
	 * this class does not fix what counts as true.
	 */
	private String IsRecommend;
	private String IsPublic;
	private String SerialNumber;
	private String CourseName;
	private String CourseType;
	private String CourseFile;
	private String CoursePicture;
	private String TotalPlayLength;
	private String Description;
	private String Category;
	private String CatalogName;
	private String Progress;
	private String StudyTime;
	private String StartTime;
	private String EndTime;
	private String StudyScore;
	private String SupportMobile;
	private String SrcHref;
	/**
	 * Lowercase, unlike the other fields, and kept apart from StudyScore; the two are set and read
	 * independently.
	 */
	private String score;
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		// The field names start with a capital letter, so the lowercase parameter does not shadow
		// them and no this. is needed; setId and setScore use this. because there the two names
		// match.
		MemberID = memberID;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getCategory() {
		return Category;
	}
	public void setCategory(String category) {
		Category = category;
	}
	public String getCatalogName() {
		return CatalogName;
	}
	public void setCatalogName(String catalogName) {
		CatalogName = catalogName;
	}
	public String getProgress() {
		return Progress;
	}
	public void setProgress(String progress) {
		Progress = progress;
	}
	public String getStudyTime() {
		return StudyTime;
	}
	public void setStudyTime(String studyTime) {
		StudyTime = studyTime;
	}
	public String getStartTime() {
		return StartTime;
	}
	public void setStartTime(String startTime) {
		StartTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getStudyScore() {
		return StudyScore;
	}
	public void setStudyScore(String studyScore) {
		StudyScore = studyScore;
	}
	public String getSupportMobile() {
		return SupportMobile;
	}
	public void setSupportMobile(String supportMobile) {
		SupportMobile = supportMobile;
	}
	public String getSrcHref() {
		return SrcHref;
	}
	public void setSrcHref(String srcHref) {
		SrcHref = srcHref;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		// this. is required here because the parameter has the same name as the field.
		this.id = id;
	}
	public String getAccessID() {
		return AccessID;
	}
	public void setAccessID(String accessID) {
		AccessID = accessID;
	}
	public String getCustomerID() {
		return CustomerID;
	}
	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}
	public String getCourseID() {
		return CourseID;
	}
	public void setCourseID(String courseID) {
		CourseID = courseID;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getCatalogID() {
		return CatalogID;
	}
	public void setCatalogID(String catalogID) {
		CatalogID = catalogID;
	}
	public String getStudyCount() {
		return StudyCount;
	}
	public void setStudyCount(String studyCount) {
		StudyCount = studyCount;
	}
	public String getIsLastest() {
		return IsLastest;
	}
	public void setIsLastest(String isLastest) {
		IsLastest = isLastest;
	}
	public String getIsRecommend() {
		return IsRecommend;
	}
	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}
	public String getIsPublic() {
		return IsPublic;
	}
	public void setIsPublic(String isPublic) {
		IsPublic = isPublic;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public String getCourseName() {
		return CourseName;
	}
	public void setCourseName(String courseName) {
		CourseName = courseName;
	}
	public String getCourseType() {
		return CourseType;
	}
	public void setCourseType(String courseType) {
		CourseType = courseType;
	}
	public String getCourseFile() {
		return CourseFile;
	}
	public void setCourseFile(String courseFile) {
		CourseFile = courseFile;
	}
	public String getCoursePicture() {
		return CoursePicture;
	}
	public void setCoursePicture(String coursePicture) {
		CoursePicture = coursePicture;
	}
	public String getTotalPlayLength() {
		return TotalPlayLength;
	}
	public void setTotalPlayLength(String totalPlayLength) {
		TotalPlayLength = totalPlayLength;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		// this. is required here because the parameter shares the field's lowercase name.
		this.score = score;
	}
}
