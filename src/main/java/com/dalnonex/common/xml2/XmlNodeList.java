package com.dalnonex.common.xml2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A mutable NodeList backed by a list. It is a snapshot and does not follow later changes to the
 * tree.
 */
public class XmlNodeList implements NodeList, Iterable<Node> {

	/**
	 * Default constructor.  Creates an empty XmlNodeList.
	 */
	public XmlNodeList() {
		m_nodeList = new ArrayList<Node>();
	}

	/* (non-Javadoc)
	 * @see org.w3c.dom.NodeList#item(int)
	 */
	@Override
	public Node item(int index) {
		// An index outside 0 to getLength()-1 gives null, as NodeList requires.
		return index >= 0 && index < m_nodeList.size() ? m_nodeList.get(index) : null;
	}

	/* (non-Javadoc)
	 * @see org.w3c.dom.NodeList#getLength()
	 */
	@Override
	public int getLength() {
		return m_nodeList.size();
	}
	
	public void add(Node newNode) {
		m_nodeList.add(newNode);
	}

	/**
	 * Copies the items present at call time. Later changes to nodeList are not reflected.
	 */
	public void addAll(NodeList nodeList) {
		for (int n = 0; n < nodeList.getLength(); n++) {
			add(nodeList.item(n));
		}
	}
	
	@Override
	public Iterator<Node> iterator() {
		return m_nodeList.iterator();
	}

	private List<Node> m_nodeList = null;

}
