package com.dalnonex.common.xml2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.traversal.NodeIterator;

public class XmlNode implements Node, Serializable {
	
	private static final long serialVersionUID = 1L;
	// member variables
	private Node						m_oNode = null;
	
	/**
	 * This is a running total in milliseconds shared by all instances. Only
	 * selectSingleNode(String) and selectNodeList(String) add to it. initClassProcessTime resets
	 * it.
	 */
	private static long m_classProcessTime = 0;
	/**
	 * Holds the start time of the query in progress, and is set back to 0 once that query is added
	 * to the total.
	 */
	private long m_processTime;

	/**
	 * Construct an XmlNode for the given (DOM) node.
	 * @param oNode (DOM) node
	 */
	public XmlNode(Node oNode) {
		m_oNode = oNode;
	}

	public Node getNode() {
		return m_oNode;
	}
	
	/**
	 * Makes this wrapper refer to the same DOM node as nodeToCopy. The node is not cloned, so
	 * changes through either wrapper affect both.
	 */
	public void copy(XmlNode nodeToCopy){
		m_oNode = nodeToCopy.getNode();
	}
	
	/**
	 * Select a (child) node based on the given XPath query string.
	 * This is a child-class specific method, not a DOM method override.
	 * @param strXPath	XPath query string to select a child node with
	 * @return			Child node specified
	 * @throws Exception
	 */
	public XmlNode selectSingleNode(String strXPath) throws Exception {
		beginTiming();
		
		Node oChildNode = XmlUtilities.getNode(m_oNode, strXPath);
		
		endTiming();
		
		if (oChildNode == null) {
			return null;
		}
		else {
			return new XmlNode(oChildNode);
		}
	}

	/**
	 * Select a (child) node based on the given XPath query string.
	 * This is a child-class specific method, not a DOM method override.
	 * @param strXPath		XPath query string to select a child node with
	 * @param oNamespaces	Namespaces to use in query
	 * @return				Child node specified
	 * @throws Exception
	 */
	public XmlNode selectSingleNode(String strXPath, XmlNamespaceList oNamespaces) throws Exception {

		Node oChildNode = XmlUtilities.getNode(m_oNode, strXPath, oNamespaces);

		if (oChildNode == null) {
			return null;
		}
		else {
			return new XmlNode(oChildNode);
		}
	}

	/**
	 * Select a string value based on the given XPath query string.
	 * This is a child-class specific method, not a DOM method override.
	 * @param strXPath	XPath query string to evaluate
	 * @return			String result of the query
	 * @throws Exception
	 */
	public String selectString(String strXPath) throws Exception {
		return XmlUtilities.getString(m_oNode, strXPath);
	}
	
	/**
	 * Select nodes under this node based on the given XPath query string.
	 * This is not a DOM method override.
	 * @param strXPath	XPath query string to select a node with
	 * @return			Nodes specified
	 * @throws Exception
	 */
	public NodeIterator selectNodes(String strXPath) throws Exception {
		return XPathAPI.selectNodeIterator(m_oNode, strXPath);
	}
	
	public NodeList selectNodeList(String strXPath, XmlNamespaceList oNamespaceList) throws Exception {
		return XmlUtilities.getNodeList(m_oNode, strXPath, oNamespaceList);
	}
	
	public NodeList selectNodeList(String strXPath) throws Exception {
		beginTiming();
		NodeList nlOut = XmlUtilities.getNodeList(m_oNode, strXPath);
		endTiming();
		return nlOut;
	}

	/**
	 * Get the inner XML for this element.  "Inner" is considered to be all XML within
	 * the tags of this element.  So for the XML:
	 * <root>
	 * <child/><child/>
	 * </root>
	 * The inner xml for the root node is <child/><child/>
	 * @return	Inner XML string
	 * @throws Exception
	 */
	public String getInnerXml() throws Exception {
		String strReturn = null;
		if (m_oNode != null) {
			strReturn = "";
			NodeList xlChildren = m_oNode.getChildNodes();
			for (int i = 0; i < xlChildren.getLength(); i++) {
				strReturn += XmlUtilities.serializeNode(xlChildren.item(i));
			}
		}
		return strReturn;
	}

	/**
	 * Get the outer XML for this element, i.e. the serialized element itself
	 * including its own tags.
	 * @return	Outer XML string, or an empty string if there is no node
	 * @throws Exception
	 */
	public String getOuterXml() throws Exception {
		String strReturn = "";
		if (m_oNode != null) {
			strReturn = XmlUtilities.serializeNode(m_oNode);
		}
		return strReturn;
	}

