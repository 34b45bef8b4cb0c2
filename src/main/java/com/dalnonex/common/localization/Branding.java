package com.dalnonex.common.localization;

import java.util.ResourceBundle;

/**
 * The tool's version, as the build sets it in version.properties.
 */
public final class Branding
{
	private Branding()
	{
	}

	public static String getVersionNumber()
	{
		return ResourceBundle.getBundle("com.dalnonex.common.localization.version").getString("version");
	}
}
