/*
 * Plain holder for one item: an ID, title, content, two image URLs, an int top flag and an add
 * time. Each value is reachable both as a public field and through a matching getter and setter.
 */
package com.mirerio.mix.entity;

public class EntityZxts {
	/**
	 * Every String field starts as "" and IsTop starts as 0, so the getters return no null until a
	 * setter passes one.
	 */
	public EntityZxts(){
		SpecialID = "";
		SpecialTitle = "";
		SpecialContent="";
		ImageUrl = "";
		HomePageImageUrl = "";
		IsTop = 0;
		AddTime = "";
	}
	public String SpecialID;
	public String SpecialTitle;
	
	public String SpecialContent;
	public String ImageUrl;
	
	public String HomePageImageUrl;
	public int IsTop;
	public String AddTime;
	
	public String getSpecialID() {
		return SpecialID;
	}
	public void setSpecialID(String specialID) {
		SpecialID = specialID;
	}
	
	public String getSpecialTitle() {
		return SpecialTitle;
	}
	public void setSpecialTitle(String specialTitle) {
		SpecialTitle = specialTitle;
	}
	
	public String getSpecialContent() {
		return SpecialContent;
	}
	public void setSpecialContent(String specialContent) {
		SpecialContent = specialContent;
	}
	
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
	
	public String getHomePageImageUrl() {
		return HomePageImageUrl;
	}
	public void setHomePageImageUrl(String homePageImageUrl) {
		HomePageImageUrl = homePageImageUrl;
	}
	
	public int getIsTop() {
		return IsTop;
	}
	public void setIsTop(int isTop) {
		IsTop = isTop;
	}
	
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
}
