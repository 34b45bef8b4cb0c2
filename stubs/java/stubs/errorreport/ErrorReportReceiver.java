// Stand-in: receives the error reports that the tool sends with -reporterrors (the real error-report service can't be had here).
package stubs.errorreport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the error-report service that MakeAppTouchTestable sends its error reports to
 * (-reporterrors; com.dalnonex.common.errorreporting.ErrorReport.submit()). The real service can't
 * be had, so this receiver listens on 127.0.0.1, takes each report (one XML document per POST, on
 * any path), reads it back and prints what it received: the message, the other details, the text
 * and each attachment's name, type and size. It answers 200 for a report it could read, 400
 * otherwise.
 * <p>
 * Start: java -cp target/MakeAppTouchTestable.jar:target/MakeAppTouchTestable-stubs.jar
 * stubs.errorreport.ErrorReportReceiver &lt;port&gt;; point the tool at it with
 * -Derrorreport.url=http://127.0.0.1:&lt;port&gt;/errorreport.
 */
public class ErrorReportReceiver
{
	private HttpServer m_server;

	private PrintStream m_out;

	/**
	 * Start receiving.
	 * 
	 * @param port The port on 127.0.0.1; 0 picks a free one.
	 * @param out Where the received reports are printed.
	 */
	public ErrorReportReceiver(int port, PrintStream out) throws IOException
	{
		m_out = out;
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		m_server.createContext("/", this::handle);
		m_server.start();
	}

	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		m_server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		ErrorReportReceiver receiver = new ErrorReportReceiver(Integer.parseInt(args[0]), System.out);
		System.out.println("Error-report receiver listening on http://127.0.0.1:" + receiver.getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String answer = "Report received.";

		try
		{
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(exchange.getRequestBody());
			StringBuilder sb = new StringBuilder();
			sb.append("=== Error report received (" + exchange.getRequestMethod() + " "
				+ exchange.getRequestURI() + ") ===\n");
			sb.append("Message: " + text(document, "ServerExceptionMessage") + "\n");
			sb.append("Error type: " + text(document, "ErrorType") + "\n");
			sb.append("Host name: " + text(document, "Hostname") + "\n");
			sb.append("User name: " + text(document, "Username") + "\n");
			sb.append("Tenant: " + text(document, "Tenant") + "\n");
			sb.append("Build: " + text(document, "ConcertoBuild") + "\n");
			if (text(document, "UserComments") != null)
				sb.append("User comments: " + text(document, "UserComments") + "\n");
			sb.append("Text:\n" + text(document, "Text") + "\n");

			NodeList attachments = document.getElementsByTagName("Attachment");
			sb.append("Attachments (" + attachments.getLength() + "):\n");
			for (int i = 0; i < attachments.getLength(); i++)
			{
				Element attachment = (Element)attachments.item(i);
				byte[] content = Base64.getMimeDecoder().decode(attachment.getTextContent());
				sb.append("  " + attachment.getAttribute("name") + " (" + attachment.getAttribute("mimeType")
					+ ", " + content.length + " bytes)\n");
			}
			sb.append("=== End of error report ===\n");

			synchronized (m_out)
			{
				m_out.print(sb);
				m_out.flush();
			}
		}
		catch (Exception e)
		{
			status = 400;
			answer = "Unreadable error report: " + e;
			m_out.println(answer);
		}

		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * The text of the first element with the given name, or null when there is none.
	 */
	private static String text(Document document, String name)
	{
		NodeList nodes = document.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
