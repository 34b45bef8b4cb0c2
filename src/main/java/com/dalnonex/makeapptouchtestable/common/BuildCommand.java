package com.dalnonex.makeapptouchtestable.common;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;

import java.util.Map;

/**
 * This class allows you to generate the buildCommand xml node for different
 * builders - i.e., pre_compile_builder, post_compile_builder, etc.
 */
public class BuildCommand {

	// Member variables.

	private XmlNode m_xml = null;

	// Constructors.

	/**
	 * Constructor defines the name, triggers, and arguments for this
	 * buildCommand.
	 * 
	 * @param name
	 *            the name of the builder
	 * @param triggers
	 *            an array of strings representing the triggers
	 * @param arguments
	 *            a map of name/value pairs.
	 */
	public BuildCommand(String name, String[] triggers,
			Map<String, String> arguments) {
		m_name = name;
		m_triggers = triggers;
		m_arguments = arguments;
	}

	/**
	 * Returns the name of this builder
	 * 
	 * @return the name of this builder
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Returns the XML node representing the information provided in the
	 * constructor.
	 * 
	 * @param parent
	 *            the parent XmlDocument for this node
	 * @return an XmlNode representing the buildCommand.
	 */
	public XmlNode getXml(XmlDocument parent) {
		// The node is built once and cached. Later calls return that same node, created from the
		// first parent document, whatever parent they pass.
		if (m_xml == null) {
			m_xml = new XmlNode(parent.createElement("buildCommand"));
			XmlNode nameNode = new XmlNode(parent.createElement("name"));
			nameNode.setTextContent(m_name);
			m_xml.appendChild(nameNode);
			// A null triggers array or a null arguments map leaves out that element.
			if (m_triggers != null) {
				XmlNode triggersNode = new XmlNode(
						parent.createElement("triggers"));
				String triggersContent = "";
				for (String trigger : m_triggers) {
					// Every trigger is followed by a comma. For example, {"full","auto"} gives
					// "full,auto,", and an empty array gives empty text.
					triggersContent += trigger + ",";
				}
				triggersNode.setTextContent(triggersContent);
				m_xml.appendChild(triggersNode);
			}
			if (m_arguments != null) {
				XmlNode argumentsNode = new XmlNode(
						parent.createElement("arguments"));
				// The dictionary entries follow the map's iteration order.
				for (Map.Entry<String, String> arg : m_arguments.entrySet()) {
					XmlNode dictionary = new XmlNode(
							parent.createElement("dictionary"));
					XmlNode key = new XmlNode(parent.createElement("key"));
					XmlNode value = new XmlNode(parent.createElement("value"));
					key.setTextContent(arg.getKey());
					value.setTextContent(arg.getValue());
					dictionary.appendChild(key);
					dictionary.appendChild(value);
					argumentsNode.appendChild(dictionary);
				}
				m_xml.appendChild(argumentsNode);
			}
		}
		return m_xml;
	}

	// Data fields.

	private final String m_name;

	private final String[] m_triggers;

	private final Map<String, String> m_arguments;

}
