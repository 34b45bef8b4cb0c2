package com.dalnonex.makeapptouchtestable;

import com.dalnonex.makeapptouchtestable.titanium.TitaniumNotSupportedProject;

/**
 * Stands for .ipa, .app and .apk input, which this edition does not support. Like
 * TitaniumNotSupportedProject, whose empty members it keeps, it only refuses the input.
 */
public class WrapperNotSupportedProject extends TitaniumNotSupportedProject {

	@Override
	public boolean validate() throws Exception {
		m_output.error("Application packages (.ipa, .app, .apk) are not supported in this edition; please provide a project directory.");
		m_log.error("Application packages (.ipa, .app, .apk) are not supported in this edition; please provide a project directory.");
		return false;
	}
}
