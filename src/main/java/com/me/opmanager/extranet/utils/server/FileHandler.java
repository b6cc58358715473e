/*
 * Builds paths under PureUtils.rootDir, which the session test points at a temporary folder;
 * rootDir R and conf/x give R/conf/x.
 */
package com.me.opmanager.extranet.utils.server;

import com.adventnet.nms.util.PureUtils;

import java.io.File;

/**
 * A file or folder of the probe, with paths taken under its install folder.
 */
public class FileHandler extends File
{
	public FileHandler(String path)
	{
		super(path);
	}

	public static String getFilePath(String relativePath)
	{
		return PureUtils.rootDir + File.separator + relativePath;
	}
}
