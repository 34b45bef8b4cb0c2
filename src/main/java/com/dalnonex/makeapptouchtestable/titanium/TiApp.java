package com.dalnonex.makeapptouchtestable.titanium;

import com.dalnonex.common.xml2.XmlDocument;

import java.io.File;

/**
 * The tiapp.xml file of a Titanium project.
 */
public class TiApp {

	/**
	 * The parsed tiapp.xml file.
	 */
	private XmlDocument m_tiappXML;

	/**
	 * Loads the tiapp.xml file of a project.
	 * 
	 * @param projectDir
	 *            the Titanium project directory
	 * @param backup
	 *            not used: this edition only reads tiapp.xml to refuse the project
	 * @throws Exception
	 *             if the file cannot be read or parsed
	 */
	public void load(File projectDir, boolean backup) throws Exception {
		m_tiappXML = new XmlDocument(new File(projectDir, "tiapp.xml"));
	}

	/**
	 * Returns whether an iPhone or iPad deployment target is enabled.
	 */
	public boolean isIOSEnabled() throws Exception {
		return isTargetEnabled("iphone") || isTargetEnabled("ipad");
	}

	/**
	 * Returns whether the Android deployment target is enabled.
	 */
	public boolean isAndroidEnabled() throws Exception {
		return isTargetEnabled("android");
	}

	/**
	 * Returns whether the deployment target for a device holds "true".
	 */
	private boolean isTargetEnabled(String device) throws Exception {
		String value = m_tiappXML.selectString("//deployment-targets/target[@device='" + device + "']");
		return value != null && value.trim().equalsIgnoreCase("true");
	}
}
