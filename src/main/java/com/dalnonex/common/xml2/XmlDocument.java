/*
 * Wraps a DOM Document so it can be passed wherever a Document is expected, while adding XPath
 * selection, serialization and file output. Constructors either store an existing Document or
 * parse one from a file, string or stream through XmlUtilities. Every Document and Node method
 * then forwards unchanged to the wrapped instance, so nodes created or imported here belong to the
 * wrapped document, not to this wrapper. The XPath and output helpers hand the wrapped document to
 * XmlUtilities or Xalan's XPathAPI and wrap single results in XmlNode. The HTML flag can be set
 * explicitly or inferred from the doctype.
 */
package com.dalnonex.common.xml2;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.stream.XMLStreamWriter;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Wraps a DOM document and delegates the Document interface to it.
 */
public class XmlDocument implements org.w3c.dom.Document, Serializable {

	/**
	 * Java serialization of this object succeeds only if the runtime class of the wrapped Document
	 * is itself serializable, since the Document interface does not require it.
	 */
	private static final long serialVersionUID = 1L;

/**
 * Base system document that is being wrapped.
 */
protected Document m_oDocument = null;
/**
 * Explicit HTML marker; when it stays false, getIsHtml falls back to the doctype.
 */
private boolean m_bIsHtml = false;



/**
 * Stores the reference without copying, so changes through either object affect both. A null
 * document is accepted; getOuterXml then returns an empty string, while the forwarding methods
 * would throw NullPointerException.
 */
public XmlDocument(Document oDocument)
{
	 m_oDocument = oDocument;
}



 /**
  * Exceptions from XmlUtilities propagate to the caller and no object is constructed.
  */
 public XmlDocument(File oFile)throws Exception
 {
	 m_oDocument = XmlUtilities.getXMLDocumentFromFile(oFile);
 }

 /**
  * Parses with namespace awareness switched off by passing false to the two-argument constructor.
  */
 public XmlDocument(String strXML)throws Exception
 {
	 this(strXML, false);
 }


public void setIsHtml(boolean bIsHtml)
 {
	 m_bIsHtml = bIsHtml; 
 }

/**
 * The explicit flag wins; otherwise the doctype name decides. For example, a document declared
 * with <!DOCTYPE html> gives true, while one with no doctype or a doctype named svg gives false.
 * The comparison is case-sensitive, so a doctype named HTML also gives false.
 */
public boolean getIsHtml()
 {
	if (m_bIsHtml == true)
	{
		return true;
	}
	else
	{
		if (this.getDoctype() != null)
		{
			return this.getDoctype().getName().equals("html");
		}
		else
			return false;
	}
 
 }
 
 /**
  * Passes the namespace-awareness choice through to XmlUtilities, which does the parsing.
  */
 public XmlDocument(String strXML, boolean bNamespaceAware)throws Exception
 {
	 
	 m_oDocument = XmlUtilities.getXMLDocument(strXML, bNamespaceAware);
		 
 }
 
 /**
  * Parses from the stream through XmlUtilities with its default settings.
  */
 public XmlDocument(InputStream oInputStream)throws Exception
 {
	 m_oDocument = XmlUtilities.getXMLDocument(oInputStream);
 }
 
	 
/**
 * Returns the wrapped instance itself, for code that needs the underlying implementation rather
 * than this wrapper.
 */
public Document getDocument()
 {
	 return m_oDocument;
 }
 
/**
 * Wraps whatever node XmlUtilities.getNode finds for the expression; when it finds none, the
 * result is null rather than an XmlNode around null.
 */
public XmlNode selectSingleNode(String strXPath) throws Exception{
	 Node oNode      = XmlUtilities.getNode(m_oDocument, strXPath);
	 if(oNode != null)     {
	 return new XmlNode (oNode);
	 }
	 return null;
}
 



/**
 * Same as the one-argument form, but resolves prefixes through the namespace list. For example,
 * after addPrefix("ns", uri), an expression such as //ns:item matches elements in that URI.
 */
public XmlNode selectSingleNode(String strXPath, XmlNamespaceList namespaceList)throws Exception

{

Node node = XmlUtilities.getNode(m_oDocument, strXPath, namespaceList);

if(node == null)

      {

return null;

}

return new XmlNode(node);

}
 

 
public String selectString(String strXPath)throws Exception{
	 return XmlUtilities.getString(m_oDocument, strXPath);
}
 

/**
 * Unlike selectNodeList, this evaluates directly with Xalan's XPathAPI and returns an iterator,
 * read with nextNode until it returns null.
 */
public NodeIterator selectNodes(String strXPath) throws Exception {
	 NodeIterator oNodes = XPathAPI.selectNodeIterator( m_oDocument , strXPath);	 
	 return oNodes;
}
 
