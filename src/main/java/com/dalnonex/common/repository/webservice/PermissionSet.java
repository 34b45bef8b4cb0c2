package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * A set of permissions on repository objects.
 */
public class PermissionSet implements Serializable, Cloneable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	public PermissionSet clone()
	{
		try
		{
			return (PermissionSet)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Can't happen since PermissionSet implements Cloneable
			throw new RuntimeException(e);
		}
	}
}