	/**
	 * Import the given node list into this element.
	 * This is not a DOM method override.
	 * @param xlNodesToImport
	 * @param xnImportBefore
	 */
	public void importNodeList(NodeList xlNodesToImport, Node xnImportBefore) {
		for (int i = 0; i < xlNodesToImport.getLength(); i++) {
			Node xnNodeToImport = xlNodesToImport.item(i);
			Node xnImported = m_oNode.getOwnerDocument().importNode(xnNodeToImport, true);
			if (xnImportBefore != null) {
				m_oNode.insertBefore(xnImported, xnImportBefore);
			}
			else {
				m_oNode.appendChild(xnImported);
			}
		}
	}

	public void importChildNode(Node xnNodeToImport, Node xnImportBefore) {
		Node xnImported = m_oNode.getOwnerDocument().importNode(xnNodeToImport, true);
		if (xnImportBefore != null) {
			m_oNode.insertBefore(xnImported, xnImportBefore);
		}
		else {
			m_oNode.appendChild(xnImported);
		}
	}
	
	public XmlNode importChildNode(Node xnNodeToImport) {
		return (importChildNode(xnNodeToImport,false));
	}
	
	/**
	 * If re-serializing and re-parsing the node throws, the exception is swallowed and the
	 * original node is imported unchanged.
	 */
	public XmlNode importChildNode(Node xnNodeToImport, boolean bStripNamespace) {
		if(bStripNamespace) try{
			xnNodeToImport = new XmlDocument(new XmlNode(xnNodeToImport).getOuterXml(),false).getDocumentElement();
		}catch(Exception e){}
		
		Node xnImported = m_oNode.getOwnerDocument().importNode(xnNodeToImport, true);
		m_oNode.appendChild(xnImported);
		return (new XmlNode(xnImported));
	}

	public void importChildNode(XmlDocument xdToImport) {
		Node xnImported = m_oNode.getOwnerDocument().importNode(xdToImport.getDocumentElement(), true);
		m_oNode.appendChild(xnImported);
	}

	/**
	 * Import the given xml into this node.
	 * @param strXml	xml string to import
	 * @throws Exception
	 */
	public void importXmlFragment(String strXml) throws Exception {
		XmlDocument xdToImport = new XmlDocument(strXml);
		importChildNode(xdToImport);
	}

	/**
	 * Insert the given xml into this node before the given child node.
	 * @param strXml	xml string to import
	 * @param xnImportBefore Child node to insert new node before (Node)
	 * @throws Exception
	 */
	public void importXmlFragmentBefore(String strXml, Node xnImportBefore) throws Exception {
		XmlDocument xdToImport = new XmlDocument(strXml);
		Node xnImported = m_oNode.getOwnerDocument().importNode(xdToImport.getDocumentElement(), true);
		if (xnImportBefore != null) {
			m_oNode.insertBefore(xnImported, xnImportBefore);
		}
		else {
			m_oNode.appendChild(xnImported);
		}
	}
	
	/**
	 * Import the given xml into this node after the given child node.
	 * @param strXml	xml string to import
	 * @param xnImportAfter Child node to insert new node after (Node)
	 * @throws Exception
	 */
	public void importXmlFragmentAfter(String strXml, Node xnImportAfter) throws Exception {
		XmlDocument xdToImport = new XmlDocument(strXml);
		Node xnImported = m_oNode.getOwnerDocument().importNode(xdToImport.getDocumentElement(), true);
		Node xnImportBefore = null;
		// "After" is done as an insert before the next sibling. When xnImportAfter is null or is
		// the last child, there is no next sibling and the fragment is appended.
		if (xnImportAfter != null) {
			xnImportBefore = xnImportAfter.getNextSibling();
		}
		if (xnImportBefore != null) {
			m_oNode.insertBefore(xnImported, xnImportBefore);
		}
		else {
			m_oNode.appendChild(xnImported);
		}
	}

	/**
	 * Get the value of the give attribute.
	 * @param strAttribute	Name of the attribute.
	 * @return				Attribute value if the attribute is found, an empty string if not.
	 */
	public String getAttribute(String strAttribute) {
		String strReturn= "";
		NamedNodeMap oAttributes;
		
		oAttributes = m_oNode.getAttributes();
		if (oAttributes != null) {
			Attr oAttribute = (Attr) oAttributes.getNamedItem(strAttribute);
			if (oAttribute != null) return oAttribute.getNodeValue();
		}
		return strReturn;
	}
	
