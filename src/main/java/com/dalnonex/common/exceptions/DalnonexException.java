/*
 * An abstract unchecked exception that stores a message ID and sets its message to the localized
 * text for that ID, formatted with the given arguments. findWrappedException walks a cause chain
 * to find the first exception of this family that carries a given ID.
 */
package com.dalnonex.common.exceptions;

import com.dalnonex.common.localization.Localizer;

import java.util.HashSet;

public abstract class DalnonexException extends RuntimeException
{
    private static final long serialVersionUID = 1L;
    
	protected String m_strMessageID;
	public String getMessageID()
	{
		return m_strMessageID;
	}
	
	public DalnonexException(String strMessageID, Object... oArguments)
	{
		super(getLocalizedMessage(strMessageID, oArguments));
		m_strMessageID = strMessageID;
		
	}
	
	public DalnonexException(String strMessageID, Throwable oCause, Object... oArguments)
	{
		super(getLocalizedMessage(strMessageID, oArguments), oCause);
		m_strMessageID = strMessageID;
	}
	
	protected DalnonexException()
	{
		super();
	}
	
	/**
	 * A null ID gives a null message and Localizer is not called; any other ID is passed to
	 * Localizer together with its arguments.
	 */
	private static String getLocalizedMessage(String strMessageID, Object... oArguments)
	{
		if (strMessageID == null)
		{
			return null;
		}
		String localizedMessage = Localizer.getLocalizedString(strMessageID, oArguments);
		return localizedMessage;						
	}
	
	/**
	 * Returns the first exception in the chain, starting with t itself, whose ID equals
	 * errorMessageID, or null if none does. A null errorMessageID never matches. The set of causes
	 * already seen ends the loop when a cause chain cycles back.
	 */
	public static DalnonexException findWrappedException(Throwable t, String errorMessageID)
    {
        HashSet<Throwable> checkedExceptions = new HashSet<Throwable>();
        // Loop through the exception and look for errorMessageID in the record.
        while (t != null)
        {
            if (t instanceof DalnonexException)
            {
                DalnonexException se = (DalnonexException) t;
                if (se.getMessageID() != null && se.getMessageID().equals(errorMessageID))
                {
                    return se;
                }
            }

            // Advance to the next cause.
            t = t.getCause();

            // Check for loops.
            if (t != null)
            {
                if (checkedExceptions.contains(t))
                {
                    break;
                }
                checkedExceptions.add(t);
            }
        }

        return null;
    }
}
