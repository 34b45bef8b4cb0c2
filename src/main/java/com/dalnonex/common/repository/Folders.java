package com.dalnonex.common.repository;

/**
 * Helpers for repository folder paths.
 */
public class Folders
{
	/**
	 * Join a folder path and an object name into the object's full path.
	 *
	 * @param strPath The folder path, e.g. "/" or "/Apps".
	 * @param strBaseName The object name.
	 * @return The full path, e.g. "/App" or "/Apps/App".
	 */
	public static String mergePathAndBaseName(String strPath, String strBaseName)
	{
		if (strPath.endsWith("/"))
			return strPath + strBaseName;

		return strPath + "/" + strBaseName;
	}
}
