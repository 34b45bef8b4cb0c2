package com.dalnonex.mobileutils.base;

import com.dalnonex.common.conductor.proxy.ProxyType;
import com.dalnonex.common.diagnostics.machine.Machine;
import com.dalnonex.common.diagnostics.machine.MachineDiagnostics;
import com.dalnonex.common.errorreporting.Attachment;
import com.dalnonex.common.errorreporting.ClientErrorDetails;
import com.dalnonex.common.errorreporting.ErrorReport;
import com.dalnonex.common.errorreporting.ErrorReportBean;
import com.dalnonex.common.errorreporting.ServerErrorDetails;
import com.dalnonex.common.localization.AppLocalizer;
import com.dalnonex.common.localization.Branding;
import com.dalnonex.common.misc.UncheckedCast;
import com.dalnonex.common.repository.Folders;
import com.dalnonex.common.repository.webservice.Attribute;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.RepositoryServiceClientFactory;
import com.dalnonex.makeapptouchtestable.common.ConsoleOutput;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import com.dalnonex.makeapptouchtestable.common.RegularOutput;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * Shared command-line driver. It parses and validates arguments, configures one or two projects
 * found at the input path, registers an app object in the repository, and exits the process on
 * failure.
 */
public abstract class InstanceBase
{
	// ========================================
	// Static Fields
	// ========================================

	/**
	 * The command-line usage information.
	 */
	protected static String c_strHelp;

	/**
	 * Set of all supported command-line arguments.
	 */
	protected static Set<String> c_supportedArgs;

	/**
	 * Set of all deprecated command-line arguments.
	 */
	protected static Set<String> c_deprecatedArgs;

	static
	{
		// Entries must be lower case, because supportedArg lower-cases what it looks up.
		c_supportedArgs = new HashSet<String>();
		c_supportedArgs.add("help");
		c_supportedArgs.add("version");
		c_supportedArgs.add("project");
		c_supportedArgs.add("target");
		c_supportedArgs.add("infoplistfile");
		c_supportedArgs.add("driverdir");
		c_supportedArgs.add("schemedir");
		c_supportedArgs.add("url");
		c_supportedArgs.add("username");
		c_supportedArgs.add("password");
		c_supportedArgs.add("launchurl");
		c_supportedArgs.add("appobjectname");
		c_supportedArgs.add("donotcreateapp");
		c_supportedArgs.add("universalapp");
		c_supportedArgs.add("httpusername");
		c_supportedArgs.add("httppassword");
		c_supportedArgs.add("proxyserver");
		c_supportedArgs.add("proxyport");
		c_supportedArgs.add("proxyusername");
		c_supportedArgs.add("proxypassword");
		c_supportedArgs.add("nobackup");
		c_supportedArgs.add("previewmode");
		c_supportedArgs.add("donotreporterrors");
		c_supportedArgs.add("reporterrors");
		c_supportedArgs.add("resourcedir");
		c_supportedArgs.add("donotcopyjars");
		c_supportedArgs.add("tenant");
		c_supportedArgs.add("customrulesfile");
		c_supportedArgs.add("addheadersearchpath");
		c_supportedArgs.add("removelibraryfrombuildphase");
		c_supportedArgs.add("useforceloadlinkerflag");
		c_supportedArgs.add("usedomforandroidmanifest");
		c_supportedArgs.add("ipa");
		c_supportedArgs.add("appbundle");
		c_supportedArgs.add("signingidentity");
		c_supportedArgs.add("provisioningprofile");
		c_supportedArgs.add("entitlementsfile");
		c_supportedArgs.add("executablename");
		c_supportedArgs.add("apk");
		c_supportedArgs.add("androidsdk");
		c_supportedArgs.add("apiversion");
		c_supportedArgs.add("keystore");
		c_supportedArgs.add("storepass");
		c_supportedArgs.add("keypass");
		c_supportedArgs.add("alias");
		c_supportedArgs.add("packageiterationdepth");
		c_supportedArgs.add("ignoreaspectjwarning");
		c_supportedArgs.add("codesignonly");
		
		// Deprecated.
		c_deprecatedArgs = new HashSet<String>();
		c_deprecatedArgs.add("mainfile");
		c_deprecatedArgs.add("appdelegatefile");
	}

	/**
	 * String that tells the user to increase the server Upload File Size.
	 */
	private static final String c_strIncreaseMaxImageUploadSize =
		AppLocalizer.getLocalizedString(
			"MakeAppTouchTestable.Register.Configuration.Error.IncreaseMaxImageUploadSize",
			new Object[]{});

	/**
	 * String informing the user that we couldn't upload the icon.
	 */
	private static final String c_strUnableToUploadIcon =
		AppLocalizer.getLocalizedString(
			"MakeAppTouchTestable.Register.Configuration.Error.UnableToUploadIcon",
			new Object[]{});

	/**
	 * String informing the user that the credentials are invalid.
	 */
	private static final String c_strInvalidCredentials =
		AppLocalizer.getLocalizedString(
			"MakeAppTouchTestable.Register.Configuration.Error.InvalidCredentials",
			new Object[]{});


	// ========================================
	// Fields
	// ========================================
	
	/**
	 * The logger assigned to the this class.
	 */
	protected Log m_log = LogFactory.getLog(this.getClass());

	/**
	 * The command-line arguments this instance was invoked with.
	 */
	protected String[] m_args;

	/**
	 * The command-line arguments this instance was invoked with, parsed into
	 * key-value pairs.
	 */
	protected Map<String, String> m_parsedArgs;

	/**
	 * Whether any were indeed supplied as command-line arguments.
	 */
	protected boolean m_haveArgs;

	/**
	 * The "-help" flag.
	 */
	protected boolean m_help;

