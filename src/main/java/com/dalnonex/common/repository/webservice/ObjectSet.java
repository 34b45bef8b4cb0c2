package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * The repository objects a list request returned.
 */
public class ObjectSet implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The objects.
	 */
	private Object[] m_oObjects;

	/**
	 * Constructor.
	 *
	 * @param oObjects The objects.
	 */
	public ObjectSet(Object[] oObjects)
	{
		m_oObjects = oObjects;
	}

	/**
	 * Get the objects.
	 */
	public Object[] getObjects()
	{
		return m_oObjects;
	}
}
