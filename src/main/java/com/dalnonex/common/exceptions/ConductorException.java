/*
 * An unchecked exception for the conductor layer that carries a message ID, the argument values
 * used to format its message, and a fatal flag, and that can be written to and rebuilt from XML.
 * Each constructor passes the ID and arguments to DalnonexException, which builds the localized
 * message, and also copies the arguments into m_arguments so they can be serialized later. toXml
 * writes the ID, fatal flag, arguments and stack trace. getConductorExceptionFromXml rebuilds an
 * exception from the params element that toXml writes, keeping the ID, the arguments as strings
 * and the fatal flag.
 */
package com.dalnonex.common.exceptions;

import com.dalnonex.common.xml2.XmlNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.NodeList;

public class ConductorException extends DalnonexException
{
    private static final long serialVersionUID = 1L;
    
	/**
	 * Message IDs passed to the constructors and looked up through Localizer by the base class.
	 * The string value, not the constant name, is the key: for example c_strPlugInFileReadFailure
	 * holds "ConductorException.PlugInReadFailure".
	 */
	public static final String c_strMissingSessionAttribute   							= "ConductorException.MissingSessionAttribute";
	public static final String c_strConfigurationFileNotWellFormed						= "ConductorException.ConfigurationFileNotWellFormed";
	public static final String c_strConfigurationFileInvalid							= "ConductorException.ConfigurationFileInvalid";
	public static final String c_strConfigurationFileMissingSettings					= "ConductorException.ConfigurationFileMissingSettings";
	public static final String c_strConfigurationFileMissingName						= "ConductorException.ConfigurationFileMissingName";
	public static final String c_strRequiredSettingMissing								= "ConductorException.RequiredSettingMissing";
	public static final String c_strRequiredSettingMissingValue							= "ConductorException.RequiredSettingMissingValue";
	public static final String c_strSettingNotRecognized        						= "ConductorException.SettingNotRecognized";
	public static final String c_strConfigurationFileWriteFailure       				= "ConductorException.ConfigurationFileWriteFailure";
	public static final String c_strPlugInFileNotFound									= "ConductorException.PlugInFileNotFound";
    public static final String c_strPlugInFileReadFailure                               = "ConductorException.PlugInReadFailure";
    public static final String c_strPlugInFileSaveFailure                               = "ConductorException.PlugInSaveFailure";
    public static final String c_strConfigFileSaveFailure                               = "ConductorException.ConfigFileSaveFailure";
	public static final String c_strPlugInFileNotWellFormed								= "ConductorException.PlugInFileNotWellFormed";
	public static final String c_strPlugInFileInvalid									= "ConductorException.PlugInFileInvalid";
	public static final String c_strPlugInFileMissingPlugIns							= "ConductorException.PlugInFileMissingPlugIns";
	public static final String c_strPlugInFileMissingName       						= "ConductorException.PlugInFileMissingName";
	public static final String c_strPlugInFileMissingClass       						= "ConductorException.PlugInFileMissingClass";
	public static final String c_strPlugInClassNotFound									= "ConductorException.PlugInClassNotFound";
	public static final String c_strNativeLibrariesNotFound								= "ConductorException.NativeLibrariesNotFound";
	public static final String c_strInvalidTaskXML                                      = "ConductorException.InvalidTaskXML";
	public static final String c_strPortAlreadyInUse                                    = "ConductorException.PortAlreadyInUse";
	public static final String c_strInvalidUrlForInstall                                = "ConductorException.InvalidUrlForInstall";
	public static final String c_strSslConnectionInfoInsufficient                       = "ConductorException.SslConnectionInfoInsufficient";
	public static final String c_strAutoRegistrationFailed                              = "ConductorException.AutoRegistrationFailed";
	public static final String c_strAlreadyRegistered                                   = "ConductorException.AlreadyRegistered";
	public static final String c_strInvalidCredentials                                  = "ConductorException.InvalidCredentials";
	public static final String c_strUnknownHost                                         = "ConductorException.UnknownHost";
	public static final String c_strUnableToConnect                                     = "ConductorException.UnableToConnect";
	public static final String c_strUnableToConnectToProxy                              = "ConductorException.UnableToConnectToProxy";
	public static final String c_strInvalidProxyCredentials                             = "ConductorException.InvalidProxyCredentials";
	public static final String c_strInvalidBasicAuthCredentials                         = "ConductorException.InvalidBasicAuthCredentials";
	public static final String c_strUnableToLoadPlugIn                                  = "ConductorException.UnableToLoadPlugIn"; 
	public static final String c_strUnknownSeleniumCommand                              = "ConductorException.UnknownSeleniumCommand";
	public static final String c_strUnknownSeleniumPatternType                          = "ConductorException.UnknownSeleniumPatternType";
	public static final String c_strTooFewParameters                                    = "ConductorException.TooFewParameters";
	public static final String c_strInvalidProxyType                                    = "ConductorException.InvalidProxyType";
	public static final String c_strInvalidProxyPort                                    = "ConductorException.InvalidProxyPort";
    public static final String c_strInvalidAjaxProxyPort                                = "ConductorException.InvalidAjaxProxyPort";
    public static final String c_strInvalidAjaxSupportMultiWindow                       = "ConductorException.InvalidAjaxSupportMultiWindow";
    public static final String c_strInvalidAutomaticProxyConfigurationAllowedSetting    = "ConductorException.InvalidAutomaticProxyConfigurationAllowedSetting";
    public static final String c_strInvalidHttpsProxyPort                               = "ConductorException.InvalidHttpsProxyPort";
	public static final String c_strInvalidApplication                                  = "ConductorException.InvalidApplication";
	public static final String c_strSessionAlreadyExists                                = "ConductorException.SessionAlreadyExists";
	public static final String c_strMissingContent                                      = "ConductorException.MissingContent";
	public static final String c_strInvalidSessionId                                    = "ConductorException.InvalidSessionId";
	public static final String c_strInvalidTask                                         = "ConductorException.InvalidTask";
	public static final String c_strSessionAlreadyTerminated                            = "ConductorException.SessionAlreadyTerminated";
	public static final String c_strInvalidTaskUnrecognizedPlugIn                       = "ConductorException.InvalidTaskUnrecognizedPlugIn";
    public static final String c_strSeleniumException                                   = "ConductorException.SeleniumException";
    public static final String c_strWebDriverException                                  = "ConductorException.WebDriverException";
    public static final String c_strWebDriverBackedSeleniumCreateException              = "ConductorException.WebDriverBackedSeleniumException";
    public static final String c_strBrowserPluginUnsupportedBrowserType                 = "ConductorException.BrowserPluginUnsupportedBrowserType";
    public static final String c_strWebDriverUnsupportedBrowserType                     = "ConductorException.WebDriverUnsupportedBrowserType";
    public static final String c_strBrowserStagingNotSupported                          = "ConductorException.BrowserStagingNotSupported";
    public static final String c_strWebDriverUnsupportedPlaybackAPI                     = "ConductorException.WebDriverUnsupportedPlaybackAPI";
    public static final String c_strBrowserActionTimeout                                = "ConductorException.BrowserActionTimeout";
    public static final String c_strMethodExecutionTimeout                              = "ConductorException.MethodExecutionTimeout";
    public static final String c_strUnsupportedOperation                                = "ConductorException.UnsupportedOperation";
    public static final String c_strRuntimeExecFailure                                  = "ConductorException.RuntimeExecFailure";
    public static final String c_strShutdownRequested                                   = "ConductorException.ShutdownRequested";
    public static final String c_strBrowserNotFound                                     = "ConductorException.BrowserNotFound";
    public static final String c_strPageStartupFailure                                  = "ConductorException.PageStartupFailure";
    public static final String c_strLibjpcapIncompatible                                = "ConductorException.LibjpcapIncompatible";
    public static final String c_strHttpRecordingInProgress                             = "ConductorException.HttpRecordingInProgress";
    public static final String c_strRecordingNotAllowedWithProxy                        = "ConductorException.RecordingNotAllowedWithProxy";
    public static final String c_strNoIpForLocalHost                                    = "ConductorException.NoIpForLocalHost";
    public static final String c_strServerUnavailable                                   = "ConductorException.ServerUnavailable";
    public static final String c_strConductorCommunicationErrorWithRetries              = "ConductorException.ConductorCommunicationErrorWithRetries";
    public static final String c_strInvalidCustomAccessor                               = "ConductorException.InvalidCustomAccessor";
    public static final String c_strCustomCommandNameMissing                            = "ConductorException.CustomCommandNameMissing";
    public static final String c_strMissingCustomCommandOptInViaConductor               = "ConductorException.MissingCustomCommandOptInViaConductor";

