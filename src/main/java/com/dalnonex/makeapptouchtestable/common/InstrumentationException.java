package com.dalnonex.makeapptouchtestable.common;

import com.dalnonex.common.exceptions.DalnonexException;
import com.dalnonex.common.xml2.XmlNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.NodeList;

/**
 * This class encapsulates exceptions thrown during the byte code instrumentation phase.
 */
public class InstrumentationException extends DalnonexException {

	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * Exception indicating that the user has entered invalid login credentials.
	 */
	public static final String c_strInvalidCredentials = "InstrumentationException.InvalidCredentials";
	/**
	 * Exception indicating that the application has already been registered.
	 */
	public static final String c_strAlreadyRegistered = "InstrumentationException.AlreadyRegistered";
	/**
	 * Exception indicating that app could not be auto registered.
	 */
	public static final String c_strAutoRegistrationFailed = "InstrumentationException.AutoRegistrationFailed";
	/**
	 * Exception indicating that the Info.plist file was not found in the IPA given.
	 */
	public static final String c_strInfoPlistFileNotFound = "InstrumentationException.InfoPlistFileNotFound";
	/**
	 * Exception indicating that the UUID for the beacon is invalid.
	 */
	public static final String c_strInvalidUUID = "InstrumentationException.InvalidUUID";
	/**
	 * Exception indicating that the File object passed in is null.
	 */
	public static final String c_strNullFileObject = "InstrumentationException.NullFileObject";
	/**
	 * Exception indicating that a File or Directory was not found.
	 */
	public static final String c_strFileNotFound = "InstrumentationException.FileNotFound";
	/**
	 * Exception indicating that there is no read permission on the File.
	 */
	public static final String c_strNoFileReadPermission = "InstrumentationException.NoFileReadPermission";
	/**
	 * Exception indicating that there is no write permission on the File.
	 */
	public static final String c_strNoFileWritePermission = "InstrumentationException.NoFileWritePermission";
	/**
	 * Exception indicating that there is no read permission on the Directory.
	 */
	public static final String c_strNoDirReadPermission = "InstrumentationException.NoDirReadPermission";
	/**
	 * Exception indicating that there is no write permission on the Directory.
	 */
	public static final String c_strNoDirWritePermission = "InstrumentationException.NoDirWritePermission";
	/**
	 * Exception indicating that an XML file could not be parsed.
	 */
	public static final String c_strUnableToParseXMLFile = "InstrumentationException.UnableToParseXMLFile";
	/**
	 * Exception indicating that custom_rules file is not being imported in the build.xml or pre_build.xml file.
	 */
	public static final String c_strCustomRulesFileImportNotFound = "InstrumentationException.CustomRulesFileImportNotFound";
	/**
	 * Exception indicating that Eclipse and Command-Line (Ant) builds are not supported.
	 */
	public static final String c_strEclipseAndAntBuildsNotSupported = "InstrumentationException.EclipseAndAntBuildsNotSupported";
	/**
	 * Exception indicating that the property list in the plist file has improper
	 * format.
	 */
	public static final String c_strInvalidPlistFormat = "InstrumentationException.InvalidPlistFormat";
	/**
	 * Exception indicating that the Activity class file could not be configured.
	 */
	public static final String c_strUnableToConfigureActivityClassFile = "InstrumentationException.UnableToConfigureActivityClassFile";
	/**
	 * Exception indicating that the provided version of the  Android SDK is not supported.
	 */
	public static final String c_strSDKVersionNotSupported = "InstrumentationException.SDKVersionNotSupported";
	/**
	 * Exception indicating that a static library could not be copied into the application
	 * binary directory.
	 */
	public static final String c_strUnableToCopyLibrary = "InstrumentationException.UnableToCopyLibrary";
	/**
	 * Exception indicating that the SDK root was not found.
	 */
	public static final String c_strSDKRootNotFound = "InstrumentationException.SDKRootNotFound";
	/**
	 * Exception indicating that the Main Launch Intent node was not found.
	 */
	public static final String c_strMainLauncherIntentNodeNotFound = "InstrumentationException.MainLauncherIntentNodeNotFound";
	/**
	 * Exception indicating that the app binary was not found.
	 */
	public static final String c_strUnableToFindAppBinary = "InstrumentationException.UnableToFindAppBinary";
	/**
	 * Exception indicating that the app binary was not code signed successfully.
	 */
	public static final String c_strUnableToCodeSignAppBinary = "InstrumentationException.UnableToCodeSignAppBinary";
	/**
	 * Exception indicating that the MachO binary headers could not be modified.
	 */
	public static final String c_strUnableToModifyMachOBinaryHeaders = "InstrumentationException.UnableToModifyMachOBinaryHeaders";

