/*
 * Builds the two score-service URLs by filling the memberId and sn placeholders of constant
 * templates with the current user's MemberID and ConfigUtil.SN_CIXI.
 */
package com.mirerio.mix.webservice;

import com.mirerio.mix.util.ConfigUtil;
import com.mirerio.mix.util.GlobalData;

public class WebserviceMethodFactory_CiXi {
	// 获取用户积分
	public static final String METHOD_GET_USER_INTEGRAL_BY_MEMBERID = ConfigUtil.SERVER_IP_CIXI_SCORE
			+ "services/UserManager/getUser_integral_by_memberId?memberId=%s&sn=%s";
	// 获取用户分数
	public static final String METHOD_GET_USER_SCORE_BY_MEMBERID = ConfigUtil.SERVER_IP_CIXI_SCORE
			+ "services/UserManager/getUser_score_by_memberId?memberId=%s&sn=%s";

	// 获取用户积分
	public static String GET_USER_INTEGRAL_BY_MEMBERID() {
		// GlobalData.curUser must be set before this call; the base address is fixed when the
		// class loads.
		String result = String.format(METHOD_GET_USER_INTEGRAL_BY_MEMBERID,
				GlobalData.curUser.MemberID, ConfigUtil.SN_CIXI);
		return result;
	}

	// 获取用户分数
	public static String GET_USER_SCORE_BY_MEMBERID() {
		// Placeholders are filled in order, memberId first and then sn.
		String result = String.format(METHOD_GET_USER_SCORE_BY_MEMBERID,
				GlobalData.curUser.MemberID, ConfigUtil.SN_CIXI);
		return result;
	}

}
