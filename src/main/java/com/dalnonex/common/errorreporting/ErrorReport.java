package com.dalnonex.common.errorreporting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An error report: its details, a free text and any number of attachments.
 * submit() sends it all as one XML document in one HTTP POST to the
 * error-report service, whose address is the Java system property
 * {@value #c_strServiceUrlProperty}.
 * <p>
 * The document is
 * <pre>
 * &lt;ErrorReport&gt;
 *   &lt;UserComments&gt;...&lt;/UserComments&gt;                  (only when given)
 *   &lt;ClientErrorDetails&gt;&lt;ErrorType/&gt;&lt;ServerExceptionMessage/&gt;&lt;/ClientErrorDetails&gt;
 *   &lt;ServerErrorDetails&gt;&lt;ConcertoBuild/&gt;&lt;Hostname/&gt;&lt;Username/&gt;&lt;Tenant/&gt;&lt;/ServerErrorDetails&gt;
 *   &lt;Text&gt;...&lt;/Text&gt;
 *   &lt;Attachment name="..." mimeType="..."&gt;base64 content&lt;/Attachment&gt;  (one per attachment)
 * &lt;/ErrorReport&gt;
 * </pre>
 * A null value leaves its element out.
 */
public class ErrorReport
{
	// ========================================
	// Static Fields
	// ========================================

	/**
	 * The Java system property that holds the address of the error-report
	 * service.
	 */
	public static final String c_strServiceUrlProperty = "errorreport.url";


	// ========================================
	// Fields
	// ========================================

	/**
	 * The details of the report.
	 */
	private ErrorReportBean m_bean;

	/**
	 * The free text of the report.
	 */
	private String m_text;

	/**
	 * The attachments, in the order they were added.
	 */
	private List<Attachment> m_attachments = new ArrayList<Attachment>();


	// ========================================
	// Constructors
	// ========================================

	/**
	 * @param bean The details of the report.
	 * @param text The free text of the report.
	 */
	public ErrorReport(ErrorReportBean bean, String text)
	{
		m_bean = bean;
		m_text = text;
	}


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * Add an attachment to the report.
	 * 
	 * @param attachment The attachment.
	 */
	public void addAttachment(Attachment attachment)
	{
		m_attachments.add(attachment);
	}

	/**
	 * Send the report to the error-report service.
	 * 
	 * @throws IOException No service address is set, the service cannot be
	 *         reached or it does not accept the report.
	 * @throws XMLStreamException The report cannot be written.
	 */
	public void submit() throws IOException, XMLStreamException
	{
		String serviceUrl = System.getProperty(c_strServiceUrlProperty);

		if (serviceUrl == null)
			throw new IOException("No error-report service address; set the Java system property \"" +
				c_strServiceUrlProperty + "\".");

		HttpURLConnection connection = (HttpURLConnection)new URL(serviceUrl).openConnection();

		try
		{
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setChunkedStreamingMode(0);
			connection.setRequestProperty("Content-Type", "application/xml; charset=UTF-8");

			OutputStream os = connection.getOutputStream();

			try
			{
				write(os);
			}
			finally
			{
				os.close();
			}

			int status = connection.getResponseCode();

			if (status / 100 != 2)
				throw new IOException("The error-report service at " + serviceUrl + " answered " +
					status + " " + connection.getResponseMessage() + ".");

			// Read the answer to the end so the connection is released.
			InputStream is = connection.getInputStream();
			while (is.read() >= 0)
			{
			}
			is.close();
		}
		finally
		{
			connection.disconnect();
		}
	}


	// ========================================
	// Private Methods
	// ========================================

	/**
	 * Write the report as an XML document.
	 * 
	 * @param os The stream to write to; it is not closed.
	 */
	private void write(OutputStream os) throws XMLStreamException
	{
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(os, "UTF-8");

		writer.writeStartDocument("UTF-8", "1.0");
		writer.writeStartElement("ErrorReport");

		writeElement(writer, "UserComments", m_bean.getUserComments());

		ClientErrorDetails clientErrorDetails = m_bean.getClientErrorDetails();
		writer.writeStartElement("ClientErrorDetails");
		writeElement(writer, "ErrorType", clientErrorDetails.getErrorType());
		writeElement(writer, "ServerExceptionMessage", clientErrorDetails.getServerExceptionMessage());
		writer.writeEndElement();

		ServerErrorDetails serverErrorDetails = m_bean.getServerErrorDetails();
		writer.writeStartElement("ServerErrorDetails");
		writeElement(writer, "ConcertoBuild", serverErrorDetails.getConcertoBuild());
		writeElement(writer, "Hostname", serverErrorDetails.getHostname());
		writeElement(writer, "Username", serverErrorDetails.getUsername());
		writeElement(writer, "Tenant", serverErrorDetails.getTenant());
		writer.writeEndElement();

		writeElement(writer, "Text", m_text);

		for (Attachment attachment : m_attachments)
		{
			writer.writeStartElement("Attachment");
			writer.writeAttribute("name", attachment.getName());
			writer.writeAttribute("mimeType", attachment.getMimeType());
			writer.writeCharacters(Base64.getEncoder().encodeToString(attachment.getContent()));
			writer.writeEndElement();
		}

		writer.writeEndElement();
		writer.writeEndDocument();
		writer.flush();
		writer.close();
	}

	/**
	 * Write an element holding a text; nothing when the text is null.
	 */
	private static void writeElement(XMLStreamWriter writer, String name, String text)
		throws XMLStreamException
	{
		if (text == null)
			return;

		writer.writeStartElement(name);
		writer.writeCharacters(text);
		writer.writeEndElement();
	}
}
