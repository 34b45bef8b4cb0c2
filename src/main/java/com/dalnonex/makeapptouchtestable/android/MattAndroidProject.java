package com.dalnonex.makeapptouchtestable.android;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.common.xml2.XmlStreamWriterFormatted;
import com.dalnonex.common.xml2.XmlUtilities;
import com.dalnonex.makeapptouchtestable.android.eclipse.MattEclipseProject;
import com.dalnonex.makeapptouchtestable.common.ActivityClassFile;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import com.dalnonex.mobileutils.base.AndroidProject;
import com.dalnonex.mobileutils.base.EclipseProject;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;

/**
 * An Android project that is modified so it can be tested by TouchTest.
 */
public class MattAndroidProject extends AndroidProject
{

	// -------------------------------------------------------------------------------------------------
	// Static configuration of the base class
	// -------------------------------------------------------------------------------------------------

	static
	{
		// These base-class statics are set once at class load, so they apply to every project in
		// the JVM.
		c_libDirName = "TouchTestDriver";

		LIBRARY_JARS = new String[]
		{
			"TouchTestDriver.jar",
			"TouchTestDriver-APIv11.jar",
			"TouchTestDriver-APIv12.jar",
			"aspectjrt.jar"
		};

		BUILD_JARS = new String[]
		{
			"TouchTestDriverAntTasks.jar",
			"aspectjrt.jar",
			"aspectjtools.jar",
			"core.jar",
			"commons-codec-1.10.jar",
			"commons-logging-1.0.4.jar",
			"httpclient-4.3.3.jar",
			"httpcore-4.3.2.jar"
		};

		// These are the library jars that are woven. aspectjrt.jar is in LIBRARY_JARS but is not
		// woven.
		WEAVE_JARS = new String[]
		{
			"TouchTestDriver.jar",
			"TouchTestDriver-APIv11.jar",
			"TouchTestDriver-APIv12.jar"
		};

		c_projectName = "touchtest";
	}

	// -------------------------------------------------------------------------------------------------
	// Configuration methods
	// -------------------------------------------------------------------------------------------------

	@Override
	public void configure() throws Exception
	{
		// The base configuration runs first, and configureSourceCode then reads m_manifest.
		super.configure();
		configureSourceCode();
		configureResources();
	}

	/**
	 * The service is added before the base manifest configuration runs.
	 */
	@Override
	public void configureManifest() throws Exception
	{
		// Make sure the manifest file can be read and written
		m_manifest.verifyReadWritePermissions();

		// Add the TouchTestService to the application
		((MattAndroidManifest) m_manifest).addService("com.dalnonex.android.touchtest.TouchTestService", false);
		// The cast relies on createAndroidManifest always creating a MattAndroidManifest.
		super.configureManifest();
	}

	public void configureSourceCode() throws Exception
	{
		String packageName = m_manifest.getPackageName();
		// For example, "com.example.app" becomes com/example/app on a slash-separated system.
		String packageDir = packageName.replace('.', File.separatorChar);

		for (String activityClassName : m_manifest.getSingleTopActivities())
		{
			// If the activityClassName includes periods, it is a fully
			// qualified name;
			// only send the name of the class to the ActivityClassFile
			// constructor.
			// "com.dalnonex.touchtest.sampleapp.SimpleTestAppActivity" contains
			// periods, so we only send "SimpleTestAppActivity" to the
			// ActivityClassFile constructor.
			String parts[] = activityClassName.split("\\.");
			// A relative name such as ".Main" splits into "" and "Main", so "Main" is used. A name
			// without periods is kept whole.
			if (parts.length > 1)
			{
				activityClassName = parts[parts.length - 1];
			}

			// Gradle projects keep sources under src/main/java, while other projects use src
			// directly.
			String srcDir = isGradle ? (File.separator + "main" + File.separator + "java") : "";
			String classFileAbsolutePath = m_projectDir + File.separator + "src" + srcDir + File.separator + packageDir + File.separator
					+ activityClassName + ".java";

			// Only activities whose source file exists are modified.
			if (new File(classFileAbsolutePath).exists())
			{
				// The file is always looked up under the manifest package directory, even for an
				// activity declared in another package. initiate runs before configure.
				ActivityClassFile activityClassFile = new ActivityClassFile(m_projectDir.getAbsolutePath(), classFileAbsolutePath,
						activityClassName, m_output);
				activityClassFile.initiate();
				activityClassFile.configure();
			}
		}
	}