    /**
     * Without arguments the base varargs constructor receives an empty array, and m_arguments
     * stays empty.
     */
    public ConductorException(String strMessageID)
	{
		super(strMessageID);
	}
	
	public ConductorException(String strMessageID, Object[] oArguments)
	{
		super(strMessageID, oArguments);
		// m_arguments is already a list here because field initializers run right after super
		// returns and before this body. A null array is allowed and leaves the list empty.
		// Elements are copied one by one in order, so later changes to the caller's array do not
		// reach the list.
		if (oArguments != null)
		{
			for (int i = 0; i < oArguments.length; i++)
			{
				m_arguments.add(oArguments[i]);
			}
		}
	}
	
	/**
	 * Keeps the cause and formats the message with an empty argument array, so getArguments
	 * returns an empty list.
	 */
	public ConductorException(String strMessageID, Throwable oCause)
	{
		super(strMessageID, oCause, new Object[0]);
	}
	
	public ConductorException(String strMessageID, Throwable oCause, Object[] oArguments)
	{
		super(strMessageID, oCause, oArguments);
		// Same copy as in the two-argument constructor: in order, and a null array leaves the list
		// empty.
		if (oArguments != null)
		{
			for (int i = 0; i < oArguments.length; i++)
			{
				m_arguments.add(oArguments[i]);
			}
		}
	}
	
