/*
 * Public-field record for a mobile course, with IDs as UUIDs, media URLs in StringBuffers, a Date
 * and an int length. The empty constructor leaves every reference null and CourseLength at 0.
 */
package com.mirerio.mix.entity;

import java.util.Date;
import java.util.UUID;

public class MobileCourse_Info {
	public MobileCourse_Info(){
		
	}
	public UUID MobileCourseID;
	public String MobileCourseName;
	public Date AddTime;
	public UUID Creator;
	public UUID CourseID;
	public UUID CustomerID;
	public String SerialNumber;
	public StringBuffer SWFUrl;
	public StringBuffer GP3Url;
	public StringBuffer MP4Url;
	public StringBuffer txtContent;
	public int CourseLength;
	public String WMVUrl;

	public String CourseName;
}
