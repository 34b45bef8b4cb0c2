/*
 * Holds an XPath string and an int length value side by side, set at construction and replaceable
 * through setters, with no logic of its own.
 */
package com.dalnonex.common.xml2;

public class FoundXpath {

	private String m_strXpath;
	private int m_iXPathLength;
	
	public FoundXpath(String strXpath, int iXPathLength) {
		m_strXpath = strXpath;
		m_iXPathLength = iXPathLength;
	}
	
	public int getXPathLength() {
		return m_iXPathLength;
	}

	public String getXpath() {
		return m_strXpath;
	}

	public void setXpath(String strXpath) {
		m_strXpath = strXpath;
	}
	public void setXpathLength(int xpathLength) {
		m_iXPathLength = xpathLength;
	}	
}
