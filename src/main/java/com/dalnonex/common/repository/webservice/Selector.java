package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * Selects repository objects by type, name and path. A criterion left null matches every object.
 */
public class Selector implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Object type to match.
	 */
	private String m_strObjectType;

	/**
	 * Object name to match.
	 */
	private String m_strObjectName;

	/**
	 * Object path to match.
	 */
	private String m_strPath;

	public String getObjectType()
	{
		return m_strObjectType;
	}

	public void setObjectType(String value)
	{
		m_strObjectType = value;
	}

	public String getObjectName()
	{
		return m_strObjectName;
	}

	public void setObjectName(String value)
	{
		m_strObjectName = value;
	}

	public String getPath()
	{
		return m_strPath;
	}

	public void setPath(String value)
	{
		m_strPath = value;
	}
}
