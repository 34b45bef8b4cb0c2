/*
 * Prepares an Android project for instrumentation in two phases that share instance state.
 * validate reads the command-line arguments and resolves the resource directories. It loads the
 * manifest from the project root or from a Gradle src/main layout, checks the minimum SDK and
 * resolves the application name. configure relies on that state: it copies bundled jars into the
 * project and adds the URL scheme and permissions to the manifest. It then merges bundled build
 * steps into custom_rules.xml and the Eclipse .project. Subclasses supply the manifest object, the
 * API-level policy, the Eclipse project and the static jar and name settings.
 */
package com.dalnonex.mobileutils.base;

import com.dalnonex.common.mobile.apps.MobileApp;
import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.common.xml2.XmlUtilities;
import com.dalnonex.makeapptouchtestable.common.BuildCommand;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AndroidProject extends Project
{
	/**
	 * Root of the instrumented project, set from the "project" argument; every project path below
	 * is built from it.
	 */
	protected File m_projectDir;
	/**
	 * Source directory for the jars: "lib" under the resourcedir argument, or under the jar's own
	 * directory when that argument is absent.
	 */
	protected File m_localLibDir;
	protected File m_localAndroidResourceDir;
	/**
	 * Must be assigned by createAndroidManifest, because validate calls load on it immediately
	 * afterwards.
	 */
	protected AndroidManifest m_manifest;
	protected String m_applicationName;
	/**
	 * Directory, relative to the project root, that receives BUILD_JARS and holds the
	 * jarsForWeaving subdirectory.
	 */
	protected static String c_libDirName = "";
	/**
	 * The jar lists are empty by default, so nothing is copied unless a subclass fills them.
	 */
	protected static String[] LIBRARY_JARS = new String[]{};
	protected static String[] BUILD_JARS = new String[]{};
	protected static String[] WEAVE_JARS = new String[]{};
	/**
	 * Used to build element names such as "<name>-post-compile", the taskdef resource
	 * "<name>.anttasks.properties" and the Eclipse launch file name.
	 */
	protected static String c_projectName = "";
	protected String m_concertoUrl;
	protected String m_customRulesFilePath;
        /**
         * True only when the manifest was found under src/main next to a build.gradle; it switches
         * resource lookups to src/main/res.
         */
        protected boolean isGradle = false;
	public static final int MIN_SUPPORTED_SDK = 10;

	/**
	 * Called from validate with the "usedomforandroidmanifest" flag, before any manifest is
	 * loaded.
	 */
	public abstract void createAndroidManifest(boolean useDomForAndroidManifest);

	public abstract void revert();

	public abstract void shutdown() throws Exception;
	
	/**
	 * Returning false skips the minimum SDK check in validate entirely.
	 */
	public abstract boolean validateAPILevel();

	public boolean validate() throws Exception
	{
		String project = readArg("project");
		m_projectDir = new File(project);
		// Get the directory of the root of the jar.
		String localHomeDir = MATTUtilities.getClassFilePath();
		String resourceDir = readArg("resourcedir");
		// The "resourcedir" argument overrides where the lib and android resource folders are read
		// from.
		if (resourceDir == null)
		{
			resourceDir = localHomeDir;
		}
		// Setup the source file locations for the JARs and Android resources and still have
		// a way to override them on the command-line.
		m_localLibDir = new File(resourceDir + File.separator + "lib");
		m_localAndroidResourceDir = new File(resourceDir + File.separator + "android");

		// A launch URL passed in marks the URL scheme as user supplied.
		m_launchURL = readArg("launchurl");
		// A launch URL given here can still be replaced in configureManifest, which rebuilds
		// m_launchURL outside preview mode.
		if (m_launchURL != null)
		{
			super.setIsUserSuppliedURLScheme(true);
		}

		// Get URL to use to connect to Concerto.
		m_concertoUrl = readArg("url");
		m_customRulesFilePath = readArg("customrulesfile");

		createAndroidManifest(readBoolArg("usedomforandroidmanifest"));
		String androidManifestFilePath = m_projectDir + File.separator + "AndroidManifest.xml";
		// The project-root manifest wins. If neither layout matches, load is never called and the
		// application check below decides.
		if (new File(androidManifestFilePath).exists())
		{
			m_manifest.load(androidManifestFilePath);
		}
		else
		{
                        //try loading android manifest for gradle
                        androidManifestFilePath = m_projectDir + File.separator + "src" + File.separator + "main" + File.separator + "AndroidManifest.xml";
                        String gradleBuildFilePath = m_projectDir + File.separator + "build.gradle";
			// Both files are required; a src/main manifest without build.gradle leaves isGradle
			// false and nothing loaded.
			if(new File(androidManifestFilePath).exists() && new File(gradleBuildFilePath).exists())
			{
                                isGradle = true;
                                m_manifest.load(androidManifestFilePath);
                        }
		}
		if (!m_manifest.isAndroidApplication())
		{
			m_output.error("Invalid Android Project; please provide a valid Android Project.");
			m_log.error("Invalid Android Project; please provide a valid Android Project.");
			return false;
		}
		if (validateAPILevel())
		{
			//only check for minimum API level if validateAPILevel() returns true: Project supports customized API check

		    int minSDKVersion = m_manifest.getMinSDKVersion();
			// Values of zero or less pass. For example, 8 is rejected, while 0 and 10 are both
			// accepted.
			if (minSDKVersion > 0 && minSDKVersion < MIN_SUPPORTED_SDK)
			{
				m_output.error("This Project's minimum Android SDK Version is " + minSDKVersion + ". Android SDK Versions under " + MIN_SUPPORTED_SDK + " are not supported by " + MATTUtilities.s_AppName + ". Please increase the minimum SDK version to " + MIN_SUPPORTED_SDK + " or higher.");
				m_log.error("This Project's minimum Android SDK Version is " + minSDKVersion + ". Android SDK Versions under " + MIN_SUPPORTED_SDK + " are not supported by " + MATTUtilities.s_AppName + ". Please increase the minimum SDK version to " + MIN_SUPPORTED_SDK + " or higher.");
				return false;
			}
		}

		// Must follow manifest detection, because the strings.xml path depends on isGradle.
		loadApplicationName();

		// Read only on success; configure uses it to decide whether to copy jars.
		m_skipCopying = readBoolArg("donotcopyjars");
		return true;
	}

	/**
	 * Looks up the name in this order: app_name in strings.xml, then ApplicationName there, then
	 * the manifest name. A blank value counts as missing.
	 */
	private void loadApplicationName() throws Exception
	{
                String srcDir = isGradle == true ? "src" + File.separator + "main" + File.separator : "";
		// Get long name from strings.xml if it exists.
		File stringsFile = new File(m_projectDir + File.separator + srcDir + "res" + File.separator + "values" + File.separator + "strings" + ".xml");
		if (stringsFile.exists())
		{
			m_log.info("Loading " + stringsFile);
			Document stringsDoc = XmlUtilities.getXMLDocumentFromFile(stringsFile);
			XmlDocument stringsXML = new XmlDocument(stringsDoc);

			m_applicationName = stringsXML.selectString("/resources/string[@name='app_name']/text()");

			if ((m_applicationName != null) && (m_applicationName.trim().length() != 0))
			{
				m_log.info("Found \"app_name\" value \"" + m_applicationName + "\" in strings.xml.");
			}
			else
			{
				// alternative property for app_name
				m_applicationName = stringsXML.selectString("/resources/string[@name='ApplicationName']/text()");

				if ((m_applicationName == null) || (m_applicationName.trim().length() == 0))
				{
					// app_name not found, fall back to the manifest
					m_log.debug("\"app_name\" setting is missing; using manifest instead.");
					m_applicationName = m_manifest.getAppName();
				}
			}
		}
		else
		{
			m_log.warn("strings.xml file cannot be found; using manifest instead.");
			m_applicationName = m_manifest.getAppName();
		}

		// Remove any backslashes from the name.
		m_applicationName = m_applicationName.replaceAll("\\\\", "");
	}

	public void configure() throws Exception
	{
		// Both copy steps are skipped by "donotcopyjars"; manifest and build-file configuration
		// still run.
		if (!m_skipCopying)
		{
			copyLibraryJARs();
			copyBuildJARs();
		}
		// The manifest is saved before the build check below, so its changes remain even when that
		// check throws.
		configureManifest();
		boolean antBuildSupported = validateBuildXmlFile();
		boolean eclipseBuildSupported = validateEclipseProjectFile();
		// At least one of build.xml (with the custom_rules import) or .project must exist;
		// otherwise configuration stops with this exception.
		if (!(antBuildSupported || eclipseBuildSupported))
		{
			throw new InstrumentationException(
					"InstrumentationException.EclipseAndAntBuildsNotSupported");
		}
		// Both steps always run; configureEclipseProject does nothing when no .project exists.
		configureAntBuildFile();
		configureEclipseProject();
	}

	private void copyLibraryJARs() throws IOException
	{
		// Load jars used by the testing framework (but not by instrumentor).
		MATTUtilities.verifyReadWritePermissions(m_projectDir);
		// Library jars always go to the fixed "libs" folder, independent of c_libDirName.
		File projectLibsDir = new File(m_projectDir, "libs");
		// Nothing is created in preview mode.
		if (!projectLibsDir.exists() && !MATTUtilities.isPreviewMode)
		{
			m_log.info("The " + projectLibsDir + " directory does not exist; creating it.");
			// mkdir creates only one level; the project directory itself must already exist.
			projectLibsDir.mkdir();
		}
		// Copy all the Android specific jars into the right libs directory
		for (String libraryJAR : LIBRARY_JARS)
		{
			MATTUtilities.copyFile(m_localLibDir, libraryJAR, projectLibsDir);
		}
	}

	private void copyBuildJARs() throws IOException
	{
		if (BUILD_JARS.length == 0)
		{
			// With no build jars configured, neither the lib directory nor the weaving directory
			// is touched.
			return;
		}
		MATTUtilities.verifyReadWritePermissions(m_projectDir);
		File projectLibsDir = new File(m_projectDir, c_libDirName);
		File weavingJarsDir = new File(projectLibsDir, "jarsForWeaving");
		// When weave jars are expected but jarsForWeaving does not yet exist, the whole lib
		// directory is emptied. Later runs find jarsForWeaving and keep the contents. Preview mode
		// neither empties nor creates anything.
		if ((WEAVE_JARS.length > 0) && projectLibsDir.exists() && !weavingJarsDir.exists() && !MATTUtilities.isPreviewMode)
		{
			FileUtils.cleanDirectory(projectLibsDir);
		}

		// Logged on every run, whether or not the directory exists.
		m_log.info("The " + projectLibsDir + " directory does not exist; creating it.");
		if (!MATTUtilities.isPreviewMode)
			projectLibsDir.mkdir();
		// Copy all the build jars into the libs directory
		for (String buildJAR : BUILD_JARS)
		{
			MATTUtilities.copyFile(m_localLibDir, buildJAR, projectLibsDir);
		}
		if (WEAVE_JARS.length > 0)
		{
			// The weaving directory is created here, after the build jars are copied. Its presence
			// later prevents cleanDirectory from wiping the lib folder again.
			if (!weavingJarsDir.exists() && !MATTUtilities.isPreviewMode)
			{
				m_log.info("The " + weavingJarsDir + " directory does not exist; creating it.");
				weavingJarsDir.mkdir();
			}
			// Copy all the weaving jars into the weaving jars directory
			for (String weaveJAR : WEAVE_JARS)
			{
				MATTUtilities.copyFile(m_localLibDir, weaveJAR, weavingJarsDir);
			}
		}
	}

	public void configureManifest() throws Exception
	{

		// Load androidManifest file, add the URL Scheme to it, and add the permissions
		// to match what's being instrumented.
		m_manifest.verifyReadWritePermissions();

		// Do not add the URL scheme when running in preview mode.

		if (!MATTUtilities.isPreviewMode)
		{
			String scheme = getURLScheme();

			String urlSchemeUsed = m_manifest.addScheme(scheme, m_overwriteURLScheme);

			m_launchURL = urlSchemeUsed + "://";
		}

		// Add every permission that matches something we find in the project.
		for (String permission : m_manifest.getRequiredPermissions())
		{
			m_manifest.addPermission(permission);
		}

		m_manifest.save();
	}

	// Adds the bundled build steps to the project's custom_rules.xml ANT file.
	private void configureAntBuildFile() throws Exception
	{
		// An explicit "customrulesfile" path replaces the default custom_rules.xml in the project
		// root.
		String customRulesFilePath = null;
		if (m_customRulesFilePath != null)
		{
			customRulesFilePath = m_customRulesFilePath;
		}
		else
		{
			customRulesFilePath = m_projectDir + File.separator + "custom_rules.xml";
		}
		File customRulesFile = new File(customRulesFilePath);

		if (!customRulesFile.exists())
		{
			m_log.info("No \"custom_rules.xml\" file is present; it will be created.");
			// The bundled file is always copied into the project root as custom_rules.xml, even
			// when a custom path was given.
			MATTUtilities.copyFile(m_localAndroidResourceDir, "custom_rules.xml", m_projectDir);
		}
		else
		{
			MATTUtilities.verifyReadWritePermissions(customRulesFile);

			m_log.info("Loading " + customRulesFile);
			try
			{
				Document customRulesDoc = XmlUtilities.getXMLDocumentFromFile(customRulesFile);
				XmlDocument customRulesXML = new XmlDocument(customRulesDoc);

				File bundledCustomRulesFile = new File(m_localAndroidResourceDir, "custom_rules.xml");
				m_log.debug("Loading " + bundledCustomRulesFile);
				Document bundledCustomRulesDoc = XmlUtilities.getXMLDocumentFromFile(bundledCustomRulesFile);
				XmlDocument bundledCustomRulesXML = new XmlDocument(bundledCustomRulesDoc);

				// Any element named "<c_projectName>-post-compile" anywhere marks the file as
				// already configured and selects the replace branch.
				XmlNode pathElementNode = customRulesXML.selectSingleNode("//" + c_projectName + "-post-compile");

				if (pathElementNode == null)
				{
					m_log.info("Configuring \"custom_rules.xml\".");

					// On first configuration, every child node of the bundled root (text nodes
					// included) is deep-imported and appended in order.
					NodeList buildStepNodes = bundledCustomRulesXML.getDocumentElement().getChildNodes();

					for (int i = 0; i < buildStepNodes.getLength(); i++)
					{
						Node node = buildStepNodes.item(i);

						m_log.debug("Adding \"" + node.getNodeName() + "\" element to custom_rules.xml.");

						customRulesXML.getDocumentElement().appendChild(customRulesXML.importNode(node, true));
					}
				}
				else // already configured: replace the existing build steps
				{
					// These reference nodes come from the bundled file and are deep-imported
					// before use, since they belong to another document.
					XmlNode referenceTaskDefNode = bundledCustomRulesXML.selectSingleNode("//taskdef"
							+ "[@resource='" + c_projectName + ".anttasks.properties" + "']");
					XmlNode referencePostCompileNode = bundledCustomRulesXML.selectSingleNode("//target"
							+ "[@name='" + "-post-compile" + "']");
					XmlNode referencePostCompileProjectNode = bundledCustomRulesXML.selectSingleNode("//" + c_projectName
							+ "-post-compile");
					XmlNode referencePostPackageNode = bundledCustomRulesXML.selectSingleNode("//target"
							+ "[@name='" + "-post-package" + "']");
					XmlNode referencePostPackageProjectNode = bundledCustomRulesXML.selectSingleNode("//" + c_projectName
							+ "-post-package");

					XmlNode projectNode = customRulesXML.selectSingleNode("//project");

					m_log.info("Configuring \"custom_rules.xml\".");

					// The XPath starts with "//", so it searches the whole document, not only the
					// children of projectNode.
					XmlNode taskDefNode = projectNode.selectSingleNode("//taskdef" + "[@resource='"
							+ c_projectName + ".anttasks.properties" + "']");
					if (taskDefNode != null)
					{
						projectNode.replaceChild(customRulesDoc.importNode(referenceTaskDefNode, true),
								taskDefNode.getNode());
					}
					else
					{
						projectNode.appendChild(customRulesDoc.importNode(referenceTaskDefNode, true));
					}

					// A missing -post-compile target receives the whole bundled target. An
					// existing target only has its project-specific child replaced or added,
					// keeping any user steps.
					XmlNode postCompileNode = projectNode.selectSingleNode("//target" + "[@name='"
							+ "-post-compile" + "']");
					if (postCompileNode != null)
					{
						// This path has no leading "//", so only a direct child of the found
						// target is matched.
						XmlNode postCompileProjectNode = postCompileNode.selectSingleNode(c_projectName
								+ "-post-compile");
						if (postCompileProjectNode != null)
						{
							postCompileNode.replaceChild(customRulesDoc.importNode(referencePostCompileProjectNode, true),
									postCompileProjectNode.getNode());
						}
						else
						{
							postCompileNode.appendChild(customRulesDoc.importNode(referencePostCompileProjectNode, true));
						}
					}
					else
					{
						projectNode.appendChild(customRulesDoc.importNode(referencePostCompileNode, true));
					}

					// The -post-package target follows the same replace-or-append rules as
					// -post-compile.
					XmlNode postPackageNode = projectNode.selectSingleNode("//target" + "[@name='"
							+ "-post-package" + "']");
					if (postPackageNode != null)
					{
						XmlNode postPackageProjectNode = postPackageNode.selectSingleNode(c_projectName
								+ "-post-package");
						if (postPackageProjectNode != null)
						{
							postPackageNode.replaceChild(customRulesDoc.importNode(referencePostPackageProjectNode, true),
									postPackageProjectNode.getNode());
						}
						else
						{
							postPackageNode.appendChild(customRulesDoc.importNode(referencePostPackageProjectNode, true));
						}
					}
					else
					{
						projectNode.appendChild(customRulesDoc.importNode(referencePostPackageNode, true));
					}
				}

				// Skip writing the file in preview mode.
				if (!MATTUtilities.isPreviewMode)
				{
					// The whole document is rewritten as UTF-8 over the original file.
					FileUtils.writeStringToFile(customRulesFile, customRulesXML.getOuterXml(), "UTF-8");
				}
			}
			catch (Exception e)
			{
				// Any failure in parsing, lookup or replacement ends up here. The cause is only
				// logged, and the rethrown exception carries just the file path.
				m_log.error("Unable to parse custom_rules.xml file.", e);

				throw new InstrumentationException("InstrumentationException.UnableToParseXMLFile",
						new String[] { customRulesFile.getAbsolutePath() });
			}
		}
	}

	/**
	 * Configures the Eclipse Project file to enable testing in Eclipse
	 *
	 * @throws Exception
	 */
	private void configureEclipseProject() throws Exception
	{
		File eclipseProjectFile = new File(m_projectDir, ".project");
		if (eclipseProjectFile.exists())
		{
			// The subclass must return an EclipseProject here, because load is called on it
			// directly.
			EclipseProject project = getEclipseProject();
			project.load(eclipseProjectFile);

			// Set the build command up to run the post_compile ant build tasks.
			Map<String, String> arguments = new HashMap<String, String>();
			// Points the external tool builder at post_compile_<c_projectName>.launch under
			// .externalToolBuilders.
			arguments.put("LaunchConfigHandle",
					"<project>" + "/.externalToolBuilders/post_compile_" + c_projectName
							+ ".launch");
			arguments.put("incclean", "true");
			BuildCommand buildCommand = new BuildCommand("org.eclipse.ui.externaltools.ExternalToolBuilder", new String[]
			{ "full", "incremental" }, arguments);
			// Registers the builder for full and incremental builds, together with the ADT
			// ApkBuilder id; placement is handled by EclipseProject.
			project.addBuildCommand(buildCommand, "com.android.ide.eclipse.adt.ApkBuilder");

			// Add things like External Build Tool and post-build steps.
			project.configureCustomBuilders(m_localAndroidResourceDir);

			if (!MATTUtilities.isPreviewMode)
			{
				// In preview mode the .project changes stay in memory only.
				project.save();
			}
		}
	}

	/**
	 * The default returns null, so any subclass used with a project that has a .project file must
	 * override this.
	 */
	protected EclipseProject getEclipseProject()
	{
		return null;
	}

	@Override
	public String getApplicationName()
	{
		// Null until validate has run loadApplicationName.
		return m_applicationName;
	}

	@Override
	public String getLaunchURL()
	{
		// Holds the "launchurl" argument after validate and the rebuilt scheme URL after
		// configureManifest.
		return m_launchURL;
	}

	@Override
	public File getIconFile() throws Exception
	{
		// Get the icon file.
		String appIcon = m_manifest.getAppIcon();
		if ((appIcon != null) && (appIcon.trim().length() > 0))
		{
			m_log.info("Found \"android:icon\" attribute value \"" + appIcon + "\".");

			// Directories are searched in this order, all drawable folders before any mipmap
			// folder, from highest to lowest density.
			String[] DRAWABLE_DIR_NAMES =
					{ "drawable-xhdpi", "drawable-hdpi", "drawable-mdpi",
							"drawable-ldpi", "drawable" };
			String[] MIPMAP_DIR_NAMES =
					{ "mipmap-xxhdpi", "mipmap-xhdpi", "mipmap-hdpi",
							"mipmap-mdpi", "mipmap-ldpi", "mipmap" };
			String DRAWABLE_PREFIX = "@drawable/";
			String MIPMAP_PREFIX = "@mipmap/";

			// A resource reference is reduced to its bare name. For example, "@mipmap/ic_launcher"
			// becomes "ic_launcher", which is then looked for as ic_launcher.png in each
			// directory.
			if (appIcon.startsWith(DRAWABLE_PREFIX))
			{
				appIcon = appIcon.substring(DRAWABLE_PREFIX.length());
			}
			if (appIcon.startsWith(MIPMAP_PREFIX))
			{
				appIcon = appIcon.substring(MIPMAP_PREFIX.length());
			}

			List<String> drawableDirs = new ArrayList<String>(DRAWABLE_DIR_NAMES.length + MIPMAP_DIR_NAMES.length);
			Collections.addAll(drawableDirs, DRAWABLE_DIR_NAMES);
			Collections.addAll(drawableDirs, MIPMAP_DIR_NAMES);

			for (String drawableDirName : drawableDirs)
			{
                                String iconFilePath = m_projectDir + File.separator + (isGradle == true ? "src" + File.separator + "main" + File.separator : "") + "res" + File.separator + drawableDirName + File.separator + appIcon + ".png";
				m_log.debug("Checking for file " + iconFilePath);
				File iconFile = new File(iconFilePath);

				// The first existing .png wins, so a drawable copy is preferred over a mipmap one
				// with the same name; other image formats are never found.
				if (iconFile.exists())
				{
					return iconFile;
				}
			}

			// If not found, return null.
			m_log.warn("The \"android:icon\" attribute value \"" + appIcon
					+ "\" does not match any known file locations.");

			return null;
		}
		else
		{
			m_log.info("Manifest does not contain an \"android:icon\" attribute.");

			return null;
		}
	}

	private boolean validateBuildXmlFile() throws Exception
	{
		File buildXmlFile = new File(m_projectDir, "build.xml");
		if (buildXmlFile.exists())
		{
			MATTUtilities.verifyReadWritePermissions(buildXmlFile);
			String content;
			try (FileInputStream buildXmlStream = new FileInputStream(buildXmlFile))
			{
				content = IOUtils.toString(buildXmlStream, "UTF-8");
			}
			// Removing spaces lets <import file="custom_rules.xml" /> match as
			// importfile="custom_rules.xml". Tabs and newlines are not removed.
			content = content.replace(" ", "");
			if (content.contains("importfile=\"custom_rules.xml\""))
			{
				return true;
			}
			else
			{
				// cannot find "importfile=custom_rules.xml"
				if (m_customRulesFilePath != null)
				{
					return true;
				}
				else
				{
					throw new InstrumentationException(
							"InstrumentationException.CustomRulesFileImportNotFound");
				}
			}
		}
		else
		{
			// Returning false rather than throwing lets an Eclipse-only project still pass
			// configure.
			m_log.info("Project build.xml file does not exist. \"android update\" must be run on this project before doing an ANT build.");
			return false;
		}
	}

	private boolean validateEclipseProjectFile() throws Exception
	{
		File eclipseProjectFile = new File(m_projectDir, ".project");
		if (eclipseProjectFile.exists())
		{
			// The read/write check runs here, so configureEclipseProject can later rewrite the
			// file.
			MATTUtilities.verifyReadWritePermissions(eclipseProjectFile);
			return true;
		}
		else
		{
			m_log.info("Eclipse Project file \".project\" does not exist. Project must be imported into Eclipse before running " + MATTUtilities.s_AppName + " utility.");
			return false;
		}
	}

	@Override
	public String getMobileApplicationBodyXML() throws Exception
	{
		// Version and device fields are sent empty.
		String appVersion = "";
		String minimumOSVersion = "";
		String supportedDeviceType = "";
		String minimumDeviceVersion = "";
		// Universal apps are declared for both platforms.
		String os = m_isUniversalApp ? "iOS,Android" : "Android";
		return MobileApp.getMobileAppBody(appVersion, os, minimumOSVersion, supportedDeviceType, minimumDeviceVersion, m_launchURL, null);
	}

	@Override
	public String getPlatform()
	{
		// Always "Android", independent of the project contents.
		return "Android";
	}
}
