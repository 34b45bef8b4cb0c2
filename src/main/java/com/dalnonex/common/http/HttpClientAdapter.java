package com.dalnonex.common.http;

import com.dalnonex.common.binaryconvert.BinaryToXmlConverter;
import com.dalnonex.common.exceptions.CommonException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;

/**
 * Sends one HTTP request, given as raw text, and returns the response as text: the status line
 * and the headers, each ending in "\n", an empty line, then the body. The request goes out on its
 * own socket, which is closed afterwards. When an HttpMethod is set (NTLM and DIGEST), the request
 * is run through commons-httpclient instead.
 */
public class HttpClientAdapter
{
	/**
	 * Credentials for the commons-httpclient run. type is "NTLM"; realm is the NTLM domain.
	 */
	public static class Authorization
	{
		public String host;
		public String password;
		public String realm;
		public String type;
		public String user;
		public int port;
	}

	/**
	 * Send a request and return the response text.
	 * 
	 * @param strHost
	 *            host (or proxy) to connect to
	 * @param iPort
	 *            its port
	 * @param bSSL
	 *            true to connect with SSL
	 * @param strCharset
	 *            character set the request text is encoded in
	 * @param strRequest
	 *            request line, headers, empty line and text body
	 * @param iSocketReadTimeout
	 *            read timeout in milliseconds, 0 for none
	 * @param lMaxContentLength
	 *            maximum number of body bytes to read, -1 for no limit
	 * @param binaryData
	 *            bytes sent after the request text, can be null
	 * @param authorization
	 *            NTLM credentials for httpMethod, can be null
	 * @return the response text
	 */
	public static String sendRequest(final String strHost, final int iPort, final boolean bSSL, final String strCharset, final String strRequest, final int iSocketReadTimeout, final long lMaxContentLength, final RequestContext oRequestContext, final RequestStatusFeed oRequestStatusFeed, final MultiThreadedHttpConnectionManager connectionMgr, final byte[] binaryData, final BinaryToXmlConverter binaryToXmlConverter, final String strResponseEncoding, final HttpMethod httpMethod, final Authorization authorization) throws Exception
	{
		final HttpClientAdapter adapter = createRequest(strCharset, strRequest, binaryData, oRequestStatusFeed);
		adapter.m_authorization = authorization;
		adapter.setHttpMethod(httpMethod);
		return adapter.send(strHost, iPort, bSSL, iSocketReadTimeout, lMaxContentLength, oRequestContext, oRequestStatusFeed, connectionMgr, binaryToXmlConverter, strResponseEncoding);
	}

	/**
	 * Create a request to send later with send(). The request text is encoded in strCharset here.
	 * 
	 * @param strCharset
	 *            character set of the request text; also read the response with it when the
	 *            response names none
	 * @param strRequest
	 *            request line, headers, empty line and text body
	 * @param binaryData
	 *            bytes sent after the request text, can be null
	 */
	public static HttpClientAdapter createRequest(final String strCharset, final String strRequest, final byte[] binaryData, final RequestStatusFeed oRequestStatusFeed)
	{
		final HttpClientAdapter adapter = new HttpClientAdapter();
		adapter.m_strCharset = strCharset;
		adapter.m_strRequest = strRequest;
		adapter.m_binaryData = binaryData;
		try
		{
			adapter.m_requestBytes = strRequest.getBytes(strCharset);
		}
		catch(final UnsupportedEncodingException oException)
		{
			throw new CommonException(CommonException.c_strClientAdapterUnableToEncode, oException, strCharset);
		}
		return adapter;
	}

	/**
	 * Use NTLM credentials when the HttpMethod is run. The host and port are those send() connects to.
	 */
	public void useNtlmAuthorization(final String strRealm, final String strUser, final String strPassword)
	{
		m_authorization = new Authorization();
		m_authorization.type = "NTLM";
		m_authorization.realm = strRealm;
		m_authorization.user = strUser;
		m_authorization.password = strPassword;
	}

	/**
	 * Run the request through commons-httpclient with this method (already holding the URI, the
	 * headers and any text body) instead of writing the raw text. null writes the raw text.
	 */
	public void setHttpMethod(final HttpMethod httpMethod)
	{
		m_httpMethod = httpMethod;
	}

