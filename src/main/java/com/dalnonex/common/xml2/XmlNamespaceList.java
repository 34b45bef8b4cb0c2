package com.dalnonex.common.xml2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* 
 Name:           com.dalnonex.common.xml2.XmlNamespaceList
 Description:    A list of namespace prefixes used in XPath queries. Can be loaded manually, built from a document, or both. 
*/

public class XmlNamespaceList implements NamespaceContext {

	// Map String prefix -> String namespace URI
	private Map<String, String> m_mapPrefixToURI = new HashMap<String, String>();
	// Map String namespace URI -> List of String prefix
	private Map<String, List<String>> m_mapURIToPrefix = new HashMap<String, List<String>>();
	/**
	 * Increases only when a prefix is generated, so generated names run Anonymous-1, Anonymous-2
	 * and so on for each instance.
	 */
	private long m_anonCount = 0;

	

	/**
	 * xml and xmlns are bound first. Documents cannot rebind them, and a later public addPrefix of
	 * either throws.
	 */
	public XmlNamespaceList() {
//		Predefined namespaces:
//		prefix xml corresponds to "http://www.w3.org/XML/1998/namespace"
//		prefix xmlns corresponds to "http://www.w3.org/2000/xmlns/"
		addPrefix("xml", "http://www.w3.org/XML/1998/namespace");
		addPrefix("xmlns", "http://www.w3.org/2000/xmlns/");
	}
	
	/**
	 * Rejects a prefix that is already bound, even to the same URI, with IllegalArgumentException.
	 * Null arguments throw too.
	 */
	public void addPrefix(String prefix, String URI) {
		
		addPrefix(prefix, URI, true);	
	
	}
	
	/* 
	 Function:       AddNamespacesFromDocument
	 Description:    Scans the specified document for all namespaces and adds them to the NamespaceList.
	                 Prefixes already present are kept. If no prefix but a namespace is found, a prefix is
	                 created.
	 Arguments:      document    XMLDocument from which to find namespaces
	 Returns:        Nothing
    */


	public void addNamespacesFromDocument(Document document) {
		
		if (document == null)
		throw new IllegalArgumentException();

		scanForNamespaces(document.getDocumentElement());	
	
	}

	/* 
	 Function:       GetNamespaceURI
	 Description:    Gets the namespace URI associated with this prefix, or null if one doesn't exist.
	                 Case sensitive (per standard).
	 Arguments:      prefix    prefix associated with the namespace to get
	 Returns:        The URI for the prefix
    */


	@Override
	public String getNamespaceURI(String pPrefix) {
		
		if (pPrefix == null)
			throw new IllegalArgumentException();

		return m_mapPrefixToURI.get(pPrefix);		
		
	}

	/* 
	 Function:       GetPrefix
	 Description:    Gets the first prefix associated with this namespace URI, or null if one doesn't exist
	                 Case sensitive (per standard).
	 Arguments:      URI    String URI associated with the namespace to get
	 Returns:        The first prefix for the URI
    */


	@Override
	public String getPrefix(String pNamespaceURI) {
		
		// Gives the earliest prefix added for the URI, because each list keeps insertion order.
		Iterator<String> iterator = getPrefixes(pNamespaceURI);
		
		if (iterator != null && iterator.hasNext()) return iterator.next();

		return null;	
	}

	/* 
	 Function:       GetPrefixes
	 Description:    Gets the prefixes associated with this namespace URI as an iterator, or null if
	                 none exist. Case sensitive (per standard).
	 Arguments:      namespace    String URI whose associated prefixes we want to find
	 Returns:        Iterator over the prefixes
    */


	@Override
	public Iterator<String> getPrefixes(String pNamespaceURI) {

		if (pNamespaceURI == null)
			throw new IllegalArgumentException();
		
		List<String> list = m_mapURIToPrefix.get(pNamespaceURI);
		
		// An unknown URI gives null, not an empty iterator.
		if (list == null) return null;
		
		return list.iterator();
	}

