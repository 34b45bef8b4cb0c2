/*
 * Abstract holder for the raw bytes of a mobile app package, whose subclasses read the app's info
 * file and report its name, version, minimum OS version and launch URL. The static helpers build
 * the XML body that describes an app for the repository service and check that a file's extension
 * suits the target OS.
 */
package com.dalnonex.common.mobile.apps;

import com.dalnonex.common.xml2.XmlUtilities;

public abstract class MobileApp
{

    public MobileApp(byte[] appByteArray)
    {
        m_appByteArray = appByteArray;
    }

    protected abstract String getInfoFileFromApp() throws Exception;

    public abstract String getApplicationName() throws Exception;

    public abstract String getVersion() throws Exception;

    public abstract String getMinimumOSVersion() throws Exception;

    public abstract String getLaunchURL() throws Exception;

    protected byte[] m_appByteArray;

    protected final static String INFO_PLIST_SEARCH_STRING    = ".app/Info.plist";
    protected final static String ANDROID_MANIFEST_SEARCH_STRING = "AndroidManifest.xml";

    public static final String IOS_APP_EXTENSION           = ".ipa";
    public static final String ANDROID_APP_EXTENSION       = ".apk";
    public static final String IOS                         = "iOS";
    public static final String ANDROID                     = "android";
    public static final String UNIVERSAL                   = "ios,android";

    /**
     * Each value is XML-encoded before it is placed in its element, and the elements follow a
     * fixed order. BinaryName is added only when binaryName is non-null, and the closing tag is
     * appended after that check.
     */
    public static String getMobileAppBody (String version, String os, String minOSVersion, String deviceType,
                                           String minDeviceVersion, String launchURL, String binaryName
    )
    {
        String returnXml = "<MobileApp xmlns='http://www.dalnonex.com/services/repository'>" +
                           "<Version>" + XmlUtilities.XmlEncode(version) + "</Version>" +
                           "<OS>" + XmlUtilities.XmlEncode(os) + "</OS>" +
                           "<MinimumOSVersion>" + XmlUtilities.XmlEncode(minOSVersion) + "</MinimumOSVersion>" +
                           "<SupportedDeviceType>" + XmlUtilities.XmlEncode(deviceType) + "</SupportedDeviceType>" +
                           "<MinimumDeviceVersion>" + XmlUtilities.XmlEncode(minDeviceVersion) + "</MinimumDeviceVersion>" +
                           "<LaunchURL>" + XmlUtilities.XmlEncode(launchURL) + "</LaunchURL>" ;
        if (binaryName != null)
        {
            returnXml += "<BinaryName>" + XmlUtilities.XmlEncode(binaryName) + "</BinaryName>";
        }
        returnXml += "</MobileApp>";
        return returnXml;
    }

    /**
     * Both arguments must be non-null. The OS is compared case-insensitively as a whole string and
     * the extension is matched on the lowercased name, so ("App.IPA", "ios") gives true. UNIVERSAL
     * ("ios,android") matches neither branch and gives false.
     */
    public static boolean isValidMobileApp(String fileName, String os)
    {
        if(os.equalsIgnoreCase(IOS) && fileName.toLowerCase().endsWith(IOS_APP_EXTENSION))
        {
            return true;
        }
        if(os.equalsIgnoreCase(ANDROID) && fileName.toLowerCase().endsWith(ANDROID_APP_EXTENSION))
        {
            return true;
        }
        return false;
    }
}
