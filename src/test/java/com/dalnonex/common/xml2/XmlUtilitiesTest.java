package com.dalnonex.common.xml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;

import org.junit.Test;

/**
 * Text encoding and checking helpers of XmlUtilities.
 */
public class XmlUtilitiesTest
{
	@Test
	public void decodingReversesEncodingOnce()
	{
		String strText = "x &lt; y & \"z\"\r'";
		assertEquals(strText, XmlUtilities.MessageDocumentXmlDecode(XmlUtilities.MessageDocumentXmlEncode(strText)));
		assertEquals(strText, XmlUtilities.XmlDecode(XmlUtilities.XmlEncode(strText)));
	}

	@Test
	public void charactersOutsideTheBasicPlaneAreValidButControlCharactersAndLoneSurrogatesAreNot()
	{
		String strEmoji = "a\uD83D\uDE00b";
		assertFalse(XmlUtilities.containsInvalidXMLCharacter(strEmoji));
		assertEquals(strEmoji, XmlUtilities.replaceInvalidXMLCharacters(strEmoji, "?"));
		assertTrue(XmlUtilities.containsInvalidXMLCharacter("a\u0001"));
		assertEquals("a?b?", XmlUtilities.replaceInvalidXMLCharacters("a\u0001b\uD83D", "?"));
	}

	@Test
	public void documentWrittenToFileLeavesTheFileClosed() throws Exception
	{
		assumeTrue(new File("/proc/self/fd").isDirectory());
		File oFile = File.createTempFile("doc", ".xml");
		oFile.deleteOnExit();
		XmlUtilities.transformDoctoFile(XmlUtilities.getXMLDocument("<a/>"), oFile.getPath());
		for (File oDescriptor : new File("/proc/self/fd").listFiles())
		{
			assertNotEquals(oFile.getCanonicalPath(), oDescriptor.getCanonicalPath());
		}
	}

	@Test
	public void xpathLiteralMatchesValuesWithBothKindsOfQuote() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<r><i v=\"a'b&quot;c\"/><i v='x'/></r>");
		assertEquals(1, oDocument.selectNodeList("//i[@v=" + XmlUtilities.getAttributeValueXPath("a'b\"c") + "]").getLength());
	}
}
