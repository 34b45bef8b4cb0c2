/*
 * Checks XpathGenerator through xpathOf, which generates an XPath for a node and asserts that the
 * path selects exactly that node again. The cases cover root paths with positions, prefixed names,
 * anchoring on a unique attribute, and one generator and holder reused across calls.
 */
package com.dalnonex.common.xml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPaths generated for a node must select that node, and only it, again.
 */
public class XpathGeneratorTest
{
	private static String xpathOf(XmlDocument oDocument, Node oNode, short eType) throws Exception
	{
		FoundXpath oFound = new FoundXpath(null, 0);
		new XpathGenerator(false, false, false).nodeToXpath(oNode, "searched", eType, oFound);
		NodeList oMatches = oDocument.selectNodeList(oFound.getXpath());
		// The path must give exactly one match, and it must be the same object, so a path that
		// also selects a twin elsewhere fails.
		assertEquals(oFound.getXpath(), 1, oMatches.getLength());
		assertSame(oFound.getXpath(), oNode, oMatches.item(0));
		return oFound.getXpath();
	}

	@Test
	public void nodeWithoutAnchorGetsPathFromRootWithEachIndexOnce() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<root><a><item/><item k='v'>t</item></a><a><item/><item k='v'>t</item></a></root>");
		Element oItem = (Element) oDocument.selectSingleNode("/root/a[1]/item[2]").getNode();
		// With no unique attribute to anchor on, the path starts at the root. text() and @k are
		// then appended for the text and attribute nodes.
		assertEquals("/root/a[1]/item[2]", xpathOf(oDocument, oItem, Node.ELEMENT_NODE));
		assertEquals("/root/a[1]/item[2]/text()", xpathOf(oDocument, oItem.getFirstChild(), Node.TEXT_NODE));
		assertEquals("/root/a[1]/item[2]/@k", xpathOf(oDocument, oItem.getAttributeNode("k"), Node.ATTRIBUTE_NODE));
	}

	@Test
	public void prefixedNodesAreMatchedByTheirLocalNames() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<root><a><x/><p:item xmlns:p='u'/></a><b><x/><p:item xmlns:p='u'/></b></root>");
		// item(1) is the p:item under b, and the identical copy under a makes a distinguishing
		// path necessary.
		xpathOf(oDocument, oDocument.getElementsByTagName("p:item").item(1), Node.ELEMENT_NODE);
		oDocument = new XmlDocument("<root xmlns:p='u'><a><item/><p:item p:k='1'/></a></root>", true);
		Element oItem = (Element) oDocument.getElementsByTagName("p:item").item(0);
		xpathOf(oDocument, oItem, Node.ELEMENT_NODE);
		xpathOf(oDocument, oItem.getAttributeNode("p:k"), Node.ATTRIBUTE_NODE);
	}

	@Test
	public void reusedGeneratorKeepsTheShorterXpathOfTwoCalls() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<root><a><item/><item/></a><a><item/><item/></a><c id='x'><d><e><item/></e></d></c><c><d><e><item/></e></d></c></root>");
		XpathGenerator oGenerator = new XpathGenerator(false, false, false);
		FoundXpath oFound = new FoundXpath(null, 0);
		oGenerator.nodeToXpath(oDocument.selectSingleNode("/root/c[1]/d/e/item").getNode(), "searched", Node.ELEMENT_NODE, oFound);
		// The unique @id='x' on the first c anchors the path, and // skips d and e.
		assertEquals("//*[local-name()='c' and @id='x']//*[local-name()='item']", oFound.getXpath());
		oGenerator.nodeToXpath(oDocument.selectSingleNode("/root/a[1]/item[2]").getNode(), "searched", Node.ELEMENT_NODE, oFound);
		// This 18-character absolute path is shorter than the anchored one from the first call, so
		// it replaces that path in the shared holder.
		assertEquals("/root/a[1]/item[2]", oFound.getXpath());
	}

	@Test
	public void uniqueAttributeAnchorsThePathUnlessItHoldsTheSearchedText() throws Exception
	{
		XmlDocument oDocument = new XmlDocument("<r><s id='searched'><i/></s><s id='k'><i/></s></r>");
		assertEquals("//*[local-name()='s' and @id='k']", xpathOf(oDocument, oDocument.selectSingleNode("/r/s[2]").getNode(), Node.ELEMENT_NODE));
		// The first s has an id equal to the search text, so that id is not used as an anchor,
		// while the second s is anchored on id='k'.
		assertFalse(xpathOf(oDocument, oDocument.selectSingleNode("/r/s[1]").getNode(), Node.ELEMENT_NODE).contains("searched"));
	}
}
