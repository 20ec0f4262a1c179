package com.mirerio.mix.dom;

/**
 * 采用DOM方式解析的接口
 */
public interface DOMInteferce {
	/**
	 * 从XML获得值
	 */
	public abstract String GetWebInfoFromXML();

}
