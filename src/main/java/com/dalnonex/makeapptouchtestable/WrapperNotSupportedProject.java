package com.dalnonex.makeapptouchtestable;

import com.dalnonex.mobileutils.base.Project;

import java.io.File;

/**
 * Stands for .ipa, .app and .apk input, which this edition does not support.
 */
public class WrapperNotSupportedProject extends Project {

	@Override
	public void shutdown() throws Exception {
	}

	@Override
	public boolean validate() throws Exception {
		m_output.error("Application packages (.ipa, .app, .apk) are not supported in this edition; please provide a project directory.");
		m_log.error("Application packages (.ipa, .app, .apk) are not supported in this edition; please provide a project directory.");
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
