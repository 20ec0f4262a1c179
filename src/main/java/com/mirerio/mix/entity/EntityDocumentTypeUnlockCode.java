/*
 * Pairs a member id with a type id, where both strings start as "" and change only through the
 * setters.
 */
package com.mirerio.mix.entity;

public class EntityDocumentTypeUnlockCode {
	
	private String MemberID="";
	private String TypeID="";
	
	public String getMemberID() {
		return MemberID;
	}

	public void setMemberID(String memberID) {
		MemberID = memberID;
	}

	public String getTypeID() {
		return TypeID;
	}

	public void setTypeID(String typeID) {
		TypeID = typeID;
	}

}