	/* 
	 Function:       ToString
	 Description:    Gets a string representation of this Namespace List, useful for diagnostics
	 Arguments:      None
	 Returns:        String  The string representation
    */


	@Override
	public String toString() {
		// Both maps are listed, so each binding appears twice. Map order is not defined.
		String out = "";
		
		for (Map.Entry<String, String> mapEntry: m_mapPrefixToURI.entrySet()) {
			
			out += "Prefix: " + mapEntry.getKey() + " = URI: " + mapEntry.getValue() + "\n";
			
		}
		
		for (Map.Entry<String, List<String>> mapEntry: m_mapURIToPrefix.entrySet()) {
			
			out += "URI: " + mapEntry.getKey() + " = Prefix: " + mapEntry.getValue().toString() + "\n";
			
		}
		
		return out;
	}

	/* 
	 Function:       AddPrefix
	 Description:    Adds a prefix and URI to the namespace list.
	 Arguments:      prefix    String prefix associated with the URI 
	                 URI       The URI itself
	 Returns:        Nothing
    */


	private void addPrefix(String prefix, String URI, boolean errorIfDuplicate) {
		
		if (prefix == null || URI == null)	throw new IllegalArgumentException();
		
		List<String> list;

		// check per standard for unique bindings of prefix to namespace. 
		
		if (m_mapPrefixToURI.containsKey(prefix))
		{
			if(errorIfDuplicate)
			throw new IllegalArgumentException();
			else
			return;
		}	
		m_mapPrefixToURI.put(prefix, URI);

		if( ( list = m_mapURIToPrefix.get(URI) ) == null) {
			// no prefix exists associated with this URI
			list = new ArrayList<String>();
			list.add(prefix);
			m_mapURIToPrefix.put(URI, list);		
		}
		else {
			// prefix exists
			list.add(prefix);
		}
	
	}

	/* 
	 Function:       ScanForNamespaces
	 Description:    Recursively scans node, its attributes and its children for namespaces and adds any not
	                 already present to NamespaceList.
	 Arguments:      node
	 Returns:        Nothing
    */

	private void scanForNamespaces(Node node) {
		
		// Visits the node, then its attributes, then its children. So an ancestor's prefix binding
		// wins over a later rebinding of the same prefix in a descendant.
		addNamespaces(node);  // first calling node

		NamedNodeMap attrs = node.getAttributes();		
		
		if (attrs != null)
		{		    
			// Attributes are scanned as well, so prefixed attributes also add their namespaces.
			for (int index = 0; index < attrs.getLength(); index++)	scanForNamespaces(attrs.item(index));			
		}

		NodeList nodes = node.getChildNodes();		
		
		if (nodes != null && nodes.getLength() > 0)
		{		    
			for (int index = 0; index < nodes.getLength(); index++)	scanForNamespaces(nodes.item(index));
	
		}
			
	}

	/* 
	 Function:       AddNamespaces
	 Description:    Adds the namespaces for a specific node to the list if not already present.
	 Arguments:      node    Xml Node to check
	 Returns:        Nothing
    */


	private void addNamespaces(Node node) {
		
		String URI, prefix;

		// Nodes parsed without namespace awareness have a null URI here, so they add nothing.
		URI = node.getNamespaceURI();
		prefix = node.getPrefix();
		
		// An unprefixed node in a namespace gets a generated prefix only if its URI has none yet.
		// For example, ten unprefixed elements sharing one URI produce a single Anonymous-n.
		if( prefix == null || prefix.length() < 1) {
			// no prefix exists, make one
			if(URI != null && (URI.length() > 0 ) && (m_mapURIToPrefix.containsKey(URI)) == false)
		 	{
				// no prefixes exists associated with this URI
				m_anonCount += 1;
				String generatedPrefix = "Anonymous-" + Long.toString(m_anonCount);
				addPrefix(generatedPrefix, URI, false);  
   			}
		}
  		else  {
			// prefix exists
			if(URI != null && (URI.length() > 0 ) ) 
			addPrefix(prefix, URI, false);
		}
		
	
	}


}
