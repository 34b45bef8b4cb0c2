package com.dalnonex.common.repository.webservice;

/**
 * The repository web service.
 */
public interface RepositoryService
{
	/**
	 * Create an object in the repository.
	 *
	 * @param strTenant The tenant name, or null for the user's default tenant.
	 * @param strUserName The user name.
	 * @param strPassword The password.
	 * @param oObject The object to create.
	 * @param bOverwrite Whether an object of the same type, path and name is replaced.
	 * @return The name of the tenant the object was created in.
	 * @throws RepositoryFault If the credentials are invalid, the type is unknown or the name is
	 *         already taken.
	 */
	String createObjectWithAuthentication(String strTenant, String strUserName, String strPassword,
		Object oObject, boolean bOverwrite) throws RepositoryFault;

	/**
	 * Get the objects a selector matches.
	 *
	 * @param strTenant The tenant name, or null for the user's default tenant.
	 * @param strUserName The user name.
	 * @param strPassword The password.
	 * @param oSelector The selector.
	 * @param astrOptions Options of the listing; may be null.
	 * @return The matching objects.
	 * @throws RepositoryFault If the credentials are invalid.
	 */
	ObjectSet getListWithAuthentication(String strTenant, String strUserName, String strPassword,
		Selector oSelector, String[] astrOptions) throws RepositoryFault;
}