 public NodeList selectNodeList(String strXPath) throws Exception {
	 NodeList oNodes = XmlUtilities.getNodeList( m_oDocument , strXPath);	 
	 return oNodes;
}
 
/**
 * Passes false for bOmitDeclaration, so the XML declaration is kept.
 */
public String getOuterXml()throws Exception
 {
	 return this.getOuterXml(false);
 }

public String getOuterXml(boolean bOmitDeclaration)throws Exception
 {	 
	 // A null wrapped document serializes to an empty string instead of failing.
	 if(m_oDocument != null)
	  {
		return XmlUtilities.serializeDocument(m_oDocument,bOmitDeclaration);		 	 
	  }
	  else
	  return "";
 }

/**
 * Passes a null path, so XmlUtilities decides where strFileName is placed.
 */
public void writeToFile(String strFileName) throws Exception
 {
	 XmlUtilities.writeXmlToFile(m_oDocument, strFileName,null);
 }
 
public void writeToFile(String strFileName, String strPath) throws Exception
 {
	 XmlUtilities.writeXmlToFile(m_oDocument, strFileName,strPath);
 }

 
 
@Override
public Attr createAttribute(String name) throws DOMException {
    return m_oDocument.createAttribute(name);
}

@Override
public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
    return m_oDocument.createAttributeNS( namespaceURI, qualifiedName);
}
 
@Override
public CDATASection createCDATASection(String data) throws DOMException {
    return m_oDocument.createCDATASection(data);
}
 
@Override
public Comment createComment(String data) {
    return m_oDocument.createComment(data);
}
 
@Override
public DocumentFragment createDocumentFragment() {
    return m_oDocument.createDocumentFragment();
}
 
@Override
public Element createElement(String tagName) throws DOMException {
    return m_oDocument.createElement(tagName);
}
 
@Override
public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
    return m_oDocument.createElementNS(namespaceURI, qualifiedName);    
}
 
@Override
public EntityReference createEntityReference(String name) throws DOMException {
    return m_oDocument.createEntityReference(name);
}
 
@Override
public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
    return m_oDocument.createProcessingInstruction( target, data);
}
 
@Override
public Text createTextNode(String data) {
    return m_oDocument.createTextNode(data);
}
 
@Override
public DocumentType getDoctype() {
    return m_oDocument.getDoctype();
}
 
@Override
public Element getDocumentElement() {
    return m_oDocument.getDocumentElement();
}
 
@Override
public Element getElementById(String elementId) {
    return m_oDocument.getElementById(elementId);
    	
}
 
@Override
public NodeList getElementsByTagName(String tagname) {
    return m_oDocument.getElementsByTagName( tagname);
}
 
@Override
public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return m_oDocument.getElementsByTagNameNS( namespaceURI, localName);
}
 
@Override
public DOMImplementation getImplementation() {
    return m_oDocument.getImplementation();
}
 
/**
 * Imports a node deeply.
 */
public Node importNode(Node importedNode) throws DOMException
 {
	 // A deep import copies the node and its whole subtree into the wrapped document. The copy
	 // stays unattached until appended, and the source node is unchanged.
	 return m_oDocument.importNode(importedNode,true);
 }

