/*
 * Drives XmlHttpRequest against an in-process HTTP server that is started once for the class on a
 * free loopback port. Paths with no handler of their own reach the echo handler, so each test
 * checks the method, URI, chosen headers and body that the server saw. Two latches let a test wait
 * until the slow handler is running and let shutdown release that handler.
 */
package com.dalnonex.common.xml2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalnonex.common.exceptions.CommonException;
import com.dalnonex.common.http.RequestContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class XmlHttpRequestTest
{
	private static final String HOST = "127.0.0.1";
	private static HttpServer c_server;
	private static int c_port;
	/**
	 * The slow handler counts this down once it is running, so the abort is sent while the request
	 * is in progress.
	 */
	private static final CountDownLatch c_slowEntered = new CountDownLatch(1);
	/**
	 * Holds the slow handler until it is released, and stopServer releases it so that handler's
	 * thread can finish.
	 */
	private static final CountDownLatch c_slowRelease = new CountDownLatch(1);

	@Rule
	public Timeout m_timeout = Timeout.seconds(60);

	@BeforeClass
	public static void startServer() throws Exception
	{
		c_server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		// Each exchange needs its own thread because the slow handler blocks while other requests
		// must still be served.
		c_server.setExecutor(Executors.newCachedThreadPool());
		// Echoes "METHOD URI|X-Test|Authorization|Content-Type|body".
		c_server.createContext("/", ex -> {
			final String body = new String(IOUtils.toByteArray(ex.getRequestBody()), StandardCharsets.UTF_8);
			final String h = ex.getRequestHeaders().getFirst("X-Test") + "|" + ex.getRequestHeaders().getFirst("Authorization") + "|" + ex.getRequestHeaders().getFirst("Content-Type");
			reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + h + "|" + body);
		});
		c_server.createContext("/chunked", ex -> {
			// A length of 0 makes the server use chunked encoding, so the client has to join the
			// two parts.
			ex.sendResponseHeaders(200, 0);
			final OutputStream out = ex.getResponseBody();
			out.write("part1".getBytes());
			out.flush();
			out.write("part2".getBytes());
			out.close();
		});
		c_server.createContext("/secret", ex -> {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"r\"");
			reply(ex, 401, "denied");
		});
		c_server.createContext("/slow", ex -> {
			c_slowEntered.countDown();
			try
			{
				c_slowRelease.await();
			}
			catch(final InterruptedException e)
			{
			}
			reply(ex, 200, "late");
		});
		c_server.start();
		c_port = c_server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer()
	{
		c_slowRelease.countDown();
		c_server.stop(0);
	}

	private static void reply(final HttpExchange ex, final int status, final String text) throws java.io.IOException
	{
		final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		// The length is counted in bytes after UTF-8 encoding, so a non-ASCII reply is sent with
		// its correct length.
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** doGet plain (URLConnection), with a header and with BASIC credentials (raw socket); a 401. */
	@Test
	public void testDoGet() throws Exception
	{
		final String url = "http://" + HOST + ":" + c_port + "/echo?x=1";
		// This plain request ends its text with a newline, unlike the requests below that set a
		// header or credentials.
		assertEquals("GET /echo?x=1|null|null|null|\n", new XmlHttpRequest(url).doGet());

		XmlHttpRequest req = new XmlHttpRequest(url);
		req.setHeader("X-Test", "v");
		assertEquals("GET /echo?x=1|v|null|null|", req.doGet());

		req = new XmlHttpRequest(url);
		req.setCredentials("user", "pw");
		// The credentials reach the server as a Basic Authorization header.
		assertEquals("GET /echo?x=1|null|Basic dXNlcjpwdw==|null|", req.doGet());

		req = new XmlHttpRequest("http://" + HOST + ":" + c_port + "/secret");
		req.setCredentials("user", "bad");
		try
		{
			req.doGet();
			fail("401 expected");
		}
		catch(final CommonException e)
		{
			// A 401 becomes a CommonException whose ID holds the status code, and the full
			// response, status line included, can still be read afterwards.
			assertEquals("Common.XmlHttpRequest.ReturnCode_401", e.getMessageID());
		}
		assertTrue(req.getResponseText(true).startsWith("HTTP/1.1 401 "));
	}

	/** doPost with a text body and its type, with binary data, and through commons-httpclient (NTLM). */
	@Test
	public void testDoPost() throws Exception
	{
		XmlHttpRequest req = new XmlHttpRequest(HOST, "/echo", c_port, "h\u00e9llo");
		req.setHeader("Content-Type", "text/plain; charset=utf-8");
		final String full = req.doPost();
		// getResponseText(true) returns the status line and headers with the body, while false
		// returns the body alone, as getResponseXML does.
		assertTrue(full.startsWith("HTTP/1.1 200 OK\n"));
		assertEquals(full, req.getResponseText(true));
		// The é checks that the body is sent as UTF-8 and read back unchanged.
		final String body = "POST /echo|null|null|text/plain; charset=utf-8|h\u00e9llo";
		assertEquals(body, req.getResponseText(false));
		assertEquals(body, req.getResponseXML());
		// A response holding only a status line gives an empty body.
		assertEquals("", XmlHttpRequest.getResponseText("HTTP/1.1 200 OK\n", false, true, false));

		// building the request for display first keeps the body and its type
		req = new XmlHttpRequest(HOST, "/echo", c_port, "h\u00e9llo");
		req.setHeader("Content-Type", "text/plain; charset=utf-8");
		req.constructRequestAndHeaders("POST", true);
		req.doPost();
		assertEquals(body, req.getResponseXML());

		// With an empty text body and binary data, the binary data is sent and no Content-Type
		// header is added.
		req = new XmlHttpRequest(HOST, "/echo", c_port, "", "ctor".getBytes());
		req.setSocketReadTimeout(5000);
		req.doPost();
		assertEquals("POST /echo|null|null|null|ctor", req.getResponseXML());
		req.setBinaryData("set".getBytes());
		req.doPost();
		assertEquals("POST /echo|null|null|null|set", req.getResponseXML());

		req = new XmlHttpRequest(HOST, "/echo", c_port, "<a/>");
		req.setCredentials("NTLM:DOM:user", "pw");
		assertTrue(req.doPost().startsWith("HTTP/1.1 200 OK\n"));
		// With a text body and no Content-Type set, the request carries a text/xml UTF-8 type. The
		// server never asks for authentication, so a 200 comes back.
		assertEquals("POST /echo|null|null|text/xml; charset=\"utf-8\"|<a/>", req.getResponseXML());
	}

	/** A URL with no path asks for "/", given to the constructor or to doGet. */
	@Test
	public void testUrlWithoutPath() throws Exception
	{
		final String url = "http://" + HOST + ":" + c_port;
		// The full URL passed as the path has no path part, so the request line asks for "/".
		final XmlHttpRequest req = new XmlHttpRequest(HOST, url, c_port, "");
		req.doPost();
		assertEquals("POST /|null|null|null|", req.getResponseXML());
		final XmlHttpRequest get = new XmlHttpRequest(url);
		get.setHeader("X-Test", "v");
		assertEquals("GET /|v|null|null|", get.doGet());
	}

	/** Through a proxy, a plain doGet keeps the proxy and the read timeout; SSL opens a tunnel with CONNECT. */
	@Test
	public void testProxy() throws Exception
	{
		final XmlHttpRequest get = new XmlHttpRequest("http://" + HOST + ":" + c_port + "/echo");
		// Through a proxy, the request line holds the absolute URL instead of the path.
		assertEquals("GET http://" + HOST + ":" + c_port + "/echo HTTP/1.1", firstLineAtProxy(get, get::doGet));
		final XmlHttpRequest post = new XmlHttpRequest(HOST, "/echo", 8443, "<a/>");
		post.setSSL(true);
		// With SSL, the first line sent to the proxy is a CONNECT for the target host and port.
		// The tunnel never opens because the proxy never replies.
		assertEquals("CONNECT " + HOST + ":8443 HTTP/1.1", firstLineAtProxy(post, post::doPost));
	}

	/** The proxy never answers, so the send times out; then the first line it was sent is read. */
	private static String firstLineAtProxy(final XmlHttpRequest req, final Callable<String> send) throws Exception
	{
		// With a backlog of 1 and no accept yet, the client's connection waits in the queue, its
		// request is buffered, and no reply ever comes.
		try(ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName(HOST)))
		{
			req.setProxyServer(HOST);
			req.setProxyPort(proxy.getLocalPort());
			// The 500 ms read timeout ends the wait for the reply, and the caller must see it as a
			// SocketTimeoutException.
			req.setSocketReadTimeout(500);
			try
			{
				send.call();
				fail("timeout expected");
			}
			catch(final SocketTimeoutException e)
			{
			}
			// Only now is the queued connection accepted, so the first line it buffered can be
			// read.
			try(Socket socket = proxy.accept())
			{
				return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			}
		}
	}

	/** sendRequest with a RequestContext, reading a chunked reply. */
	@Test
	public void testSendRequestChunked() throws Exception
	{
		final XmlHttpRequest req = new XmlHttpRequest(HOST, "/chunked", c_port, "");
		final String request = req.constructRequest("GET");
		final RequestContext context = new RequestContext();
		final String response = req.sendRequest(request, context, null, null);
		assertEquals("part1part2", req.getResponseXML());
		// The context records success, the response text and the bytes sent, and the bytes sent
		// equal the request length.
		assertFalse(context.statIsFailed());
		assertEquals(response, context.statGetResponse());
		assertEquals(request.length(), context.statGetBytesSent());
	}

	/** sendRequest(..., byte[]); abortRequest from another thread while it waits, and before it. */
	@Test
	public void testSendRequestBinaryAndAbort() throws Exception
	{
		XmlHttpRequest req = new XmlHttpRequest(HOST, "/echo", c_port, "");
		req.setBinaryData("bin".getBytes());
		// This overload takes the body bytes separately and returns true here.
		assertTrue(req.sendRequest(req.constructRequest("POST"), null, null, null, req.getBinaryData()));
		assertEquals("POST /echo|null|null|null|bin", req.getResponseXML());

		final XmlHttpRequest slow = new XmlHttpRequest(HOST, "/slow", c_port, "");
		// The 20 s timeout is far beyond the 10 s checked below, so only the abort can explain an
		// early return.
		slow.setSocketReadTimeout(20000);
		final Thread aborter = new Thread(() -> {
			try
			{
				// Waits until the server is inside the slow handler, so the abort reaches a
				// request that is already sent and waiting.
				c_slowEntered.await();
				slow.abortRequest();
			}
			catch(final Exception e)
			{
			}
		});
		aborter.start();
		final RequestContext context = new RequestContext();
		final long start = System.currentTimeMillis();
		assertAborted(slow, context);
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertTrue(context.statIsFailed());

		req = new XmlHttpRequest(HOST, "/echo", c_port, "");
		// An abort made before sending also makes the next send fail as aborted.
		req.abortRequest();
		assertAborted(req, null);
	}

	private static void assertAborted(final XmlHttpRequest req, final RequestContext context) throws Exception
	{
		try
		{
			req.sendRequest(req.constructRequest("GET"), context, null, null, null);
			fail("abort expected");
		}
		catch(final CommonException e)
		{
			assertEquals("Common.ClientAdapter.SendAborted", e.getMessageID());
		}
	}
}