	/**
	 * Returns the live list, not a copy, so entries added or removed by a caller show up in later
	 * toXml output.
	 */
	public List<Object> getArguments()
	{
		return m_arguments;
	}
	
	/**
	 * The field starts as true, so an exception is treated as fatal until this is called with
	 * false.
	 */
	public void setIsFatal(boolean isFatal)
	{
	    m_isFatal = isFatal;
	}
	
	public boolean isFatal()
	{
	    return m_isFatal;
	}
	
	/**
	 * Convert this exception to XML.
	 * @param xmlWriter			XML stream writer to write XML to. 
	 * @throws Exception		Error occurred writing XML.
	 */	
	public void toXml(XMLStreamWriter xmlWriter) throws Exception
	{
		String msgId            = this.getMessageID();
		List<Object> arguments 	= this.getArguments();						
		
		// Produces exception (with the class name as an attribute), then params holding msgId,
		// fatal and one param per argument, then details/trace holding one stackTraceElement per
		// stack frame.
		xmlWriter.writeStartElement("exception");
		xmlWriter.writeAttribute("exception", this.getClass().getName());
		
		xmlWriter.writeStartElement("params");
		// Attributes have to be written right after writeStartElement and before any child
		// element, which is why msgId and fatal come before the param loop.
		xmlWriter.writeAttribute("msgId", msgId);
		
        // The flag is always written out, as "true" or "false"; the reader clears the fatal flag
        // only for the exact text "false".
        if (m_isFatal)
        {
            xmlWriter.writeAttribute("fatal", "true");    
        }
        else
        {
            xmlWriter.writeAttribute("fatal", "false");
        }
		
		// arguments
		for (int i = 0; i < arguments.size(); i++)
		{
			xmlWriter.writeStartElement("param");
			// Uses toString on each argument, so every argument must be non-null; the writer
			// escapes the text for XML.
			xmlWriter.writeCharacters(arguments.get(i).toString());
			xmlWriter.writeEndElement();
		}
		// Closes params before opening details, so details is a sibling of params inside
		// exception.
		xmlWriter.writeEndElement();
		
		xmlWriter.writeStartElement("details");
		xmlWriter.writeStartElement("trace");
		StackTraceElement[] stackElements = this.getStackTrace();
		for (int i = 0; i < stackElements.length; i++)
		{
			xmlWriter.writeStartElement("stackTraceElement");
			// Each stack frame is written as CDATA; getConductorExceptionFromXml does not read the
			// details section.
			xmlWriter.writeCData(stackElements[i].toString());
			xmlWriter.writeEndElement();
		}
		xmlWriter.writeEndElement();
		xmlWriter.writeEndElement();
		
		// Closes the outer exception element; the writer is neither flushed nor closed here, so
		// that is left to the caller.
		xmlWriter.writeEndElement();
	}

	/**
	 * Convert xml into a ConductorException.
	 * @param conductorExceptionNode	XmlNode carrying the msgId and fatal attributes and the param children.
	 * @return							ConductorException instance.
	 */
	public static ConductorException getConductorExceptionFromXml(XmlNode conductorExceptionNode) throws Exception
	{
		// Expects the params element, since that is where toXml puts msgId, fatal and the param
		// children.
		ConductorException ex = null;
		
		//First, extract the parameters.
		String msgId            = conductorExceptionNode.getAttribute("msgId");
		String fatalStr         = conductorExceptionNode.getAttribute("fatal");
		// param children are read in document order, which keeps the arguments in the same
		// positions used to format the message.
		NodeList nodeList       = conductorExceptionNode.findChildNodesWithName("param");
		ArrayList<String> paramList = new ArrayList<String>();			
		
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			XmlNode paramNode = new XmlNode(nodeList.item(i));
			// The inner text is stored, so every argument comes back as a String whatever its
			// original type; for example an Integer 8080 becomes "8080".
			paramList.add(paramNode.getInnerText());
		}

		// toArray gives an Object[], which selects the constructor with arguments, so the message
		// is localized again using the string arguments.
		ex = new ConductorException(msgId, paramList.toArray());
		
		// Only the exact text "false" clears the flag. "true", or any other value such as "FALSE",
		// leaves the default, which is fatal.
		if (fatalStr.equals("false"))
		{
		    ex.setIsFatal(false);
		}
		
		return ex;
	}

    /**
     * Copies of the constructor arguments, in order; getArguments returns them and toXml
     * serializes them.
     */
    private List<Object> m_arguments = new ArrayList<Object>();
    private boolean m_isFatal        = true;        // assume exceptions are fatal by default
}
