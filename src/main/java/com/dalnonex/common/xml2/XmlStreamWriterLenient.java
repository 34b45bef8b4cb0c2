/*
 * Wraps another XMLStreamWriter and tolerates null content: a null attribute value is replaced by
 * a configurable string, and a null String passed to writeCharacters is skipped. Every other call
 * passes through unchanged, so no formatting or other checks are added.
 */
package com.dalnonex.common.xml2;

import java.io.Writer;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class XmlStreamWriterLenient implements XMLStreamWriter
{
  /**
   * Used by all three writeAttribute overloads in place of a null value; the default empty string
   * yields attr="". Being public, it can be changed between writes.
   */
  public String m_nullReplacement = "";

  /**
   * Builds the underlying writer from the default XMLOutputFactory; creation errors surface as
   * XMLStreamException.
   */
  public XmlStreamWriterLenient(Writer stream) throws XMLStreamException
  {
    m_xmlStreamWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(stream);
  }

  /**
   * Wrapping an existing writer lets this behaviour be layered onto a writer configured elsewhere.
   */
  public XmlStreamWriterLenient(XMLStreamWriter writer)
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
    // The wrapped writer never receives a null attribute value from this overload.
    if (value == null)
    {
      value = m_nullReplacement;
    }
    m_xmlStreamWriter.writeAttribute(localName, value);
  }

  @Override
  public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException
  {
    // Same substitution as the local-name overload, applied before the namespace-qualified write.
    if (value == null)
    {
      value = m_nullReplacement;
    }
    m_xmlStreamWriter.writeAttribute(namespaceURI, localName, value);
  }

  @Override
  public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException
  {
    if (value == null)
    {
      // Same substitution for the fully qualified overload with an explicit prefix.
      value = m_nullReplacement;
    }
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
    // The char-array form gets no null check and is passed on as given.
    m_xmlStreamWriter.writeCharacters(text, start, len);
  }

  @Override
  public void writeCharacters(String text) throws XMLStreamException
  {
    // A null string produces no output at all, not an empty text node; an empty non-null string is
    // still forwarded.
    if (text == null)
    {
      return;
    }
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
    m_xmlStreamWriter.writeDTD(dtd);
  }

  /**
   * Element writes pass through as-is; unlike the formatted wrapper, no newline or indent is
   * added.
   */
  @Override
  public void writeEmptyElement(String localName) throws XMLStreamException
  {
    m_xmlStreamWriter.writeEmptyElement(localName);
  }

  @Override
  public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException
  {
    m_xmlStreamWriter.writeEmptyElement(namespaceURI, localName);
  }

  @Override
  public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    m_xmlStreamWriter.writeEmptyElement(prefix, localName, namespaceURI);
  }

  @Override
  public void writeEndDocument() throws XMLStreamException
  {
    m_xmlStreamWriter.writeEndDocument();
  }

  @Override
  public void writeEndElement() throws XMLStreamException
  {
    m_xmlStreamWriter.writeEndElement();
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
    m_xmlStreamWriter.writeStartDocument();
  }

  @Override
  public void writeStartDocument(String version) throws XMLStreamException
  {
    m_xmlStreamWriter.writeStartDocument(version);
  }

  @Override
  public void writeStartDocument(String encoding, String version) throws XMLStreamException
  {
    m_xmlStreamWriter.writeStartDocument(encoding, version);
  }

  @Override
  public void writeStartElement(String localName) throws XMLStreamException
  {
    m_xmlStreamWriter.writeStartElement(localName);
  }

  @Override
  public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException
  {
    m_xmlStreamWriter.writeStartElement(namespaceURI, localName);
  }

  @Override
  public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException
  {
    m_xmlStreamWriter.writeStartElement(prefix, localName, namespaceURI);
  }

  /**
   * The writer that receives every call after null handling.
   */
  private XMLStreamWriter m_xmlStreamWriter;
}
