package com.dalnonex.makeapptouchtestable.common;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers and settings shared by the utility and the projects it configures.
 */
public class MATTUtilities
{
	// ========================================
	// Static Fields
	// ========================================

	/**
	 * The logger assigned to this class.
	 */
	private static Log s_log = LogFactory.getLog(MATTUtilities.class);

	/**
	 * The application name, e.g. "MakeAppTouchTestable"; also the prefix of its message IDs.
	 */
	public static String s_AppName;

	/**
	 * The module name, e.g. "TouchTest".
	 */
	public static String s_ModName;

	/**
	 * The short utility name, e.g. "MATT".
	 */
	public static String s_UtilName;

	/**
	 * When set, nothing is written to the project ("-previewmode", and always during the dry run).
	 */
	public static boolean isPreviewMode = false;

	/**
	 * When set, no backups are made ("-nobackup", and always during the dry run).
	 */
	public static boolean isBackupDisabled = false;

	/**
	 * Name of the backup folder inside the utility's folder.
	 */
	private static final String c_backupDirName = "backup";


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * Get the folder that holds the running jar (or the classes folder when not run from a jar).
	 * 
	 * @return The URL-decoded folder path.
	 */
	public static String getClassFilePath()
	{
		String path = MATTUtilities.class.getProtectionDomain().getCodeSource().getLocation().getPath();

		try
		{
			path = URLDecoder.decode(path, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			s_log.error("Unable to decode the path " + path + ".", e);
		}

		File location = new File(path);

		return location.isFile() ? location.getParentFile().getAbsolutePath() : location.getAbsolutePath();
	}

	/**
	 * Remove a prefix from a string.
	 * 
	 * @param str The string.
	 * @param prefix The prefix.
	 * @return The string without the prefix, or the string itself if it does not start with it.
	 */
	public static String stripPrefix(String str, String prefix)
	{
		return str.startsWith(prefix) ? str.substring(prefix.length()) : str;
	}

	/**
	 * Join strings with a separator.
	 * 
	 * @param parts The strings.
	 * @param separator The separator put between two strings.
	 * @return The joined string.
	 */
	public static String join(String[] parts, String separator)
	{
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				builder.append(separator);

			builder.append(parts[i]);
		}

		return builder.toString();
	}

	/**
	 * Get the default launch URL of an application.
	 * 
	 * @param appName The application name.
	 * @return The launch URL, "touchtest-&lt;appName&gt;://".
	 */
	public static String getLaunchUrl(String appName)
	{
		return "touchtest-" + appName + "://";
	}

	/**
	 * Remove the characters a URL scheme may not hold; letters, digits, '+', '-' and '.' are kept.
	 * 
	 * @param scheme The URL scheme.
	 * @return The cleaned URL scheme.
	 */
	public static String removeLaunchURLIllegalCharacters(String scheme)
	{
		return scheme.replaceAll("[^A-Za-z0-9+.\\-]", "");
	}

	/**
	 * Make sure a file or folder exists and can be read and written.
	 * 
	 * @param file The file or folder.
	 * @throws InstrumentationException If it is null, missing, not readable or not writable.
	 */
	public static void verifyReadWritePermissions(File file)
	{
		if (file == null)
			throw new InstrumentationException(InstrumentationException.c_strNullFileObject);

		Object[] args = new Object[]{ file.getAbsolutePath() };

		if (!file.exists())
			throw new InstrumentationException(InstrumentationException.c_strFileNotFound, args);

		if (file.isDirectory())
		{
			if (!file.canRead())
				throw new InstrumentationException(InstrumentationException.c_strNoDirReadPermission, args);

			if (!file.canWrite())
				throw new InstrumentationException(InstrumentationException.c_strNoDirWritePermission, args);
		}
		else
		{
			if (!file.canRead())
				throw new InstrumentationException(InstrumentationException.c_strNoFileReadPermission, args);

			if (!file.canWrite())
				throw new InstrumentationException(InstrumentationException.c_strNoFileWritePermission, args);
		}
	}

	/**
	 * Copy one file into a folder under its own name. Nothing is written in preview mode.
	 * 
	 * @param srcDir The folder holding the file.
	 * @param fileName The file name.
	 * @param destDir The destination folder.
	 * @throws IOException If the copy fails.
	 * @throws InstrumentationException If the source file does not exist.
	 */
	public static void copyFile(File srcDir, String fileName, File destDir) throws IOException
	{
		File srcFile = new File(srcDir, fileName);

		// Checked in preview mode too, so the dry run finds a missing file before anything is changed.
		if (!srcFile.isFile())
			throw new InstrumentationException(InstrumentationException.c_strFileNotFound, new Object[]{ srcFile.getAbsolutePath() });

		if (isPreviewMode)
			return;

		s_log.info("Copying " + srcFile + " to " + destDir + ".");
		FileUtils.copyFile(srcFile, new File(destDir, fileName));
	}

