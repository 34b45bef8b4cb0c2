package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * A reference from a repository object to another object, named by its type, path and name.
 */
public class Reference implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Type of the referenced object.
	 */
	private String m_strType;

	/**
	 * Path of the referenced object.
	 */
	private String m_strPath;

	/**
	 * Name of the referenced object.
	 */
	private String m_strName;

	/**
	 * Kind of the reference.
	 */
	private String m_strKind;

	/**
	 * Constructor.
	 *
	 * @param strType Type of the referenced object.
	 * @param strPath Path of the referenced object.
	 * @param strName Name of the referenced object.
	 * @param strKind Kind of the reference.
	 */
	public Reference(String strType, String strPath, String strName, String strKind)
	{
		m_strType = strType;
		m_strPath = strPath;
		m_strName = strName;
		m_strKind = strKind;
	}

	/**
	 * Get the type of the referenced object.
	 */
	public String getType()
	{
		return m_strType;
	}

	/**
	 * Get the path of the referenced object.
	 */
	public String getPath()
	{
		return m_strPath;
	}

	/**
	 * Get the name of the referenced object.
	 */
	public String getName()
	{
		return m_strName;
	}
}
