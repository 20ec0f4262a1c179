/*
 * Both fields stay null when the reply lacks the matching key.
 */
package com.mirerio.mix.entity;

/**
 * 微信 sns/oauth2/access_token 的返回，由gson按JSON键名填充
 */
public class EntityWechatToken {
	public EntityWechatToken() {
	}

	public String access_token;
	public String openid;
}