	/**
	 * The "-version" flag.
	 */
	protected boolean m_version;

	/**
	 * The "-project" argument.
	 */
	protected String m_projectDir;

	/**
	 * The launch URL of the project.
	 */
	protected String m_launchURL;

	/**
	 * The value of the "-url" argument.
	 */
	protected String m_concertoUrl;

	/**
	 * URL to the repository web services.
	 */
	protected String m_repositoryUrl;

	/**
	 * The "-username" argument.
	 */
	protected String m_userName;

	/**
	 * The "-password" argument.
	 */
	protected String m_password;

	/**
	 * The "-tenant" argument.
	 */
	protected String m_tenant;

	/**
	 * The "-reporterrors"/"-donotreporterrors" arguments.
	 */
	protected ErrorReportingMode m_errorReportingMode = ErrorReportingMode.DISABLED;

	/**
	 * The -appobjectname" argument.  Can be null.
	 */
	protected String m_appObjectName;

	/**
	 * The "-donotcreateapp" argument.
	 */
	protected boolean m_donotcreateapp;

	/**
	 * The "-universalapp" argument.
	 */
	protected boolean m_isUniversalApp;

	/**
	 * The "-httpusername" argument.
	 */
	protected String m_httpUserName;

	/**
	 * The "-httppassword" argument.
	 */
	protected String m_httpPassword;

	/**
	 * The proxy type.
	 */
	protected ProxyType m_proxyType;

	/**
	 * The "proxyserver" argument.
	 */
	protected String m_proxyServerName;

	/**
	 * The "proxyport" argument.
	 */
	protected int m_proxyPort;

	/**
	 * The "proxyusername" argument.
	 */
	protected String m_proxyUserName;

	/**
	 * The "proxypassword" argument.
	 */
	protected String m_proxyPassword;
	
	/**
	 * Hosts that bypass the proxy.
	 */
	protected String m_nonProxyHosts;

	/**
	 * The console output controller.
	 */
	protected ConsoleOutput m_output;
	
	
	// ========================================
	// Public Methods
	// ========================================
	
	/**
	 * Get parsed command-line arguments. 
	 */
	public Map<String, String> getParsedArgs()
	{
		return m_parsedArgs;
	}
	
	/**
	 * Set the command-line arguments and the console output.
	 * 
	 * @param args The command-line arguments.
	 */
	public void setArgs(String[] args)
	{
		// go() reads m_args and m_output, so this must be called before it.
		m_args = args;
		m_output = new RegularOutput(System.out);
	}

    /**
	 * Create a project instance of this type.
	 */
	protected abstract ProjectFactory getProjectFactory();
	
	/**
	 * Parse command-line arguments.
	 */
	public void parseArgs()
	{
		// DEBUG
		m_log.debug("Arguments: " + Arrays.toString(m_args));

		// Parse arguments into key-value pairs.
		m_parsedArgs = new HashMap<String, String>();
		// Holds the flag waiting for a value. A flag followed by another flag, or at the end, is
		// stored with a null value, which readBoolArg reads as true.
		String currentArgName = null;

		for (String arg : m_args)
		{
			if (arg.startsWith("-"))
			{
				if (currentArgName != null)
					m_parsedArgs.put(currentArgName, null);
				
				// Only flag names are lower-cased; values keep their case. "--" is stripped before
				// "-", so "--Help" and "-help" both become "help".
				arg = arg.toLowerCase();
				arg = MATTUtilities.stripPrefix(arg, "--");
				arg = MATTUtilities.stripPrefix(arg, "-");
				
				if (!supportedArg(arg) && !deprecatedArg(arg))
				{
					// Unsupported argument.
					System.out.println("\nUnsupported argument: " + arg + "\n\n");

					this.displayHelp();
					// Usage errors exit with status 0; configuration and registration failures
					// elsewhere exit with 2.
					System.exit(0);
				}

				currentArgName = arg;
			}
			else
			{
				if (currentArgName == null)
				{
					System.err.println("Ignoring unrecognized parameter \"" + arg + "\".");
				}
				else if (deprecatedArg(currentArgName))
				{
					String message = "\"" + currentArgName + "\" parameter is now deprecated.";
					m_log.info(message);
					System.out.println(message);
				}
				else
				{
					m_parsedArgs.put(currentArgName, arg);
				}
				
				currentArgName = null;
			}
		}

		if (currentArgName != null)
			m_parsedArgs.put(currentArgName, null);

		if (m_log.isDebugEnabled())
		{
			// DEBUG
			m_log.debug("Parsed arguments: " + m_parsedArgs);
		}
		
		this.assignArgs();
	}
	
	/**
	 * Assign parsed command line argument values to individual fields.
	 */
	protected void assignArgs()
	{
		m_help = this.readBoolArg(m_parsedArgs, "help");
		m_version = this.readBoolArg(m_parsedArgs, "version");
		m_projectDir = this.readArg(m_parsedArgs, "project");
		m_concertoUrl = this.readArg(m_parsedArgs, "url");
		m_tenant = this.readArg(m_parsedArgs, "tenant");
		m_userName = this.readArg(m_parsedArgs, "username");
		m_password = this.readArg(m_parsedArgs, "password");
		m_appObjectName = this.readArg(m_parsedArgs, "appobjectname");
		m_donotcreateapp = this.readBoolArg(m_parsedArgs, "donotcreateapp");
		m_isUniversalApp = this.readBoolArg(m_parsedArgs, "universalapp");
		// These are global static flags read by shared utilities and by runPreviewMode.
		MATTUtilities.isBackupDisabled = this.readBoolArg(m_parsedArgs, "nobackup");
		MATTUtilities.isPreviewMode = this.readBoolArg(m_parsedArgs, "previewmode");
				
		// Checked after donotreporterrors, so when both flags are given SPECIAL wins. Without
		// either flag the mode stays at the field's DISABLED default.
		if (this.readBoolArg(m_parsedArgs, "donotreporterrors"))
			m_errorReportingMode = ErrorReportingMode.DISABLED;
		
		if (this.readBoolArg(m_parsedArgs, "reporterrors"))
			m_errorReportingMode = ErrorReportingMode.SPECIAL;
		
		m_httpUserName = this.readArg(m_parsedArgs, "httpusername");
		m_httpPassword = this.readArg(m_parsedArgs, "httppassword");
		m_proxyServerName = this.readArg(m_parsedArgs, "proxyserver");
		// Throws NumberFormatException for a non-numeric port; a missing or value-less -proxyport
		// gives 0.
		m_proxyPort = this.readIntArg(m_parsedArgs, "proxyport");
		m_proxyUserName = this.readArg(m_parsedArgs, "proxyusername");
		m_proxyPassword = this.readArg(m_parsedArgs, "proxypassword");
		m_haveArgs = m_args.length > 0;
	}
	
