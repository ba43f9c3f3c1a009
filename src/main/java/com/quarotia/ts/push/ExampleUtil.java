/*
 * A non-instantiable holder for the blank-string check that the push receiver uses.
 */
package com.quarotia.ts.push;

/**
 * 推送相关小工具.
 */
public class ExampleUtil {

	private ExampleUtil() {
	}

	/** null 或只含空白时为 true */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
