package com.dalnonex.common.localization;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks message IDs up in the message bundle that ships with the code and fills in their
 * {0}-style arguments.
 */
public final class Localizer
{
	/**
	 * The bundle holding the text of every message ID.
	 */
	private static final ResourceBundle c_messages = ResourceBundle.getBundle("com.dalnonex.common.localization.Messages");

	private Localizer()
	{
	}

	/**
	 * Returns the text of a message ID with its arguments filled in. An ID the bundle lacks comes
	 * back as the ID itself, since this runs inside exception constructors and must not throw.
	 * 
	 * @param messageId
	 *            The message ID.
	 * @param args
	 *            The arguments for the {0}-style placeholders.
	 * @return The localized text.
	 */
	public static String getLocalizedString(String messageId, Object... args)
	{
		try
		{
			return MessageFormat.format(c_messages.getString(messageId), args);
		}
		catch (MissingResourceException e)
		{
			return messageId;
		}
	}
}
