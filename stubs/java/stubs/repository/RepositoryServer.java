// Stand-in: serves the repository web service over Hessian, in place of the server given by -url (it can't be had here).
package stubs.repository;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.dalnonex.common.hessian.ElementSerializerFactory;
import com.dalnonex.common.repository.webservice.RepositoryService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the server whose repository web service MakeAppTouchTestable registers apps with
 * (-url http://host/concerto; the tool calls &lt;url&gt;/services/hessian/RepositoryService over
 * Hessian). The real server can't be had, so this one serves {@link MemoryRepositoryService}, an
 * in-memory RepositoryService, over Hessian on 127.0.0.1 at
 * /concerto/services/hessian/RepositoryService. Given an HTTP user name and password it requires
 * them by HTTP basic authentication. It also answers requests sent to it as an HTTP proxy (with an
 * absolute URI on any host), so it can stand in for the proxy of -proxyserver/-proxyport too; it
 * prints each such request.
 * <p>
 * Start: java -cp target/MakeAppTouchTestable.jar:target/MakeAppTouchTestable-stubs.jar
 * stubs.repository.RepositoryServer &lt;port&gt; &lt;username&gt; &lt;password&gt;
 * [&lt;httpusername&gt; &lt;httppassword&gt;]; port 0 takes a free port. Point the tool at it with
 * -url http://127.0.0.1:&lt;port&gt;/concerto -username &lt;username&gt; -password &lt;password&gt;.
 */
public class RepositoryServer
{
	/**
	 * The path the repository service is served at.
	 */
	public static final String c_strServicePath = "/concerto/services/hessian/RepositoryService";

	/**
	 * The HTTP server.
	 */
	private HttpServer m_server;

	/**
	 * Start serving.
	 *
	 * @param iPort The port; 0 takes a free port.
	 * @param strUserName The repository user name.
	 * @param strPassword The repository password.
	 * @param strHttpUserName The HTTP basic authentication user name, or null for none.
	 * @param strHttpPassword The HTTP basic authentication password.
	 * @param out Where requests and stored objects are printed.
	 * @throws IOException If the port cannot be bound.
	 */
	public RepositoryServer(int iPort, String strUserName, String strPassword, String strHttpUserName, String strHttpPassword,
		final PrintStream out) throws IOException
	{
		this(iPort, new MemoryRepositoryService(strUserName, strPassword, out), strHttpUserName, strHttpPassword, out);
	}

	/**
	 * Start serving the given repository service.
	 */
	public RepositoryServer(int iPort, RepositoryService service, String strHttpUserName, String strHttpPassword,
		final PrintStream out) throws IOException
	{
		final HessianSkeleton skeleton = new HessianSkeleton(service, RepositoryService.class);
		final SerializerFactory serializerFactory = new SerializerFactory();
		serializerFactory.addFactory(new ElementSerializerFactory());
		final String strAuthorization = strHttpUserName == null ? null : "Basic " + Base64.getEncoder().encodeToString(
			(strHttpUserName + ":" + strHttpPassword).getBytes(StandardCharsets.UTF_8));

		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
		m_server.createContext(c_strServicePath, exchange -> {
			try
			{
				if (exchange.getRequestURI().isAbsolute())
					out.println("Proxy request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());

				if (strAuthorization != null && !strAuthorization.equals(exchange.getRequestHeaders().getFirst("Authorization")))
				{
					out.println("Refused a request without the right HTTP basic authentication.");
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"repository\"");
					respond(exchange, 401, "Unauthorized".getBytes(StandardCharsets.UTF_8));
					return;
				}

				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				skeleton.invoke(exchange.getRequestBody(), reply, serializerFactory);
				exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
				respond(exchange, 200, reply.toByteArray());
			}
			catch (Exception ex)
			{
				ex.printStackTrace(out);
				respond(exchange, 500, String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
			}
		});
		m_server.start();
	}

	/**
	 * Get the port served on.
	 */
	public int getPort()
	{
		return m_server.getAddress().getPort();
	}

	/**
	 * Stop serving.
	 */
	public void stop()
	{
		m_server.stop(0);
	}

	/**
	 * Send a response and close the exchange.
	 */
	private static void respond(HttpExchange exchange, int iStatus, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(iStatus, body.length);

		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(body);
		}
	}

	/**
	 * Run the stand-in.
	 *
	 * @param args &lt;port&gt; &lt;username&gt; &lt;password&gt; [&lt;httpusername&gt; &lt;httppassword&gt;]
	 */
	public static void main(String[] args) throws IOException
	{
		if (args.length != 3 && args.length != 5)
		{
			System.out.println("Usage: RepositoryServer <port> <username> <password> [<httpusername> <httppassword>]");
			System.exit(1);
		}

		RepositoryServer server = new RepositoryServer(Integer.parseInt(args[0]), args[1], args[2],
			args.length == 5 ? args[3] : null, args.length == 5 ? args[4] : null, System.out);

		System.out.println("Repository service listening on http://127.0.0.1:" + server.getPort() + c_strServicePath +
			(args.length == 5 ? " (HTTP basic authentication required)" : ""));
	}
}