	/**
	 * Validate the user provided IPA file, APK file and App Bundle, and make
	 * sure only one input is given.
	 */
	private void validateIPAAndAppBundleInput()
	{
		String ipaFilePath = readArg(m_parsedArgs, "ipa");
		String appBundlePath = readArg(m_parsedArgs, "appbundle");
		String apkFilePath = readArg(m_parsedArgs, "apk");
		
		if (ipaFilePath != null && !ipaFilePath.endsWith(".ipa"))
		{
			System.out.println("\"-ipa\" parameter only accepts files with an \".ipa\" file extension.");
			System.exit(0);
		}
		
		// Checks the name from File, which drops a trailing separator, so "My.app/" is accepted.
		if (appBundlePath != null && !(new File(appBundlePath)).getName().endsWith(".app"))
		{
			System.out.println("\"-appbundle\" parameter only accepts files with an \".app\" file extension.");
			System.exit(0);
		}
		
		if (apkFilePath != null && !apkFilePath.endsWith(".apk"))
		{
			System.out.println("\"-apk\" parameter only accepts files with an \".apk\" file extension.");
			System.exit(0);
		}
		
		// Exactly one of the four inputs must be given. The chosen IPA, bundle or APK path
		// replaces m_projectDir, which Project.getProjects then scans.
		int inputCount = 0;
		
		if (m_projectDir != null)
		{
			inputCount ++;
		}
		
		if (appBundlePath != null)
		{
			inputCount ++;
			m_projectDir = appBundlePath;
		}
		
		if (ipaFilePath != null)
		{
			inputCount ++;
			m_projectDir = ipaFilePath;
		}
		
		if (apkFilePath != null)
		{
			inputCount ++;
			m_projectDir = apkFilePath;
		}
		
		if (inputCount != 1)
		{
			System.out.println("Choose only one of the following arguments: -project, -ipa, -apk or -appbundle.");
			System.exit(0);
		}
	}

	/**
	 * Execute the automation.
	 */
	public void go() throws Exception
	{
		parseArgs();
		
		if (m_help || !m_haveArgs)
		{
			this.displayHelp();
			return;
		}
		else if (m_version)
		{
			this.displayVersion();
			return;
		}
		
		// Runs after the help and version checks, so those flags work without any input argument.
		this.validateIPAAndAppBundleInput();
		
		m_log.info(
			"\nStarting " + MATTUtilities.s_UtilName +
			" utility with following arguments:");

		boolean isPassword = false;

		// Print the arguments given, leaving out password values.
		for (String arg : m_args)
		{
			// A flag containing "pass" is hidden together with the argument after it. This covers
			// -password, -httppassword, -proxypassword, -storepass and -keypass. The argument
			// after such a flag is never logged, even if it is another flag.
			if (arg.startsWith("-") && arg.toLowerCase().contains("pass"))
				isPassword = true;
			else if (isPassword)
				isPassword = false;
			else
				m_log.info(arg);
		}

		if (m_projectDir == null)
			m_projectDir = ".";

		if (!validate())
			return;
		
		// Find projects.
		List<Project> projectList = Project.getProjects(m_projectDir, getProjectFactory());

		if (projectList.size() == 0)
		{
			m_output.error(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.NoProjectFound",
				new Object[]{ m_launchURL }));
			m_log.error(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.NoProjectFound",
				new Object[]{ m_launchURL }));
				