@Override
public Node importNode(Node importedNode, boolean deep) throws DOMException {
    return m_oDocument.importNode( importedNode, deep);
}
 
/**
 * DOM allows only one document element, so appending a second element throws DOMException.
 */
@Override
public Node appendChild(Node newChild) throws DOMException
 {
	 return m_oDocument.appendChild(newChild);
 }
 
/**
 * The clone is a plain Document, not an XmlDocument, so the XPath helpers need it wrapped again.
 */
@Override
public Node cloneNode(boolean deep)
{
    return m_oDocument.cloneNode(deep);
}
 
@Override
public NamedNodeMap getAttributes()
 {
	 return m_oDocument.getAttributes();
 }
 
@Override
public NodeList getChildNodes()
{
    return m_oDocument.getChildNodes();
}
 
@Override
public Node getFirstChild()
{
    return m_oDocument.getFirstChild();
}
 
@Override
public Node getLastChild()
{
    return m_oDocument.getLastChild();
}
 
@Override
public String getLocalName()
{
    return m_oDocument.getLocalName();
}
 
@Override
public String getNamespaceURI()
{
    return m_oDocument.getNamespaceURI();
}
 
@Override
public Node getNextSibling()
 {
	 return m_oDocument.getNextSibling();
 }
 
@Override
public String getNodeName()
{
    return m_oDocument.getNodeName();
}
 
@Override
public short getNodeType()
{
    return m_oDocument.getNodeType();
}
 
@Override
public String getNodeValue() throws DOMException
{
    return m_oDocument.getNodeValue();
}
 
@Override
public void setNodeValue(String nodeValue) throws DOMException
{
    m_oDocument.setNodeValue( nodeValue);
}
 
/**
 * DOM defines this as null for a Document node.
 */
@Override
public Document getOwnerDocument()
{
    return m_oDocument.getOwnerDocument();
}
 
@Override
public Node getParentNode()
{
    return m_oDocument.getParentNode();
}
 
@Override
public String getPrefix()
{
    return m_oDocument.getPrefix();
}
 
@Override
public void setPrefix(String prefix) throws DOMException
 {
	 m_oDocument.setPrefix(prefix);
 }
 
@Override
public Node getPreviousSibling()
{
    return m_oDocument.getPreviousSibling();
}
 
@Override
public boolean hasAttributes()
{
    return m_oDocument.hasAttributes();
}
 
@Override
public boolean hasChildNodes()
{
    return m_oDocument.hasChildNodes();
}
 
@Override
public Node insertBefore(Node newChild, Node refChild) throws DOMException
 {
	 return m_oDocument.insertBefore(newChild,refChild);
 }
 
@Override
public boolean isSupported(String feature, String version) {
    return m_oDocument.isSupported(feature, version);
}
 
@Override
public void normalize()
 {
	 m_oDocument.normalize();
 }
 
@Override
public Node removeChild(Node oldChild) throws DOMException
 {
	 return m_oDocument.removeChild(oldChild);
 }
 
@Override
public Node replaceChild(Node newChild, Node oldChild) throws DOMException
 {
	 return m_oDocument.replaceChild(newChild,oldChild);
 }
 
/**
 * Moves the node into the wrapped document and detaches it from its old parent, whereas importNode
 * leaves the source in place and adds a copy.
 */
@Override
public Node adoptNode(Node source) throws DOMException {
    return m_oDocument.adoptNode( source);
}
 
@Override
public String getDocumentURI() {
    return m_oDocument.getDocumentURI();
}
 
@Override
public void setDocumentURI(String documentURI) {
    m_oDocument.setDocumentURI( documentURI);
}
 
@Override
public DOMConfiguration getDomConfig() {
    return m_oDocument.getDomConfig();
}
 
@Override
public String getInputEncoding() {
    return m_oDocument.getInputEncoding();
}
 