	public boolean hasAttribute(String strAttribute) {
		NamedNodeMap oAttributes;
		
		oAttributes = m_oNode.getAttributes();
		if (oAttributes != null) {
			Attr oAttribute = (Attr) oAttributes.getNamedItem(strAttribute);
			if (oAttribute != null) return true;
		}
		return false;
	}

	/**
	 * Get the value of the give attribute.
	 * @param strAttribute	Local name of the attribute.
	 * @return				Attribute value if the attribute is found, NULL if not.
	 */
	public String getAttributeWithLocalName(String strAttribute) {
		String strReturn = null;
		NamedNodeMap oAttributes = m_oNode.getAttributes();
		Attr oAttribute;
		String strName;

		for (int i = 0; i < oAttributes.getLength(); i++) {
			oAttribute = (Attr) oAttributes.item(i);
			strName = oAttribute.getName();
			if (strName != null) {
				strName = XmlUtilities.getLocalName(strName);
				if (strName.equals(strAttribute)) {
					strReturn = oAttribute.getNodeValue();
					break;
				}
			}
		}
		return strReturn;
	}

	/**
	 * Set the value of an attribute of this node.  If the attribute does not exist,
	 * it will be added.
	 * @param strAttribute	Name of attribute to set
	 * @param strValue		New value of attribute
	 */
	public void setAttribute(String strAttribute, String strValue) {
		Attr oAttribute = null;
		NamedNodeMap oAttributes;
		
		oAttributes = m_oNode.getAttributes();
		if (oAttributes != null) {
			oAttribute = (Attr) oAttributes.getNamedItem(strAttribute);
			if (oAttribute == null) {
				oAttribute = m_oNode.getOwnerDocument().createAttribute(strAttribute);
			}
			oAttribute.setValue(strValue);
			oAttributes.setNamedItem(oAttribute);
		}
	}
	
	public XmlNode removeChild(XmlNode xnOldChild)
	throws DOMException {
		return new XmlNode(m_oNode.removeChild(xnOldChild.getNode()));
	}

	/**
	 * The first child is removed until none is left. Removing by index over the live child list
	 * would skip every other node.
	 */
	public void removeChildren() throws DOMException {
		while (m_oNode.getFirstChild() != null) {
			m_oNode.removeChild(m_oNode.getFirstChild());
		}
	}
	
	public XmlNode appendChild(XmlNode xnNewChild)
	throws DOMException {
		return new XmlNode(m_oNode.appendChild(xnNewChild.getNode()));
		
	}

	public XmlNode getParentXmlNode() {
		Node oParentNode = getParentNode();
		if (oParentNode == null) return null;
		return new XmlNode(oParentNode);
	}

	public String getNodeNameWithoutPrefix() {
		return XmlUtilities.getNodeNameWithoutPrefix(m_oNode);
	}

// DOM Implementation
	
	/**
	 * @see org.w3c.dom.Node#appendChild(org.w3c.dom.Node)
	 */
	public Node appendChild(Node newChild) throws DOMException {
		return m_oNode.appendChild(newChild);
	}

	/**
	 * @see org.w3c.dom.Node#cloneNode(boolean)
	 */
	public Node cloneNode(boolean deep) {
		return m_oNode.cloneNode(deep);
	}

	/**
	 * @see org.w3c.dom.Node#getAttributes()
	 */
	public NamedNodeMap getAttributes() {
		return m_oNode.getAttributes();
	}

	/**
	 * @see org.w3c.dom.Node#getChildNodes()
	 */
	public NodeList getChildNodes() {
		return m_oNode.getChildNodes();
	}

	/**
	 * @see org.w3c.dom.Node#getFirstChild()
	 */
	public Node getFirstChild() {
		return m_oNode.getFirstChild();
	}

	/**
	 * Skips comment, CDATA and text nodes only. A processing instruction, for example, can still
	 * be returned.
	 */
	public XmlNode getFirstNonTextChild() {
		Node testNode = m_oNode.getFirstChild();
		XmlNode returnNode = null;
		while(testNode != null && (testNode.getNodeType() == Node.COMMENT_NODE || testNode.getNodeType() == Node.CDATA_SECTION_NODE || testNode.getNodeType() == Node.TEXT_NODE)) {
			testNode = testNode.getNextSibling();
		}
		if (testNode != null) {
			returnNode = new XmlNode(testNode);
		}
		return(returnNode);
	}
	
