/*
 * Static XML helpers that parse strings, streams, files, URLs and HTML into DOM documents, query
 * them with XPath, edit them, and turn them back into strings, files or StAX output. Each XML
 * parse borrows a DocumentBuilder from one of two shared pools, one namespace-aware and one not,
 * and hands it back in a finally block, so each getDocumentBuilder call is paired with one
 * releaseDocumentBuilder call. Compiled schemas are cached by file name. The public bDebug flag
 * turns on the file dumps of writeStringToFile and turns off that schema cache. Other helpers
 * escape and unescape text, format and parse ISO-style timestamps, find or replace characters XML
 * forbids, and keep a shared running total of the time spent in getNodeList.
 */
package com.dalnonex.common.xml2;

import com.dalnonex.common.exceptions.CommonException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xpath.XPathAPI;
import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public final class XmlUtilities {
	/**
	 * Public and mutable. When true, writeStringToFile really writes files and validate re-parses
	 * the schema on every call instead of caching it.
	 */
	public static boolean bDebug = false;

	/**
	 * Pattern used by getXmlDate for inputs ending in Z. It has millisecond precision, and the Z
	 * is a literal, so the formatter must be set to UTC.
	 */
	public static final String FORMAT_DATE_ISO_GMT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/**
	 * The same as FORMAT_DATE_ISO_GMT without milliseconds. getXmlDateJS cuts any fraction off
	 * before parsing with it.
	 */
	public static final String FORMAT_DATE_ISO_GMT_JS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private XmlUtilities() {
	}

	/**
	 * Runs an identity transform with default output properties, so the XML declaration is
	 * written. The file is created or overwritten, and the stream is closed even if the transform
	 * throws.
	 */
	public static void transformDoctoFile(Document xmlDoc, String fileName) throws Exception {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(xmlDoc);
		// Opened only after the transformer is built, so a configuration failure leaves no file
		// behind.
		FileOutputStream oStream = new FileOutputStream(new File(fileName));
		StreamResult result = new StreamResult(oStream);
		try {
			transformer.transform(source, result);
		} finally {
			oStream.close();
		}
	}

	/**
	 * Creates a new XMLOutputFactory on each call and wraps the StAX writer it makes in
	 * XmlStreamWriterLenient.
	 */
	public static XmlStreamWriterLenient getXMLStreamWriter(Writer writer) throws XMLStreamException {
		return new XmlStreamWriterLenient(XMLOutputFactory.newInstance().createXMLStreamWriter(writer));
	}
	public static XmlStreamWriterLenient getXMLStreamWriter(OutputStream stream) throws XMLStreamException {
		return new XmlStreamWriterLenient(XMLOutputFactory.newInstance().createXMLStreamWriter(stream));
	}
	/**
	 * Parses without namespace awareness, so prefixed names stay whole in getNodeName and
	 * getNamespaceURI is not filled in.
	 */
	public static Document getXMLDocument(String strXML) throws Exception {
		return getXMLDocument(strXML, false);
	}

	/**
	 * A SAXParseException is rethrown as a CommonException with the not-well-formed key. Any other
	 * exception propagates unchanged. A null string gives a null stream, which
	 * DocumentBuilder.parse rejects with IllegalArgumentException.
	 */
	public static Document getXMLDocument(String strXML, boolean namespaceAware) throws Exception {
		DocumentBuilder documentBuilder = getDocumentBuilder(namespaceAware);
		Document document;
		try {
			document = documentBuilder.parse(parseStringToIS(strXML));
		} catch (SAXParseException e) {
			// The input is dumped to a file only when bDebug is set, because writeStringToFile
			// does nothing otherwise.
			writeStringToFile(strXML, "invalidXML.xml");
			throw new CommonException("CommonException.NotWellFormedXML", e, new Object[0]);
		} finally {
			// Returns the builder to its pool on success and on failure alike. Without this, every
			// parse would leave the pool and build a new factory.
			releaseDocumentBuilder(documentBuilder);
		}
		return document;
	}

	/**
	 * Like the string variant but with no debug dump. The stream is read but not closed here, so
	 * closing it stays the caller's job.
	 */
	public static Document getXMLDocument(InputStream inputStream) throws Exception {
		DocumentBuilder documentBuilder = getDocumentBuilder(false);
		Document document;
		try {
			document = documentBuilder.parse(inputStream);
		} catch (SAXParseException e) {
			throw new CommonException("CommonException.NotWellFormedXML", e, new Object[0]);
		} finally {
			releaseDocumentBuilder(documentBuilder);
		}
		return document;
	}
	
	public static Document getXMLDocumentFromFile(String fileName) throws Exception {
		return getXMLDocumentFromFile(new File(fileName), false);
	}
	
	public static Document getXMLDocumentFromFile(String fileName, boolean namespaceAware) throws Exception {
		return getXMLDocumentFromFile(new File(fileName), namespaceAware);
	}
	
	public static Document getXMLDocumentFromFile(File file) throws Exception {
		return getXMLDocumentFromFile(file, false);
	}
	
	/**
	 * Unlike the string and stream variants, parse errors from a file are not wrapped in
	 * CommonException.
	 */
	public static Document getXMLDocumentFromFile(File file, boolean namespaceAware) throws Exception {
		DocumentBuilder documentBuilder = getDocumentBuilder(namespaceAware);
		Document document;
		try {
			document = documentBuilder.parse(file);
		} finally {
			releaseDocumentBuilder(documentBuilder);
		}
		return document;
	}

	public static Document getXMLDocumentFromURL(URL url) throws Exception {
		DocumentBuilder documentBuilder = getDocumentBuilder(false);
		Document document;
		try {
			// URL.toURI throws URISyntaxException for URLs that are not valid URIs, for example
			// ones with unescaped spaces.
			document = documentBuilder.parse(url.toURI().toString());
		} finally {
			releaseDocumentBuilder(documentBuilder);
		}
		return document;
	}

	public static Document getHTMLDocument(InputStream inputStream, boolean turnOffNamespaceProcessing) throws Exception {
		return getHTMLDocument(new InputSource(inputStream), turnOffNamespaceProcessing);
	}

	public static Document getHTMLDocument(Reader reader, boolean turnOffNamespaceProcessing) throws Exception {
		return getHTMLDocument(new InputSource(reader), turnOffNamespaceProcessing);
	}

	/**
	 * Uses the NekoHTML DOMParser, not the pooled builders, so tag soup is accepted. A new parser
	 * is created on each call.
	 */
	private static Document getHTMLDocument(InputSource inputSource, boolean turnOffNamespaceProcessing) throws Exception { 

		DOMParser domParser = new DOMParser(); 
		if (turnOffNamespaceProcessing) {
			// With namespaces off, prefixed tag names are kept as plain names.
			domParser.setFeature("http://xml.org/sax/features/namespaces", false);
		}
		// Forces UTF-8 as the declared encoding of the input source.
		inputSource.setEncoding("UTF-8");
	 	domParser.parse(inputSource);
		return domParser.getDocument(); 
	} 

	/**
	 * Returns the document's first child. That is the root element only when nothing such as a
	 * comment or processing instruction comes before it. The fragment must still be a well-formed
	 * document with one root.
	 */
	public static Node getXMLNodeFromString(String fragment) throws Exception {
		Node fragmentNode = null;
		Document fragmentDoc = getXMLDocument(fragment);
		if (fragmentDoc != null) {
			fragmentNode = fragmentDoc.getFirstChild();
		}
		return fragmentNode;
	}

	/* Validates the xml document with respect to the supplied XSD (xml schema definition)
	 *
	 */
	public static void validate(String strXML, String strXSDFileName) throws Exception {
		// Avoid parsing the same schema more than once.
		Schema oSchema = s_oSchemas.get(strXSDFileName);
		// Two threads may both miss and each compile the schema. The ConcurrentHashMap keeps
		// whichever put runs last, which is harmless. Nothing is cached while bDebug is true.
		if (oSchema == null) {
			SchemaFactory oSchemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
			oSchema = oSchemaFactory.newSchema(new File(strXSDFileName));
			if (!bDebug) {
				s_oSchemas.put(strXSDFileName, oSchema);
			}
		}

		// Validators are not shared between threads, so a new one is made per call from the shared
		// Schema.
		Validator oValidator = oSchema.newValidator();

		// will throw a SAXException containing a SAXParseException to define the error
		oValidator.validate(new StreamSource(new StringReader(strXML)));
	}

	// Given a string, encode it's bytes as UTF-8, and wrap in in a ByteArrayInputStream
	public static InputStream parseStringToIS(String strXML) throws UnsupportedEncodingException
	{
		// Trimming matters because leading whitespace before an XML declaration makes the parser
		// reject the document.
		if (strXML == null) {
			return null;
		} else {
			// Eliminate leading and trailing spaces, tabs and newlines.
			strXML = strXML.trim();
			return new ByteArrayInputStream( strXML.getBytes("UTF-8") );
		}
	}

	/**
	 * Cuts everything up to and including the first "?>" when the string starts with "<?xml".
	 * Leading whitespace stops the match, and so does any other first token.
	 */
	public static String removeProcessingInstruction(String strXml) {
		if (strXml.startsWith("<?xml")) {
			strXml = strXml.substring(strXml.indexOf("?>") + 2);
		}
		return strXml;
	}

	/**
	 * Deep-copies by serializing and reparsing. The copy is fully independent, but entity
	 * references and formatting go through a text round trip.
	 */
	public static Document cloneDocument(Document doc, boolean namespaceAware) throws Exception {
		String serializedXML = serializeDocument(doc);
		return getXMLDocument(serializedXML, namespaceAware);
	}

	/**
	 * Takes the most recently released builder of the requested kind under that list's lock. Only
	 * when the pool is empty does it build a new factory that does no DTD validation and does not
	 * load external DTDs or external general or parameter entities.
	 */
	private static DocumentBuilder getDocumentBuilder(boolean namespaceAware) throws Exception {
		DocumentBuilder documentBuilder = null;
		if (namespaceAware) {
			synchronized(s_docBuildersNSAware) {
				if (!s_docBuildersNSAware.isEmpty()) {
					documentBuilder = s_docBuildersNSAware.remove(s_docBuildersNSAware.size() - 1);
				}
			}
		} else {
			synchronized(s_docBuilders) {
				if (!s_docBuilders.isEmpty()) {
					documentBuilder =s_docBuilders.remove(s_docBuilders.size() - 1);
				}
			}
		}
		if (documentBuilder == null) {
			DocumentBuilderFactory oDOMBuilderFactory = DocumentBuilderFactory.newInstance();
  			oDOMBuilderFactory.setNamespaceAware(namespaceAware);
		    oDOMBuilderFactory.setValidating(false);
		    oDOMBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		    oDOMBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    oDOMBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		    documentBuilder = oDOMBuilderFactory.newDocumentBuilder();
		}
		// Resets the error handler on each checkout, so a builder comes back with the same handler
		// whether it is new or reused.
		documentBuilder.setErrorHandler(null);
		return documentBuilder;
	}

	/**
	 * Chooses the pool from the builder's own namespace flag, so a builder always goes back to the
	 * list it can be taken from again. The lists are unbounded and grow to the peak number of
	 * parses running at once.
	 */
	private static void releaseDocumentBuilder(DocumentBuilder documentBuilder) {
		if (documentBuilder.isNamespaceAware()) {
			synchronized(s_docBuildersNSAware) {
				s_docBuildersNSAware.add(documentBuilder);
			}
		} else {
			synchronized(s_docBuilders) {
				s_docBuilders.add(documentBuilder);
			}
		}
	}

	  /**
	   * @param strXPath
	 * @throws XPathExpressionException
	   */
	public static NodeList getNodeList(Node oNode, String strXPath) throws XPathExpressionException {
      // Only this overload is timed. The elapsed milliseconds are added to the class-wide total
      // read by getClassProcessTime.
      beginTiming();
	  NodeList nodeList = null;
      nodeList = (NodeList) getNodeResultSet(oNode, strXPath, XPathConstants.NODESET);
      endTiming();
      return nodeList;
	}

  	public static NodeList getNodeList(Node oNode, String strXPath, NamespaceContext context) throws XPathExpressionException {
  		return (NodeList)getNodeResultSet(oNode, strXPath, context, XPathConstants.NODESET);
  	}

  	public static Node getNode(Node oNode, String strXPath) throws XPathExpressionException {
  		return (Node)getNodeResultSet(oNode, strXPath, XPathConstants.NODE);
  	}

  	public static Node getNode(Node oNode, String strXPath, NamespaceContext context) throws XPathExpressionException {
  		return (Node)getNodeResultSet(oNode, strXPath, context, XPathConstants.NODE);
  	}

  	public static String getString(Node oNode, String strXPath) throws XPathExpressionException {
  		return (String)getNodeResultSet(oNode, strXPath, XPathConstants.STRING);
  	}

  	public static String getString(Node oNode, String strXPath, NamespaceContext context) throws XPathExpressionException {
  		return (String)getNodeResultSet(oNode, strXPath, context, XPathConstants.STRING);
  	}

  	public static Object getNodeResultSet(Node oNode, String strXPath, QName iXPathConstant) throws XPathExpressionException {
  		return getNodeResultSet(oNode, strXPath, null, iXPathConstant);
  	}

  	/**
  	 * Creates a new XPath for each call, because XPath objects are not thread-safe. iXPathConstant
  	 * decides the result type (NODESET, NODE, STRING and so on), and each caller casts to match.
  	 */
  	public static Object getNodeResultSet(Node oNode, String strXPath, NamespaceContext context, QName iXPathConstant) throws XPathExpressionException {
  		XPath xpath = XPathFactory.newInstance().newXPath();
  		if (context != null) {
  			xpath.setNamespaceContext(context);
  		}
  		return xpath.evaluate(strXPath, oNode, iXPathConstant);
  	}

 	public static String serializeNode(Node oNode) throws Exception {
		return serializeNode(oNode, false);
	}

	/**
	 * Omits the XML declaration. With bStripNamespaces the text is then passed through
	 * stripNamespacesFromXml, a regex rewrite that ignores the DOM.
	 */
	public static String serializeNode(Node oNode, boolean bStripNamespaces) throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer oTransformer = tFactory.newTransformer();
		oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(oNode);
		oTransformer.transform(source, result);
		String strXml = sw.getBuffer().toString();		
		return bStripNamespaces ? stripNamespacesFromXml(strXml) : strXml;
	}

	public static String serializeNode(Node oNode, URIResolver oResolver) throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer oTransformer = tFactory.newTransformer();
		oTransformer.setURIResolver(oResolver);
		oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(oNode);
		oTransformer.transform(source, result);
		return sw.getBuffer().toString();
	}

	/**
	 * Concatenates the children: element children as serialized markup, all other children as
	 * their raw node value. Text is therefore not re-escaped, and comment text appears without its
	 * delimiters.
	 */
	public static String getNodeInnerText(Node node) throws Exception {
		String out = "";
		NodeList nodeList = node.getChildNodes();
		if (nodeList != null) {
			for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
				if (nodeList.item(nodeIndex).getNodeType() == Node.ELEMENT_NODE) {
					out += serializeNode(nodeList.item(nodeIndex));
				} else {
					out += nodeList.item(nodeIndex).getNodeValue();
				}
			}
		}
		return out;

	}

	public static String getNodeNameWithoutPrefix(Node node) {
		String name = node.getNodeName();
		return getLocalName(name);
	}

	/**
	 * Returns an empty string, never null, both when the attribute is absent and when the node has
	 * no attribute map at all (any node that is not an element).
	 */
	public static String getAttribute(Node node, String strAttribute) {
		String strReturn = "";
		NamedNodeMap oAttributes = node.getAttributes();
		if (oAttributes != null) {
			Attr oAttribute = (Attr)oAttributes.getNamedItem(strAttribute);
			if (oAttribute != null) {
				return oAttribute.getNodeValue();
			} else {
				return strReturn;
			}
		} else {
			return strReturn;
		}
	}

	/* If the string supplied is prefixed by a namespace, remove it and return the local name.
	 * If no namespace prefix is supplied, return the string supplied
	 */
	public static String getLocalName(String name) {
		// Splits at the first colon. For "soap:Body" it returns "Body". A colon at index 0 is not
		// treated as a prefix, so ":a" comes back unchanged, and null or empty input is returned
		// as is.
		String localName = name;
		if ( (name != null) && (name.length() > 0) ) {
			int colon = name.indexOf(':');
			if (colon > 0) {
				localName = name.substring(colon+1);
			}
		}
		return localName;
	}

	/* If the string supplied is prefixed by a namespace, remove its local name and return the namespace
	 * If no namespace prefix is supplied, return an empty string
	 */
	public static String getPrefix(String name) {
		// For "soap:Body" it returns "soap". An empty string comes back for null, for an empty
		// name, for a name with no colon, or for one whose colon is at index 0.
		String prefix = "";
		if ( (name != null) && (name.length() > 0) ) {
			int colon = name.indexOf(':');
			if (colon > 0) {
				prefix = name.substring(0, colon);
			}
		}
		return prefix;
	}

	/**
	 * @param oDocument
	 * @throws TransformerException
	 * @throws TransformerConfigurationException
	 */
	public static String serializeDocument(Document oDocument) throws Exception {
		return serializeDocument(oDocument, false);
	}

	/**
	 * Both branches set the property explicitly, so the declaration follows the flag whatever the
	 * transformer's default is.
	 */
	public static String serializeDocument(Document oDocument, boolean bOmitXmlDeclaration) throws Exception {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer oTransformer = tFactory.newTransformer();
		if (bOmitXmlDeclaration) {
			oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} else {
			oTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");			
		}
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		DOMSource source = new DOMSource(oDocument);
		oTransformer.transform(source, result);
		return sw.getBuffer().toString();
	}

	/**
	 * @param oDestination
	 * @param oSource
	 * @param strDestinationXPath
	 * @throws TransformerException
	 */
	public static XmlDocument InsertNodeIntoDocument(XmlDocument oDestination,
			Node oSource, String strDestinationXPath) throws Exception {
		// The XPath is evaluated from the document element, and the first match becomes the
		// parent. The XPath must match a node. The same destination object is returned so calls
		// can be chained.
		AppendNodeToNode(
				oSource, XPathAPI.selectSingleNode(oDestination.getDocumentElement(),  strDestinationXPath));

		return oDestination;
	}

	/**
	 * @param oNewNode
	 * @param oParentNode
	 */
	public static void AppendNodeToNode(Node oNewNode, Node oParentNode) throws Exception {
		// importNode makes a deep copy owned by the parent's document, so the source may come from
		// any document and is left where it was. The parent must not be a Document node, because
		// its owner document is null.
		oParentNode.appendChild(oParentNode.getOwnerDocument().importNode(oNewNode, true));
	}

	/**
	 * @param oParentNode
	 * @param strXml
	 */
	public static void InsertStringUnderNode(Node oParentNode, String strXml) throws Exception {
		// Wrapping in a temporary root lets a string with several top-level elements parse as one
		// document.
		Document oFragmentDoc = XmlUtilities.getXMLDocument(
				"<tempWrapper>" +
						strXml +
				"</tempWrapper>");

		// Only element children of the wrapper are taken, so top-level text or comments in strXml
		// are dropped.
		NodeList oChildren = XPathAPI.selectNodeList(oFragmentDoc, "tempWrapper/*");

		for (int i=0 ; i<oChildren.getLength() ; i++) {
			AppendNodeToNode(oChildren.item(i), oParentNode);
		}

	}

	/*
	 * Remove some namespaces only
	 */
	public static XmlDocument RemoveNamespaces(XmlDocument oXmlDocument, String[] oNamespaces) throws Exception {
		// Serializes without a declaration, strips the prefixes as text, and reparses into a new
		// XmlDocument. The input document is not changed.
		return new XmlDocument(RemoveNamespaces(serializeDocument(oXmlDocument, true), oNamespaces));
	}

	public static String RemoveNamespaces(String strDocument, String[] oNamespaces) throws Exception {

		for (int i = 0; i < oNamespaces.length; i++) {
			// Works on raw text: each prefix is used as a regex, and every "prefix:" is removed
			// wherever it occurs, including inside text and in "xmlns:prefix" declarations, which
			// become plain "xmlns".
			strDocument = strDocument.replaceAll(oNamespaces[i] + ":", "");
		}

		return strDocument;
	}

	public static void setAttribute(Node oNode, String strAttribute, long lValue) throws Exception {
		setAttribute(oNode, strAttribute, Long.toString(lValue));
	}

	/**
	 * Reuses the existing Attr when there is one, otherwise creates it in the node's document,
	 * then stores it with setNamedItem. The node must be an element, because other nodes have no
	 * attribute map.
	 */
	public static void setAttribute(Node oNode, String strAttribute, String strValue) throws Exception {
		Attr oAttribute = (Attr)oNode.getAttributes().getNamedItem(strAttribute);
		if (oAttribute == null) {
			oAttribute = oNode.getOwnerDocument().createAttribute(strAttribute);
		}
		oAttribute.setValue(strValue);
		oNode.getAttributes().setNamedItem(oAttribute);
	}

	public static Node getChildNodeByName(Node parentNode, String childName) {
		Node childNode = null;
		NodeList childNodes = parentNode.getChildNodes();
		// The second test accepts a child whose name contains ":" + childName, so "ns:Item"
		// matches childName "Item". The first child that matches is returned, or null if none
		// does.
		String nameWithPrefix = ":" + childName;
		for (int index=0; index < childNodes.getLength(); index++) {
			if (childNodes.item(index).getNodeName().equals(childName) ||
				(childNodes.item(index).getNodeName().indexOf(nameWithPrefix) >= 0)) {
				childNode = childNodes.item(index);
				break;
			}
		}
		return childNode;
	}

	public static void writeXmlToFile(Node oXmlNode, String strFileName) throws Exception {
		writeStringToFile(serializeNode(oXmlNode), strFileName, null);
	}

	public static void writeXmlToFile(Node oXmlNode, String strFileName, String strDirectory) throws Exception {
		writeStringToFile(serializeNode(oXmlNode), strFileName, strDirectory);
	}

	public static void writeXmlToFile(Document oXmlDocument, String strFileName) throws Exception {
		writeStringToFile(serializeDocument(oXmlDocument), strFileName, null);
	}

	public static void writeXmlToFile(Document oXmlDocument, String strFileName, String strDirectory) throws Exception {
		writeStringToFile(serializeDocument(oXmlDocument), strFileName, strDirectory);
	}

	public static void writeStringToFile(String str, String strFileName) throws Exception {
		writeStringToFile(str, strFileName, null);
	}

	/**
	 * Has no effect unless bDebug is true. A null directory falls back to a fixed logs folder
	 * under the user's home directory, and a missing trailing separator is added.
	 */
	public static void writeStringToFile(String str, String strFileName, String strDirectory) throws Exception {

		if (bDebug) {
			File oFile;

			if (strDirectory == null) {
				strDirectory = System.getProperty("user.home") +  "/Documents/workspace/Concerto/WebContent/logs/";
			} else if (!strDirectory.endsWith(System.getProperty("file.separator"))) {
				strDirectory += System.getProperty("file.separator");
			}

			oFile = new File(strDirectory);
			if (!oFile.exists()) {
				oFile.mkdirs();
			}

			// FileWriter uses the platform default charset and overwrites any existing file.
			oFile = new File(strDirectory + strFileName);
			oFile.createNewFile();
			FileWriter oFW = new FileWriter(oFile);
			oFW.write(str);
			oFW.flush();
			oFW.close();
		}
	}

	/**
	 * Escapes the five characters that are special in XML one at a time. All other characters,
	 * including control characters, are copied unchanged. Null and empty input are returned as
	 * they are.
	 */
	public static String XmlEncode(String strXml) {
		if (strXml == null) {
			return null;
		}

		int     len = strXml.length();

		if (len <= 0) {
			return strXml;
		}

		//# Instantiate output buffer.
		StringBuffer    out = new StringBuffer();
		char            chr;

		//# loop through length of string.
		for (int pos = 0; pos < len; pos++) {
			//# get current character
			chr =strXml.charAt(pos);

			//# parse current character for any interfering data.
			switch (chr) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(chr);
			}
		}

		return out.toString();
	}

	/**
	 * Replaces XML escape sequences with the actual character.
	 * @param strXml a string containing xml to process
	 * @return processed string
	 */
	public static String XmlDecode(String strXml) {
		// "&amp;" is replaced last, so an escaped entity such as "&amp;lt;" becomes the literal
		// "&lt;" and not "<". Both "&apos;" and "&#39;" become an apostrophe.
		return strXml.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll(
				"&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&#39;", "'").replaceAll("&amp;", "&");
	}

	public static String MessageDocumentXmlEncode(String strXml) {
		// "&" must be replaced first, or the "&" of the entities the later steps produce would be
		// escaped again; carriage returns become "&#13;" because a parser turns literal CR line
		// endings into LF.
		return strXml.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll(
				"\"", "&quot;").replaceAll("'", "&apos;").replaceAll("\r", "&#13;");
	}

	public static String MessageDocumentXmlDecode(String strXml) {
		// Reverses MessageDocumentXmlEncode, including "&#13;" back to a carriage return.
		return strXml.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll(
				"&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&#13;", "\r").replaceAll("&amp;", "&");
	}

	/**
	 * Only the instant is passed on, so the result is in the JVM default zone, not the calendar's
	 * zone.
	 */
	public static String getDateXml(Calendar oCalendar) {
		return getDateXml(oCalendar.getTime());
	}

	/*
	 *  Formats the supplied date as an xml Format:
	 *  .SSS-HH:mm  three digit milli-seconds, followed by the RFC 3339 time zone
	 *  The colon is required by xml 1.0 for use with xsd:date and extended
	 */
	public static String getDateXml(Date dt) {
		return getDateXml(dt, false);
	}

	/**
	 * Returns null for a null date. zulu formats in UTC, so the offset comes out as "+00:00".
	 * Otherwise the JVM default zone is used.
	 */
	public static String getDateXml(Date dt, boolean zulu) {
		if (dt == null) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		if (zulu) {
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		}

		StringBuffer buffer = new StringBuffer(29);
		// With a four-digit year the pattern yields 28 characters, and the RFC 822 zone such as
		// "-0500" takes indexes 23 to 27. Inserting at 26 gives "-05:00", which fills the
		// 29-character buffer.
		formatter.format(dt, buffer, new FieldPosition(0));
		// write colon after two digit zone separation.
		buffer.insert(26, ':');

		return buffer.toString();
	}

	/*
	 *  Parses FORMAT_DATE_ISO_GMT when the string ends with Z,
	 *  otherwise the format written by getDateXml (zone with a colon).
	 */
	public static Date getXmlDate(String str) throws ParseException {
		if (str == null) {
			return null;
		}

		// A trailing Z selects the UTC millisecond pattern. Any other string must be the output of
		// getDateXml, and its colon at index 26 is removed so the RFC 822 "Z" pattern can read
		// "-0500".
		if (str.endsWith("Z")) {
			SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_DATE_ISO_GMT);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			return formatter.parse(str);
		} else {
			StringBuilder builder = new StringBuilder(str);
			// Assumes a four-digit year and milliseconds present, so that index 26 is the colon of
			// the zone. Shorter strings throw StringIndexOutOfBoundsException.
			builder.deleteCharAt(26);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			return formatter.parse(builder.toString());
		}
	}

	/**
	 * Everything from the first dot is dropped and "Z" appended, so "10:20:30.123Z" becomes
	 * "10:20:30Z" before it is parsed in UTC. Input without a dot must already end in a literal Z.
	 */
	public static Date getXmlDateJS(String str) throws ParseException {
		if (str == null) {
			return null;
		}

		if (str.contains(".")) {
			String[] dateParts = str.split("\\.");
			str = dateParts[0] + "Z";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_DATE_ISO_GMT_JS);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return formatter.parse(str);
	}

	/**
	 * Pool of builders that are not namespace-aware. It is guarded by synchronizing on the list
	 * itself, because ArrayList is not thread-safe.
	 */
	private static ArrayList<DocumentBuilder> s_docBuilders = new ArrayList<DocumentBuilder>();
	/**
	 * Pool of namespace-aware builders, kept apart so a builder is never handed out with the wrong
	 * namespace setting.
	 */
	private static ArrayList<DocumentBuilder> s_docBuildersNSAware = new ArrayList<DocumentBuilder>();
	/**
	 * Compiled schemas keyed by the XSD path string exactly as given, so different spellings of
	 * the same path are cached separately.
	 */
	private static Map<String, Schema> s_oSchemas = new ConcurrentHashMap<String, Schema>();
	/**
	 * Running total in milliseconds, shared by all threads and read and written only inside the
	 * class-level synchronized methods.
	 */
	private static long m_classProcessTime;
	/**
	 * Per-thread start time, so timings running at once on different threads do not overwrite each
	 * other.
	 */
	private static ThreadLocal<Long> m_processTime = new ThreadLocal<Long>();

	private static void beginTiming() {
		m_processTime.set(System.currentTimeMillis());
	}

	/**
	 * Must follow beginTiming on the same thread, otherwise get() returns null and unboxing
	 * throws. remove() clears the thread-local so pooled threads keep no stale value.
	 */
	private static synchronized void endTiming() {
		// Adds the milliseconds elapsed since this thread's last beginTiming.
		m_classProcessTime += System.currentTimeMillis() - m_processTime.get();
		m_processTime.remove();
	}


	/**
	 * Resets the shared total, for example before measuring one batch of getNodeList calls.
	 */
	public static synchronized void initClassProcessTime() {
		m_classProcessTime = 0;
	}

	public static synchronized long getClassProcessTime() {
		return m_classProcessTime;
	}

	/**
	 * Find the namespace URI for a given prefix value in
	 * the given node.
	 *
	 * @param node The node to search for the prefix in
	 * @param prefix The prefix to search for
	 * @return The URI for the prefix if found, null otherwise
	 */
	public static String findNamespaceForPrefixInNode(Node node, String prefix){
		// Only this node's own attributes are examined, not its ancestors'. An empty prefix asks
		// for the default namespace, read from xmlns and, if that is null or empty, from
		// targetNamespace.
		String namespace = null;

		if(prefix.length() == 0){
			XmlNode xmlNode = new XmlNode(node);
			namespace = xmlNode.getAttribute("xmlns");
			
			if( (namespace == null) || (namespace.length() == 0) )
				namespace = xmlNode.getAttribute("targetNamespace");
		}
		else{
			NamedNodeMap nodeMap = node.getAttributes();

			if(nodeMap != null){
				for(int i = 0; i < nodeMap.getLength(); i++){
					Attr attributeNode = (Attr)nodeMap.item(i);
					String attrName = attributeNode.getNodeName();
					String attrValue = attributeNode.getNodeValue();
	
					// For "xmlns:soap" the local name is "soap". A bare "xmlns" has the local name
					// "xmlns", so the default declaration matches only the prefix "xmlns".
					if(attrName.startsWith("xmlns")){
						String nsSpec = XmlUtilities.getLocalName(attrName);
						
						if(nsSpec.equals(prefix)){
							namespace = attrValue;
							break;
						}
					}
				}
			}
		}

		return namespace;
	}

	/**
	 * Returns the largest integer text content of the nodes, or iDefault if the list is empty.
	 * 
	 * @param oNodeList
	 * @param iDefault
	 */
	public static int getMaxTextContent(NodeList oNodeList, int iDefault) {

		// Every node's text must be a decimal int, otherwise NumberFormatException is thrown. For
		// texts "3", "12" and "7" the result is 12. The MIN_VALUE start is replaced by the first
		// item.
		if (oNodeList.getLength() == 0) {
			return iDefault;
		} else {

			int iMax = Integer.MIN_VALUE;
			int i;

			for (i = 0 ; i < oNodeList.getLength() ; i++) {
				iMax = Math.max(
						Integer.parseInt(
								oNodeList.item(i).getTextContent()),
								iMax
				);
			}

			return iMax;
		}
	}

	/**
	 * Copies a DOM subtree to a StAX writer. Element names and attributes, including xmlns ones,
	 * are written as plain strings with any prefix kept. Node types other than element, text,
	 * CDATA and comment, such as processing instructions, are skipped.
	 */
	public static void recursiveXmlTextWrite(XMLStreamWriter writer,
			XmlNode node) throws Exception {
		int type = node.getNodeType();

		switch (type) {
		case Node.ELEMENT_NODE:
			// writes to stream the element opening tag
			writer.writeStartElement(node.getNodeName());
			// writes to stream the element's attributes
			NamedNodeMap attributeMap = node.getAttributes();
			for (int i = 0; i < attributeMap.getLength(); i++) {
				String name = attributeMap.item(i).getNodeName();
				String val = attributeMap.item(i).getNodeValue();
				writer.writeAttribute(name, val);
			}

			// writes to stream the tag's required child nodes
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				// Each child is wrapped in an XmlNode before recursing, because this method takes
				// XmlNode and not Node.
				XmlNode childNode = new XmlNode(nodeList.item(i));
				recursiveXmlTextWrite(writer, childNode);
			}
			// writes to stream the element closing tag
			writer.writeEndElement();
			break;
		case Node.TEXT_NODE:
			// must write text nodes that do not have children
			if (!node.hasChildNodes()) {
				writer.writeCharacters(node.getNodeValue());
			}
			break;
		case Node.CDATA_SECTION_NODE:
			writer.writeCData(node.getNodeValue());
			break;
		case Node.COMMENT_NODE:
			writer.writeComment(node.getNodeValue());

		}

	}

	/**
	 * 
	 * @param writer
	 * @param name
	 * @param data
	 * @throws Exception
	 */
	public static void writeCDataElement(XMLStreamWriter writer, String name, String data) throws Exception {
		// Null or empty data gives an element with no CDATA section, not an empty CDATA section.
		writer.writeStartElement(name);
		if (data!=null && ! data.isEmpty()) {
			writer.writeCData(data);
		}
		writer.writeEndElement();
	}


	/** Builds an XPath string literal for the value, using concat() when
	 *  the value contains both single and double quotes.
	 */
	public static String getAttributeValueXPath(String strValue) {
		// Quoting with the kind of quote that is absent from the value covers most values. Only
		// values with both kinds need concat(). For It's "x" the result is concat('It', "'", 's ',
		// '"', 'x', '"', '').
		if (strValue.indexOf("'") == -1) {
			return "'" + strValue + "'";
		}

		if (strValue.indexOf('"') == -1) {
			return '"' + strValue + '"';
		}

		String strReturn = "concat(";

		// Each pass emits the text before the next quote in single quotes, then the quote itself
		// wrapped in the other kind, then continues after it. The remainder, possibly empty,
		// closes the call.
		int iQuote = getIndexOfQuote(strValue);
		while (iQuote != -1) {
			strReturn += "'" + strValue.substring(0, iQuote) + "', ";
			strReturn += (strValue.charAt(iQuote) == '"') ? "'\"', " : "\"'\", ";
			strValue = strValue.substring(iQuote+1);
			iQuote = getIndexOfQuote(strValue);
		}

		strReturn += "'" + strValue + "')";
		return strReturn;
	}

	/**
	 * Returns the position of whichever quote kind comes first, or -1 when the string has neither.
	 */
	private static int getIndexOfQuote(String str) {
		int iSingle = str.indexOf("'");
		int iDouble = str.indexOf('"');
		if (iSingle == -1) {
			return iDouble;
		} else if (iDouble == -1) {
			return iSingle;
		}
		return Math.min(iSingle, iDouble);
	}

	/**
	 * Each node is detached from its own parent, so every node in the list must have one.
	 */
	public static void removeNodeList(NodeList oNodeList) {
		int i;

		for (i = 0 ; i < oNodeList.getLength() ; i++) {
			removeNode(oNodeList.item(i));
		}
	}

	public static void removeNode(Node oNode) {
		oNode.getParentNode().removeChild(oNode);
	}

	/**
	 * Parses strXml into its own document, serializes it without a declaration, and passes that
	 * text to XmlNode.importXmlFragment on the target's document element.
	 */
	public static void importStringIntoXmlDocument(XmlDocument oXmlDocument, String strXml) throws Exception {
		// Import the fragment into the document element
		new XmlNode(oXmlDocument.getDocumentElement()).importXmlFragment(
				XmlUtilities.serializeDocument(
						new XmlDocument(strXml), true));
	}

	public static void writeXmlNodeList( NodeList xlNodes, XMLStreamWriter xmlsw ) 
			throws XMLStreamException {

		if( xlNodes == null ) {
			return;
		}

		// Run for every node in the list
		for( int i = 0; i < xlNodes.getLength(); i++ ) {
			Node oNode = xlNodes.item( i );
			// Text nodes are skipped, whitespace included, so only element structure and attribute
			// values are written. Unlike recursiveXmlTextWrite, character content inside elements
			// is not reproduced.
			if( oNode.getNodeType() != Node.TEXT_NODE ) {	// Dont print Text, blank or else
				XmlNode xn = new XmlNode(oNode);
				xmlsw.writeStartElement( xn.getNodeName() );
				// Run this tag's attributes through the new XML
				for( int iAttr = 0; iAttr < xn.getAttributes().getLength(); iAttr++ ) {
					Node attr = xn.getAttributes().item(iAttr);
					xmlsw.writeAttribute( attr.getNodeName(), attr.getNodeValue());
				}
				// Run this tags children recurssivly through the method till 
				// all children have been printed
				writeXmlNodeList( xn.getChildNodes(), xmlsw );
				xmlsw.writeEndElement();
			}
		}
	}


	/**
	 * Tries direct values first: an element with exactly one text or CDATA child gives that
	 * child's value, and attribute and text nodes give their own value. <a>hi</a> gives "hi".
	 */
	public static String getTextFromNode(Node node) throws Exception {
		String out = null;
		boolean valueObtained = false;

		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE: {
			// could be a simple type response
			if (node.hasChildNodes()) {
				// expect one child, either text or CDATA
				NodeList nodeSubList = node.getChildNodes();
				if (nodeSubList.getLength() == 1) {
					Node subNode = nodeSubList.item(0);
					if (subNode.getNodeType() == Node.TEXT_NODE ||
							subNode.getNodeType() == Node.CDATA_SECTION_NODE) {
						out = subNode.getNodeValue();
						valueObtained = true;
					}
				}
			}

			break;
		}

		case Node.ATTRIBUTE_NODE: {
			out = node.getNodeValue();
			valueObtained = true;
			break;
		}

		case Node.TEXT_NODE: {
			out = node.getTextContent();
			valueObtained = true;
			break;
		}

		default: {
			break;
		}

		}

		/* if value was not obtained yet, serialize the child nodes */
		if (!valueObtained) {
			// The fallback concatenates each serialized child, so <a><b/>x</a> gives "<b/>x", and
			// an element with no children gives an empty string.
			NodeList nodeList = node.getChildNodes();
			if (nodeList != null) {
				out = "";
				for (int nodeIndex = 0; nodeIndex < nodeList.getLength(); nodeIndex++) {
					out += serializeNode(nodeList.item(nodeIndex));
				}
			}
		}

		return out;
	}

	public static boolean containsInvalidXMLCharacter(String s) {

		// Returns true at the first code point outside the listed ranges; an empty string gives false.
		for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
			// Working on code points lets a surrogate pair count as one supplementary character.
			// An unpaired surrogate gives a value from 0xD800 to 0xDFFF, which falls outside every
			// range and is rejected.
			int c = s.codePointAt(i);
			/*
			 * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
			 */
			if (c == 0x9
					|| c == 0xA
					|| c == 0xD
					|| ( c >= 0x20 && c <= 0xD7FF)
					|| ( c >= 0xE000 && c <= 0xFFFD)
					|| ( c >= 0x10000 && c <= 0x10FFFF)
					) {

			}
			else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the same ranges as containsInvalidXMLCharacter, so after replacement that method
	 * returns false for the result, provided replaceWith is itself valid. Empty input gives an
	 * empty string.
	 */
	public static String replaceInvalidXMLCharacters(String input, String replaceWith) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
			int c = input.codePointAt(i);
			/*
			 * #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
			 */
			if (c == 0x9
					|| c == 0xA
					|| c == 0xD
					|| ( c >= 0x20 && c <= 0xD7FF)
					|| ( c >= 0xE000 && c <= 0xFFFD)
					|| ( c >= 0x10000 && c <= 0x10FFFF)
					) {
				// Each rejected code point is replaced by the whole replaceWith string.
				sb.appendCodePoint(c);
			}
			else 
				sb.append(replaceWith);
		}

		return sb.toString();
	}

	/**
	 * Four regex passes over the text: drop processing instructions, drop each "xmlns..."
	 * attribute up to its closing quote, then drop the prefix from start tags and from end tags.
	 * <ns:a xmlns:ns="u">t</ns:a> becomes <a >t</a>.
	 */
	private static String stripNamespacesFromXml(String xml) {
		return xml.replaceAll("(<\\?[^<]*\\?>)?", "")
				.replaceAll("xmlns.*?(\"|').*?(\"|')","")
				.replaceAll("(<)(\\w+:)(.*?>)", "$1$3")
				.replaceAll("(</)(\\w+:)(.*?>)", "$1$3");
	}

	/*
	 * Returns true only if the given node itself was removed
	 */
	public static boolean removeWhitespaceNodes(Node node){
		// Recursively deletes text nodes that are empty or all whitespace. Only the text node that
		// was itself removed returns true, which tells the parent's loop not to advance.
		if(node.getNodeType() == Node.TEXT_NODE){
			if( node.getNodeValue().trim().isEmpty() ) {
				node.getParentNode().removeChild(node);
				return true;
			}
		}	   
		else{
			int i=0;
			while(i<node.getChildNodes().getLength()){
				Node childNode = node.getChildNodes().item(i);
				boolean isRemoved = removeWhitespaceNodes(childNode);  
				// The child list is live, so after a removal the next sibling moves into index i.
				// For children [space, <b/>, space], index 0 is removed, then <b/> is visited,
				// then the last space is removed.
				i += (isRemoved) ? 0 : 1;
			}
		}
		return false;
	}

	/**
	 * Decodes form encoding in UTF-8, so "+" becomes a space. A malformed "%" escape makes the
	 * decoder throw, and that is turned into a null return.
	 */
	public static String urlDecodeString(String s) {
		try {
			return URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Form encoding in UTF-8 turns a space into "+", not "%20". Any exception gives null.
	 */
	public static String urlEncodeString(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Differs from getLocalName in the edge cases: a colon at index 0 is also stripped, so ":a"
	 * gives "a", and null input throws instead of being returned.
	 */
	public static String stripNameSpace(String strNodeName) {
        int iColon = strNodeName.indexOf(":");
        return iColon >= 0 ? strNodeName.substring(iColon + 1) : strNodeName;
  }
}