			return;
		}
		else if (projectList.size() > 2)
		{
			m_output.error(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.UnsupportedNumberOfProjects",
				new Object[]{ m_launchURL }));
			m_log.error(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.UnsupportedNumberOfProjects",
				new Object[]{ m_launchURL }));
				
			return;
		}
		
		// Two projects are always treated as a universal app; more than two are rejected above.
		boolean isUniversalApp =
			(projectList.size() == 2) ? true : m_isUniversalApp;
		String launchURL = readArg(m_parsedArgs, "launchurl");
		boolean isFirstProject = true;
		
		for (Project project : projectList)
		{
			project.setOutputStream(System.out, false);
			project.setParams(m_parsedArgs);
			project.setIsUniversalApp(isUniversalApp);
			
			if (!configure(project, launchURL, isFirstProject))
				return;
			
			// The URL the first project ends up with is handed to the next one.
			launchURL = project.getLaunchURL();
			isFirstProject = false;
		}

		// Create the CloudTest mobile app object.
		performAppObjectCreationProcess(projectList.get(0));
		
		// Reached only on success; every failure path shuts projects down itself before exiting.
		for (Project project : projectList)
			project.shutdown();
	}
	
	/**
	 * Perform CloudTest mobile app object registration process.
	 * 
	 * @param project The project.
	 */
	protected void performAppObjectCreationProcess(Project project)
	{
		String appObjectName = m_appObjectName;
		
		if (m_appObjectName == null)
			appObjectName = project.getApplicationName();
		
		m_launchURL = project.getLaunchURL();

		if (!m_donotcreateapp)
		{
			try
			{
				createMobileAppObject(project, appObjectName);
			}
			catch (InstrumentationException ex)
			{
				// getMessageID() is dereferenced without a null check, so the exception must carry
				// an ID.
				if (ex.getMessageID().equals("InstrumentationException.InvalidCredentials"))
				{
					m_output.error(c_strInvalidCredentials);
					m_log.error(c_strInvalidCredentials);
				}
				else
				{
					m_output.error(ex.getMessage());
					m_log.error(ex.getMessage());
					
					if (!MATTUtilities.isPreviewMode)
					{
						m_output.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Register.Configuration.ManuallyRegisterMobileAppObject",
																new Object[]{m_launchURL}));
						m_log.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Register.Configuration.ManuallyRegisterMobileAppObject",
																new Object[]{m_launchURL}));
					}
				}
				
				try
				{
					project.shutdown();
				}
				catch (Exception e)
				{
					m_log.error("Exception received during shutdown call.", e);
				}
	
				System.exit(2);
			}
			catch (Exception ex)
			{
				m_output.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Error.RegistrationException", new Object[]{ex}));
				m_log.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Error.RegistrationException", new Object[]{}), ex);
	
				if (!MATTUtilities.isPreviewMode)
				{
					m_output.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Register.Configuration.ManuallyRegisterMobileAppObject",
																new Object[] {m_launchURL}));
					m_log.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Register.Configuration.ManuallyRegisterMobileAppObject",
																new Object[] {m_launchURL}));
				}
	
				try
				{
					project.shutdown();
				}
				catch (Exception e)
				{
					m_log.error("Exception received during shutdown call.", e);
				}
	
				System.exit(2);
			}
			
			if (!MATTUtilities.isPreviewMode)
			{
				m_output.info("App Object \"" + appObjectName + "\" representing your Application \"" +
							project.getApplicationName() + "\" has been created in Repository.\n");
				m_log.info("App Object \"" + appObjectName + "\" representing your Application \"" +
							project.getApplicationName() + "\" has been created in Repository.");
			}
		}
	}
	
	/**
	 * Create the app object in CloudTest.
	 * 
	 * @param project The project.
	 * @param appObjectName The mobile app object name.
	 * @throws Exception
	 */
	private void createMobileAppObject(
		Project project, String appObjectName) throws Exception
	{
		boolean isValid = true;
		boolean isRegistered = false;
		com.dalnonex.common.repository.webservice.Object imageRepoObject = null;
		
		RepositoryService repoService =
			RepositoryServiceClientFactory.getRepositoryServiceClient(
				m_repositoryUrl, m_httpUserName, m_httpPassword);
		
		try
		{
			if (MATTUtilities.isPreviewMode)
			{
				validateCredentials(repoService);
			}
			else
			{
				// Upload the project icon file; it is stored as a .png image
				// regardless of the original file's format.
				try
				{
					File iconFile = project.getIconFile();
				
					if (iconFile != null)
						imageRepoObject = uploadIconImage(project, appObjectName, repoService, iconFile);
				}
				catch (Exception ex)
				{
					m_log.error("Unable to upload app icon file.", ex);
				}

				// Create object in repository.
				com.dalnonex.common.repository.webservice.Object mobileApp =
					this.createObjectInRepository(
						project,
						appObjectName,
						repoService,
						imageRepoObject);
				
				if (mobileApp == null)
				{
					m_log.warn("Failed to load the just-created mobile app from the Repository.");
				}
				else
				{
					m_log.info(
						"Created mobile app \"" +
						Folders.mergePathAndBaseName(
							mobileApp.getPath(),
							mobileApp.getName()) +
						"\" with ID " + mobileApp.getId());
					
					project.onMobileAppCreated(mobileApp);
				}
				
				isRegistered = true;
			}
		}
		catch (RepositoryFault f)
		{
			if (f.getMessageID().equals("Repository.Service.InvalidCredentials"))
			{
				throw new InstrumentationException("InstrumentationException.InvalidCredentials");
			}
			else if (f.getMessageID().equals("PersistenceException.ConstraintViolation"))
			{
				isValid = false;
				isRegistered = true;
			}
			else
			{
				throw new InstrumentationException("InstrumentationException.AutoRegistrationFailed", f, new String[]
					{
						f.getMessage()
					});
			}	
		}
		catch (InstrumentationException ex)
		{
			isValid = false;
			if (ex.getMessageID().equals("InstrumentationException.AlreadyRegistered"))
			{
				m_log.info("The Mobile app object name \"" + appObjectName +
						  "\" is already in use. Prompting the user to replace or ignore");

				isRegistered  = true;
			}
			else
			{
				throw ex;
			}
		}
		catch (XFireRuntimeException ex)
		{
			System.out.println(AppLocalizer.getLocalizedString("MakeAppTouchTestable.Error.CannotConnect",
					new Object[] {ex}));

			throw ex;
		}

		if (isRegistered && !isValid)
		{
			System.out.println("The server already has an app named \"" + appObjectName + "\"");

			// The hint is printed only if "overwriteapp" has been added to c_supportedArgs; the
			// static block does not add it.
			if (supportedArg("overwriteapp"))
				System.out.println("Use the \"-overwriteapp\" parameter if you want to replace it.");

			System.exit(2);
		}
	}
	
	/**
	 * Create an object in the repository.
	 *
	 * @param project The project.
	 * @param appObjectName The name of the application to create in the repository.
	 * @param repoService The repository.
	 * @param iconRepoObject The repo image object.
	 * @return The object as represented in the repository.
	 */
	protected abstract com.dalnonex.common.repository.webservice.Object createObjectInRepository(
		Project project,
		String appObjectName,
		RepositoryService repoService,
		com.dalnonex.common.repository.webservice.Object iconRepoObject)
			throws Exception;
	
	/**
	 * Upload the project icon.
	 * 
	 * @param project The project.
	 * @param appObjectName The mobile app object name.
	 * @param repoService The repository.
	 * @param iconFile The icon file.
	 * @return The repository image object (null if the icon could not be read or uploaded).
	 */
	private com.dalnonex.common.repository.webservice.Object uploadIconImage(
		Project project,
		String appObjectName,
		RepositoryService repoService,
		File iconFile) throws Exception
	{
		String imageName = null;
		String tenant = m_tenant;
		com.dalnonex.common.repository.webservice.Object imageRepoObject = null;
		// Returns null when ImageIO has no reader for the format; the icon is then skipped.
		BufferedImage iconImg = ImageIO.read(iconFile);

		if (iconImg != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(iconImg, "png", baos);

			byte[] imgBinaryData = baos.toByteArray();
			imageRepoObject = new com.dalnonex.common.repository.webservice.Object();
			imageRepoObject.setType("image");
			imageRepoObject.setBinaryData(imgBinaryData);
			imageRepoObject.setPath("/");
			imageRepoObject.setAttributes(
				new Attribute("mimeType","image/png"),
				new Attribute("fileSize",Integer.toString(imgBinaryData.length)),
				new Attribute("fileName",iconFile.getName()));

			int imgIndex = 0;
			boolean iconRegistrationSuccess = false;
			// Retries while the name is taken: "App_icon.png", then "App_icon1.png",
			// "App_icon2.png", and so on. There is no upper bound on retries.
			while (!iconRegistrationSuccess)
			{
				try
				{
					imageName = appObjectName + "_icon" + (imgIndex > 0 ? imgIndex : "") + ".png";
					imageRepoObject.setName(imageName);
					tenant = repoService.createObjectWithAuthentication(
						tenant, m_userName, m_password, imageRepoObject, false);
					// When -tenant was not given, the tenant returned by the server is used for
					// the retries.
					tenant = (m_tenant == null) ? tenant : m_tenant;
					iconRegistrationSuccess = true;
				}
				catch (RepositoryFault f)
				{
					if (f.getMessageID().equals("Repository.Service.InvalidCredentials"))
					{
						throw new InstrumentationException("InstrumentationException.InvalidCredentials");
					}
					else if (f.getMessageID().equals("PersistenceException.ConstraintViolation"))
					{
						++imgIndex;
					}
					else
					{
						// Report the fault and continue without an icon.
						System.out.println("\nException while creating image object: " + f.getLocalizedMessage());

						if (f.getMessageID().equals("PersistenceException.ImageTooLarge"))
							System.out.println(c_strIncreaseMaxImageUploadSize);
						
						System.out.println(c_strUnableToUploadIcon);
						return null;
					}
				}
			}//(!iconRegistrationSuccess) loop.
		}
		else
		{
			m_log.error("App icon image could not be read.  Will not upload icon.");
		}
		
		return imageRepoObject;
	}
	
	/**
	 * Perform various validations to ensure if the given set of input
	 * credentials are valid.
	 *
	 * @param repoService  	The repository.
	 * @throws Exception 
	 */
	private void validateCredentials(RepositoryService repoService) throws Exception
	{
		try
		{
			com.dalnonex.common.repository.webservice.Object oObject = new com.dalnonex.common.repository.webservice.Object();
			repoService.createObjectWithAuthentication(m_tenant, m_userName, m_password, oObject, false);
		}
		catch (RepositoryFault rf)
		{
			// InvalidObjectType counts as success. The empty object is expected to be rejected for
			// its type, so only other faults, such as invalid credentials, reach the caller.
			if (!rf.getMessageID().equals("Repository.Service.InvalidObjectType"))
				throw rf;
		}
	}

	/**
	 * Perform platform-specific post-creation preconfiguration.
	 * 
	 * @param project The project.
	 */
	protected abstract void preconfigure(Project project);
	
	/**
	 * Read a parameter's argument value from a given set of parameters.
	 * 
	 * @param args The arguments.
	 * @param name The name of the parameter.
	 * @return The value or null if no argument value exists for the parameter.
	 */
	protected final String readArg(Map<String, String> args, String name)
	{
		String value;
		
		if (args.containsKey(name))
		{
			value = args.get(name);
			m_log.debug("\"" + name + "\" = " + value);
		}
		else
		{
			m_log.debug("\"" + name + "\" = (missing)");
			
			value = null;
		}
		
		return value;
	}
	
	/**
	 * Read a parameter's boolean argument value from a given set of parameters.
	 * 
	 * @param args The arguments.
	 * @param name The name of the parameter.
	 * @return True or false.
	 */
	protected final boolean readBoolArg(Map<String, String> args, String name)
	{
		if (args.containsKey(name))
		{
			String value;
			
			value = args.get(name);
			m_log.debug("\"" + name + "\" = " + value);
			
			// A value-less flag counts as true. Only "true", "yes" and "y" (any case) are true;
			// any other value, e.g. "no", is false.
			return (value == null) ||
				value.equalsIgnoreCase("true") ||
				value.equalsIgnoreCase("yes") ||
				value.equalsIgnoreCase("y");
		}

		m_log.debug("\"" + name + "\" = (missing)");
		
		return false;
	}
	
	/**
	 * Read a parameter's integer argument value from a given set of parameters.
	 * 
	 * @param args The arguments.
	 * @param name The name of the parameter.
	 * @return The value or 0 if no argument value exists for the parameter.
	 */
	protected final int readIntArg(Map<String, String> args, String name)
	{
		String value = readArg(args, name);
				
		if (value == null)
			return 0;
		return Integer.parseInt(value);
	}

	/**
	 * Validate the input to see if everything looks valid.
	 * 
	 * @return If an error is found, false is returned.  Otherwise true.
	 */
	protected boolean validate()
	{
		// Verify the -url parameter we are using here.
		return validateCloudTestDetails();
	}
	
	/**
	 * Add the list of Java system properties as an attachment to an error
	 * report.
	 *
	 * @param er The error report.
	 */
	private void addJavaSystemProperties(ErrorReport er) 
	{
		String fileName = "system.properties.txt";
		String mimeType = "text/plain";
		
		Properties systemProperties = System.getProperties();
		List<String> propertyNames =
			new ArrayList<String>(UncheckedCast.collection(systemProperties.keySet()));
		// Sorted so that property order is the same in every report.
		Collections.sort(propertyNames);
		
		StringBuilder propertiesBuilder = new StringBuilder();
		
		for (int i = 0; i < propertyNames.size(); i++)
		{
			Object key = propertyNames.get(i);
			propertiesBuilder.append(key);
			propertiesBuilder.append('=');
			propertiesBuilder.append(systemProperties.get(key));
			propertiesBuilder.append("\r\n");
		}
		
		er.addAttachment(
			new Attachment(
				fileName,
				mimeType,
				propertiesBuilder.toString()));
	}
	
	/**
	 * Obtain the machine demographics and add them into the given string
	 * builder.
	 * 
	 * @param textBuilder The string builder.
	 */
	private void addMachineDemographics(StringBuilder textBuilder)
	{
        try
        {
            Machine machine = Machine.getLocalMachine();
            machine.connect();

            try
            {
                MachineDiagnostics demographics = machine.getDemographics();
                
                textBuilder.append("System demographics:\r\n");
                textBuilder.append(demographics.toString());
            }
            finally
            {
                // Disconnects even if reading demographics fails. Failures are written into the
                // report text instead of being thrown.
                machine.disconnect();
            }
        }
        catch (Exception e)
        {
        	m_log.error("Failed to include demographics in error report.", e);
        	
		    textBuilder.append("Unable to obtain system demographics (" +
		    	e.getMessage() + ").");
        }
	}
	
	/**
	 * Perform the post-instrumentation configuration step(s) for a project
	 * instance.
	 * 
	 * @param project The initialized project instance.
	 * @param launchURL The custom launch URL, set by the user from the 
	 *        command-line.
	 * @param isFirstProject Whether this is the first project being
	 *        configured.
	 * @return True if successful.
	 * @throws Exception An unexpected fault occurred during instrumentation
	 *         and it was not due to a user error.
	 */
	private boolean configure(
		Project project,
		String launchURL,
		boolean isFirstProject) throws Exception
	{
		String strMsg = null;
		
		boolean unexpectedError;
		
		try
		{
			if (!project.validate())
			{
				project.shutdown();
				return false;
			}
			
			boolean shouldOverwriteLaunchURL = false;
			
			if (launchURL == null)
			{
				launchURL = project.getURLScheme() + "://";
			}
			else
			{
				shouldOverwriteLaunchURL = true;
			}
			
			// The URL is marked user-supplied when the user gave -launchurl, or for every project
			// after the first. The later projects inherit the first project's URL through go().
			boolean launchURLOverwriteFlag =
				shouldOverwriteLaunchURL ? true : !isFirstProject;

			preconfigure(project);
			
			runPreviewMode(project);

			if (launchURL != null)
			{
				project.setLaunchURL(launchURL);
				project.setIsUserSuppliedURLScheme(launchURLOverwriteFlag);
			}

			if (!MATTUtilities.isPreviewMode)
				project.configure();
		}
		catch (Throwable ex)
		{
			strMsg = null;
			unexpectedError = true;
			
			if (ex instanceof InstrumentationException)
			{
				m_output.error("\n");
				strMsg = ex.getMessage();
				m_output.error(strMsg);
				m_log.error("Exception thrown: ", ex);
				
				unexpectedError = false;
			}
			else
			{
				strMsg = ex.getMessage();

				if (strMsg == null)
					strMsg = ex.getClass().getName();

				m_output.error(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Project.Configuration.Error.ExceptionThrown",
						new Object[]{strMsg}));
				ex.printStackTrace(System.out);
				m_log.error("Exception thrown: ", ex);
			}
			
			// Revert any changes.
			project.revert();
			
			if (unexpectedError)
			{
				reportError(AppLocalizer.getLocalizedString(MATTUtilities.s_AppName + ".Project.Configuration.Error.ExceptionThrown",
						new Object[]{strMsg}));
			}
			
			project.shutdown();
			
			System.exit(2);
		}

		return true;
	}
	
	/**
	 * Display version information.
	 */
	private void displayVersion()
	{
		System.out.println("Utility Version: " + Branding.getVersionNumber());
	}
	
	/**
	 * Help display code.
	 */
	protected final void displayHelp()
	{
		System.out.println(c_strHelp);
	}
	
	/**
	 * Read file contents and return the data in byte array.
	 * 
	 * @param file
	 * @return file content in byte array
	 * @throws IOException
	 */
	private byte[] getFileContents(File file)
		throws IOException
	{
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		InputStream inputStream = new BufferedInputStream(new FileInputStream(file));

		int b;
		// Copies byte by byte; the buffered stream keeps this from becoming one system call per
		// byte.
		while ((b = inputStream.read()) >= 0)
		{
			outputStream.write(b);
		}

		inputStream.close();

		return outputStream.toByteArray();
	}

	/**
	 * Get the utility's log file path.
	 * 
	 * @return The log file path, or an empty string if it cannot be determined.
	 */
	private String getLogFilePath()
	{
		String jarFilePath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		String decodedPath = "";
		try
		{
			// The code-source path is URL-encoded; decoding turns "%20" into a space.
			decodedPath = URLDecoder.decode(jarFilePath, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			m_log.error("Unable to obtain " + MATTUtilities.s_AppName + " jar file path.", e);
		}

		// Every "jar" in the path is replaced, e.g. "/opt/jars/X.jar" becomes "/opt/logs/X.log".
		// The result is empty unless the path ends with s_AppName + ".jar".
		String logPath =  decodedPath.endsWith(MATTUtilities.s_AppName+ ".jar")
				? decodedPath.replace("jar", "log") : "";
		return logPath;
	}
	
	/**
	 * Get the zipped file for the given file. It produces a zipped file with
	 * the same filename appended with the given "suffix".
	 * 
	 * @param unzippedFile
	 * @param suffix
	 * @return The zipped file.
	 * @throws IOException
	 */
	private File getZippedFile(File unzippedFile, String suffix)
		throws IOException
	{
		// Writes "<path><suffix>" next to the source, replacing any existing file, with a single
		// entry named after the source file.
		File zippedFile = new File(unzippedFile.getAbsolutePath() + suffix);

		if (zippedFile.exists())
			zippedFile.delete();

		ZipOutputStream os = new ZipOutputStream(new FileOutputStream(zippedFile));

		byte[] buffer = new byte[1024];
		FileInputStream is = new FileInputStream(unzippedFile);

		os.putNextEntry(
			new ZipEntry(unzippedFile.getName()));

		int bytesRead;
		while ((bytesRead = is.read(buffer)) >= 0)
		{
			os.write(buffer, 0, bytesRead);
		}

		os.closeEntry();
		os.close();
		is.close();

		return zippedFile;
	}
	
	/**
	 * Submit an error report.
	 * 
	 * @param errorMsg
	 */
	private void reportError(String errorMsg)
	{
		// The hint and the list of backup files are shown whenever the mode is not SPECIAL and
		// backups are enabled. This includes DISABLED mode, which returns right after.
		if (m_errorReportingMode != ErrorReportingMode.SPECIAL && !MATTUtilities.isBackupDisabled)
		{
			// Note: Users can send error reports with -reporterrors flag to get
			// more details on errors.
			System.out.println("\nUsers encountering errors while using " +
				"MakeAppTouchTestable utility can use the " +
				"-reporterrors flag to send an error report.");
			
			File backupDir = new File(MATTUtilities.getBackupDir());

			if (backupDir.exists() && backupDir.isDirectory())
			{
				System.out.println("The following files will be sent " +
					"along with your error report:");
				File[] listOfFiles = backupDir.listFiles();

				for (File f : listOfFiles)
				{
					System.out.println(f.getAbsolutePath());
				}
			}
		}

		if (m_errorReportingMode == ErrorReportingMode.DISABLED)
			return;

		System.out.println("\nReporting the error.");

		// This prefix is dropped before the message is put into the report.
		String strToBeRemoved = "Unexpected error, cannot proceed. ";

		if (errorMsg.contains(strToBeRemoved))
			errorMsg = errorMsg.replace(strToBeRemoved, "");

		// Every failure while building or submitting the report is logged and swallowed, because
		// the caller exits right after.
		try
		{
			boolean includeLogFile;
			StringBuilder textBuilder = new StringBuilder();

			String mattLogPath = getLogFilePath();

			includeLogFile = false;

			File logFile = new File(mattLogPath);

			if (!logFile.exists())
			{
				textBuilder.append("\r\n\r\n");
				textBuilder.append(MATTUtilities.s_AppName + " log file could not be found.");
			}
			else
			{
				includeLogFile = true;
			}

			textBuilder.append("\r\n\r\n");
			textBuilder.append("CloudTest URL: " + m_concertoUrl + "\r\n");
			textBuilder.append("\r\n\r\n");

			// Include useful system demographics in the error report.
			addMachineDemographics(textBuilder);

			String hostName = "Could not lookup hostname";
			try
			{
				hostName = InetAddress.getLocalHost().getHostName();
			}
			catch (Exception ex){}

			ServerErrorDetails serverErrorDetails = new ServerErrorDetails();
			serverErrorDetails.setConcertoBuild("");
			serverErrorDetails.setHostname(hostName);
			String username = m_userName != null ? m_userName : System.getProperty("user.name");
			serverErrorDetails.setUsername(username);
			String tenant = m_tenant == null ? "" : m_tenant;
			serverErrorDetails.setTenant(tenant);
			
			ClientErrorDetails clientErrorDetails = new ClientErrorDetails();
			clientErrorDetails.setErrorType("server");
			clientErrorDetails.setServerExceptionMessage(MATTUtilities.s_AppName + ": " + errorMsg);
			
			ErrorReportBean bean = new ErrorReportBean(null, clientErrorDetails, serverErrorDetails);

			ErrorReport report = new ErrorReport(bean, textBuilder.toString());

			if (includeLogFile)
			{
				File zippedLogFile = getZippedFile(logFile, ".zip");
				// The zips are removed when the JVM exits, which happens right after reporting.
				zippedLogFile.deleteOnExit();

				byte[] bytes = getFileContents(zippedLogFile);
				report.addAttachment(new Attachment(MATTUtilities.s_AppName + ".log.gz", "application/x-gzip", bytes));
			}

			// Include backup files if available.
			File backupDir = new File(MATTUtilities.getBackupDir());

			if (!MATTUtilities.isBackupDisabled && backupDir.exists())
			{
				File[] listOfFiles = backupDir.listFiles();

				for (File f : listOfFiles)
				{
					if (!f.isDirectory())
					{
						boolean uploadFile = false;

						// Only tiapp.xml backups are included, unless in special
						// reporting mode, where all backup files are included.
						if (f.getName().contains("tiapp.xml") || m_errorReportingMode == ErrorReportingMode.SPECIAL)
						{
							uploadFile = true;
						}

						if (uploadFile)
						{
							System.out.println("Error report includes file: " + f.getAbsolutePath());
							File fileToBeZipped = new File(f.getAbsolutePath());
							File zippedBackupFile = getZippedFile(fileToBeZipped, ".zip");
							zippedBackupFile.deleteOnExit();

							byte[] bytes = getFileContents(zippedBackupFile);
							report.addAttachment(new Attachment(fileToBeZipped.getName() + ".bak.gz", "application/x-gzip", bytes));
						}
					}
				}
			}
			
			addJavaSystemProperties(report);
			
			report.submit();
		}
		catch (Exception ex)
		{
			m_log.error("Failed to submit error report.", ex);
		}
	}
	
	/**
	 * Run in preview mode.
	 * 
	 * @throws Throwable If an unexpected fault occured during the "dry-run".
	 */
	private void runPreviewMode(Project project) throws Throwable
	{
		if (!MATTUtilities.isPreviewMode)
		{
			project.setOutputStream(System.out, true);
		}
		else
		{
			m_output.info(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.PreviewMode",
				new Object[]{}));
			
			m_log.info(AppLocalizer.getLocalizedString(
				MATTUtilities.s_AppName + ".Project.Configuration.PreviewMode",
				new Object[]{}));
		}
		
		// Preview mode always does a dry run first: configure and registration run with backups
		// off and preview on. In preview mode registration only checks credentials. The flags are
		// not restored if either call throws, but configure() then reverts and exits.
		boolean originalBackupSetting = MATTUtilities.isBackupDisabled;
		boolean originalPreviewModeSetting = MATTUtilities.isPreviewMode;
		MATTUtilities.isBackupDisabled = true;
		MATTUtilities.isPreviewMode = true;
		
		project.configure();
		performAppObjectCreationProcess(project);
		
		MATTUtilities.isBackupDisabled = originalBackupSetting;
		MATTUtilities.isPreviewMode = originalPreviewModeSetting;
		
		project.setOutputStream(System.out, false);
	}
	/**
	 * Validate -url, -username and -password parameters.
	 */
	private boolean validateCloudTestDetails()
	{
		// For -donotcreateapp flag we do not need any cloudtest details.
		if (m_donotcreateapp)
			return true;
		
		if (m_concertoUrl == null)
		{
			System.out.println("Missing URL; use the \"-url\" parameter.");
			return false;
		}

		// Validate CloudTest URL.
		if (!validateCloudTestURL())
			return false;
		
		m_repositoryUrl = m_concertoUrl + "/services/hessian/RepositoryService";

		// Validate CloudTest credentials.
		if (m_userName == null)
		{
			System.out.println("Missing user name; use the \"-username\" parameter.");
			return false;
		}

		if (m_password == null)
		{
			System.out.println("Missing password; use the \"-password\" parameter.");
			return false;
		}

		// Port 0 is treated as missing, since readIntArg returns 0 for an absent port.
		if (m_proxyServerName != null && m_proxyPort == 0)
		{
			System.out.println("Missing proxy port number; use the \"-proxyport\" parameter.");
			return false;
		}

		if (m_proxyServerName != null)
		{
			m_proxyType = ProxyType.USE_SPECIFIC_HTTP_PROXY;
			MATTUtilities.setSystemPropertiesForProxy(m_proxyType, m_proxyServerName, m_proxyPort,
														m_proxyUserName, m_proxyPassword, m_nonProxyHosts);
		}
		else
		{
			m_proxyType = ProxyType.DO_NOT_USE_PROXY;
			MATTUtilities.setSystemPropertiesForProxy(m_proxyType, m_proxyServerName, m_proxyPort,
														m_proxyUserName, m_proxyPassword, m_nonProxyHosts);
		}

		return true;
	}
	
	/**
	 * Validates CloudTest URL passed as argument to the program.
	 */
	protected boolean validateCloudTestURL()
	{
		try
		{
			if (m_concertoUrl.contains("concerto"))
			{
				int indexOfConcerto = m_concertoUrl.indexOf("concerto");
				m_concertoUrl = m_concertoUrl.substring(0, indexOfConcerto + "concerto".length());
			}

			new URL(m_concertoUrl);
			
			return true;
		}
		catch (MalformedURLException e)
		{
			System.out.println("Invalid URL (" + e.getMessage() + ")");
			return false;
		}
	}
	
	/**
	 * Tells whether a given command-line argument is supported.
	 * @param arg The argument (without the dash).
	 */
	public static boolean supportedArg(String arg)
	{
		// The argument is expected without its leading dashes; case does not matter.
		return c_supportedArgs.contains(arg.toLowerCase());
	}
	
	/**
	 * Tells whether a given command-line argument is deprecated.
	 * @param arg The argument (without the dash).
	 */
	public static boolean deprecatedArg(String arg)
	{
		return c_deprecatedArgs.contains(arg.toLowerCase());
	}
	
	
	// ========================================
	// Nested Types
	// ========================================
	
	/**
	 * Error reporting modes.
	 */
	public enum ErrorReportingMode
	{
		/**
		 * Error reporting is disabled.
		 */
		DISABLED,
		/**
		 * Normal error reporting.
		 */
		DEFAULT,
		/**
		 * Special-case error reporting (all backup files will be
		 * included).
		 */
		SPECIAL
	}
}