	/**
	 * Get the folder that holds the backups of changed files.
	 * 
	 * @return The backup folder path.
	 */
	public static String getBackupDir()
	{
		return getClassFilePath() + File.separator + c_backupDirName;
	}

	/**
	 * Copy a file into the backup folder, under its own name, before it is changed. Nothing is done
	 * when backups are disabled.
	 * 
	 * @param projectDir The folder of the project the file belongs to.
	 * @param file The path of the file.
	 * @param preserveFileDate Whether the backup keeps the file's modification date.
	 * @throws IOException If the copy fails.
	 */
	public static void createBackup(String projectDir, String file, boolean preserveFileDate) throws IOException
	{
		if (isBackupDisabled)
			return;

		File srcFile = new File(file);
		File backupFile = new File(getBackupDir(), srcFile.getName());

		s_log.info("Backing up " + srcFile + " of project " + projectDir + " to " + backupFile + ".");
		FileUtils.copyFile(srcFile, backupFile, preserveFileDate);
	}

	/**
	 * Put a file back from its copy in the backup folder.
	 * 
	 * @param file The path of the file.
	 * @throws IOException If the copy fails.
	 */
	public static void restoreFromBackup(String file) throws IOException
	{
		File destFile = new File(file);
		File backupFile = new File(getBackupDir(), destFile.getName());

		if (backupFile.exists())
		{
			s_log.info("Restoring " + destFile + " from " + backupFile + ".");
			FileUtils.copyFile(backupFile, destFile);
		}
		else
		{
			s_log.warn("No backup of " + destFile + " was found in " + getBackupDir() + ".");
		}
	}

	/**
	 * Append a newline text node to a node.
	 * 
	 * @param document The document that owns the node.
	 * @param node The node.
	 */
	public static void appendNewLine(XmlDocument document, XmlNode node)
	{
		node.appendChild(document.createTextNode("\n"));
	}

	/**
	 * Append one level of indentation (a tab) to a node.
	 * 
	 * @param document The document that owns the node.
	 * @param node The node.
	 */
	public static void appendIndentation(XmlDocument document, XmlNode node)
	{
		appendIndentation(document, node, 1);
	}

	/**
	 * Append indentation, one tab per level, to a node. Nothing is appended for zero or fewer
	 * levels.
	 * 
	 * @param document The document that owns the node.
	 * @param node The node.
	 * @param levels The number of levels.
	 */
	public static void appendIndentation(XmlDocument document, XmlNode node, int levels)
	{
		if (levels <= 0)
			return;

		StringBuilder tabs = new StringBuilder();

		for (int i = 0; i < levels; i++)
			tabs.append('\t');

		node.appendChild(document.createTextNode(tabs.toString()));
	}

	/**
	 * Set the JVM proxy properties (http.proxyHost, http.proxyPort, http.proxyUser,
	 * http.proxyPassword, http.nonProxyHosts, and the https host and port) that outgoing
	 * connections use, or clear them when no proxy is to be used. A null user, password or
	 * non-proxy host list leaves that property cleared.
	 * 
	 * @param proxyType Whether to use the given proxy.
	 * @param host The proxy host.
	 * @param port The proxy port.
	 * @param user The proxy user name, or null.
	 * @param password The proxy password, or null.
	 * @param nonProxyHosts The hosts that bypass the proxy, or null.
	 */
	public static void setSystemPropertiesForProxy(com.dalnonex.common.conductor.proxy.ProxyType proxyType,
		String host, int port, String user, String password, String nonProxyHosts)
	{
		boolean useProxy = proxyType == com.dalnonex.common.conductor.proxy.ProxyType.USE_SPECIFIC_HTTP_PROXY;
		String[][] properties = {
			{ "http.proxyHost", host }, { "http.proxyPort", Integer.toString(port) },
			{ "https.proxyHost", host }, { "https.proxyPort", Integer.toString(port) },
			{ "http.proxyUser", user }, { "http.proxyPassword", password },
			{ "http.nonProxyHosts", nonProxyHosts } };

		for (String[] property : properties)
		{
			if (useProxy && property[1] != null)
				System.setProperty(property[0], property[1]);
			else
				System.clearProperty(property[0]);
		}
	}
}
