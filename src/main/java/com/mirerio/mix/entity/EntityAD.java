/*
 * Plain data holder with no behaviour: every String field starts as the empty string and both int
 * fields start at -1, so a new instance holds no null until something assigns one.
 */
package com.mirerio.mix.entity;

/**
 * One advertisement of the Today screen's carousel. The fields are public and also have accessors.
 */
public class EntityAD {
	public EntityAD() {
	}

	public String ADID = "";
	public String AddTime = "";
	public String Content = "";
	/**
	 * Starting at -1 rather than 0 lets an order that was never filled in be told apart from a
	 * real order of 0.
	 */
	public int OrderNum = -1;
	public String Picture = "";
	public String Source = "";
	public String Title = "";
	public int Type = -1;
	public String BatchID = "";

	public String getADID() {
		return ADID;
	}
	public void setADID(String aDID) {
		ADID = aDID;
	}
	public String getAddTime() {
		return AddTime;
	}
	public void setAddTime(String addTime) {
		AddTime = addTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public int getOrderNum() {
		return OrderNum;
	}
	public void setOrderNum(int orderNum) {
		OrderNum = orderNum;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		Source = source;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getType() {
		return Type;
	}
	public void setType(int type) {
		Type = type;
	}
	/**
	 * BatchID has a setter but no getter, so readers use the public field.
	 */
	public void setBatchID(String batchID) {
		BatchID = batchID;
	}
}
