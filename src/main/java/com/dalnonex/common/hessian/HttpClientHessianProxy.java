package com.dalnonex.common.hessian;

import com.caucho.hessian.HessianException;
import com.caucho.hessian.client.HessianConnection;
import com.caucho.hessian.client.HessianConnectionFactory;
import com.caucho.hessian.client.HessianProxy;
import com.caucho.hessian.client.HessianProxyFactory;
import com.caucho.hessian.client.HessianRuntimeException;
import com.caucho.hessian.io.HessianRemoteObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.codehaus.xfire.XFireRuntimeException;

/**
 * Hessian proxy whose requests are sent with Commons HttpClient. Requests go through the HTTP
 * proxy named by the JVM properties http.proxyHost and http.proxyPort (with the credentials in
 * http.proxyUser and http.proxyPassword), and follow redirects when
 * {@link #setFollowRedirects(boolean)} allows it. A request that cannot reach the service, or
 * that the server answers with an HTTP error, surfaces as an XFireRuntimeException; faults the
 * service raises surface as themselves.
 */
public class HttpClientHessianProxy extends HessianProxy implements HessianConnectionFactory
{
	/**
	 * Implements Serializable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Whether requests follow redirects.
	 */
	private static boolean c_bFollowRedirects;

	/**
	 * The HTTP client that sends the requests.
	 */
	private transient HttpClient m_httpClient = new HttpClient();

	/**
	 * Constructor.
	 *
	 * @param url The service URL.
	 * @param factory The factory whose serializers and basic authentication the requests use.
	 * @param type The service interface.
	 */
	protected HttpClientHessianProxy(URL url, HessianProxyFactory factory, Class<?> type)
	{
		super(url, factory, type);
	}

	/**
	 * Create a client of a Hessian service.
	 *
	 * @param type The service interface.
	 * @param strUrl The service URL.
	 * @param factory The factory whose serializers and basic authentication the requests use;
	 *        its connections are from then on opened by the new proxy.
	 * @return The client, implementing the service interface.
	 * @throws IOException If the URL is malformed.
	 */
	public static Object create(Class<?> type, String strUrl, HessianProxyFactory factory) throws IOException
	{
		HttpClientHessianProxy handler = new HttpClientHessianProxy(new URL(strUrl), factory, type);
		factory.setConnectionFactory(handler);

		return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{ type, HessianRemoteObject.class }, handler);
	}

	/**
	 * Set whether requests follow redirects.
	 *
	 * @param bFollowRedirects True to follow redirects.
	 */
	public static void setFollowRedirects(boolean bFollowRedirects)
	{
		c_bFollowRedirects = bFollowRedirects;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		try
		{
			return super.invoke(proxy, method, args);
		}
		catch (IOException | HessianException | HessianRuntimeException ex)
		{
			throw new XFireRuntimeException("Could not invoke service " + getURL(), ex);
		}
	}

	@Override
	public void setHessianProxyFactory(HessianProxyFactory factory)
	{
		// The factory is the one given to the constructor.
	}

	@Override
	public HessianConnection open(URL url)
	{
		return new Connection(url);
	}


	// ========================================
	// Nested Types
	// ========================================

	/**
	 * One Hessian request sent as an HTTP POST.
	 */
	private class Connection implements HessianConnection
	{
		/**
		 * The URL the request is first sent to.
		 */
		private URL m_url;

		/**
		 * The request headers.
		 */
		private Map<String, String> m_headers = new LinkedHashMap<String, String>();

		/**
		 * The request body.
		 */
		private ByteArrayOutputStream m_body = new ByteArrayOutputStream();

		/**
		 * The method that was executed last.
		 */
		private PostMethod m_method;

		/**
		 * Constructor.
		 *
		 * @param url The URL.
		 */
		public Connection(URL url)
		{
			m_url = url;
		}

		public void addHeader(String strKey, String strValue)
		{
			m_headers.put(strKey, strValue);
		}

		public OutputStream getOutputStream()
		{
			return m_body;
		}

		public void sendRequest() throws IOException
		{
			HostConfiguration hostConfiguration = new HostConfiguration();
			String strProxyHost = System.getProperty("http.proxyHost");

			if (strProxyHost != null)
			{
				hostConfiguration.setProxy(strProxyHost, Integer.getInteger("http.proxyPort", 80));

				if (System.getProperty("http.proxyUser") != null)
				{
					m_httpClient.getState().setProxyCredentials(AuthScope.ANY,
						new UsernamePasswordCredentials(System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword")));
				}
			}

			String strUrl = m_url.toString();

			while (true)
			{
				m_method = new PostMethod(strUrl);

				for (Map.Entry<String, String> header : m_headers.entrySet())
					m_method.setRequestHeader(header.getKey(), header.getValue());

				m_method.setRequestEntity(new ByteArrayRequestEntity(m_body.toByteArray(), m_headers.get("Content-Type")));

				int iStatus = m_httpClient.executeMethod(hostConfiguration, m_method);
				Header location = m_method.getResponseHeader("Location");

				// A POST is never redirected by HttpClient itself, so it is sent again to the new
				// location here.
				if (!c_bFollowRedirects || iStatus < 300 || iStatus >= 400 || location == null)
					break;

				strUrl = new URL(new URL(strUrl), location.getValue()).toString();
				m_method.releaseConnection();
			}

			if (m_method.getStatusCode() != 200)
			{
				throw new IOException("HTTP status " + m_method.getStatusCode() + " (" + m_method.getStatusText() + ") from " +
					strUrl + ": " + m_method.getResponseBodyAsString());
			}
		}

		public int getStatusCode()
		{
			return m_method.getStatusCode();
		}

		public String getStatusMessage()
		{
			return m_method.getStatusText();
		}

		public String getContentEncoding()
		{
			Header contentEncoding = m_method.getResponseHeader("Content-Encoding");

			return contentEncoding == null ? null : contentEncoding.getValue();
		}

		public InputStream getInputStream() throws IOException
		{
			return m_method.getResponseBodyAsStream();
		}

		public void close()
		{
			if (m_method != null)
				m_method.releaseConnection();
		}

		public void destroy()
		{
			close();
		}
	}
}
