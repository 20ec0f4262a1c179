/*
 * Builds up a string of XML child elements in a StringBuilder, one element per addProperty call.
 * Each value has its five XML special characters escaped before it is appended. Name is set only
 * by the second constructor.
 */
package com.mirerio.mix.webservice;

//创建属性集合的类
public class CPropertys {
	String Name = "";
	StringBuilder sBuilder;
	
	public CPropertys(){
		sBuilder = new StringBuilder();
	}
	public CPropertys(String Str)
	{
		Name = Str;
		sBuilder = new StringBuilder();
	}
	
	public void addProperty(String propName,String propValue){
		String propertyValue = "<" + propName + ">" + escapeXml(propValue) + "</" + propName + ">";
		sBuilder.append(propertyValue);
	}

	public void addProperty(String propName,Object objValue){
		// objValue must not be null, because toString is called on it; for example, an Integer 5
		// under "key" becomes <key>5</key>.
		String propertyValue = "<" + propName + ">" + escapeXml(objValue.toString()) + "</" + propName + ">";
		sBuilder.append(propertyValue);
	}

	/**
	 * A null value returns null, which the string concatenation in addProperty then writes as the
	 * text null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
