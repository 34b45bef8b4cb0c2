package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * A name=value attribute of a repository object.
 */
public class Attribute implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Attribute name.
	 */
	private String m_strName;

	/**
	 * Attribute value.
	 */
	private String m_strValue;

	/**
	 * Constructor.
	 *
	 * @param strName The attribute name.
	 * @param strValue The attribute value.
	 */
	public Attribute(String strName, String strValue)
	{
		m_strName = strName;
		m_strValue = strValue;
	}

	/**
	 * Get the attribute name.
	 */
	public String getName()
	{
		return m_strName;
	}

	/**
	 * Get the attribute value.
	 */
	public String getValue()
	{
		return m_strValue;
	}
}
