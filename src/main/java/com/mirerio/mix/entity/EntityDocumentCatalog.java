package com.mirerio.mix.entity;

public class EntityDocumentCatalog {

	private String DocumentID="" ;
	private String Subject="" ;
	/**
	 * Defaults to "", so an entry with no parent set carries an empty string rather than null.
	 */
	private String ParentDocumentID="" ;
	private String AccessCode="" ;
	/**
	 * An int that starts at 0 and is stored as given.
	 */
	private int LevelID=0;
	
	public String getDocumentID() {
		return DocumentID;
	}
	public void setDocumentID(String documentID) {
		DocumentID = documentID;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	public String getParentDocumentID() {
		return ParentDocumentID;
	}
	public void setParentDocumentID(String parentDocumentID) {
		ParentDocumentID = parentDocumentID;
	}
	public String getAccessCode() {
		return AccessCode;
	}
	public void setAccessCode(String accessCode) {
		AccessCode = accessCode;
	}
	public int getLevelID() {
		return LevelID;
	}
	public void setLevelID(int levelID) {
		LevelID = levelID;
	}
}
