/*
 * Holds the text, display details and source information of one bubble or bulletin notice; every
 * field is a String that defaults to "".
 */
package com.mirerio.mix.entity;

public class EntityPopo {
	public EntityPopo() {
	}
	/**
	 * These fields are public and also have getters and setters. Both routes read and write the
	 * same field, and the setters do no checks.
	 */
	public String BubbleID = "";
	public String Title = "";
	public String Content = "";
	/**
	 * Type is a free-form String, not a number or enum, so comparisons must use equals.
	 */
	public String Type = "";
	public String ButtonText = "";
	public String Icon = "";
	public String BatchID = "";
	
	public String getCreator() {
		return Creator;
	}
	public void setCreator(String creator) {
		Creator = creator;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
	}
	public String getBulletinTitle() {
		return BulletinTitle;
	}
	public void setBulletinTitle(String bulletinTitle) {
		BulletinTitle = bulletinTitle;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getBubbleID() {
		return BubbleID;
	}
	public void setBubbleID(String bubbleID) {
		BubbleID = bubbleID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getButtonText() {
		return ButtonText;
	}
	public void setButtonText(String buttonText) {
		ButtonText = buttonText;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getBatchID() {
		return BatchID;
	}
	public void setBatchID(String batchID) {
		BatchID = batchID;
	}
	/**
	 * These fields are declared after the accessors that use them, but their initializers still
	 * run at construction, so they hold "" before any getter is called.
	 */
	public String Creator = "";
	public String Summary = "";
	public String BulletinTitle = "";
	public String Source = "";
	public String AddTime = "";
}
