/*
 * Checks that getMobileAppBody builds a MobileApp element in the repository namespace, and that
 * isValidMobileApp accepts an app file only for a matching OS.
 */
package com.dalnonex.common.mobile.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalnonex.common.xml2.XmlDocument;

import org.junit.Test;

/**
 * The MobileApp body of a mobile app object and the check of an app file's type.
 */
public class MobileAppTest
{
	@Test
	public void bodyHoldsEncodedValuesAndLeavesOutAMissingBinaryName() throws Exception
	{
		// The '&' in the launch URL has to be escaped for the body to parse, and the concat below
		// reads it back unescaped.
		String strBody = MobileApp.getMobileAppBody("1.0", MobileApp.ANDROID, "10", "phone", "1", "touchtest-a&b://", null);
		XmlDocument oBody = new XmlDocument(strBody);
		assertEquals("http://www.dalnonex.com/services/repository", oBody.getDocumentElement().getAttribute("xmlns"));
		assertEquals("1.0|android|10|phone|1|touchtest-a&b://", oBody.selectString("concat(/MobileApp/Version, '|', /MobileApp/OS, '|', "
			+ "/MobileApp/MinimumOSVersion, '|', /MobileApp/SupportedDeviceType, '|', /MobileApp/MinimumDeviceVersion, '|', /MobileApp/LaunchURL)"));
		// A null binary name leaves the BinaryName element out rather than writing it empty.
		assertEquals(0, oBody.selectNodeList("/MobileApp/BinaryName").getLength());
		assertEquals("a.apk", new XmlDocument(MobileApp.getMobileAppBody("1", "android", "", "", "", "", "a.apk")).selectString("/MobileApp/BinaryName"));
	}

	@Test
	public void fileTypeMustMatchTheOperatingSystem()
	{
		// The upper-case extension and the lower-case "ios" string are both accepted.
		assertTrue(MobileApp.isValidMobileApp("Game.IPA", "ios"));
		assertTrue(MobileApp.isValidMobileApp("game.apk", MobileApp.ANDROID));
		assertFalse(MobileApp.isValidMobileApp("game.apk", MobileApp.IOS));
		// An .apk file is refused for UNIVERSAL as well as for IOS.
		assertFalse(MobileApp.isValidMobileApp("game.apk", MobileApp.UNIVERSAL));
	}
}
