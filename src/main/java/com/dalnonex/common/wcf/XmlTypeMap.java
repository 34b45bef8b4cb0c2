package com.dalnonex.common.wcf;

/**
 * The map of XML types a binary conversion of a request may use. XmlHttpRequest only stores it
 * and hands it on.
 */
public class XmlTypeMap
{
}
