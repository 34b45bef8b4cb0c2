package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * Access control list specifying permissions for a repository object.
 */
public class AccessControlList implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
