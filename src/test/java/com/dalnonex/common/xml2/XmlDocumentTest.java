/*
 * Exercises the xml2 library end to end. Documents are parsed from a file, stream, URL, string or
 * HTML, then queried by XPath with and without namespaces and edited in place. Output goes out as
 * text, through a stream writer or through the indenting writer, and the shared transformed-HTML
 * cache is also covered.
 */
package com.dalnonex.common.xml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalnonex.common.exceptions.CommonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parsing, querying, editing and writing XML through the xml2 library.
 */
public class XmlDocumentTest
{
	@Rule
	public TemporaryFolder m_oTemp = new TemporaryFolder();

	@Test
	public void parsedFileStreamAndUrlCanBeQueriedEditedAndSerialized() throws Exception
	{
		File oFile = m_oTemp.newFile("a.xml");
		FileUtils.writeStringToFile(oFile, "<r><s n='1'>x</s><s n='2'/></r>", "UTF-8");
		XmlDocument oDocument = new XmlDocument(oFile);
		InputStream oStream = new FileInputStream(oFile);
		assertEquals("x", new XmlDocument(oStream).selectString("/r/s[@n='1']"));
		oStream.close();
		assertEquals(2, XmlUtilities.getXMLDocumentFromURL(oFile.toURI().toURL()).getElementsByTagName("s").getLength());

		XmlNode oRoot = new XmlNode(oDocument.getDocumentElement());
		// item(1) is the second s, and changing its attribute node edits the document in place.
		oRoot.findChildNodesWithName("s").item(1).getAttributes().getNamedItem("n").setNodeValue("3");
		oRoot.selectSingleNode("s[@n='1']").removeSelf();
		// No t exists yet, so findOrCreateNode adds one. setInnerText stores the '<' as text, and
		// the output escapes it.
		oRoot.findOrCreateNode("t").setInnerText("a<b");
		oRoot.importXmlFragment("<u/>");
		// The expected text shows the first s removed, with t and then u appended after the
		// remaining s.
		assertEquals("<r><s n=\"3\"/><t>a&lt;b</t><u/></r>", oDocument.getOuterXml(true));
		// A path with no match gives null rather than throwing.
		assertNull(oDocument.selectSingleNode("/r/missing"));
	}

	@Test
	public void nodeListGivesNullOutsideItsRange() throws Exception
	{
		XmlNodeList oList = new XmlNode(new XmlDocument("<r><s/></r>").getDocumentElement()).findChildNodesWithName("s");
		// Indexes past either end of the list give null instead of an exception.
		assertNull(oList.item(1));
		assertNull(oList.item(-1));
	}

	@Test
	public void namespacesOfTheDocumentResolvePrefixesIncludingAGeneratedOne() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<r xmlns='urn:d' xmlns:q='urn:q'><q:i>1</q:i><j>2</j></r>", true);
		XmlNamespaceList oNamespaces = new XmlNamespaceList();
		oNamespaces.addNamespacesFromDocument(oDocument);
		assertEquals("1", oDocument.selectSingleNode("//q:i", oNamespaces).getTextContent());
		// The default namespace has no prefix in the source, so addNamespacesFromDocument gives it
		// a generated one. An unprefixed XPath step would match only elements in no namespace, so
		// the path has to use that prefix.
		String strDefault = oNamespaces.getPrefix("urn:d");
		assertEquals("2", oDocument.selectSingleNode("/" + strDefault + ":r/" + strDefault + ":j", oNamespaces).getTextContent());
	}

	@Test
	public void htmlIsParsedIntoATree() throws Exception
	{
		// The unclosed br, td and tr are repaired into a tree, and the query expects upper-case
		// element names.
		XmlDocument oDocument = new XmlDocument(XmlUtilities.getHTMLDocument(new StringReader("<p>a<br>b<table><tr><td>c<td>d</table>"), true));
		assertEquals("d", oDocument.selectString("/HTML/BODY//TR/TD[2]"));
	}

	@Test
	public void xmlThatIsNotWellFormedThrowsCommonException() throws Exception
	{
		try
		{
			new XmlDocument("<a><b></a>");
			fail();
		}
		catch (CommonException e)
		{
			assertEquals(CommonException.c_strNotWellFormedXML, e.getMessageID());
		}
	}

	@Test
	public void documentWithTextAndCommentsIsWrittenToStreamWriter() throws Exception
	{
		StringWriter oOut = new StringWriter();
		XMLStreamWriter oWriter = XmlUtilities.getXMLStreamWriter(oOut);
		// The entity stays escaped and the comment is kept, while the single-quoted attribute
		// comes out in double quotes.
		new XmlDocument("<a x='1'><b>hi &amp; bye</b><!--c--></a>").writeToXMLStreamWriter(oWriter);
		oWriter.flush();
		assertEquals("<a x=\"1\"><b>hi &amp; bye</b><!--c--></a>", oOut.toString());
	}

	@Test
	public void formattedWriterIndentsChildElementsAndLenientWriterSkipsNulls() throws Exception
	{
		StringWriter oOut = new StringWriter();
		XMLStreamWriter oWriter = new XmlStreamWriterFormatted(oOut);
		oWriter.writeStartElement("a");
		oWriter.writeStartElement("b");
		oWriter.writeCharacters("x");
		oWriter.writeEndElement();
		oWriter.writeEmptyElement("c");
		oWriter.writeStartElement("d");
		// A null attribute value is written as empty, and the null text on the next line writes
		// nothing.
		oWriter.writeAttribute("k", null);
		oWriter.writeCharacters(null);
		oWriter.writeEmptyElement("e");
		oWriter.writeEndElement();
		oWriter.writeEndElement();
		oWriter.flush();
		// Each child starts a new line, indented two spaces per level, but an element holding only
		// text stays on one line. The replace drops any space before "/>", so the comparison does
		// not depend on how empty elements are written.
		assertEquals("\n<a>\n  <b>x</b>\n  <c/>\n  <d k=\"\">\n    <e/>\n  </d>\n</a>", oOut.toString().replace(" />", "/>"));
	}

	@Test
	public void transformedHtmlCacheGivesBackWhatWasPutUntilCleared()
	{
		TransformedXMLCache oCache = TransformedXMLCache.getInstance();
		oCache.putCachedHTML("md5", "<p/>");
		assertEquals("<p/>", oCache.getCachedHTML("md5"));
		assertNull(oCache.getCachedHTML("other"));
		// The cache is a single shared instance, so clearing it also keeps this entry out of other
		// tests.
		oCache.clear();
		assertNull(oCache.getCachedHTML("md5"));
	}
}
