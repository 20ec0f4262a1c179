/*
 * One comment entry: its id, member, integer score, text, time, avatar link and real name, all
 * public and defaulting to "" or 0.
 */
package com.mirerio.mix.entity;

public class EntityCourseCommentInfo
{
	public String CommentID="";
	public String MemberID="";
	public int Score=0;
	public String Comment="";
	public String AddTime="";
	public String HeaderUrl=""; //头像
	public String RealName="";
}
