// Stand-in for the host program's console: not the real class.
package com.adventnet.management.log;

import java.io.PrintStream;

public class SystemUtil
{
	public static PrintStream cout = System.out;
}
