package com.tordalor.loginmode.utils;

public class StringUtils {

	/**
	 * True when every character is a digit 0-9; an empty string counts as numeric.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("[0-9]*");
	}
}
