package com.dalnonex.common.errorreporting;

/**
 * The client's side of an error report: what kind of error it is and the
 * message of the exception that caused it.
 */
public class ClientErrorDetails
{
	// ========================================
	// Fields
	// ========================================

	/**
	 * The kind of error, e.g. "server".
	 */
	private String m_errorType;

	/**
	 * The message of the exception that caused the error.
	 */
	private String m_serverExceptionMessage;


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * @return The kind of error.
	 */
	public String getErrorType()
	{
		return m_errorType;
	}

	/**
	 * @param errorType The kind of error, e.g. "server".
	 */
	public void setErrorType(String errorType)
	{
		m_errorType = errorType;
	}

	/**
	 * @return The message of the exception that caused the error.
	 */
	public String getServerExceptionMessage()
	{
		return m_serverExceptionMessage;
	}

	/**
	 * @param serverExceptionMessage The message of the exception that caused
	 *        the error.
	 */
	public void setServerExceptionMessage(String serverExceptionMessage)
	{
		m_serverExceptionMessage = serverExceptionMessage;
	}
}