	public XmlNode getFirstNonTextSibling() {
		Node testNode = m_oNode.getNextSibling();
		XmlNode returnNode = null;
		while(testNode != null && (testNode.getNodeType() == Node.COMMENT_NODE || testNode.getNodeType() == Node.CDATA_SECTION_NODE || testNode.getNodeType() == Node.TEXT_NODE)) {
			testNode = testNode.getNextSibling();
		}
		if (testNode != null) {
			returnNode = new XmlNode(testNode);
		}
		return(returnNode);
	}

	/**
	 * @see org.w3c.dom.Node#getLastChild()
	 */
	public Node getLastChild() {
		return m_oNode.getLastChild();
	}

	/**
	 * @see org.w3c.dom.Node#getLocalName()
	 */
	public String getLocalName() {
		return m_oNode.getLocalName();
	}

	/**
	 * @see org.w3c.dom.Node#getNamespaceURI()
	 */
	public String getNamespaceURI() {
		return m_oNode.getNamespaceURI();
	}

	/**
	 * Checks this node, then each ancestor in turn, and stops at the first one that gives a
	 * non-empty URI. An empty string counts as not found. If no node declares the prefix, the
	 * result from the topmost ancestor is returned, which may be null or "".
	 */
	public String getNamespaceForPrefix(String prefix) {
		String URIString = null;
		URIString = XmlUtilities.findNamespaceForPrefixInNode(m_oNode,prefix);
		
		if (URIString == null || URIString.length() == 0){
			Node parentNode = m_oNode.getParentNode();
			while (parentNode != null){
				URIString = XmlUtilities.findNamespaceForPrefixInNode(parentNode,prefix);
				if (URIString != null && URIString.length() > 0) break;
				parentNode = parentNode.getParentNode();
			}
		}
		return URIString;
		
	}
	
	/**
	 * @see org.w3c.dom.Node#getNextSibling()
	 */
	public Node getNextSibling() {
		return m_oNode.getNextSibling();
	}

	/**
	 * @see org.w3c.dom.Node#getNodeName()
	 */
	public String getNodeName() {
		return m_oNode.getNodeName();
	}

	/**
	 * @see org.w3c.dom.Node#getNodeType()
	 */
	public short getNodeType() {
		return m_oNode.getNodeType();
	}

	/**
	 * @see org.w3c.dom.Node#getNodeValue()
	 */
	public String getNodeValue() throws DOMException {
		return m_oNode.getNodeValue();
	}

	/**
	 * @see org.w3c.dom.Node#getOwnerDocument()
	 */
	public Document getOwnerDocument() {
		return m_oNode.getOwnerDocument();
	}

	/**
	 * @see org.w3c.dom.Node#getParentNode()
	 */
	public Node getParentNode() {
		return m_oNode.getParentNode();
	}

	/**
	 * @see org.w3c.dom.Node#getPrefix()
	 */
	public String getPrefix() {
		return m_oNode.getPrefix();
	}

	/**
	 * @see org.w3c.dom.Node#getPreviousSibling()
	 */
	public Node getPreviousSibling() {
		return m_oNode.getPreviousSibling();
	}

	/**
	 * @see org.w3c.dom.Node#hasAttributes()
	 */
	public boolean hasAttributes() {
		return m_oNode.hasAttributes();
	}

	/**
	 * @see org.w3c.dom.Node#hasChildNodes()
	 */
	public boolean hasChildNodes() {
		return m_oNode.hasChildNodes();
	}

	/**
	 * @see org.w3c.dom.Node#insertBefore(org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		return m_oNode.insertBefore(newChild, refChild);
	}

	/**
	 * Inserts newChild as the previous sibling of this node, not as a child. This node must have a
	 * parent.
	 */
	public void insertBefore(Node newChild) {
		getParentXmlNode().insertBefore(newChild,getNode());
	}
	
	/**
	 * @see org.w3c.dom.Node#isSupported(java.lang.String, java.lang.String)
	 */
	public boolean isSupported(String feature, String version) {
		return m_oNode.isSupported(feature, version);
	}

	/**
	 * @see org.w3c.dom.Node#normalize()
	 */
	public void normalize() {
		m_oNode.normalize();
	}

	/**
	 * @see org.w3c.dom.Node#removeChild(org.w3c.dom.Node)
	 */
	public Node removeChild(Node oldChild) throws DOMException {
		return m_oNode.removeChild(oldChild);
	}

