/*
 * Wraps another XMLStreamWriter and pretty-prints its output: before each start or empty element
 * it writes a newline plus two spaces per nesting level, and before an end tag it does the same
 * only if that element had child elements. Three pieces of state drive this: a stack of
 * per-element flags, a depth counter and the current indent string. Start, empty and end calls
 * update them in matching pairs. Every call other than the element, DTD and start-document calls
 * passes straight through to the wrapped writer.
 */
package com.dalnonex.common.xml2;

import java.io.Writer;
import java.util.Stack;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlStreamWriterFormatted implements XMLStreamWriter
{

  /**
   * The underlying writer comes from XmlUtilities.getXMLStreamWriter, and any exception it throws
   * propagates unchanged.
   */
  public XmlStreamWriterFormatted(Writer stream) throws Exception
  {
    m_xmlStreamWriter = XmlUtilities.getXMLStreamWriter(stream);
  }

  /**
   * Formatting state starts at depth 0 with an empty indent; the stack stays null until
   * writeStartDocument or the first element creates it.
   */
  public XmlStreamWriterFormatted(XMLStreamWriter writer)
  {
    m_xmlStreamWriter = writer;
  }

  @Override
  public void close() throws XMLStreamException
  {
    m_xmlStreamWriter.close();
  }

  @Override
  public void flush() throws XMLStreamException
  {
    m_xmlStreamWriter.flush();
  }

  @Override
  public NamespaceContext getNamespaceContext()
  {
    return m_xmlStreamWriter.getNamespaceContext();
  }

  @Override
  public String getPrefix(String uri) throws XMLStreamException
  {
    return m_xmlStreamWriter.getPrefix(uri);
  }

  @Override
  public Object getProperty(String name)
  {
    return m_xmlStreamWriter.getProperty(name);
  }

  @Override
  public void setDefaultNamespace(String uri) throws XMLStreamException
  {
    m_xmlStreamWriter.setDefaultNamespace(uri);
  }

  @Override
  public void setNamespaceContext(NamespaceContext context) throws XMLStreamException
  {
    m_xmlStreamWriter.setNamespaceContext(context);
  }

  @Override
  public void setPrefix(String prefix, String uri) throws XMLStreamException
  {
    m_xmlStreamWriter.setPrefix(prefix, uri);
  }

  @Override
  public void writeAttribute(String localName, String value) throws XMLStreamException
  {
    m_xmlStreamWriter.writeAttribute(localName, value);
  }

  @Override
  public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException
  {
    m_xmlStreamWriter.writeAttribute(namespaceURI, localName, value);
  }

  @Override
  public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException
  {
    m_xmlStreamWriter.writeAttribute(prefix, namespaceURI, localName, value);
  }

  @Override
  public void writeCData(String data) throws XMLStreamException
  {
    m_xmlStreamWriter.writeCData(data);
  }

  @Override
  public void writeCharacters(char[] text, int start, int len) throws XMLStreamException
  {
    m_xmlStreamWriter.writeCharacters(text, start, len);
  }

  @Override
  public void writeCharacters(String text) throws XMLStreamException
  {
    m_xmlStreamWriter.writeCharacters(text);
  }

  @Override
  public void writeComment(String data) throws XMLStreamException
  {
    m_xmlStreamWriter.writeComment(data);
  }

  @Override
  public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException
  {
    m_xmlStreamWriter.writeDefaultNamespace(namespaceURI);
  }

  @Override
  public void writeDTD(String dtd) throws XMLStreamException
  {
    // The newline puts the DTD on its own line after the XML declaration.
    m_xmlStreamWriter.writeCharacters(m_newLine);
    m_xmlStreamWriter.writeDTD(dtd);
  }

  @Override
  public void writeEmptyElement(String localName) throws XMLStreamException
  {
    // doIndent pushes a frame and deepens the indent as if an element were opening; since no
    // writeEndElement follows an empty element, the pop and decrement undo that at once. The
    // parent stays marked as having children, so its closing tag goes on a new line.
    doIndent();
    m_xmlStreamWriter.writeEmptyElement(localName);
    m_hasSubElementsStack.pop();
    if (--m_depth > 0)
    {
      m_indent = m_indent.substring(0, m_indent.length() - 2);
    }
  }

  @Override
  public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
  {
    doIndent();
    m_xmlStreamWriter.writeEmptyElement(namespaceURI, localName);
    m_hasSubElementsStack.pop();
    if (--m_depth > 0)
    {
      m_indent = m_indent.substring(0, m_indent.length() - 2);
    }
  }

  @Override
  public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    doIndent();
    m_xmlStreamWriter.writeEmptyElement(prefix, localName, namespaceURI);
    m_hasSubElementsStack.pop();
    if (--m_depth > 0)
    {
      m_indent = m_indent.substring(0, m_indent.length() - 2);
    }
  }

  @Override
  public void writeEndDocument() throws XMLStreamException
  {
    m_xmlStreamWriter.writeEndDocument();
  }

  @Override
  public void writeEndElement() throws XMLStreamException
  {
    // The popped flag says whether this element received child elements; only then is the closing
    // tag moved to its own line at this element's indent, so text-only elements close inline, e.g.
    // <a>x</a>.
    if (m_hasSubElementsStack.pop())
    {
      m_xmlStreamWriter.writeCharacters(m_newLine + m_indent);
    }
    m_xmlStreamWriter.writeEndElement();
    // The root element sits at depth 1 with indent "", so two spaces are trimmed only when
    // returning to depth 1 or deeper; closing the root leaves the indent empty.
    if (--m_depth > 0)
    {
      m_indent = m_indent.substring(0, m_indent.length() - 2);
    }
  }

  @Override
  public void writeEntityRef(String name) throws XMLStreamException
  {
    m_xmlStreamWriter.writeEntityRef(name);
  }

  @Override
  public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException
  {
    m_xmlStreamWriter.writeNamespace(prefix, namespaceURI);
  }

  @Override
  public void writeProcessingInstruction(String target) throws XMLStreamException
  {
    m_xmlStreamWriter.writeProcessingInstruction(target);
  }

  @Override
  public void writeProcessingInstruction(String target, String data) throws XMLStreamException
  {
    m_xmlStreamWriter.writeProcessingInstruction(target, data);
  }

  @Override
  public void writeStartDocument() throws XMLStreamException
  {
    // Only the stack is reset here, to a single document-level frame; depth and indent keep their
    // values.
    initStack();
    m_xmlStreamWriter.writeStartDocument();
  }

  @Override
  public void writeStartDocument(String version) throws XMLStreamException
  {
    initStack();
    m_xmlStreamWriter.writeStartDocument(version);
  }

  @Override
  public void writeStartDocument(String encoding, String version) throws XMLStreamException
  {
    initStack();
    m_xmlStreamWriter.writeStartDocument(encoding, version);
  }

  @Override
  public void writeStartElement(String localName) throws XMLStreamException
  {
    doIndent();
    m_xmlStreamWriter.writeStartElement(localName);
  }

  @Override
  public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
  {
    doIndent();
    m_xmlStreamWriter.writeStartElement(namespaceURI, localName);
  }

  @Override
  public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    doIndent();
    m_xmlStreamWriter.writeStartElement(prefix, localName, namespaceURI);
  }

  /**
   * The bottom frame stands for document level; the first element sets it to true and nothing pops
   * it.
   */
  private void initStack()
  {
    m_hasSubElementsStack = new Stack<Boolean>();
    m_hasSubElementsStack.push(false);
  }

  // Marks the parent as having children, deepens the indent and writes a
  // newline plus indent before the next element starts.
  private void doIndent() throws XMLStreamException
  {
    // Lazy creation lets callers write elements without calling writeStartDocument first.
    if (m_hasSubElementsStack == null)
    {
      initStack();
    }
    // Marking the enclosing element's frame true is what makes its later writeEndElement break the
    // line before the closing tag.
    m_hasSubElementsStack.set(m_hasSubElementsStack.size() - 1, true);
    // Post-increment means the root (depth 0 before the call) keeps indent "", while each deeper
    // level adds two spaces: root writes "\n", a child "\n  ", a grandchild "\n    ".
    if (m_depth++ > 0)
    {
      m_indent = m_indent + "  ";
    }
    m_xmlStreamWriter.writeCharacters(m_newLine + m_indent);
    // The new element's frame starts false and flips to true only when a child element starts
    // inside it.
    m_hasSubElementsStack.push(false);
  }

  private XMLStreamWriter m_xmlStreamWriter;
  /**
   * One entry per open element, plus the document-level entry at the bottom.
   */
  private Stack<Boolean>  m_hasSubElementsStack;
  /**
   * Count of open elements; while it is at least 1, the indent holds 2*(depth-1) spaces.
   */
  private int             m_depth;
  private String          m_newLine = "\n";
  private String          m_indent  = "";
}
