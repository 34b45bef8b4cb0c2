package com.dalnonex.common.repository.webservice;

import java.io.Serializable;

/**
 * Information about version control for a repository object.
 */
public class VCSInfo implements Serializable
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
}
