// Stand-in for the host program's logger: prints each message as one line.
package com.adventnet.me.opmanager.utils;

public class OpManagerLogger
{
	public static final OpManagerLogger DISTOUT = new OpManagerLogger("DISTOUT");
	public static final OpManagerLogger DISTERR = new OpManagerLogger("DISTERR");

	private String name;

	private OpManagerLogger(String name)
	{
		this.name = name;
	}

	public void log(String message, int level)
	{
		System.out.println("[" + this.name + " " + level + "] " + message);
	}

	public void fail(String message, Throwable ex)
	{
		System.out.println("[" + this.name + " FAIL] " + message + (ex == null ? "" : " " + ex));
	}
}
