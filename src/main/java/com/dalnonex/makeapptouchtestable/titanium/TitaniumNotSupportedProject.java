/*
 * Rejects Titanium projects: validate reports that the edition does not support them, on both the
 * user output and the log, and returns false. Every other override is empty or returns null.
 */
package com.dalnonex.makeapptouchtestable.titanium;

import com.dalnonex.mobileutils.base.Project;

import java.io.File;

public class TitaniumNotSupportedProject extends Project {

	@Override
	public void shutdown() throws Exception {
	}

	@Override
	public boolean validate() throws Exception {
		m_output.error("Titanium projects are not supported with CloudTest Lite edition.");
		m_log.error("Titanium projects are not supported with CloudTest Lite edition.");
		// Failure is signalled only by this false return; nothing is thrown.
		return false;
	}

	@Override
	public void revert() {

	}

	@Override
	public void configure() throws Exception {

	}

	@Override
	public String getPlatform() {
		return null;
	}

	@Override
	public String getLaunchURL() {
		return null;
	}

	@Override
	public File getIconFile() throws Exception {
		return null;
	}

	@Override
	public String getMobileApplicationBodyXML() throws Exception {
		return null;
	}

	@Override
	public String getApplicationName() {
		return null;
	}

}
