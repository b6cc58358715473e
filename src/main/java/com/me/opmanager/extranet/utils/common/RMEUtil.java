/*
 * Joins strings with commas and no spaces; for example, {"a", "b"} gives a,b.
 */
package com.me.opmanager.extranet.utils.common;

/**
 * String helpers.
 */
public class RMEUtil
{
	/**
	 * The values joined with commas; null for a null array.
	 */
	public static String getString(String[] values)
	{
		return values == null ? null : String.join(",", values);
	}
}