	/**
	 * Generic exception indicating that a file was not found within an archive.
	 */
	public static final String c_strFileNotFoundInArchive = "InstrumentationException.FileNotFoundInArchive";
	
	/**
	 * Unable to extract the AndroidManifest.xml file from the Android package.
	 */
	public static final String c_strUnableToExtractManifestFileFromAPK = "InstrumentationException.UnableToExtractManifestFileFromAPK";
	/**
	 * Unable to modify the AndroidManifest.xml file.
	 */
	public static final String c_strUnableToModifyAndroidManifestFile = "InstrumentationException.UnableToModifyAndroidManifestFile";
	/**
	 * Android package could not be zip aligned.
	 */
	public static final String c_strUnableToZipalignAPK = "InstrumentationException.UnableToZipalignAPK";
	/**
	 * Unable to call the dex tool.
	 */
	public static final String c_strUnableToDexInstrumentedClasses = "InstrumentationException.UnableToDexInstrumentedClasses";
	/**
	 * Unable to convert the specified dex file to a JAR file.
	 */
	public static final String c_strUnableToConvertDexToJar = "InstrumentationException.UnableToConvertDexToJar";
	/**
	 * The APK file could not be signed.
	 */
	public static final String c_strUnableToSignAPKFile = "InstrumentationException.UnableToSignAPKFile";
	/**
	 * The existing signature on an APK could not be removed.
	 */
	public static final String c_strUnableToRemoveExistingSignature = "InstrumentationException.UnableToRemoveExistingSignature";
	
	/**
	 * Indicates that the release binary has already been instrumented.
	 */
	public static final String c_strAspectJPackagePresent = "InstrumentationException.AspectJPackagePresent";
	/**
	 * Indicates that the release binary has already been instrumented.
	 */
	public static final String c_strDALNONEXPackagePresent = "InstrumentationException.DALNONEXPackagePresent";
	/**
	 * Indicates that there is not enough memory to perform the necessary task.
	 */
	public static final String c_strOutOfMemoryError = "InstrumentationException.OutOfMemoryError";
	/**
	 * Indicates that the plist file could not be created.
	 */
	public static final String c_strUnableToCreatePlistFile = "InstrumentationException.UnableToCreatePlistFile";
	/**
	 * Indicates that the boomerang properties file could not be created.
	 */
	public static final String c_strUnableToCreateBoomerangPropertiesFile = "InstrumentationException.UnableToCreateBoomerangPropertiesFile";
	
	/**
	 * Exception indicating that the AndroidManifest.xml file contains an unsupported 
	 * property "screensSupportsAnyDensity" with value "false".		
	 */
	public static final String c_strUnsupportedAndroidManifestPropertyScreensSupportsAnyDensityFalse = "InstrumentationException.UnsupportedAndroidManifestPropertyScreensSupportsAnyDensityFalse";

	/**
	 * Constructor - Set the ID of the message and then retrieves the message
	 * from the resource file and passes it on to its parent class.
	 * 
	 * @param strMessageID
	 *            the ID of the message in the message resource file
	 */
	public InstrumentationException(String strMessageID) {
		super(strMessageID);
	}

	/**
	 * Constructor - Set the ID of the message and then retrieves the message from the
	 * resource file and passes it on to its parent class.
	 * 
	 * @param strMessageID
	 *            the ID of the message in the message resource file
	 * @param oArguments
	 *            the arguments to supply to the message
	 */
	public InstrumentationException(String strMessageID, Object[] oArguments) {
		// Field initializers run after super() returns and before this body, so m_arguments
		// already exists here. A null oArguments leaves the list empty.
		super(strMessageID, oArguments);
		// Add the arguments to the list.
		if (oArguments != null) {
			for (int i = 0; i < oArguments.length; ++i) {
				m_arguments.add(oArguments[i]);
			}
		}
	}

	/**
	 * Constructor - Set the ID of the message and then retrieves the message from the
	 * resource file and passes it on to its parent class.
	 * 
	 * @param strMessageID
	 *            the ID of the message in the message resource file
	 * @param oCause
	 *            the Throwable object that caused this exception to be raised
	 */
	public InstrumentationException(String strMessageID, Throwable oCause) {
		// With this constructor the message has no arguments, and getArguments() stays empty.
		super(strMessageID, oCause, new Object[0]);
	}

