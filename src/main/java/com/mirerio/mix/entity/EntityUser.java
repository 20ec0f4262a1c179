/*
 * Holds a member's account, profile, contact and WX identity strings as a mutable record. The
 * fields are public and also have getters and setters that copy values straight in and out, so
 * direct field access and the accessors see the same state.
 */
package com.mirerio.mix.entity;

public class EntityUser {
	public String getUnionid() {
		return Unionid;
	}
	public void setUnionid(String unionid) {
		Unionid = unionid;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getCustomerCode() {
		return CustomerCode;
	}
	public void setCustomerCode(String customerCode) {
		CustomerCode = customerCode;
	}
	public String getPeriodDate() {
		return PeriodDate;
	}
	public void setPeriodDate(String periodDate) {
		PeriodDate = periodDate;
	}
	public String getMemberID() {
		return MemberID;
	}
	public void setMemberID(String memberID) {
		MemberID = memberID;
	}
	public String getCustomerID() {
		return CustomerID;
	}
	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}
	public String getUserAccount() {
		return UserAccount;
	}
	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getHeaderUrl() {
		return HeaderUrl;
	}
	public void setHeaderUrl(String headerUrl) {
		HeaderUrl = headerUrl;
	}
	public String getRealName() {
		return RealName;
	}
	public void setRealName(String realName) {
		RealName = realName;
	}
	public String getDepartmentName() {
		return DepartmentName;
	}
	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}
	public String getCellPhone() {
		return CellPhone;
	}
	public void setCellPhone(String cellPhone) {
		CellPhone = cellPhone;
	}
	public String getWXOpenID() {
		return WXOpenID;
	}
	public void setWXOpenID(String wXOpenID) {
		WXOpenID = wXOpenID;
	}
	public String getWXNickName() {
		return WXNickName;
	}
	public void setWXNickName(String wXNickName) {
		WXNickName = wXNickName;
	}
	public EntityUser() {
	}
	/**
	 * Every field is a String defaulting to "", so getters return empty text rather than null
	 * until a setter stores null. PeriodDate is kept as raw text and is not parsed.
	 */
	public String MemberID = "";
	public String CustomerID = "";
	public String UserAccount = "";
	public String NickName = "";
	public String Email = "";
	public String HeaderUrl = "";
	public String RealName = "";
	public String DepartmentName = "";
	public String CellPhone = "";
	public String WXOpenID = "";
	public String WXNickName = "";
	public String PeriodDate = "";
	public String CustomerCode = "";
	public String Password = "";
	/**
	 * Unionid and WXOpenID are separate strings; setting one does not fill the other.
	 */
	public String Unionid = "";
}
