/*
 * Builds a short XPath that selects one given element, text node or attribute in its DOM document,
 * trying predicate-based expressions before falling back to a positional path. nodeToXpath stores
 * the target and its owning element in instance fields. getNodeXpath then climbs from that element
 * toward the document element, or a chosen parent. At each level, checkNodeForUniqueAttribute
 * assembles candidate predicates from names, attribute values and text, and evaluates each against
 * the whole document, accepting the first that matches exactly one node. The number of levels
 * climbed is the path length, and the shortest length is kept across calls on one instance so that
 * longer climbs are cut off.
 */
package com.dalnonex.common.xml2;

import com.dalnonex.common.exceptions.CommonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XpathGenerator {
	/**
	 * When set, element names in positional steps are upper-cased before use, including inside
	 * local-name tests.
	 */
	private boolean m_bUpper = false;
	/**
	 * When set, every positional step uses a local-name() test instead of the bare element name.
	 */
	private boolean m_bNamespaceAware = false;
	/**
	 * HTML mode restricts attribute predicates to the priority list first, then to non-blacklisted
	 * attributes.
	 */
	private boolean m_bHtml = false;
	private Node m_oParent = null;
	/**
	 * Predicate path found by the current run; once non-null, getNodeNameXpath returns "" so no
	 * positional steps are added below it.
	 */
	private String m_strNodeXpath = null;
	private String m_strSearchString = null;
	/**
	 * URL-encoded form of the search string, so attribute values holding it in either form are
	 * kept out of predicates.
	 */
	private String m_strSearchStringEncoded = null;
	/**
	 * Not reset by nodeToXpath, so one instance compares every node it is given and only records a
	 * path shorter than all earlier ones.
	 */
	private int m_iBestXpathLength = Integer.MAX_VALUE;
	/**
	 * Levels climbed above the target's element in the current run; 0 means a predicate matched at
	 * the element itself.
	 */
	private int m_iCurrentXpathLength = 0;
	private Node m_oInitialNode = null;
	/**
	 * Predicates describing the target's element, computed once per run and combined with
	 * ancestor, sibling and child predicates.
	 */
	private String[] m_oInitialNodeAttributeXpaths = null;
	private Node m_oOwnerDocument = null;
	private short m_eNodeType = 0;
	private String m_strSuffix = null;
	private XPathFactory m_oXpathFactory = null;
	private XPath m_oXpath = null;
	/**
	 * HTML attributes never used as predicates in HTML mode.
	 */
	private static final String[] s_oBlacklistedAttributes = {
		"abbr",
		"accept-charset",
		"accept",
		"align",
		"alink",
		"archive",
		"axis",
		"background",
		"bgcolor",
		"border",
		"cellpadding",
		"cellspacing",
		"char",
		"charoff",
		"charset",
		"clear",
		"code",
		"codebase",
		"codetype",
		"color",
		"cols",
		"colspan",
		"compact",
		"coords",
		"data",
		"datetime",
		"declare",
		"defer",
		"dir",
		"enctype",
		"face",
		"for",
		"frame",
		"frameborder",
		"headers",
		"height",
		"hreflang",
		"hspace",
		"ismap",
		"lang",
		"link",
		"longdesc",
		"marginheight",
		"marginwidth",
		"maxlength",
		"media",
		"method",
		"multiple",
		"nohref",
		"noresize",
		"noshade",
		"nowrap",
		"object",
		"profile",
		"prompt",
		"readonly",
		"rel",
		"rev",
		"rows",
		"rowspan",
		"rules",
		"scope",
		"scrolling",
		"shape",
		"size",
		"span",
		"standby",
		"start",
		"style",
		"summary",
		"tabindex",
		"target",
		"text",
		"type",
		"usemap",
		"valign",
		"valuetype",
		"vlink",
		"vspace",
		"width",
		"contenteditable",
		"contextmenu",
		"draggable",
		"hidden",
		"item",
		"itemprop",
		"spellcheck",
		"subject",
		"tabindex"
	};
	/**
	 * In HTML mode these are tried before text content and before other attributes, so predicates
	 * prefer them.
	 */
	private static final String[] s_oPriorityAttributes = { "id", "name", "title", "label", "value", "ref" };
	private static final HashSet<String> s_oBlacklistedAttributesSet = new HashSet<String>(Arrays.asList(s_oBlacklistedAttributes));
	private static final HashSet<String> s_oPriorityAttributesSet = new HashSet<String>(Arrays.asList(s_oPriorityAttributes));
	
	
	/**
	 * Generated xpaths stop walking up the tree at the given parent element.
	 * @param oParent
	 */
	public XpathGenerator(Node oParent) {
		m_oParent = oParent;
		// Namespace awareness is forced, so every positional step below the parent is a local-name
		// test.
		m_bNamespaceAware = true;
	}
	
	public XpathGenerator(boolean bUpper, boolean bNamespaceAware, boolean bHtml) {
		m_bUpper = bUpper;
		m_bNamespaceAware = bNamespaceAware;
		m_bHtml = bHtml;
	}
	
	/**
	 * Returns true only when the target's own element could be identified uniquely, i.e. no levels
	 * were climbed, the shortest possible result.
	 */
	public boolean nodeToXpath(Node oNode, String strSearchString, short nodeType, FoundXpath foundXpath) {
		m_oInitialNode = oNode;
		m_oOwnerDocument = oNode.getOwnerDocument();
		m_eNodeType = nodeType;
		m_strSuffix = getSuffix();
		m_iCurrentXpathLength = 0;
		m_strNodeXpath = null;
		m_strSearchString = strSearchString;
		m_strSearchStringEncoded = XmlUtilities.urlEncodeString(strSearchString);
		
		// For text and attributes the predicates describe the element that contains them; the
		// suffix then steps to the target.
		Node parentNode = getInitialNodeParent();
		m_oInitialNodeAttributeXpaths = getNodeAttributeXpath(parentNode);
		
		// getNodeXpath sets m_iCurrentXpathLength, compared below; its path already ends with the
		// element's own index, so no index is added here.
		String strXpath = getNodeXpath(parentNode)+m_strSuffix;
		// A run that reaches the current best length is cut short by getNodeXpath and fails this
		// test, so a partial path is never recorded.
		if (m_iCurrentXpathLength < m_iBestXpathLength) {
			m_iBestXpathLength = m_iCurrentXpathLength;
			foundXpath.setXpath(strXpath);
			foundXpath.setXpathLength(m_iCurrentXpathLength);
		}
		
		if (m_iCurrentXpathLength == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Throws CommonException for any node type other than text, attribute or element, which
	 * nodeToXpath passes on to its caller.
	 */
	private Node getInitialNodeParent() {
		if (m_eNodeType == Node.TEXT_NODE) {
			return m_oInitialNode.getParentNode();
		} else if (m_eNodeType == Node.ATTRIBUTE_NODE) {
			return ((Attr) m_oInitialNode).getOwnerElement();
		} else if (m_eNodeType == Node.ELEMENT_NODE) {
			return m_oInitialNode;
		}
		// Invalid element type
		throw new CommonException("Invalid element type for Xpath");
	}
	
	/**
	 * Needs the state nodeToXpath sets. Java evaluates the concatenation left to right, so the
	 * ancestor part is built first; if it set m_strNodeXpath, the name and index of this level
	 * collapse to "".
	 */
	public String getNodeXpath(Node oNode) {
		
		if (shouldStopRecursing(oNode)) {
			if (m_strNodeXpath != null) {
				return m_strNodeXpath;
			}
			else {
				return getNodeNameXpath(oNode);
			}
		}
		
		// Counted before recursing, so the ancestor check sees how many levels separate it from
		// the target.
		m_iCurrentXpathLength++;
		
		// A path this long cannot beat the best, so the climb stops with a dummy result.
		if (m_iCurrentXpathLength == m_iBestXpathLength) {
			return "";
		}
		else {
			return getNodeXpath(oNode.getParentNode()) + getNodeNameXpath(oNode) + getNodeIndex(oNode);
		}
	}
	
	/**
	 * Levels climbed in the last run.
	 */
	public int getXpathLength() {
		return m_iCurrentXpathLength; 
	}
	
	/**
	 * Predicate path of the last run, or null if the run ended on a positional path.
	 */
	public String getXpath() {
		return m_strNodeXpath;
	}
	
	private String getSuffix() {
		
		if (m_eNodeType == Node.TEXT_NODE) {
			return "/text()"+getTextIndex(m_oInitialNode);
		}
		
		else if (m_eNodeType == Node.ATTRIBUTE_NODE) {
			// A prefixed name is tested by its local name, as the prefix is bound to nothing where
			// the xpath is evaluated.
			return "/@" + (m_oInitialNode.getNodeName().indexOf(":") >= 0 ? "*[local-name()='" + XmlUtilities.stripNameSpace(m_oInitialNode.getNodeName()) + "']" : m_oInitialNode.getNodeName());
		}
		else {
			return "";
		}
	}
	
	/**
	 * Counts text siblings before oNode. For example, children [text, b, text] give "[2]" for the
	 * last text, while a text node that is the first child gets no index.
	 */
	private String getTextIndex(Node oNode) {
		String strIndexToAppend = "";
		Node oParentNode = oNode.getParentNode();
		int i;
		int iTextNodeCount = 0;
		
		for (i = 0; i < oParentNode.getChildNodes().getLength(); i++) {
			if (oParentNode.getChildNodes().item(i).equals(oNode)) {
				if (i != 0) {
					strIndexToAppend = "["+(iTextNodeCount+1) +"]";
				}
				break;
			}
			else if (oParentNode.getChildNodes().item(i).getNodeType() == Node.TEXT_NODE) {
				iTextNodeCount++;
			}
		}
		
		return strIndexToAppend;
	}
	
	/**
	 * Called first for its side effect: a unique predicate is stored in m_strNodeXpath before the
	 * boundary checks.
	 */
	private boolean shouldStopRecursing(Node oNode) {
		if (hasUniqueAttribute(oNode)) {
			return true;
		}
		
		if (m_oParent == null) {
			return isDocumentElementNode(oNode);
		}

		return m_oParent.equals(oNode);
	}
	
	private boolean hasUniqueAttribute(Node oNode) {
		String successfulXpath = checkNodeForUniqueAttribute(oNode);
		if (successfulXpath != null) {
			m_strNodeXpath = successfulXpath;
			return true;
		}
		else {
			return false;
		}
	}
	private NodeList getNodeListFromXpath(String strXpath) {
		return getNodeListFromXpath(strXpath, m_oOwnerDocument);
	}
	
	/**
	 * The XPath engine is created lazily and reused; an invalid expression yields null, which
	 * callers treat as no match.
	 */
	private NodeList getNodeListFromXpath(String strXpath, Node parentNode) {
		if (m_oXpathFactory == null) {
			m_oXpathFactory = XPathFactory.newInstance();
		}
		
		if (m_oXpath == null) {
			m_oXpath = m_oXpathFactory.newXPath();
		}
		
		try {
			return (NodeList)m_oXpath.evaluate(strXpath, parentNode, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}	
		
	}
	
	/**
	 * Always searches from the owner document, so uniqueness is checked against the whole tree,
	 * not a subtree.
	 */
	private boolean isUniqueNode(String strXpath) {
		NodeList nodeList = getNodeListFromXpath(strXpath);
		return nodeList != null && nodeList.getLength() == 1;
	}
	
	/**
	 * Runs at length 0. A text target is tested as "//text()", an attribute as
	 * "//@*[local-name()=...]". When unique, "/" plus the suffix gives the final path.
	 */
	private String checkFirstNodeForUniqueAttribute(String prependToNodeName) {
		// First, check if any name or local name would produce a unique xpath; elements and
		// attributes are tested by local name, as they are returned.
		if (isUniqueNode("//" + (m_eNodeType == Node.TEXT_NODE ? getNodeName(m_oInitialNode) : prependToNodeName + "*[local-name()='" + getNodeName(m_oInitialNode) + "']"))) {
			if (m_strSuffix.equals("")) {
				return "//*[local-name()='" + getNodeName(m_oInitialNode) + "']"; 
			}
			// With the suffix appended this becomes "//text()" or "//@name", which the local-name
			// test above shows unique.
			return "/";
		}
		
		// Then, check any attribute of the tag which would produce a unique xpath  
		for (String nodeAttributeXpath: m_oInitialNodeAttributeXpaths) {
			String xpath = "//*" + nodeAttributeXpath;
			if (isUniqueNode(xpath)) {
				return xpath;
			}
		}
		return null;
	}
	
	/**
	 * Receives the target's element, so its siblings include the element itself; text and comment
	 * siblings contribute no predicates.
	 */
	private String checkSiblingsForUniqueAttribute(Node oNode) {
		NodeList siblingList = oNode.getParentNode().getChildNodes();
		for (int ndx = 0; ndx < siblingList.getLength(); ndx++) {
			Node siblingNode = siblingList.item(ndx);
			String[] siblingAttributes = getNodeAttributeXpath(siblingNode);
			for (String siblingAttribute: siblingAttributes) {
				for (String nodeAttributeXpath: m_oInitialNodeAttributeXpaths) {
					// Selects a child matching the target predicate whose parent also has a child
					// matching the sibling predicate.
					String xpath = "//*[./*" + siblingAttribute + "]/*" + nodeAttributeXpath;
					if (isUniqueNode(xpath)) {
						return xpath;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Uses the target element's children to narrow its own predicates.
	 */
	private String checkChildrenForUniqueAttribute(Node oNode) {
		NodeList childList = oNode.getChildNodes();
		for (int ndx = 0; ndx < childList.getLength(); ndx++) {
			Node childNode = childList.item(ndx);
			String[] childAttributes = getNodeAttributeXpath(childNode);
			for (String childAttribute: childAttributes) {
				for (String nodeAttributeXpath: m_oInitialNodeAttributeXpaths) {
					String xpath = "//*" + nodeAttributeXpath.substring(0, nodeAttributeXpath.length()-1) + 
							" and ./*" + childAttribute + "]";
					if (isUniqueNode(xpath)) {
						return xpath;
					}
				}
			}
		}
		return null;
	}

	private String checkNodeForUniqueAttribute(Node oNode) {
				
		String delimeter = "";
		if (m_iCurrentXpathLength == 1) {
			delimeter = "/*";
		}
		else if (m_iCurrentXpathLength > 1) {
			delimeter = "//*";
		}
		
		String prependToNodeName = "";
		if (m_eNodeType == Node.ATTRIBUTE_NODE) {
			prependToNodeName = "@";
		}
		
		if (m_iCurrentXpathLength == 0) {
			return checkFirstNodeForUniqueAttribute(prependToNodeName);
		}
		
		String[] nodeAttributeXpaths = getNodeAttributeXpath(oNode);
		
		for (int ndx = 0; ndx < nodeAttributeXpaths.length; ndx++) {
			String nodeAttributeXpath = nodeAttributeXpaths[ndx];
			// Tested by local name, as in checkFirstNodeForUniqueAttribute.
			if (isUniqueNode("//*" + nodeAttributeXpath + "//" + (m_eNodeType == Node.TEXT_NODE ? getNodeName(m_oInitialNode) : prependToNodeName + "*[local-name()='" + getNodeName(m_oInitialNode) + "']"))) {
				if (m_strSuffix.equals("")) {
					return "//*" + nodeAttributeXpath + "/" + "/*[local-name()='" + getNodeName(m_oInitialNode) + "']";
				}
				return "//*" + nodeAttributeXpath + "/";
			}
			for (int ndx2 = 0; ndx2 < m_oInitialNodeAttributeXpaths.length; ndx2++) {
				String initialNodeAttributeXpath = m_oInitialNodeAttributeXpaths[ndx2];
				String strIndex = "";
				// Only the first target predicate, the plain local-name test, needs a sibling
				// index, and only when oNode is the direct parent.
				if (ndx2 == 0 && m_iCurrentXpathLength == 1) {
					strIndex = getNodeIndex(getInitialNodeParent());
				}
				String xpath = "//*" + nodeAttributeXpath + delimeter + initialNodeAttributeXpath + strIndex;
				
				if(isUniqueNode(xpath)) {
					try {
						// An indexed path is accepted only when a single element matching the
						// ancestor predicate has a child matching the target predicate, so the
						// index counts within one parent; evaluation errors just skip it.
						if (strIndex.length() == 0 || 
							((Number)m_oXpath.evaluate("count(//*" + nodeAttributeXpath.substring(0, nodeAttributeXpath.length()-1) + 
								" and ./*" + initialNodeAttributeXpath + "])", m_oOwnerDocument, XPathConstants.NUMBER)).intValue() == 1) {
							return xpath;
						}
					} catch (XPathExpressionException e) {
						// Do nothing
					}
				}
				
				// Check if there is only one ancestor with the given attribute below parent.
				NodeList ancestorNodeList = getNodeListFromXpath("//*" + nodeAttributeXpath);
				// With a single matching ancestor, the index is the target's position among that
				// ancestor's descendants of the same name, because "./" plus "/name" yields
				// ".//name".
				if (ancestorNodeList != null && ancestorNodeList.getLength() == 1) {
					Node ancestorNode = ancestorNodeList.item(0);
					NodeList children = getNodeListFromXpath("./" + getNodeNameXpath(getInitialNodeParent()), ancestorNode);
					String index = getIndexOfChild(getInitialNodeParent(), children);
					xpath = "//*" + nodeAttributeXpath + "//*" + initialNodeAttributeXpath + index;
					if (isUniqueNode(xpath)) return xpath;
				}
			}
		}
		
		// Sibling and child combinations are tried only next to the target, after all predicates
		// of the direct parent fail.
		if (m_iCurrentXpathLength == 1) {
			String xpath = checkSiblingsForUniqueAttribute(getInitialNodeParent());
			if (xpath != null) {
				return xpath;
			}
			xpath = checkChildrenForUniqueAttribute(getInitialNodeParent());
			return xpath;
		}
		
		return null;
	}
	
	private String getNodeIndex(Node oNode) {
		NodeList oChildren = null;
		
		// Removing the slash turns "/name" into a step relative to the parent, matching only
		// same-named siblings.
		oChildren = getNodeListFromXpath(getNodeNameXpath(oNode).replace("/", ""), oNode.getParentNode());
		
		return getIndexOfChild(oNode,oChildren);
		
	}
	
	/**
	 * Returns "[n]" (1-based) only when there are at least two candidates, and throws
	 * CommonException if oChild is not among them.
	 */
	private String getIndexOfChild(Node oChild,NodeList oChildren) {
		
		if (oChildren != null && oChildren.getLength() >= 2) {						
			for (int i = 0; i < oChildren.getLength(); i++) {
				if (oChildren.item(i).equals(oChild)) {					
					return "[" + (i+1) + "]";
				}			
			}
		
			throw new CommonException("XpathGenerator.invalidIndexOfChild");
		}
			
		return "";
		
	}
	
	private String getNodeNameXpath(Node oNode) {
		
		if (m_strNodeXpath != null) {
			return "";
		}
		
		String strNodeName = oNode.getNodeName();
		
		if (m_bUpper) {
			strNodeName = strNodeName.toUpperCase();
		}
		
		// A prefixed name is always tested by local name, even when namespace awareness is off.
		if (m_bNamespaceAware  || strNodeName.indexOf(":") >= 0) {
			strNodeName = "*[local-name()=" + XmlUtilities.getAttributeValueXPath(XmlUtilities.stripNameSpace(strNodeName)) + "]";
		}
		
		return "/" + strNodeName;
	}
	
	private static boolean isDocumentElementNode(Node oNode) {
		// A DOM Document node is named "#document", so this stops at the document element or at a
		// detached node.
		return oNode.getParentNode() == null || oNode.getParentNode().getNodeName().toLowerCase().equals("#document");
	}
	
	/**
	 * Only an element with exactly one child, a text node, yields content; mixed content gives "".
	 */
	private static String getTextContentFromNode(Node oNode) {
		NodeList childNodes = oNode.getChildNodes();
		return childNodes.getLength() == 1 && childNodes.item(0).getNodeType() == Node.TEXT_NODE ? oNode.getTextContent() : "";
	}

	/**
	 * Checks the raw and URL-encoded forms of the search string.
	 */
	private boolean stringDoesNotContainSearchTerm(String strValue)
	{
		return strValue.indexOf(m_strSearchString) == -1 &&
			   strValue.indexOf(m_strSearchStringEncoded) == -1;
	}
	
	/**
	 * Order matters: callers accept the first unique predicate. The plain local-name test always
	 * comes first, and callers rely on that for indexing; text, attribute and comment nodes give
	 * none.
	 */
	private String[] getNodeAttributeXpath(Node oNode) {
		
		if (oNode.getNodeType() == Node.TEXT_NODE ||
			oNode.getNodeType() == Node.ATTRIBUTE_NODE ||
			oNode.getNodeType() == Node.COMMENT_NODE) {
			
			return new String[0];
		}
		
		ArrayList<String> alAttributeXpaths = new ArrayList<String>();
		NamedNodeMap attributesList = oNode.getAttributes();
		alAttributeXpaths.add("[local-name()='" + getNodeName(oNode) + "']");
		String strNodeLocalName = getNodeName(oNode);
		
		//Pass through attributes first to find priority attributes
		for (int i=0; i<oNode.getAttributes().getLength(); i++) {
			String attributeName = attributesList.item(i).getNodeName();
			String attributeValue = attributesList.item(i).getTextContent();
			
			// Outside HTML mode, every attribute whose value avoids the search term is used.
			if (stringDoesNotContainSearchTerm(attributeValue) &&
				(!m_bHtml || s_oPriorityAttributesSet.contains(attributeName))) {
					alAttributeXpaths.add("[local-name()='" + strNodeLocalName + "' and @" + attributeName + "=" + XmlUtilities.getAttributeValueXPath(attributeValue) + "]");
			}
		}
		
		String strNodeTextContent = getTextContentFromNode(oNode);
		if (!strNodeTextContent.isEmpty() &&
			stringDoesNotContainSearchTerm(strNodeTextContent)) {
			alAttributeXpaths.add("[local-name()='" + strNodeLocalName + "' and text()=" + XmlUtilities.getAttributeValueXPath(strNodeTextContent) + "]");
			
			// Text with surrounding whitespace also gets a contains() test on the trimmed value,
			// which still matches if the whitespace differs.
			String strTrimmedText = strNodeTextContent.trim();
			if (!strTrimmedText.equals(strNodeTextContent)) {
				alAttributeXpaths.add("[local-name()='" + strNodeLocalName + "' and contains(text(), " + XmlUtilities.getAttributeValueXPath(strTrimmedText) + ")]");
			}
		}
		
		// Remaining HTML attributes come last; priority ones were added in the first pass and
		// blacklisted ones are skipped.
		if (m_bHtml) {
			for (int i=0; i<oNode.getAttributes().getLength(); i++) {
				String attributeName = attributesList.item(i).getNodeName();
				String attributeValue = attributesList.item(i).getTextContent();
				
				if (stringDoesNotContainSearchTerm(attributeValue) &&
					!s_oBlacklistedAttributesSet.contains(attributeName) &&
					!s_oPriorityAttributesSet.contains(attributeName)) {
						alAttributeXpaths.add("[local-name()='" + strNodeLocalName + "' and @" + attributeName + "=" + XmlUtilities.getAttributeValueXPath(attributeValue) + "]");
				}
			}
		}
		return alAttributeXpaths.toArray(new String[alAttributeXpaths.size()]);
	}

	private static String getNodeName(Node oNode) {
		if (oNode.getNodeType() == Node.TEXT_NODE) {
			return "text()";
		}
		// Strips namespace prefixes: "xs:element" becomes "element".
		return oNode.getNodeName().replaceAll("[\\w]+:(?!:)", "");
	}
}
