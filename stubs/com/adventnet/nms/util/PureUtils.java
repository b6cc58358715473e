// Stand-in for the host program's install folder: the working folder unless the host sets it.
package com.adventnet.nms.util;

public class PureUtils
{
	public static String rootDir = System.getProperty("user.dir");
}
