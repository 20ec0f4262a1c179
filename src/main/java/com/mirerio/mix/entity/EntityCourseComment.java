/*
 * Groups the comments of one course for one customer: an average score, a has-comment flag, a user
 * name and the individual comment entries.
 */
package com.mirerio.mix.entity;

import java.util.ArrayList;

public class EntityCourseComment {

	public String CourseID="";
	public String CustomerID="";
	public double CommentAvgScore =0;
	public boolean HasComment =false;
	
	/**
	 * Created eagerly, so an object that has not been filled holds an empty list rather than null.
	 */
	public ArrayList<EntityCourseCommentInfo> listCommentInfo=new ArrayList<EntityCourseCommentInfo>();

	public String UserName = "";
	
}
