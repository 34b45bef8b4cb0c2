package com.dalnonex.common.repository.webservice;

/**
 * Fault raised by the repository service. The message ID tells callers what went wrong, e.g.
 * "Repository.Service.InvalidCredentials" or "PersistenceException.ConstraintViolation".
 */
public class RepositoryFault extends Exception
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message ID.
	 */
	private String m_strMessageID;

	/**
	 * Constructor.
	 *
	 * @param strMessageID The message ID.
	 * @param strMessage The message.
	 */
	public RepositoryFault(String strMessageID, String strMessage)
	{
		super(strMessage);
		m_strMessageID = strMessageID;
	}

	/**
	 * Get the message ID.
	 */
	public String getMessageID()
	{
		return m_strMessageID;
	}
}
