package com.dalnonex.common.localization;

/**
 * Looks up the tool's own strings; hands on to {@link Localizer}.
 */
public final class AppLocalizer
{
	private AppLocalizer()
	{
	}

	public static String getLocalizedString(String messageId, Object[] args)
	{
		return Localizer.getLocalizedString(messageId, args);
	}
}
