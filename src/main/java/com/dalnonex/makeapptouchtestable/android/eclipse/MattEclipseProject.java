package com.dalnonex.makeapptouchtestable.android.eclipse;

import com.dalnonex.mobileutils.base.EclipseProject;

/**
 * This class represents the post-compile TouchTest launch and build
 * information for Android eclipse projects.
 */
public final class MattEclipseProject extends EclipseProject {
	/**
	 * Constructor.
	 */
	public MattEclipseProject() {
		// The launch file and the build file share the post_compile_touchtest base name. The
		// launch name must match the launch file name without its extension.
		m_launchFiles = new String[] { "post_compile_touchtest.launch" };

		m_buildFiles = new String[] { "post_compile_touchtest.xml" };

		m_launchName = "post_compile_touchtest";
	}
}
