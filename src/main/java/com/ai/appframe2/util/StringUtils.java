/*
 * Static string helpers: replace, split, splitString and join hand their work to commons-lang
 * StringUtils, while getParamFromString and indexOfArray do their own scanning.
 */
package com.ai.appframe2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * null、空串或只含空白的串都算空
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 把str中的所有oldStr替换为newStr（非正则）
	 */
	public static String replace(String str, String oldStr, String newStr) {
		return org.apache.commons.lang.StringUtils.replace(str, oldStr, newStr);
	}

	/**
	 * 按字符拆分，忽略空串，如 "a,,b" 得到 ["a","b"]；null 得到 null
	 */
	public static String[] split(String str, char separator) {
		return org.apache.commons.lang.StringUtils.split(str, separator);
	}

	/**
	 * 按字符串拆分（非正则），忽略空串
	 */
	public static String[] splitString(String str, String separator) {
		return org.apache.commons.lang.StringUtils.splitByWholeSeparator(str, separator);
	}

	public static String join(String[] array, char separator) {
		return org.apache.commons.lang.StringUtils.join(array, separator);
	}

	/**
	 * 取出串中所有以begin开头、以end结尾的参数名，如 ("T_{A}_{B}","{","}") 得到 ["A","B"]。
	 * 没有参数时返回空数组
	 */
	public static String[] getParamFromString(String str, String begin, String end) {
		List list = new ArrayList();
		if (str != null) {
			int from = 0;
			int i;
			while ((i = str.indexOf(begin, from)) >= 0) {
				// The end marker is searched only after the begin marker, so both may be the same
				// text. An unclosed begin stops the scan, so ("a{b","{","}") gives an empty array,
				// and "{a{b}" gives "a{b".
				int j = str.indexOf(end, i + begin.length());
				if (j < 0)
					break;
				list.add(str.substring(i + begin.length(), j));
				// Scanning resumes after the end marker, so the parameters found never overlap.
				from = j + end.length();
			}
		}
		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * 返回value在数组中的下标，不存在时返回-1
	 */
	public static int indexOfArray(String[] array, String value) {
		if (array == null)
			return -1;
		for (int i = 0; i < array.length; i++) {
			// The comparison handles null: a null element matches only a null value.
			if (array[i] == null ? value == null : array[i].equals(value))
				return i;
		}
		return -1;
	}
}
