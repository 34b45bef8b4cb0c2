package com.dalnonex.makeapptouchtestable;

import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.Reference;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.Selector;
import com.dalnonex.common.xml2.XmlUtilities;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import com.dalnonex.mobileutils.base.InstanceBase;
import com.dalnonex.mobileutils.base.Project;
import com.dalnonex.mobileutils.base.ProjectFactory;

/**
 * The MakeAppTouchTestable class is the main entry point for the MakeAppTouchTestable application.
 * 
 * <P>
 * This class reads and processes the command line parameters, if any. Then it processes an Android
 * project in which we modify components so they can be tested by TouchTest.
 */
public class MakeAppTouchTestable extends InstanceBase
{

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Public static finals should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	public static final String MATT_APP_NAME = "MakeAppTouchTestable";
	/**
	 * This name and the MATT_UTIL_NAME below are copied into static MATTUtilities fields by the
	 * no-argument constructor.
	 */
	public static final String MATT_MOD_NAME = "TouchTest";
	public static final String MATT_UTIL_NAME = "MATT";

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Private instance members should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Whether an existing app object in the repository may be overwritten; set in
	 * {@link #assignArgs()}.
	 */
	private boolean m_overwriteAppObject;

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Static methods should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	static
	{
		// Static help that will be appended to a help message in the instance base class method.
		c_strHelp = AppLocalizer.getLocalizedString("MakeAppTouchTestable.Help", new Object[0]);
		// "overwriteapp" is the key that assignArgs reads back to set m_overwriteAppObject.
		c_supportedArgs.add("overwriteapp");
		c_supportedArgs.add("universalapp");
	}

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Constructors should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	public MakeAppTouchTestable()
	{
		// initializes some static members in the MATTUtilities class that are used by the base class
		MATTUtilities.s_AppName = MATT_APP_NAME;
		// These are static fields, so every instance built in the same JVM sees the names set by
		// the most recent construction.
		MATTUtilities.s_ModName = MATT_MOD_NAME;
		MATTUtilities.s_UtilName = MATT_UTIL_NAME;
	}

	/**
	 * Constructor.
	 * 
	 * @param argv
	 *            A {@code String[]} array of arguments from the command line.
	 */
	public MakeAppTouchTestable(final String[] argv)
	{
		// Delegating first ensures the static MATTUtilities names are assigned before setArgs is
		// called with the command line.
		this();
		setArgs(argv);
	}

	/**
	 * Assign all the command line arguments that were sent to this application to member variables
	 * of this instance.
	 */
	@Override
	protected final void assignArgs()
	{
		// The base class assigns its own arguments first, and the overwrite flag is then read from
		// the same parsed arguments.
		super.assignArgs();

		m_overwriteAppObject = readBoolArg(m_parsedArgs, "overwriteapp");
	}

	@Override
	protected final ProjectFactory getProjectFactory()
	{
		// A new factory is returned on every call, so nothing is shared between projects through
		// it.
		return new MattProjectFactory();
	}

	/**
	 * Creates a new object in the repository, based on the mobile application body XML of the
	 * project we instrumented.
	 * 
	 * @param project
	 *            The Project that was instrumented.
	 * @param appObjectName
	 *            The name of the object we would like to have in the repository.
	 * @param repoService
	 *            An instance of RepositoryService.
	 * @param imageRepoObject
	 *            An image object in the repository, or null if one was not uploaded.
	 * @return The object we created or updated in the repository, or null if it could not be found.
	 * @throws Exception
	 *             If anything goes wrong.
	 */
	@Override
	protected com.dalnonex.common.repository.webservice.Object createObjectInRepository(final Project project, final String appObjectName,
			final RepositoryService repoService, final com.dalnonex.common.repository.webservice.Object imageRepoObject) throws Exception
	{
		// Create the object that will define the mobile application configuration
		final com.dalnonex.common.repository.webservice.Object mobileApp = new com.dalnonex.common.repository.webservice.Object();

		// Define the properties of that object we are saving

		// Define the object type
		mobileApp.setType("mobileapp");

		// Define the object name
		mobileApp.setName(appObjectName);

		// Define the path of the object to save "/" is the root of the tree
		mobileApp.setPath("/");

		// Get the mobileAppBodyXML from the Project
		String mobileAppBodyXml = project.getMobileApplicationBodyXML();

		// Parse the body XML into the body DOM of the object
		mobileApp.setBodyDOM(XmlUtilities.getXMLDocument(mobileAppBodyXml, true).getDocumentElement());

		// If an image object was uploaded, reference it from this object
		if (imageRepoObject != null)
		{
			// The reference uses the uploaded image object's own path and name, so the app object
			// points at that exact image.
			mobileApp.setReferences(new Reference("image", imageRepoObject.getPath(), imageRepoObject.getName(), "1"));
		}

		// Call the repository service to create the mobile application object
		String tenant = repoService.createObjectWithAuthentication(m_tenant, m_userName, m_password, mobileApp, m_overwriteAppObject);

		// Prefer the configured tenant over the one returned
		tenant = m_tenant == null ? tenant : m_tenant;

		// Create a selector to look up the created object
		final Selector selector = new Selector();

		// Match mobile application objects
		selector.setObjectType("mobileapp");

		// Return only the object that we just created
		selector.setObjectName(mobileApp.getName());

		// Limit the response to the path of that object
		selector.setPath(mobileApp.getPath());

		/*
		 * Call the repository service to get the newly-created object, so that we have its unique id
		 * which is needed for later calls to the repository service
		 */
		final ObjectSet objectSet = repoService.getListWithAuthentication(tenant, m_userName, m_password, selector, null);

		// A null set, a null array or an empty array all mean the object just written could not be
		// read back, so null is returned as documented.
		if ((objectSet == null) || (objectSet.getObjects() == null) || (objectSet.getObjects().length == 0))
		{
			return null;
		}

		// The selector matches type, name and path, so the first entry is taken as the created
		// object. Any further matches are ignored.
		return objectSet.getObjects()[0];
	}

	/**
	 * Left empty on purpose; the base class still calls it, so it must exist.
	 */
	@Override
	protected void preconfigure(final Project project)
	{
		// There is no pre-configure step for this project type.
	}
}
