// Stand-in: the in-memory repository web service of the server the tool registers apps with (the real server can't be had here).
package stubs.repository;

import com.dalnonex.common.repository.Folders;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Reference;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.xml2.XmlUtilities;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the repository web service (RepositoryService) of the server MakeAppTouchTestable
 * registers apps with. It keeps objects in memory, one list per tenant, and does the checks the
 * tool relies on: the user name and password must match (else Repository.Service.InvalidCredentials),
 * the object type must be "mobileapp" or "image" (else Repository.Service.InvalidObjectType), and
 * the name must be free at that path for that type unless overwriting (else
 * PersistenceException.ConstraintViolation). It assigns ids, answers lists by type, name and path,
 * and prints each object it stores. Served over Hessian by {@link RepositoryServer}.
 */
public class MemoryRepositoryService implements RepositoryService
{
	/**
	 * The tenant objects go into when the caller names none.
	 */
	public static final String c_strDefaultTenant = "Default";

	/**
	 * The object types the repository knows.
	 */
	private static final List<String> c_knownTypes = Arrays.asList("mobileapp", "image");

	/**
	 * The user name.
	 */
	private String m_strUserName;

	/**
	 * The password.
	 */
	private String m_strPassword;

	/**
	 * Where each stored object is printed.
	 */
	private PrintStream m_out;

	/**
	 * The stored objects with the tenant each is in, in the order stored.
	 */
	private List<Entry> m_entries = new ArrayList<Entry>();

	/**
	 * The last id assigned.
	 */
	private long m_lLastID;

	/**
	 * Constructor.
	 *
	 * @param strUserName The user name.
	 * @param strPassword The password.
	 * @param out Where each stored object is printed.
	 */
	public MemoryRepositoryService(String strUserName, String strPassword, PrintStream out)
	{
		m_strUserName = strUserName;
		m_strPassword = strPassword;
		m_out = out;
	}

	public synchronized String createObjectWithAuthentication(String strTenant, String strUserName, String strPassword,
		com.dalnonex.common.repository.webservice.Object oObject, boolean bOverwrite) throws RepositoryFault
	{
		checkCredentials(strUserName, strPassword);

		if (!c_knownTypes.contains(oObject.getType()))
			throw new RepositoryFault("Repository.Service.InvalidObjectType", "Unknown object type \"" + oObject.getType() + "\".");

		String strTenantName = strTenant == null ? c_strDefaultTenant : strTenant;
		Entry existing = find(strTenantName, oObject.getType(), oObject.getName(), oObject.getPath());

		if (existing != null && !bOverwrite)
		{
			throw new RepositoryFault("PersistenceException.ConstraintViolation", "A " + oObject.getType() + " named \"" +
				Folders.mergePathAndBaseName(oObject.getPath(), oObject.getName()) + "\" already exists.");
		}

		if (existing != null)
		{
			// The replacement keeps the id of the object it replaces.
			m_entries.remove(existing);
			oObject.setId(existing.m_object.getId());
		}
		else
		{
			oObject.setId(++m_lLastID);
		}

		m_entries.add(new Entry(strTenantName, oObject));
		print(strTenantName, oObject, existing != null);

		return strTenantName;
	}

	public synchronized ObjectSet getListWithAuthentication(String strTenant, String strUserName, String strPassword,
		Selector oSelector, String[] astrOptions) throws RepositoryFault
	{
		checkCredentials(strUserName, strPassword);

		String strTenantName = strTenant == null ? c_strDefaultTenant : strTenant;
		List<com.dalnonex.common.repository.webservice.Object> objects = new ArrayList<com.dalnonex.common.repository.webservice.Object>();

		for (Entry entry : m_entries)
		{
			if (entry.matches(strTenantName, oSelector.getObjectType(), oSelector.getObjectName(), oSelector.getPath()))
				objects.add(entry.m_object);
		}

		return new ObjectSet(objects.toArray(new com.dalnonex.common.repository.webservice.Object[objects.size()]));
	}

	/**
	 * Check the user name and password.
	 */
	private void checkCredentials(String strUserName, String strPassword) throws RepositoryFault
	{
		if (!m_strUserName.equals(strUserName) || !m_strPassword.equals(strPassword))
			throw new RepositoryFault("Repository.Service.InvalidCredentials", "Invalid user name or password.");
	}

	/**
	 * Find the stored object of a tenant with the given type, name and path.
	 */
	private Entry find(String strTenant, String strType, String strName, String strPath)
	{
		for (Entry entry : m_entries)
		{
			if (entry.matches(strTenant, strType, strName, strPath))
				return entry;
		}

		return null;
	}

	/**
	 * Print a stored object.
	 */
	private void print(String strTenant, com.dalnonex.common.repository.webservice.Object oObject, boolean bReplaced)
	{
		StringBuilder text = new StringBuilder();
		text.append(bReplaced ? "Replaced " : "Stored ").append(oObject.getType()).append(" \"")
			.append(Folders.mergePathAndBaseName(oObject.getPath(), oObject.getName())).append("\" (id ")
			.append(oObject.getId()).append(", tenant \"").append(strTenant).append("\")\n");

		String strBody;

		try
		{
			strBody = oObject.getBodyDOM() == null ? "(none)" : XmlUtilities.serializeNode(oObject.getBodyDOM());
		}
		catch (Exception ex)
		{
			strBody = "(unreadable: " + ex + ")";
		}

		text.append("  Body: ").append(strBody).append('\n');
		text.append("  References:");

		if (oObject.getReferences() == null || oObject.getReferences().length == 0)
			text.append(" (none)");
		else
		{
			for (Reference reference : oObject.getReferences())
			{
				text.append(' ').append(reference.getType()).append(' ')
					.append(Folders.mergePathAndBaseName(reference.getPath(), reference.getName()));
			}
		}

		text.append("\n  Attributes:");

		if (oObject.getAttributes() == null || oObject.getAttributes().length == 0)
			text.append(" (none)");
		else
		{
			for (Attribute attribute : oObject.getAttributes())
				text.append(' ').append(attribute.getName());
		}

		text.append("\n  Binary data: ")
			.append(oObject.getBinaryData() == null ? "(none)" : oObject.getBinaryData().length + " bytes");

		m_out.println(text);
	}


	// ========================================
	// Nested Types
	// ========================================

	/**
	 * A stored object and its tenant.
	 */
	private static class Entry
	{
		private String m_strTenant;

		private com.dalnonex.common.repository.webservice.Object m_object;

		Entry(String strTenant, com.dalnonex.common.repository.webservice.Object oObject)
		{
			m_strTenant = strTenant;
			m_object = oObject;
		}

		/**
		 * Whether this entry is in the tenant and has the type, name and path; a null type, name
		 * or path matches any.
		 */
		boolean matches(String strTenant, String strType, String strName, String strPath)
		{
			return m_strTenant.equals(strTenant) &&
				(strType == null || strType.equals(m_object.getType())) &&
				(strName == null || strName.equals(m_object.getName())) &&
				(strPath == null || strPath.equals(m_object.getPath()));
		}
	}
}
