package com.dalnonex.common.http;

/**
 * Records the outcome and size of one request, for statistics.
 */
public class RequestContext
{
	/**
	 * Record how the request ended.
	 * 
	 * @param bFailed
	 *            true if the request failed
	 * @param oError
	 *            the failure, or null
	 * @param strResponse
	 *            the response text, or null if there was none
	 */
	public void statSetRequestCompletion(final boolean bFailed, final Throwable oError, final String strResponse)
	{
		m_bFailed = bFailed;
		m_oError = oError;
		m_strResponse = strResponse;
	}

	/**
	 * Record the size of the request sent.
	 */
	public void statSetBytesSent(final int iBytesSent)
	{
		m_iBytesSent = iBytesSent;
	}

	public boolean statIsFailed()
	{
		return m_bFailed;
	}
	public String statGetResponse()
	{
		return m_strResponse;
	}

	public int statGetBytesSent()
	{
		return m_iBytesSent;
	}

	protected boolean m_bFailed;
	protected Throwable m_oError;
	protected String m_strResponse;
	protected int m_iBytesSent;
}
