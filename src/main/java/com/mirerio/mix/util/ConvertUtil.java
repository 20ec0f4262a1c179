package com.mirerio.mix.util;

/**
 * 转换工具类
 */
public class ConvertUtil {
		
	/**
	 * String to int
	 * @param number
	 * @param defaultValue
	 * @return
	 */
	public static int GetInt32(String number,int defaultValue){
		// Returns defaultValue on null, blank, non-numeric or out-of-int-range input.
		int result = defaultValue;
		try{
			result = Integer.parseInt(number.trim());
		}catch(Exception e){
		}
		return result;
	}
}
