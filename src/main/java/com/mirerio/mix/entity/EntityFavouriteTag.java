/*
 * Pairs a tag's ID with its display name; both start as empty strings, not null.
 */
package com.mirerio.mix.entity;

/**
 * 收藏标签
 */
public class EntityFavouriteTag {
	public EntityFavouriteTag() {
	}

	private String TagID = "";
	private String TagName = "";

	public String getTagID() {
		return TagID;
	}
	public void setTagID(String tagID) {
		TagID = tagID;
	}
	public String getTagName() {
		return TagName;
	}
	public void setTagName(String tagName) {
		TagName = tagName;
	}
}
