// Stand-in for the host program's upgrade constants: the file that marks a secondary upgrade start.
package com.manageengine.itom.upgrade.standalone;

public class UpgradeManagerConstants
{
	public static final String SECONDARY_START_STOP_TEMP_FILE = System.getProperty("upgrade.secondaryStartStopFile", "secondaryStartStop.tmp");
}
