package com.dalnonex.common.errorreporting;

/**
 * Where an error report comes from: the server build, the host, the user and
 * the tenant.
 */
public class ServerErrorDetails
{
	// ========================================
	// Fields
	// ========================================

	/**
	 * The build of the server; empty when not known.
	 */
	private String m_concertoBuild;

	/**
	 * The name of the host the error happened on.
	 */
	private String m_hostname;

	/**
	 * The name of the user who met the error.
	 */
	private String m_username;

	/**
	 * The tenant of the user; empty when none.
	 */
	private String m_tenant;


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * @return The build of the server.
	 */
	public String getConcertoBuild()
	{
		return m_concertoBuild;
	}

	/**
	 * @param concertoBuild The build of the server; empty when not known.
	 */
	public void setConcertoBuild(String concertoBuild)
	{
		m_concertoBuild = concertoBuild;
	}

	/**
	 * @return The name of the host the error happened on.
	 */
	public String getHostname()
	{
		return m_hostname;
	}

	/**
	 * @param hostname The name of the host the error happened on.
	 */
	public void setHostname(String hostname)
	{
		m_hostname = hostname;
	}

	/**
	 * @return The name of the user who met the error.
	 */
	public String getUsername()
	{
		return m_username;
	}

	/**
	 * @param username The name of the user who met the error.
	 */
	public void setUsername(String username)
	{
		m_username = username;
	}

	/**
	 * @return The tenant of the user.
	 */
	public String getTenant()
	{
		return m_tenant;
	}

	/**
	 * @param tenant The tenant of the user; empty when none.
	 */
	public void setTenant(String tenant)
	{
		m_tenant = tenant;
	}
}
