/*
 * Getters only, no setters; each field starts as an empty string and stays so when its JSON key is
 * missing.
 */
package com.mirerio.mix.entity;

/**
 * 系统通知，由gson按JSON键名填充
 */
public class EntitySystemMessage {
	public EntitySystemMessage() {
	}

	private String Content = "";
	private String CreateDate = "";
	private String Creator = "";

	public String getContent() {
		return Content;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public String getCreator() {
		return Creator;
	}
}
