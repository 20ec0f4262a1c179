/*
 * Public-field user profile whose strings default to null, unlike the other entities, and whose
 * sex field starts at -1.
 */
package com.mirerio.mix.entity;

public class EntityWechatUserinfo {
	public EntityWechatUserinfo() {
	}

	public String openid;
	public String nickname;
	public int sex=-1;
	public String province;
	public String city;
	public String country;
	public String headimgurl;
	public String unionid;
}