	/**
	 * Constructor - Set the ID of the message and then retrieves the message from the
	 * resource file and passes it on to its parent class.
	 * 
	 * @param strMessageID
	 *            the ID of the message in the message resource file
	 * @param oCause
	 *            the Throwable object that caused this exception to be raised
	 * @param oArguments
	 *            the arguments to supply to the message
	 */
	public InstrumentationException(String strMessageID, Throwable oCause, Object[] oArguments) {
		super(strMessageID, oCause, oArguments);
		// Add the arguments to the list.
		if (oArguments != null) {
			// The arguments keep their array order, which sets the order of the param elements in
			// toXml().
			for (int i = 0; i < oArguments.length; ++i) {
				m_arguments.add(oArguments[i]);
			}
		}
	}

	/**
	 * Returns the list of message arguments for this message.
	 * 
	 * @return a List of the objects
	 */
	public List<Object> getArguments() {
		// The live list is returned, so changes made by callers show up in later toXml() output.
		return m_arguments;
	}

	/**
	 * Write this exception to XML using the initialized XMLStreamWriter.
	 * 
	 * @param xmlWriter
	 *            the XMLStreamWriter to use to write this exception
	 * @throws Exception
	 *             if writing to the XMLStreamWriter fails
	 */
	public void toXml(XMLStreamWriter xmlWriter) throws Exception {
		// Local variables.
		String msgId = this.getMessageID();
		List<Object> arguments = this.getArguments();

		// Start the exception stanza.
		xmlWriter.writeStartElement("exception");
		// The attribute holds the runtime class name, so a subclass writes its own name.
		xmlWriter.writeAttribute("exception", this.getClass().getName());

		// Serialize the params.
		xmlWriter.writeStartElement("params");
		// msgId is written on the params element, not on the exception element.
		// getInstrumentationExceptionFromXml() reads it back from the node it is given.
		xmlWriter.writeAttribute("msgId", msgId);

		for (int i = 0; i < arguments.size(); i++) {
			xmlWriter.writeStartElement("param");
			// Each argument is written through toString(), so a null argument throws
			// NullPointerException here.
			xmlWriter.writeCharacters(arguments.get(i).toString());
			xmlWriter.writeEndElement();
		}

		// This closes params. The three end calls after the trace loop close trace, details and
		// exception, in that order.
		xmlWriter.writeEndElement();

		// Serialize the details.
		xmlWriter.writeStartElement("details");
		xmlWriter.writeStartElement("trace");
		StackTraceElement[] stackElements = this.getStackTrace();

		// Write the stack as CDATA elements.
		for (int i = 0; i < stackElements.length; i++) {
			xmlWriter.writeStartElement("stackTraceElement");
			// CDATA keeps stack frame text such as "<init>" unescaped.
			xmlWriter.writeCData(stackElements[i].toString());
			xmlWriter.writeEndElement();
		}

		xmlWriter.writeEndElement();
		xmlWriter.writeEndElement();

		xmlWriter.writeEndElement();
	}

	/**
	 * Creates an InstrumentationException instance from the provided XmlNode object.
	 * 
	 * @param instrumentationExceptionNode
	 *            the XmlNode containing the instrumentation exception instance
	 *            data.
	 * @return an equivalent InstrumentationException instance.
	 */
	public static InstrumentationException getInstrumentationExceptionFromXml(
			XmlNode instrumentationExceptionNode) throws Exception {
		// Local variables.
		String msgId = instrumentationExceptionNode.getAttribute("msgId");
		// The params come back in document order, matching the argument order written by toXml().
		NodeList nodeList = instrumentationExceptionNode
				.findChildNodesWithName("param");
		ArrayList<String> paramList = new ArrayList<String>();
		XmlNode paramNode = null;

		for (int i = 0; i < nodeList.getLength(); i++) {
			paramNode = new XmlNode(nodeList.item(i));
			// Every argument is rebuilt as a String, whatever its type was when written.
			paramList.add(paramNode.getInnerText());
		}

		// Only the message ID and the arguments are restored. The cause and the written stack
		// trace are dropped, and the new instance gets its own stack trace.
		return new InstrumentationException(msgId, paramList.toArray());
	}

	/**
	 * List of arguments for this message.
	 */
	private List<Object> m_arguments = new ArrayList<Object>();
}