	/**
	 * Abort the request. Before send() it makes send() fail at once; during send() it closes the
	 * connection, so a send() waiting in another thread ends with Common.ClientAdapter.SendAborted.
	 */
	public void abort()
	{
		synchronized(this)
		{
			m_bAborted = true;
			if(m_socket != null)
			{
				try
				{
					m_socket.close();
				}
				catch(final IOException oException)
				{
					// closing is all that is wanted
				}
			}
			if(m_httpMethod != null)
			{
				m_httpMethod.abort();
			}
		}
	}

	/**
	 * Send the request and read one response.
	 * 
	 * @param strHost
	 *            host (or proxy) to connect to
	 * @param iPort
	 *            its port
	 * @param bSSL
	 *            true to connect with SSL
	 * @param iSocketReadTimeout
	 *            read timeout in milliseconds, 0 for none
	 * @param lMaxContentLength
	 *            maximum number of body bytes to read, -1 for no limit
	 * @param oRequestContext
	 *            records a failure, can be null
	 * @param connectionMgr
	 *            connection pool for the HttpMethod run, can be null
	 * @param strResponseEncoding
	 *            character set of the response body; null or empty to take the Content-Type's,
	 *            else the request's
	 * @return the response text
	 */
	public String send(final String strHost, final int iPort, final boolean bSSL, final int iSocketReadTimeout, final long lMaxContentLength, final RequestContext oRequestContext, final RequestStatusFeed oRequestStatusFeed, final MultiThreadedHttpConnectionManager connectionMgr, final BinaryToXmlConverter binaryToXmlConverter, final String strResponseEncoding) throws Exception
	{
		try
		{
			if(m_httpMethod != null)
			{
				return sendHttpMethod(strHost, iPort, bSSL, iSocketReadTimeout, lMaxContentLength, connectionMgr, strResponseEncoding);
			}
			return sendRaw(strHost, iPort, bSSL, iSocketReadTimeout, lMaxContentLength, strResponseEncoding);
		}
		catch(Exception oException)
		{
			if(m_bAborted)
			{
				oException = new CommonException(CommonException.c_strClientAdapterSendAborted, oException);
			}
			if(oRequestContext != null)
			{
				oRequestContext.statSetRequestCompletion(true, oException, null);
			}
			throw oException;
		}
	}