	private void configureResources() throws Exception
	{
		final String URL_KEY = "com.dalnonex.touchtest.url";
		// The path "/touchtest" is appended to m_concertoUrl, so a base URL ending in /concerto
		// gives /concerto/touchtest.
		String touchTestURL = m_concertoUrl + "/touchtest";

		File resourceFile = new File(m_projectDir + File.separator + (isGradle ? "src" + File.separator + "main" + File.separator : "") + "res" + File.separator + "values" + File.separator + "touchtest.xml");
		if (resourceFile.exists())
		{
			m_log.info("Loading " + resourceFile);

			MATTUtilities.verifyReadWritePermissions(resourceFile);

			final Document resourceDoc = XmlUtilities.getXMLDocumentFromFile(resourceFile);

			final XmlDocument resourceXML = new XmlDocument(resourceDoc);

			final XmlNode resourcesNode = resourceXML.selectSingleNode("/resources");
			// A file without a resources root is left unchanged, and only a warning is logged.
			if (resourcesNode == null)
			{
				m_log.warn("touchtest.xml file is missing the \"resources\" element; cannot modify.");
			}
			else
			{
				// Look for "string" nodes whose attribute "name" matches URL_KEY;
				// if one is
				// found, modify it, else add it.
				XmlNode urlNode = resourcesNode.selectSingleNode("string[@name='" + URL_KEY + "']");

				// If a node is not found, add one with the key
				if (urlNode == null)
				{
					// The element is created from the same document it is appended to.
					urlNode = new XmlNode(resourceDoc.createElement("string"));
					urlNode.setAttribute("name", URL_KEY);
					resourcesNode.appendChild(urlNode);
				}

				// Add the new Concerto URL to the value of the node
				urlNode.setTextContent(touchTestURL);

				// In preview mode the DOM changes stay in memory and the file is untouched.
				if (MATTUtilities.isPreviewMode)
				{
					m_log.debug("Running in preview mode; touchtest.xml file will not be modified.");
				}
				else
				{
					FileUtils.writeStringToFile(resourceFile, resourceXML.getOuterXml(), "UTF-8");
				}
			}
		}
		else // The touchtest.xml file does not exist
		{
			m_log.info("The " + resourceFile + " file does not exist; creating it.");

			// Make sure the parent directory of resourceFile exists and is writable
			File resourceDir = resourceFile.getParentFile();
			if (resourceDir.exists())
			{
				MATTUtilities.verifyReadWritePermissions(resourceFile.getParentFile());
			}
			// Otherwise, create the directory
			else if (!resourceDir.mkdirs())
			{
				m_log.error("Failed to create the " + resourceDir + " directory.");
				throw new InstrumentationException(InstrumentationException.c_strNoDirWritePermission,
					new Object[]{ resourceDir.getAbsolutePath() });
			}

			// Build the contents of the new resource file
			StringWriter sw = new StringWriter();
			// The new file holds a single string entry that maps URL_KEY to the TouchTest URL.
			XMLStreamWriter xmlsw = new XmlStreamWriterFormatted(sw);

			xmlsw.writeStartDocument();
			xmlsw.writeStartElement("resources");
			xmlsw.writeStartElement("string");
			xmlsw.writeAttribute("name", URL_KEY);
			xmlsw.writeCharacters(touchTestURL);
			xmlsw.writeEndElement();
			xmlsw.writeEndElement();
			xmlsw.writeEndDocument();
			xmlsw.flush();

			if (MATTUtilities.isPreviewMode)
			{
				// do not write anything to touchtest.xml
			}
			else
			{
				FileUtils.writeStringToFile(resourceFile, sw.toString(), "UTF-8");
			}
		}
	}

	// -------------------------------------------------------------------------------------------------
	// Overrides
	// -------------------------------------------------------------------------------------------------

	@Override
	protected EclipseProject getEclipseProject()
	{
		return new MattEclipseProject();
	}

	@Override
	public void createAndroidManifest(boolean shouldPerformDOMModificaiton)
	{
		// configureManifest casts m_manifest to this class, so this must be the only place that
		// creates it.
		m_manifest = new MattAndroidManifest(shouldPerformDOMModificaiton);
	}

	/**
	 * This stays empty so the base-class revert never runs for this project.
	 */
	@Override
	public void revert()
	{
		// Override to stop the AndroidProject.revert method from being called.
	}

	@Override
	public void shutdown() throws Exception {}

	/**
	 * Every API level is accepted, so validation never rejects a project.
	 */
	@Override
	public boolean validateAPILevel()
	{
		// Every API level is accepted.
		return true;
	}

}