	/**
	 * @see org.w3c.dom.Node#replaceChild(org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		return m_oNode.replaceChild(newChild, oldChild);
	}

	/**
	 * The owner documents are compared by reference. If they differ, a deep copy of the new child
	 * is imported and inserted, and xnNewChild itself stays where it was.
	 */
	public Node replaceChild(XmlNode xnNewChild, XmlNode xnOldChild) throws Exception {
		Node returnNode = null;
		if (xnNewChild.getOwnerDocument() != xnOldChild.getOwnerDocument()) {
			returnNode = replaceChild(m_oNode.getOwnerDocument().importNode(xnNewChild.getNode(), true), xnOldChild.getNode());
		} else {
			returnNode = replaceChild(xnNewChild.getNode(), xnOldChild.getNode());
		}
		return (returnNode);
	}
	
	/**
	 * @see org.w3c.dom.Node#setNodeValue(java.lang.String)
	 */
	public void setNodeValue(String nodeValue) throws DOMException {
		m_oNode.setNodeValue(nodeValue);
	}

	/**
	 * @see org.w3c.dom.Node#setPrefix(java.lang.String)
	 */
	public void setPrefix(String prefix) throws DOMException {
		m_oNode.setPrefix(prefix);
	}
	
	/**
	 * @see org.w3c.dom.Node#compareDocumentPosition(org.w3c.dom.Node)
	 */
	public short compareDocumentPosition(Node other) throws DOMException {
		return m_oNode.compareDocumentPosition(other);
	}

	/**
	 * @see org.w3c.dom.Node#getBaseURI()
	 */
	public String getBaseURI() {
		return m_oNode.getBaseURI();
	}

	/**
	 * @see org.w3c.dom.Node#getFeature(java.lang.String, java.lang.String)
	 */
	public Object getFeature(String feature, String version) {
		return m_oNode.getFeature(feature, version);
	}

	/**
	 * @see org.w3c.dom.Node#getTextContent()
	 */
	public String getTextContent() throws DOMException {
		return m_oNode.getTextContent();
	}

	/**
	 * @see org.w3c.dom.Node#getUserData(java.lang.String)
	 */
	public Object getUserData(String key) {
		return m_oNode.getUserData(key);
	}

	/**
	 * @see org.w3c.dom.Node#isDefaultNamespace(java.lang.String)
	 */
	public boolean isDefaultNamespace(String namespaceURI) {
		return m_oNode.isDefaultNamespace(namespaceURI);
	}

	/**
	 * @see org.w3c.dom.Node#isEqualNode(org.w3c.dom.Node)
	 */
	public boolean isEqualNode(Node node) {
		return m_oNode.isEqualNode(node);
	}

	/**
	 * @see org.w3c.dom.Node#isSameNode(org.w3c.dom.Node)
	 */
	public boolean isSameNode(Node other) {
		return m_oNode.isSameNode(other);
	}

	/**
	 * @see org.w3c.dom.Node#lookupNamespaceURI(java.lang.String)
	 */
	public String lookupNamespaceURI(String prefix) {
		return m_oNode.lookupNamespaceURI(prefix);
	}

	/**
	 * @see org.w3c.dom.Node#lookupPrefix(java.lang.String)
	 */
	public String lookupPrefix(String namespaceURI) {
		return m_oNode.lookupPrefix(namespaceURI);
	}

	/**
	 * @see org.w3c.dom.Node#setTextContent(java.lang.String)
	 */
	public void setTextContent(String textContent) throws DOMException {
		m_oNode.setTextContent(textContent);
	}

	/**
	 * Set the inner text of a node.  If the node is an element node, all
	 * of it's descendents will be removed and replaced with a single text node.
	 * @param text Text to set as the inner xml
	 * @throws DOMException
	 */
	public void setInnerText(String text) throws DOMException {
		if (this.getNodeType() == Node.ATTRIBUTE_NODE) {
			if (text == null) {
				text = "";
			}
			this.setNodeValue(text);
		} else {
			Node child;
			while (((child = this.getFirstChild()) != null)) {
				this.removeChild(child); 
			}
			if (text != null && text.length() > 0) {
				Text textNode = this.getOwnerDocument().createTextNode(text);
				this.appendChild(textNode);
			}
		}
	}
	
