package com.dalnonex.common.errorreporting;

/**
 * The details of an error report: the user's comments, the client's error
 * details and the server's error details.
 */
public class ErrorReportBean
{
	// ========================================
	// Fields
	// ========================================

	/**
	 * The user's own account of what happened; null when the user gave none.
	 */
	private String m_userComments;

	/**
	 * What kind of error it is and its message.
	 */
	private ClientErrorDetails m_clientErrorDetails;

	/**
	 * Where the error happened.
	 */
	private ServerErrorDetails m_serverErrorDetails;


	// ========================================
	// Constructors
	// ========================================

	/**
	 * @param userComments The user's own account of what happened; null when
	 *        the user gave none.
	 * @param clientErrorDetails What kind of error it is and its message.
	 * @param serverErrorDetails Where the error happened.
	 */
	public ErrorReportBean(
		String userComments,
		ClientErrorDetails clientErrorDetails,
		ServerErrorDetails serverErrorDetails)
	{
		m_userComments = userComments;
		m_clientErrorDetails = clientErrorDetails;
		m_serverErrorDetails = serverErrorDetails;
	}


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * @return The user's own account of what happened, or null.
	 */
	public String getUserComments()
	{
		return m_userComments;
	}

	/**
	 * @return What kind of error it is and its message.
	 */
	public ClientErrorDetails getClientErrorDetails()
	{
		return m_clientErrorDetails;
	}

	/**
	 * @return Where the error happened.
	 */
	public ServerErrorDetails getServerErrorDetails()
	{
		return m_serverErrorDetails;
	}
}