	/**
	 * Write the raw request and the binary data on a new socket and read the response.
	 */
	private String sendRaw(final String strHost, final int iPort, final boolean bSSL, final int iSocketReadTimeout, final long lMaxContentLength, final String strResponseEncoding) throws Exception
	{
		Socket socket = new Socket();
		synchronized(this)
		{
			// An abort that came first closes the socket at once, so connect fails.
			m_socket = socket;
			if(m_bAborted)
			{
				socket.close();
			}
		}
		try
		{
			socket.connect(new InetSocketAddress(strHost, iPort));
			socket.setSoTimeout(iSocketReadTimeout);
			if(bSSL)
			{
				String strSSLHost = strHost;
				int iSSLPort = iPort;
				final String strUri = m_strRequest.split(" ", 3)[1];
				if(strUri.startsWith("https://"))
				{
					// An absolute URI means strHost:iPort is a proxy: open a tunnel to the URI's host.
					final URL url = new URL(strUri);
					strSSLHost = url.getHost();
					iSSLPort = (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
					final String strTarget = strSSLHost + ":" + iSSLPort;
					socket.getOutputStream().write(("CONNECT " + strTarget + " HTTP/1.1\r\nHost: " + strTarget + "\r\n\r\n").getBytes("ISO-8859-1"));
					final String strConnectHead = readHead(socket.getInputStream());
					if(!strConnectHead.matches("\\S+ 2\\d\\d[\\s\\S]*"))
					{
						// the proxy refused the tunnel: its reply is the response
						return strConnectHead;
					}
				}
				// Layered on the plain socket, so abort() can close the connection at any stage.
				final SSLSocket sslSocket = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(socket, strSSLHost, iSSLPort, true);
				final SSLParameters sslParameters = sslSocket.getSSLParameters();
				sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(sslParameters);
				sslSocket.startHandshake();
				socket = sslSocket;
			}

			final OutputStream output = socket.getOutputStream();
			output.write(m_requestBytes);
			if(m_binaryData != null)
			{
				output.write(m_binaryData);
			}
			output.flush();

			final InputStream input = new BufferedInputStream(socket.getInputStream());
			String strHead;
			int iStatus;
			// Skip interim responses such as "100 Continue".
			do
			{
				strHead = readHead(input);
				final String[] statusParts = strHead.substring(0, strHead.indexOf('\n')).split(" ");
				iStatus = (statusParts.length > 1 ? Integer.parseInt(statusParts[1]) : 0);
			}
			while(iStatus >= 100 && iStatus < 200);

			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final String strContentLength = findHeader(strHead, "Content-Length");
			final String strTransferEncoding = findHeader(strHead, "Transfer-Encoding");
			if(m_strRequest.startsWith("HEAD ") || iStatus == 204 || iStatus == 304)
			{
				// no body
			}
			else if(strTransferEncoding != null && strTransferEncoding.toLowerCase().contains("chunked"))
			{
				long lChunkSize;
				while((lChunkSize = Long.parseLong(readLine(input).split(";")[0].trim(), 16)) > 0)
				{
					if(copy(input, body, lChunkSize, lMaxContentLength))
					{
						break;
					}
					readLine(input);
				}
				// trailers, up to the empty line
				while(lChunkSize == 0 && readLine(input).length() > 0)
				{
				}
			}
			else if(strContentLength != null)
			{
				copy(input, body, Long.parseLong(strContentLength.trim()), lMaxContentLength);
			}
			else
			{
				// no framing: the body ends when the server closes the connection
				copy(input, body, -1, lMaxContentLength);
			}

			return strHead + body.toString(getResponseCharset(strResponseEncoding, findHeader(strHead, "Content-Type")));
		}
		finally
		{
			synchronized(this)
			{
				m_socket = null;
			}
			socket.close();
		}
	}

	/**
	 * Run the HttpMethod with commons-httpclient on strHost:iPort and read the response. If the
	 * method's URI is absolute, strHost:iPort is the proxy.
	 */
	private String sendHttpMethod(final String strHost, final int iPort, final boolean bSSL, final int iSocketReadTimeout, final long lMaxContentLength, final MultiThreadedHttpConnectionManager connectionMgr, final String strResponseEncoding) throws Exception
	{
		// Without a pool the connection is closed when released, as the raw send closes its socket.
		final HttpClient client = new HttpClient(connectionMgr == null ? new SimpleHttpConnectionManager(true) : connectionMgr);
		client.getParams().setSoTimeout(iSocketReadTimeout);

		final HostConfiguration hostConfiguration = new HostConfiguration();
		hostConfiguration.setHost(strHost, iPort, (bSSL ? "https" : "http"));
		if(m_httpMethod.getURI().isAbsoluteURI())
		{
			hostConfiguration.setProxy(strHost, iPort);
		}

		if(m_authorization != null)
		{
			if(m_authorization.host == null)
			{
				m_authorization.host = strHost;
				m_authorization.port = iPort;
			}
			client.getState().setCredentials(new AuthScope(m_authorization.host, m_authorization.port, AuthScope.ANY_REALM), new NTCredentials(m_authorization.user, m_authorization.password, m_authorization.host, m_authorization.realm));
		}

		if(m_binaryData != null && m_httpMethod instanceof EntityEnclosingMethod)
		{
			// The text body (after the request's headers) followed by the binary data.
			final ByteArrayOutputStream entity = new ByteArrayOutputStream();
			entity.write(m_strRequest.substring(m_strRequest.indexOf("\r\n\r\n") + 4).getBytes(m_strCharset));
			entity.write(m_binaryData);
			((EntityEnclosingMethod)m_httpMethod).setRequestEntity(new ByteArrayRequestEntity(entity.toByteArray()));
		}

		try
		{
			// An aborted HttpMethod refuses to run.
			client.executeMethod(hostConfiguration, m_httpMethod);

			final StringBuilder response = new StringBuilder();
			response.append(m_httpMethod.getStatusLine().toString()).append("\n");
			for(final Header header : m_httpMethod.getResponseHeaders())
			{
				response.append(header.getName()).append(": ").append(header.getValue()).append("\n");
			}
			response.append("\n");

			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final InputStream input = m_httpMethod.getResponseBodyAsStream();
			if(input != null)
			{
				copy(input, body, -1, lMaxContentLength);
			}
			final Header contentType = m_httpMethod.getResponseHeader("Content-Type");
			response.append(body.toString(getResponseCharset(strResponseEncoding, (contentType == null ? null : contentType.getValue()))));
			return response.toString();
		}
		finally
		{
			m_httpMethod.releaseConnection();
		}
	}

	/**
	 * Read the status line and headers, up to the empty line, and return them joined with "\n",
	 * followed by the empty line.
	 */
	private static String readHead(final InputStream input) throws IOException
	{
		final StringBuilder head = new StringBuilder();
		String strLine;
		while((strLine = readLine(input)).length() > 0)
		{
			head.append(strLine).append("\n");
		}
		return head.append("\n").toString();
	}

	/**
	 * Read one line ending in LF (the CR before it is dropped), as ISO-8859-1.
	 */
	private static String readLine(final InputStream input) throws IOException
	{
		final StringBuilder line = new StringBuilder();
		int iByte;
		while((iByte = input.read()) != '\n')
		{
			if(iByte < 0)
			{
				throw new EOFException();
			}
			line.append((char)iByte);
		}
		final int iLength = line.length();
		if(iLength > 0 && line.charAt(iLength - 1) == '\r')
		{
			line.setLength(iLength - 1);
		}
		return line.toString();
	}

	/**
	 * Copy lLength bytes (-1: up to the end of the stream) to output, stopping once output holds
	 * lMaxContentLength bytes (-1: no limit).
	 * 
	 * @return true if the limit was reached
	 */
	private static boolean copy(final InputStream input, final ByteArrayOutputStream output, long lLength, final long lMaxContentLength) throws IOException
	{
		final byte[] buffer = new byte[8192];
		while(lLength != 0)
		{
			long lWanted = (lLength > 0 ? Math.min(lLength, buffer.length) : buffer.length);
			if(lMaxContentLength >= 0)
			{
				if(output.size() >= lMaxContentLength)
				{
					return true;
				}
				lWanted = Math.min(lWanted, lMaxContentLength - output.size());
			}
			final int iRead = input.read(buffer, 0, (int)lWanted);
			if(iRead < 0)
			{
				if(lLength > 0)
				{
					throw new EOFException();
				}
				break;
			}
			output.write(buffer, 0, iRead);
			if(lLength > 0)
			{
				lLength -= iRead;
			}
		}
		return (lMaxContentLength >= 0 && output.size() >= lMaxContentLength);
	}

	/**
	 * Return the value of the first header named strName (any case) in the head, or null.
	 */
	private static String findHeader(final String strHead, final String strName)
	{
		for(final String strLine : strHead.split("\n"))
		{
			final int iColon = strLine.indexOf(':');
			if(iColon > 0 && strLine.substring(0, iColon).trim().equalsIgnoreCase(strName))
			{
				return strLine.substring(iColon + 1).trim();
			}
		}
		return null;
	}

	/**
	 * The response encoding if given, else the charset of the Content-Type, else the request's.
	 */
	private String getResponseCharset(final String strResponseEncoding, final String strContentType)
	{
		if(strResponseEncoding != null && strResponseEncoding.length() > 0)
		{
			return strResponseEncoding;
		}
		if(strContentType != null)
		{
			for(final String strParameter : strContentType.split(";"))
			{
				final String[] nameValue = strParameter.split("=", 2);
				if(nameValue.length == 2 && nameValue[0].trim().equalsIgnoreCase("charset"))
				{
					return nameValue[1].trim().replace("\"", "");
				}
			}
		}
		return m_strCharset;
	}

	private String m_strCharset;
	private String m_strRequest;
	private byte[] m_requestBytes;
	private byte[] m_binaryData;
	private Authorization m_authorization;
	private HttpMethod m_httpMethod;
	private Socket m_socket;
	private volatile boolean m_bAborted;
}