	/**
	 * @see org.w3c.dom.Node#setUserData(java.lang.String, java.lang.Object, org.w3c.dom.UserDataHandler)
	 */
	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return m_oNode.setUserData(key, data, handler);
	}
	
	public String getInnerText() throws Exception {
		return XmlUtilities.getNodeInnerText(m_oNode);
	}
	
	private void beginTiming() {
		m_processTime = System.currentTimeMillis();
	}
	
	private void endTiming() {
		m_classProcessTime += (System.currentTimeMillis() - m_processTime);
		m_processTime = 0;
	}

	public static void initClassProcessTime() {
		m_classProcessTime = 0;
	}
	
	public static long getClassProcessTime() {
		return(m_classProcessTime);
	}
	
	/**
	 * Perform a "breadth-first" search of decendent elements for a node
	 * of the name provided.
	 * @param decendentName  The name of the child node to find.
	 * @return The decedent node with provided name.
	 */
	public XmlNode findDescendentNodeWithName(String decendentName) {
		XmlNode descendentNode = null;
		ArrayList searchVector = new ArrayList();
		ArrayList childVector;
		boolean found = false;
		searchVector.add(getNode());
		while(!found && searchVector.size() > 0) {
			childVector = new ArrayList();
			for (int i = 0; i < searchVector.size(); i++) {
				Node testNode = (Node) searchVector.get(i);
				String nodeName =XmlUtilities.getNodeNameWithoutPrefix(testNode); 
				if (nodeName.equals(decendentName)) {
					found = true;
					descendentNode = new XmlNode(testNode);
					break;
				}
				NodeList nodeList = testNode.getChildNodes();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node childNode = nodeList.item(j);
					// Skip over Comments and Text Nodes
					if((childNode.getNodeType() != Node.COMMENT_NODE) &&
						(childNode.getNodeType() != Node.CDATA_SECTION_NODE) &&
						(childNode.getNodeType() != Node.TEXT_NODE)){
						childVector.add(nodeList.item(j));
					}
				}
			}
			searchVector = childVector;
		}
		return descendentNode;
	}
	
	
	/**
	 * Perform a "breadth-first" search of decendent elements for the first node
	 * matching each of the names provided.
	 * @param decendentNames  The names of the nodes to find.
	 * @return The found nodes, in the order of the given names; null where no node was found.
	 */
	public Node[] findDescendentNodesWithNames(String[] decendentNames) {
		Node[] out = new Node[decendentNames.length];
		
		ArrayList searchVector = new ArrayList();
		ArrayList childVector;
		
		int found = 0;
		searchVector.add(getNode());
		while((found < decendentNames.length) && (searchVector.size() > 0)) {
			childVector = new ArrayList();
			for (int i = 0; i < searchVector.size(); i++) {
				Node testNode = (Node) searchVector.get(i);
				String nodeName =XmlUtilities.getNodeNameWithoutPrefix(testNode); 
				for(int k=0;k<decendentNames.length;k++) {
					if(out[k] != null)continue;
					if (nodeName.equals(decendentNames[k])) {
						found++;
						out[k] = testNode;
						break;
					}
				}
				// Stop descending as soon as every slot is filled.
				if(found >= decendentNames.length)break;

				NodeList nodeList = testNode.getChildNodes();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node childNode = nodeList.item(j);
					// Skip over Comments and Text Nodes
					if((childNode.getNodeType() != Node.COMMENT_NODE) &&
						(childNode.getNodeType() != Node.CDATA_SECTION_NODE) &&
						(childNode.getNodeType() != Node.TEXT_NODE)){
						childVector.add(nodeList.item(j));
					}
				}
			}
			searchVector = childVector;
		}
		return(out);
	}
	
	/**
	 * Recursively collect all decendent elements of the name provided.
	 * @param decendentName  The name of the nodes to find.
	 * @return The decendent nodes with provided name.
	 */
	public XmlNodeList findDescendentNodesWithName(String decendentName) {
		XmlNodeList outputNodeList = new XmlNodeList();
		NodeList nodeList = getChildNodes();
		for (int childIndex=0;childIndex<nodeList.getLength();childIndex++){
			XmlNode childNode = new XmlNode(nodeList.item(childIndex));
			if((childNode.getNodeType() != Node.COMMENT_NODE) &&
					(childNode.getNodeType() != Node.CDATA_SECTION_NODE) &&
					(childNode.getNodeType() != Node.TEXT_NODE)){
				if (childNode.getNodeNameWithoutPrefix().equals(decendentName)){
					outputNodeList.add(childNode);
				}
				NodeList childList = childNode.findDescendentNodesWithName(decendentName);
				outputNodeList.addAll(childList);
			}
		}
		return outputNodeList;
	}

	public XmlNode findChildNodeWithName(String childName) {
		String[] attrNames = {};
		String[] attrValues = {};
		return(findChildNodeWithName(childName, attrNames, attrValues));
	}

	public XmlNode findChildNodeWithName(String childName, String[] attributeNames, String[] attributeValues) {
		return(findChildNodeWithName(childName, attributeNames, attributeValues, true));
	}
	 
	/**
	 * Returns the first direct element child whose unprefixed name is childName and whose
	 * attributes match. When localizeAttribute is true, each attribute value is reduced with
	 * XmlUtilities.getLocalName before it is compared. The three-argument overload passes true.
	 */
	public XmlNode findChildNodeWithName(String childName, String[] attributeNames, String[] attributeValues, boolean localizeAttribute) {
		XmlNode childNode = null;
		Node testNode = null;
		NodeList nodeList = getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			testNode = nodeList.item(i);
			if (testNode.getNodeType() == Node.ELEMENT_NODE) {
				XmlNode testXmlNode = new XmlNode(testNode);
				if (testXmlNode.getNodeNameWithoutPrefix().equals(childName)) {
					boolean isEqual = true;
					// The loop stops at the shorter of the two arrays, so extra names or values
					// are ignored. A missing attribute reads as "" through getAttribute, so it
					// matches an expected "". This differs from attributeValuesMatch.
					for(int j=0;j<attributeNames.length && attributeValues.length > j;j++){
						String nodeAttributeValue = testXmlNode.getAttribute(attributeNames[j]);
						if(localizeAttribute)nodeAttributeValue = XmlUtilities.getLocalName(nodeAttributeValue);
						if(!nodeAttributeValue.equals(attributeValues[j])) {
							isEqual = false;
							break;
						}
					}
					if(isEqual) {
						childNode = testXmlNode;
					}
				}
			}
			if (childNode != null) break;
		}
		return(childNode);
	}
	
	public XmlNodeList getAllChildElements(){
		XmlNodeList out = new XmlNodeList();
		
		NodeList childNodeList = getChildNodes();
		
		Node node;
		for (int i = 0; i < childNodeList.getLength(); i++) {
			node = childNodeList.item(i);
			
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				out.add(node);
			}
		}
		return(out);
	}
	
	public XmlNodeList findChildNodesWithName(String childName) {
		String[] attrNames = {};
		String[] attrValues = {};
		return(findChildNodesWithName(childName, attrNames, attrValues));
	}
	
	public XmlNodeList findChildNodesWithName(String childName, String[] attrNames, String[] attrValues) {
		Node testNode = null;
		XmlNodeList returnNodeList = new XmlNodeList();
		NodeList childNodeList = getChildNodes();
		for (int i = 0; i < childNodeList.getLength(); i++) {
			testNode = childNodeList.item(i);
			if (testNode.getNodeType() == Node.ELEMENT_NODE) {
				XmlNode testXmlNode = new XmlNode(testNode);
				if (testXmlNode.getNodeNameWithoutPrefix().equals(childName) &&
						testXmlNode.attributeValuesMatch(attrNames, attrValues)) {
					returnNodeList.add(testNode);
				}
			}
		}
		return returnNodeList;
	}
	
	public XmlNodeList findAllChildElements() {
		Node testNode = null;
		XmlNodeList returnNodeList = new XmlNodeList();
		NodeList childNodeList = getChildNodes();
		for (int i = 0; i < childNodeList.getLength(); i++) {
			testNode = childNodeList.item(i);
			if (testNode.getNodeType() == Node.ELEMENT_NODE) {
				returnNodeList.add(testNode);
			}
		}
		return returnNodeList;
	}
	
	public void removeAttribute(String name) {
		if (m_oNode.getNodeType() == Node.ELEMENT_NODE) {
			NamedNodeMap nodeMap = m_oNode.getAttributes();
			// removeNamedItem throws a NOT_FOUND_ERR DOMException when the name is absent, hence
			// this check first.
			Node testNode = nodeMap.getNamedItem(name);
			if (testNode != null) {
				nodeMap.removeNamedItem(name);
			}
		}
	}
	
	/**
	 * Find or create a node underneath this one.  If this node is namespaced,
	 * the new node will be as well.
	 * 
	 * The node is looked up by local name with an XPath query, and created
	 * if the query does not match.
	 * @param strNodeName Name of the node to create
	 * @return The node
	 * @throws Exception
	 */
	public XmlNode findOrCreateNode(String strNodeName) throws Exception {
		return findOrCreateNode(strNodeName, null);
	}
	
	/**
	 * Looks for an existing child by local name only, in any namespace. strNodeName is placed
	 * inside a quoted XPath literal, so it must not contain a single quote. A new element is
	 * created in this node's namespace, if it has one. oNextSibling, when given, must be a child
	 * of this node.
	 */
	public XmlNode findOrCreateNode(String strNodeName, Node oNextSibling) throws Exception {
		// Check if this node already exists underneath the parent
		XmlNode oContainerNode = selectSingleNode("*[local-name()='" + strNodeName + "']");
		if (oContainerNode != null) {
			return oContainerNode;
		} else {
			Element oNewElement;
			String strNamespaceURI = m_oNode.getNamespaceURI();
			if (strNamespaceURI != null) {
				oNewElement = getOwnerDocument().createElementNS(strNamespaceURI, strNodeName);
			} else {
				oNewElement = getOwnerDocument().createElement(strNodeName);
			}
			oContainerNode = new XmlNode((oNextSibling == null) ?
											appendChild(oNewElement)
											: insertBefore(oNewElement, oNextSibling));
		}
		return oContainerNode;
	}
	

	private boolean attributeValuesMatch(String[] attrNames, String[] attrValues) {
		return(attributeValuesMatch(attrNames, attrValues, false));
	}
	
	/**
	 * An empty or missing attribute never matches, even when the expected value is "". Arrays of
	 * different lengths never match either. Two empty arrays match any element.
	 */
	private boolean attributeValuesMatch(String[] attrNames, String[] attrValues, boolean localizeAttributes) {
		boolean match = true;
		if (attrNames.length == attrValues.length) {
			String value;
			for (int i = 0; i < attrNames.length; i++) {
				value = getAttribute(attrNames[i]);
				if(localizeAttributes)value = XmlUtilities.getLocalName(value);
				if ((value == null) || (value.length() == 0) || !value.equals(attrValues[i])) {
					match = false;
					break;
				}
			}
		} else {
			match = false;
		}
		return match;
	}
	
	/**
	 * Follows the first matching child at each step, with no backtracking. An empty path returns
	 * this node.
	 */
	public XmlNode findChildNodeByPath(String[] oNodeNames) {
		XmlNode oXmlNode = this;
		
		for (int i = 0; i < oNodeNames.length; i++) {
			oXmlNode = oXmlNode.findChildNodeWithName(oNodeNames[i]);
			if (oXmlNode == null) {
				return null;
			}
		}
		return oXmlNode;
	}
	
	public String toString() {
		return m_oNode.toString();
	}
	
	/**
	 * Sort the child nodes of a node based on a specific node name sort order, then
	 * re-import them in that order.  Nodes whose names are not in the given string
	 * array are sorted after the ones that are.
	 * @param oSortOrder
	 * @throws Exception
	 */
	public void xsdSort(final String[] oSortOrder) throws Exception {
		ArrayList<Node> oNodes = new ArrayList<Node>();
		Node oNode;
		// Copy the child nodes to a list for sorting
		NodeList oNodeList = getNode().getChildNodes();
		for (int i = 0; i < oNodeList.getLength(); i++) {
			oNode = oNodeList.item(i);
			oNodes.add(oNode);
		}
		// Sort nodes
		Collections.sort(oNodes, new Comparator<Node>() {
			public int compare(Node oNode1, Node oNode2) {
				String strNodeName1 = oNode1.getNodeName();
				String strNodeName2 = oNode2.getNodeName();
				if (strNodeName1.equals(strNodeName2)) {
					return 0;
				} else {
					// Whichever name is found first in oSortOrder wins. compare("b","a") with
					// {"a","b"} matches "a" as the second name at index 0 and returns 1, so "b"
					// sorts after "a".
					for (int i = 0; i < oSortOrder.length; i++) {
						if (oSortOrder[i].equals(strNodeName1)) {
							return -1;
						}
						if (oSortOrder[i].equals(strNodeName2)) {
							return 1;
						}
					}
				}
				// Neither name is listed, so the two count as equal and keep their relative order.
				return 0;
			}
		});
		removeChildren();
		for (int i = 0; i < oNodes.size(); i++) {
			// importChildNode adds a deep copy made by importNode, not the original node. The
			// nodes held in oNodes stay detached.
			importChildNode(oNodes.get(i));
		}
	}
	/**
	 * This node must have a parent.
	 */
	public void removeSelf() {
		if (m_oNode != null) {
			m_oNode.getParentNode().removeChild(m_oNode);
		}
	}
}