@Override
public boolean getStrictErrorChecking() {
    return m_oDocument.getStrictErrorChecking();
}
 
@Override
public void setStrictErrorChecking(boolean strictErrorChecking) {
    m_oDocument.setStrictErrorChecking( strictErrorChecking);
}
 
@Override
public String getXmlEncoding() {
    return m_oDocument.getXmlEncoding();
}
 
@Override
public boolean getXmlStandalone() {
    return m_oDocument.getXmlStandalone();
}
 
@Override
public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
    m_oDocument.setXmlStandalone( xmlStandalone);
}
 
@Override
public String getXmlVersion() {
    return m_oDocument.getXmlVersion();
}
 
@Override
public void setXmlVersion(String xmlVersion) throws DOMException {
    m_oDocument.setXmlVersion( xmlVersion);
}
 
@Override
public void normalizeDocument() {
    m_oDocument.normalizeDocument();
}
 
@Override
public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
    return m_oDocument.renameNode( n, namespaceURI, qualifiedName);
}
 
@Override
public short compareDocumentPosition(Node other) throws DOMException {
    return m_oDocument.compareDocumentPosition( other);
}
 
@Override
public String getBaseURI() {
    return m_oDocument.getBaseURI();
}
 
@Override
public Object getFeature(String feature, String version) {
    return m_oDocument.getFeature(feature, version);
}
 
@Override
public String getTextContent() throws DOMException {
    return m_oDocument.getTextContent();
}
 
@Override
public void setTextContent(String textContent) throws DOMException
 {
	 m_oDocument.setTextContent(textContent);
 }
 
@Override
public Object getUserData(String key) {
    return m_oDocument.getUserData( key);
}
 
@Override
public Object setUserData(String key, Object data, UserDataHandler handler) {
    return m_oDocument.setUserData( key, data, handler);
}
 
@Override
public boolean isDefaultNamespace(String namespaceURI) {
    return m_oDocument.isDefaultNamespace( namespaceURI);
}
 
@Override
public boolean isEqualNode(Node arg) {
    return m_oDocument.isEqualNode( arg);
}
 
/**
 * Compares against the wrapped document, so passing this wrapper itself gives false, because the
 * wrapper is a different object.
 */
@Override
public boolean isSameNode(Node other) {
    return m_oDocument.isSameNode( other);
}
 
@Override
public String lookupNamespaceURI(String prefix) {
    return m_oDocument.lookupNamespaceURI( prefix);
}
 
@Override
public String lookupPrefix(String namespaceURI) {
    return m_oDocument.lookupPrefix( namespaceURI);
}


/**
 * Streams only the document element and its subtree. No start-document or end-document event is
 * written, so the caller adds them if wanted.
 */
public void writeToXMLStreamWriter(XMLStreamWriter xmlsw) throws Exception {
	writeToXMLStreamWriter(xmlsw, getDocumentElement());
}

/**
 * Writes the element under its qualified node name, then each attribute by node name and text
 * content, then hands every child of any type to XmlUtilities.recursiveXmlTextWrite, wrapped in
 * XmlNode. Attributes must come first because XMLStreamWriter accepts them only while a start tag
 * is open. xmlns declarations appear among the DOM attributes and are written as ordinary
 * attributes.
 */
private void writeToXMLStreamWriter(XMLStreamWriter xmlsw, Node oNode) throws Exception {
	xmlsw.writeStartElement(oNode.getNodeName());
	NamedNodeMap oAttributes = oNode.getAttributes();
	for (int i=0; i<oAttributes.getLength(); i++) {
		xmlsw.writeAttribute(oAttributes.item(i).getNodeName(),oAttributes.item(i).getTextContent());
	}
	NodeList oChildren = oNode.getChildNodes();
	for (int i=0; i<oChildren.getLength(); i++) {
		XmlUtilities.recursiveXmlTextWrite(xmlsw, new XmlNode(oChildren.item(i)));
	}
	xmlsw.writeEndElement();
}


}
