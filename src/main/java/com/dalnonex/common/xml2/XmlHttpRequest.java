package com.dalnonex.common.xml2;

import com.dalnonex.common.binaryconvert.BinaryConversionType;
import com.dalnonex.common.binaryconvert.BinaryToXmlConverter;
import com.dalnonex.common.binaryconvert.HttpConversions;
import com.dalnonex.common.exceptions.CommonException;
import com.dalnonex.common.http.HttpClientAdapter;
import com.dalnonex.common.http.HttpMIMEPart;
import com.dalnonex.common.http.RequestContext;
import com.dalnonex.common.http.RequestStatusFeed;
import com.dalnonex.common.http.TimedDeleteMethod;
import com.dalnonex.common.http.TimedGetMethod;
import com.dalnonex.common.http.TimedPostMethod;
import com.dalnonex.common.http.TimedPutMethod;
import com.dalnonex.common.wcf.XmlTypeMap;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class XmlHttpRequest
{
	
	/**
	 * Container for a header's name and value.
	 */
	public class HeaderInfo
	{
		public String value;
		public String originalName;
	}
	
	/**
	 * Supported HTTP Authentication Schemes.
	 */
	public enum AuthenticationScheme{
		BASIC,
		DIGEST,
		NTLM;
	}

	public XmlHttpRequest(final String strUrl)
	{
		m_strUrl = strUrl;
		
		// defaults
		m_strCharset = "utf-8";
		m_lMaxContentLengthReceive = -1;
	}

	public XmlHttpRequest(String strHostName, String strServicePath, int iPort, String strInput)
	{
		this(strHostName, strServicePath, iPort, null, strInput, null);
	}
	
	public XmlHttpRequest(String strHostName, String strServicePath, int iPort, String strInput, byte byteInput[])
	{
		this(strHostName, strServicePath, iPort, null, strInput, null);
		m_inputBytes = byteInput;
	}

	public XmlHttpRequest(String strHostName, String strServicePath, int iPort, String strSoapAction, String strInput, BinaryToXmlConverter binaryConvertBinaryToXmlRequest)
	{
		m_strHostName = strHostName;
		m_strServicePath = strServicePath;
		int iSlashPos = m_strServicePath.indexOf("://");
		if (iSlashPos > -1)
		{
			iSlashPos = m_strServicePath.indexOf('/', iSlashPos + 3);
			m_strServicePath = (iSlashPos > -1 ? m_strServicePath.substring(iSlashPos) : "/");
		}

		m_iPort = iPort;
		m_strSoapAction = strSoapAction;
		m_strInput = strInput;
		m_inputBytes = null;
		m_binaryToXmlConvert = binaryConvertBinaryToXmlRequest;
		
		// defaults
		m_strCharset = "utf-8";
		m_responseEncoding = "";
		m_lMaxContentLengthReceive = -1;
		
		m_sniEnabled = true;
	}

	public boolean isSSL()
	{
		return m_bSSL;
	}

	/**
	 * Set the binary data to send
	 * 
	 * @param value
	 *            binary data to send
	 */
	public void setBinaryData(final byte[] value)
	{
		m_inputBytes = value;
	}

	/**
	 * Return the binary data to send
	 * 
	 * @return byte[] binary data to send
	 */
	public byte[] getBinaryData()
	{
		return m_inputBytes;
	}

	public void setSSL(final boolean value)
	{
		m_bSSL = value;
	}

	/**
	 * Returns the character set used on the request (and possibly the response). Defaults to utf-8.
	 * 
	 * @return
	 */
	public String getCharset()
	{
		return m_strCharset;
	}

	/**
	 * Sets the character set used on the request (and possibly the response). To override the default
	 * (if any), may need to set the Content-Type header as well.
	 * 
	 * @param value
	 */
	public void setCharset(final String value)
	{
		m_strCharset = value;
	}

	/**
	 * Sets the credentials using BASIC if no Authentication scheme is specified. Can also be used to
	 * set encoded NTLM credentials: "NTLM:REALM:Username" and "[password]"
	 * 
	 * @param strUserName
	 *            username for authentication
	 * @param strPassword
	 *            password for authentication
	 */
	public void setCredentials(final String strUserName, final String strPassword)
	{
		if(strUserName != null)
		{
			// The "NTLM:" prefix (5 chars) is stripped and the rest is parsed as "REALM:user" by
			// the three-argument overload.
			if(strUserName.startsWith("NTLM:"))
			{
				setCredentials(strUserName.substring(5), strPassword, AuthenticationScheme.NTLM);
			}
			else
			{
				setCredentials(strUserName, strPassword, AuthenticationScheme.BASIC);
			}
		}
		else
		{
			// A null user name clears the credentials and the scheme, so no Basic header is added.
			m_strUserName = strUserName;
			m_strPassword = strPassword;
			m_authenticationScheme = null;
		}
	}

	/**
	 * Set the credentials with the given authentication scheme
	 * 
	 * @param strUserName
	 *            user name to send
	 * @param strPassword
	 *            password to send
	 * @param authScheme
	 *            Authentication scheme to use
	 */
	public void setCredentials(final String strUserName, final String strPassword, final AuthenticationScheme authScheme)
	{
		if(authScheme == null)
		{
			// A null scheme falls back to the prefix rule of the two-argument overload: NTLM or
			// BASIC.
			setCredentials(strUserName, strPassword);
			return;
		}

		m_strUserName = strUserName;
		m_strPassword = strPassword;
		m_authenticationScheme = authScheme;
		if(m_authenticationScheme == AuthenticationScheme.NTLM)
		{
			//Format of NTLM Credentials should be REALM:Username, Password
			final String[] bits = m_strUserName.split(":");
			if(bits.length > 0)
			{
				if(bits.length == 1)
				{
					throw new CommonException("Common.XmlHttpRequest.NTLMRealmMissing"); //$NON-NLS-1$
				}
				
				final String realm = bits[0];
				final String user = bits[1];
				if(user.length() >= 0)
				{
					if(realm.length() == 0)
					{
						throw new CommonException("Common.XmlHttpRequest.NTLMRealmMissing"); //$NON-NLS-1$
					}
				}
				
				m_NtlmRealm = realm;
				m_NtlmUser = user;
				m_NtlmPassword = m_strPassword;
			}
		}
	}

	/**
	 * Set an HTTP header. If the header already exists it will be replaced, otherwise it will be added.
	 * 
	 * @param strName
	 *            Name of the header
	 * @param strValue
	 *            Value of the header
	 */
	public void setHeader(final String strName, final String strValue)
	{
		HeaderInfo headerInfo = new HeaderInfo();
		headerInfo.value = strValue;
		headerInfo.originalName = strName;
		// The key is the name exactly as given, so "content-type" and "Content-Type" become two
		// entries. findInMap and removeFromMap match either.
		m_oHeaders.put(strName, headerInfo);
	}

	/**
	 * Set the socket read (so) timeout in milliseconds
	 * 
	 * @param value
	 *            milliseconds to wait for a timeout.
	 */
	public void setSocketReadTimeout(final int value)
	{
		m_iSocketReadTimeout = value;
	}

	/**
	 * Set the maximum number of bytes to receive.
	 * @param value	Maximum number of bytes to receive before stopping the load.
	 */
	public void setMaxContentLengthReceive(final long value)
	{
		m_lMaxContentLengthReceive = value;
	}

	/**
	 * Set the local address used for the source of this request.
	 * May be required to select which adapter to use on multi-homed hosts. 
	 * @param localAddress	IP Address to bind to as the source of the request
	 */
	public void setLocalAddress(InetAddress localAddress)
	{
		m_localAddress = localAddress;
	}
	

	/**
	 * Return the headers, as text, as they would be displayed on a display
	 * 
	 * @return headers as text
	 */
	public String getHeadersAsDisplayText()
	{
		final StringBuilder headerText = new StringBuilder();
		if(m_oHeaders.size() > 0)
		{
			for(final Map.Entry<String, HeaderInfo> oEntry : m_oHeaders.entrySet())
			{
				headerText.append(oEntry.getValue().originalName);
				headerText.append(": "); //$NON-NLS-1$
				headerText.append(oEntry.getValue().value);
				headerText.append("\n"); //$NON-NLS-1$
			}
		}
		// A trailing blank line is always added, even when there are no headers.
		headerText.append("\n"); //$NON-NLS-1$
		return headerText.toString();
	}

	/**
	 * Do the post request and get the response.
	 */
	public String doPost() throws Exception
	{
		return sendRequest(constructRequest("POST"));
	}

	/**
	 * Construct the full request, including headers, but do not execute it
	 * 
	 * @return Returns the request string
	 * @throws Exception
	 */
	public String constructRequest(final String method) throws Exception
	{
		// Building the request may convert the body to bytes, kept in m_inputBytes for the send.
		final String requestAndHeaders[] = constructRequestAndHeaders(method, false);

		if(requestAndHeaders == null || requestAndHeaders.length < 1)
		{
			return null;
		}
		// return the request
		return requestAndHeaders[0];
	}

	/**
	 * Construct the full request, including headers, but do not execute it
	 * 
	 * @return the request, the headers, the display text (or null) and the URL
	 * @throws Exception
	 */
	public String[] constructRequestAndHeaders(final String method, boolean bGenerateRequestForDisplay) throws Exception
	{
		// Capacity guess: body length plus 100 chars for each user header and for 6 standard ones.
		// A 500-char body with 3 headers gives 500 + 9 * 100 = 1400.
		final int initialSize = m_strInput.length() + (m_oHeaders.size() + 6) * 100;
		final StringBuilder request = new StringBuilder(initialSize);
		final StringBuilder requestFormatted = (bGenerateRequestForDisplay == true ? new StringBuilder(initialSize) : null);
		// the text body of this request; m_strInput is kept, so a later build converts it again
		String strInput = m_strInput;
		
		// m_httpMethod is only created for NTLM and DIGEST. For other schemes it stays null and
		// every setRequestHeader/setURI below is skipped. deriveHttpMethod returns null for verbs
		// other than GET, POST, PUT and DELETE.
		if(m_authenticationScheme == AuthenticationScheme.NTLM || m_authenticationScheme == AuthenticationScheme.DIGEST)
		{
			m_httpMethod = deriveHttpMethod(method);
		}

		request.append(method);
		
		
		request.append(" ");
	
		StringBuilder uriBuilder = new StringBuilder(100);

		// Through a proxy the request line carries the absolute URI
		if((m_proxyServer != null) && (m_proxyServer.length() > 0))
		{
			if(m_bSSL)
			{
				uriBuilder.append("https://");
				uriBuilder.append(m_strHostName);
				if(m_iPort != 443)
					uriBuilder.append(":" + m_iPort);
			}
			else
			{
				uriBuilder.append("http://");
				uriBuilder.append(m_strHostName);
				if(m_iPort != 80)
					uriBuilder.append(":" + m_iPort);
			}
		}
		// outputURL is always absolute, proxy or not, and is returned as the fourth element.
		StringBuilder outputURL = new StringBuilder();
		if(m_bSSL)
		{
			outputURL.append("https://");
			outputURL.append(m_strHostName);
			if(m_iPort != 443)
				outputURL.append(":" + m_iPort);
		}
		else
		{
			outputURL.append("http://");
			outputURL.append(m_strHostName);
			if(m_iPort != 80)
				outputURL.append(":" + m_iPort);
		}

		outputURL.append(m_strServicePath);		

		uriBuilder.append(this.m_strServicePath);
		
		request.append(uriBuilder.toString());
		
		if(m_httpMethod!= null)
		{
			//Create a URI object without escaping
			m_httpMethod.setURI(new URI(uriBuilder.toString(), false));
		}
		
		request.append(" HTTP/1.1");
		request.append("\r\n");

		if(bGenerateRequestForDisplay)
		{
			requestFormatted.append(method);
			requestFormatted.append(" "); //$NON-NLS-1$
			requestFormatted.append(this.m_strServicePath);
			requestFormatted.append(" HTTP/1.1");
			requestFormatted.append("\n");
		}

		// The Host header carries the port only when it is not the default, e.g. "host:8443" over
		// SSL and plain "host" on 443.
		String strHostHeaderValue = m_strHostName;
		if(m_bSSL)
		{
			if(m_iPort != 443)
			{
				strHostHeaderValue = strHostHeaderValue.concat(":" + m_iPort); //$NON-NLS-1$
			}
		}
		else
		{
			if(m_iPort != 80)
			{
				strHostHeaderValue = strHostHeaderValue.concat(":" + m_iPort); //$NON-NLS-1$
			}

		}

		appendHttpHeader(request, m_stdHeadersMap, "Host", strHostHeaderValue, "\r\n");
		if(bGenerateRequestForDisplay)
		{
			appendHttpHeader(requestFormatted, m_stdHeadersMap, "Host", strHostHeaderValue, "\n");
		}
		if(m_httpMethod != null)
			m_httpMethod.setRequestHeader("Host", strHostHeaderValue);

		boolean suppressContentLength = false;

		// If the binary convert type says it can handle HTTP request, send the request as binary. 
		if(m_binaryToXmlConvert != null && m_binaryToXmlConvert.canConvertHttpRequests())
		{				
			m_inputBytes = m_binaryToXmlConvert.convertXmlToBinary(m_strInput);
			// The converted bytes replace the text body of this request. The Content-Type block
			// below is then skipped and the Content-Length is taken from m_inputBytes.
			strInput = "";
		}
		else
		{
			final ArrayList<Header> httpHeaderList = new ArrayList<Header>();
			final Set<String> headerKeySet = m_oHeaders.keySet();
			for(String headerKey : headerKeySet)
			{
				final String headerValue = m_oHeaders.get(headerKey).value;
				final BasicHeader header = new BasicHeader(headerKey, headerValue);
				httpHeaderList.add(header);
			}	
			
			// Header names are passed as the map keys, in the case the caller used, so the
			// conversion sees them as set. A result of NONE leaves the text body in place.
			final HttpConversions.ConversionBinaryReturn binaryReturn = HttpConversions.convertRequestContentToBinary(m_strInput, httpHeaderList.toArray(new Header[httpHeaderList.size()]), m_xmlTypeMap);
			if(binaryReturn.m_conversionPerformed != BinaryConversionType.NONE)
			{
				m_inputBytes = binaryReturn.m_convertedContent;
				strInput = "";
			}
		}
	
		final String contentLength = findInMap("Content-Length", m_oHeaders);
		if(!suppressContentLength && (contentLength == null) && !method.equals("GET"))
		{
			// Content-Length counts encoded bytes in m_strCharset, not characters: "é" is 1 char
			// but 2 bytes in utf-8. It is added only when no Content-Length header was set
			// (matched case-insensitively) and the method is not GET.
			int bytesLength = 0;
			if(m_inputBytes != null)
				bytesLength = m_inputBytes.length;
			else
				bytesLength = strInput.getBytes(m_strCharset).length;
			request.append("Content-Length").append(": ");
			request.append(bytesLength+"");	
			request.append("\r\n");
			if(bGenerateRequestForDisplay)
			{
				requestFormatted.append("Content-Length").append(": ");
				requestFormatted.append(bytesLength+"");
				requestFormatted.append("\n");
			}
		}



		//Use Content-Type header if available
		String contentType = "text/xml";
		// Content-Type is added here only for a non-empty text body. With a binary or empty body,
		// a user Content-Type header is emitted by the loop below.
		HeaderInfo contentTypeHeader = null;
		if(strInput.length() > 0)
		{
			String value = findInMap("Content-Type", m_oHeaders);
			if(value != null)
			{
				contentType = value;
				final HeaderInfo headerInfo = getHeaderInfo("Content-Type", m_oHeaders);
				String headerName = headerInfo.originalName;
				appendHttpHeader(request, m_stdHeadersMap, headerName, value, "\r\n");
				if(bGenerateRequestForDisplay)
				{
					appendHttpHeader(requestFormatted, m_stdHeadersMap, headerName, value, "\n");
				}
				if(m_httpMethod != null)
					m_httpMethod.setRequestHeader(headerName, value);
				
				//skip it in the other list as we list it now
				contentTypeHeader = headerInfo;
			}
			else
			{
				//Append input character set
				appendHttpHeader(request, m_stdHeadersMap, "Content-Type", "text/xml; charset=\"" + m_strCharset + "\"", "\r\n");
				if(bGenerateRequestForDisplay)
				{
					appendHttpHeader(requestFormatted, m_stdHeadersMap, "Content-Type", "text/xml; charset=\"" + m_strCharset + "\"", "\n");
				}
				if(m_httpMethod != null)
					m_httpMethod.setRequestHeader("Content-Type", "text/xml; charset=\"" + m_strCharset + "\"");
			}
		}

		if(m_strSoapAction != null)
		{
			appendHttpHeader(request, m_stdHeadersMap, "SOAPAction", "\"" + m_strSoapAction + "\"", "\r\n");
			if(bGenerateRequestForDisplay)
			{
				appendHttpHeader(requestFormatted, m_stdHeadersMap, "SOAPAction", "\"" + m_strSoapAction + "\"", "\n");
			}
			if(m_httpMethod != null)
				m_httpMethod.setRequestHeader("SOAPAction", "\"" + m_strSoapAction + "\"");
		}

		if(m_authenticationScheme == AuthenticationScheme.NTLM || m_authenticationScheme == AuthenticationScheme.DIGEST)
		{
			// For NTLM and DIGEST, any user-set Authorization header is dropped from m_oHeaders,
			// so it is neither written nor set on m_httpMethod.
			removeFromMap("Authorization", m_oHeaders);
		}
		else
		{
			// basic credentials
			if(m_strUserName != null && !m_oHeaders.containsKey("Authorization"))
			{
				appendHttpHeader(request, m_stdHeadersMap, "Authorization", "Basic " + getEncodedCredentials(), "\r\n");
				if(bGenerateRequestForDisplay)
				{
					appendHttpHeader(requestFormatted, m_stdHeadersMap, "Authorization", "Basic " + getEncodedCredentials(), "\n");
				}
				if(m_httpMethod != null)
					m_httpMethod.setRequestHeader("Authorization", "Basic " + getEncodedCredentials());
			}
		}


		// user-specified headers
		if(m_oHeaders.size() > 0)
		{
			// HashMap order is unspecified, so user headers come out in no fixed order. The name
			// is written as the map key.
			for(final Map.Entry<String, HeaderInfo> oEntry : m_oHeaders.entrySet())
			{
				if(oEntry.getValue() == contentTypeHeader)
				{
					continue;
				}
				request.append(oEntry.getKey());
				request.append(": "); //$NON-NLS-1$
				request.append(oEntry.getValue().value);
				request.append("\r\n");
				if(bGenerateRequestForDisplay)
				{
					requestFormatted.append(oEntry.getKey());
					requestFormatted.append(": "); //$NON-NLS-1$
					requestFormatted.append(oEntry.getValue().value);
					requestFormatted.append("\n");
				}
				if(m_httpMethod != null)
					m_httpMethod.setRequestHeader(oEntry.getKey(), oEntry.getValue().value);
			}
		}

		// need empty line between headers and content
		request.append("\r\n");
		if(bGenerateRequestForDisplay)
		{
			requestFormatted.append("\n");
		}

		// headers only, without the body
		final String headers = request.toString();
		request.append(strInput);
		
		// Add any entity request to the method
		if(m_httpMethod != null && strInput != null && m_httpMethod instanceof EntityEnclosingMethod)
		{
			((EntityEnclosingMethod)m_httpMethod).setRequestEntity(new StringRequestEntity(strInput,  contentType, m_strCharset));
		}


		// binary content is shown as hex, 32 bytes per line
		if(bGenerateRequestForDisplay)
		{
			if(m_inputBytes == null)
			{
				requestFormatted.append(strInput);
			}
			else
			{
				int byteCount = 0;
				for(int byteIndex = 0; byteIndex < m_inputBytes.length; byteIndex++)
				{
					// Binary bodies are shown as hex, 0x20 = 32 bytes per line, with no separators
					// between bytes.
					if(byteCount >= 0x20)
					{
						requestFormatted.append("\n");
						byteCount = 0;
					}
					// Integer.toHexString sign-extends negative bytes, so (byte)0xAB becomes
					// "FFFFFFAB"; only the last two digits are kept. A single digit such as 0x0A
					// gives "A" and is padded to "0A".
					String hex = Integer.toHexString(m_inputBytes[byteIndex]).toUpperCase();
					if(hex.length() > 2)
					{
						hex = hex.substring(hex.length() - 2, hex.length());
					}
					else if(hex.length() == 1)
					{
						requestFormatted.append("0"); //$NON-NLS-1$
					}
					requestFormatted.append(hex);
					byteCount++;
				}
			}
		}

		// return the request
		return new String[] { request.toString(), headers, bGenerateRequestForDisplay ? requestFormatted.toString() : null, outputURL.toString() };
	}

	/**
	 * An entry in overrideMap replaces the value but keeps the label. The lookup matches the label
	 * exactly, including case.
	 */
	protected void appendHttpHeader(final StringBuilder stringBuffer, final Map<String, String> overrideMap, final String HeaderLabel, final String defaultValue, final String newLine)
	{
		stringBuffer.append(HeaderLabel);
		stringBuffer.append(": "); //$NON-NLS-1$
		if(overrideMap.containsKey(HeaderLabel))
		{
			stringBuffer.append(overrideMap.get(HeaderLabel));
		}
		else
		{
			stringBuffer.append(defaultValue);
		}
		stringBuffer.append(newLine);
	}

	/**
	 * Execute a send and return the response
	 * 
	 * @param strRequest
	 *            Request to send. Can be generated by calling constructRequest()
	 * @return server response
	 * @throws Exception
	 */
	public String sendRequest(final String strRequest) throws Exception
	{
		return sendRequest(strRequest, null, null, null);
	}

	/**
	 * Execute a send and return the response
	 * 
	 * @param strRequest
	 *            Request to send. Can be generated by calling constructRequest()
	 * @param oRequestContext
	 *            Will be updated if provided. Can be null.
	 * @param oRequestStatusFeed
	 *            Can be null. If supplied, will be updated with progress of bytes sent and bytes received
	 * @return server response
	 * @throws Exception
	 */
	public String sendRequest(final String strRequest, final RequestContext oRequestContext, final RequestStatusFeed oRequestStatusFeed, final HttpConnectionManager connectionMgr) throws Exception
	{
		// connectionMgr must be an XmlHttpRequestConnectionManager or null; any other type fails
		// this cast.
		XmlHttpRequestConnectionManager xmlHTTPRequestConnectionManager = (XmlHttpRequestConnectionManager)connectionMgr;
		try
		{
			String strHost = m_strHostName;
			int iPort = m_iPort;
			boolean bSSL = m_bSSL;
	
			// With a proxy, the connection goes to the proxy. With SSL, a tunnel to the target
			// named by the https URI in the request line is opened through it.
			if((m_proxyServer != null) && (m_proxyServer.length() > 0))
			{
				strHost = m_proxyServer;
				iPort = m_proxyPort;
			}	
			
			HttpClientAdapter.Authorization authorization  = null;
			if(m_authenticationScheme == AuthenticationScheme.NTLM)
			{
				authorization = new HttpClientAdapter.Authorization();
				// When a proxy is set, the NTLM host and port are those of the proxy.
				authorization.host = strHost;
				authorization.password = m_NtlmPassword;
				authorization.port= iPort;
				authorization.realm = m_NtlmRealm;
				authorization.type = "NTLM";
				authorization.user = m_NtlmUser;
			}
			
			m_strResponseText = HttpClientAdapter.sendRequest(
					strHost, 
					iPort, 
					bSSL, 
					m_strCharset, 
					strRequest, 
					m_iSocketReadTimeout, 
					m_lMaxContentLengthReceive, 
					oRequestContext, 
					oRequestStatusFeed,
					(xmlHTTPRequestConnectionManager == null ? null : xmlHTTPRequestConnectionManager.getMgr()),
					m_inputBytes,
					m_binaryToXmlConvert,
					m_responseEncoding,
					m_httpMethod,
					authorization);
		}
		catch (SSLHandshakeException oException)
		{
			// The error names the target host even when the connection went to a proxy.
			throw new CommonException ("Common.XmlHttpRequest.SSLHandshakeFailure", oException, m_strHostName); //$NON-NLS-1$
		}

		if(oRequestContext != null)
		{
			oRequestContext.statSetRequestCompletion(false, null, m_strResponseText);
			// Bytes sent is the character count of strRequest, not its encoded byte length.
			oRequestContext.statSetBytesSent(strRequest.length());
		}

		return m_strResponseText;
	}

	/**
	 * Execute a send and return the response
	 * 
	 * @param strRequest
	 *            Request to send. Can be generated by calling constructRequest()
	 * @param oRequestContext
	 *            Will be updated if provided. Can be null.
	 * @param oRequestStatusFeed
	 *            Can be null. If supplied, will be updated with progress of bytes sent and bytes received
	 * @return true always
	 * @throws Exception
	 */
	public boolean sendRequest(final String strRequest, final RequestContext oRequestContext, final RequestStatusFeed oRequestStatusFeed, final HttpConnectionManager connectionMgr, final byte[] binaryData)
			throws Exception
	{
		XmlHttpRequestConnectionManager xmlHTTPRequestConnectionManager = (XmlHttpRequestConnectionManager)connectionMgr;
		try
		{
			// Shares the lock with abortRequest. An abort that arrived before m_activeRequest
			// existed is applied here, once the request object is created.
			synchronized(this)
			{
				m_activeRequest = HttpClientAdapter.createRequest(m_strCharset, strRequest, binaryData, oRequestStatusFeed);
				if(m_authenticationScheme == AuthenticationScheme.NTLM)
				{
					m_activeRequest.useNtlmAuthorization(m_NtlmRealm, m_NtlmUser, m_NtlmPassword);
					m_activeRequest.setHttpMethod(m_httpMethod);
				}
				else if(m_authenticationScheme == AuthenticationScheme.DIGEST)
				{
					m_activeRequest.setHttpMethod(m_httpMethod);
				}
				
				if(m_abortRequested)
				{
					m_activeRequest.abort();
				}
			}
			
			String strHost = m_strHostName;
			int iPort = m_iPort;
			boolean bSSL = m_bSSL;
			if((m_proxyServer != null) && (m_proxyServer.length() > 0))
			{
				strHost = m_proxyServer;
				iPort = m_proxyPort;
			}
			    
			m_strResponseText = m_activeRequest.send(strHost, iPort, bSSL, m_iSocketReadTimeout, m_lMaxContentLengthReceive, oRequestContext, oRequestStatusFeed, (xmlHTTPRequestConnectionManager == null ? null : xmlHTTPRequestConnectionManager.getMgr()), m_binaryToXmlConvert, m_responseEncoding);
		}
		catch(SSLHandshakeException oException)
		{
			throw new CommonException("Common.XmlHttpRequest.SSLHandshakeFailure", oException, m_strHostName); //$NON-NLS-1$
		}
		finally
		{
			synchronized(this)
			{
				// Clearing both in finally means a later abortRequest only affects the next send,
				// even if this one threw.
				m_activeRequest = null;
				m_abortRequested = false;
			}
		}

		if(oRequestContext != null)
		{
			oRequestContext.statSetRequestCompletion(false, null, m_strResponseText);
			oRequestContext.statSetBytesSent(strRequest.length());
		}

		// The response is left in m_strResponseText. The result carries no status.
		return true;

	}

	/**
	 * Aborts this request, if the request is currently running; otherwise the abort is preserved for when the request is started.
	 * 
	 * @throws Exception
	 */
	public void abortRequest() throws Exception
	{
		synchronized(this)
		{
			// With no request running, the flag is kept and honoured by the next send.
			if(m_activeRequest != null)
			{
				m_activeRequest.abort();
			}
			else
			{
				m_abortRequested = true;
			}
		}
	}
	
	/**
	 * Return the response headers, or the whole response text if the end of the headers is not found.
	 * 
	 * @throws Exception
	 * @return
	 */
	public static String getResponseHeaders(String strResponseText, boolean bHttpNewline) throws Exception
	{
		final int iResponseHeadersEndIndex = XmlHttpRequest.getResponseHeadersEndIndex(strResponseText, bHttpNewline);
		if(iResponseHeadersEndIndex != -1)
		{
			return strResponseText.substring(0, iResponseHeadersEndIndex);
		}
		
		return strResponseText;
	}

	public String getResponseText(boolean bIncludeHTTPHeaders) throws Exception
	{
		final boolean bThrow401Exception = true;
		final boolean bHttpNewline = false;

		return XmlHttpRequest.getResponseText(m_strResponseText, bIncludeHTTPHeaders, bThrow401Exception, bHttpNewline);
	}

	/**
	 * Return response body, i.e. the bytes after the first blank line, or all bytes if there is none.
	 * 
	 * @throws Exception
	 */
	public static byte[] getResponseBytes(byte[] yRawResponse) throws Exception
	{
		// Determine where body starts, if at all. Use byte sequence 0x0D, 0x0A, 0x0D, 0x0A = 13, 10, 13, 10 since you can't convert byte array response to a simple string unless you know it's utf-8.
		int iContentStartPos = 0;
		// Scans bytes for CR LF CR LF (13 10 13 10); the i + 3 bound keeps the four-byte test
		// inside the array. "HTTP/1.1 200 OK\r\n\r\nabc" yields "abc". With no blank line the
		// whole array is copied.
		for(int i = 0; i < yRawResponse.length; i++)
		{
			if(yRawResponse[i] == 13)
			{
				if(yRawResponse.length > i + 3)
				{
					if(yRawResponse[i + 1] == 10 && yRawResponse[i + 2] == 13 && yRawResponse[i + 3] == 10)
					{
						iContentStartPos = i + 4;
						break;
					}
				}
			}
		}
		int iContentLength = yRawResponse.length - iContentStartPos;

		// Create new byte array to ONLY return the response content.
		byte[] yResponseContent = new byte[iContentLength];
		for(int ndx = 0; ndx < iContentLength; ndx++)
		{
			yResponseContent[ndx] = yRawResponse[ndx + iContentStartPos];
		}
		return yResponseContent;
	}

	/**
	 * Return response body. If HTTP Headers aren't included, a 401 response may raise an exception.
	 * 
	 * @throws Exception
	 */
	public static String getResponseText(String strResponseText, boolean bIncludeHTTPHeaders, boolean bThrow401Exception, boolean bHttpNewline) throws Exception
	{
		if(bIncludeHTTPHeaders)
		{
			return strResponseText;
		}

		// A 500 internal server error is handled like a 200.
		if(strResponseText.indexOf("200 OK") < 0 && strResponseText.indexOf("500 Internal Server Error") < 0)
		{
			// Check for simple 401 authentication required (although this is not obvious).
			if(bThrow401Exception && XmlHttpRequest.isAuthenticationRequired(strResponseText))
			{
				String strAuthenticate = XmlHttpRequest.getResponseHeader(strResponseText, "WWW-Authenticate");
				if(strAuthenticate == null)
				{
					strAuthenticate = "";
				}
				throw new CommonException("Common.XmlHttpRequest.ReturnCode_401", strAuthenticate);
			}
			int i = XmlHttpRequest.getResponseBodyStartIndex(strResponseText, bHttpNewline);
			if(i != -1 && strResponseText.length() > i)
			{
				return strResponseText.substring(i);
			}
			return "";
		}
		else
		{
			// Always send back the response without the HTTP headers...
			int iResponseBodyStartIndex = XmlHttpRequest.getResponseBodyStartIndex(strResponseText, bHttpNewline);
			if(iResponseBodyStartIndex != -1)
				return strResponseText.substring(iResponseBodyStartIndex);
			else
				return "";
		}
	}

	/**
	 * Return true if the returned code is set to 401 (Unauthorized due to authentication required).
	 */
	private static boolean isAuthenticationRequired(String strResponseText)
	{
		// Only the first line is checked. iNewLine > 0 means a response that starts with "\n" is
		// never treated as 401. "HTTP/1.1 401 Unauthorized" matches.
		int iNewLine = strResponseText.indexOf("\n");
		if(iNewLine > 0)
		{
			String strReturnCode = strResponseText.substring(0, iNewLine);
			return (strReturnCode.indexOf("401") >= 0 ? true : false);
		}
		return false;
	}

	/**
	 * Returns the text between the first "?" and the first "HTTP/", trimmed. "GET /a?x=1&y=2
	 * HTTP/1.1" gives "x=1&y=2". No "?" gives "".
	 */
	public static String getParametersFromURL(String strResponseText) throws Exception
	{
		String returnString = "";
		int index = strResponseText.indexOf("?");
		if(index != -1)
		{
			int httpIndex = strResponseText.indexOf("HTTP/");
			if(httpIndex != -1)
			{
				returnString = strResponseText.substring(index + 1, httpIndex);
			}
			else
			{
				returnString = strResponseText.substring(index + 1);
			}
		}
		return returnString.trim();
	}

	
	
	/**
	 * Return the response body without the HTTP headers.
	 */
	public String getResponseXML() throws Exception
	{
		return getResponseText(false);
	}
	
	public InetAddress getRemoteAddress()
	{
		return null;
	}

	public int getLocalPort()
	{
		return 0;
	}

	/**
	 * Performs a GET.
	 * 
	 * @return Response XML
	 * @throws Exception
	 */
	public String doGet() throws Exception
	{
		if(m_strUrl != null)
		{
			final URL oUrl = new URL(m_strUrl);
			m_bSSL = oUrl.getProtocol().startsWith("https");
			// use URLConnection for plain HTTP if there is no override of authorization or header
			if(!m_bSSL && m_strUserName == null && m_strPassword == null && m_oHeaders.size() <= 0)
			{
				try
				{
					final URLConnection oUrlConnection = ((m_proxyServer != null) && (m_proxyServer.length() > 0) ? oUrl.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_proxyServer, m_proxyPort))) : oUrl.openConnection());
					oUrlConnection.setReadTimeout(m_iSocketReadTimeout);
					// readToEnd uses the platform default charset and rewrites every line ending
					// as "\n".
					return readToEnd(new InputStreamReader(oUrlConnection.getInputStream()));
				}
				catch(final FileNotFoundException oException)
				{
					throw new CommonException("Common.XmlHttpRequest.FileNotFound", m_strUrl);
				}
			}
			else
			{
				m_strHostName = oUrl.getHost();
				m_strServicePath = (oUrl.getPath().length() > 0 ? oUrl.getPath() : "/");
				if(oUrl.getQuery() != null)
				{
					m_strServicePath += ("?" + oUrl.getQuery());
				}
				// getPort returns -1 when the URL has no port, so the scheme default (80 or 443)
				// is used.
				m_iPort = oUrl.getPort();
				if(m_iPort == -1)
				{
					m_iPort = oUrl.getDefaultPort();
				}
				// A GET carries no body, and constructRequest adds no Content-Length for it.
				m_strInput = "";
				sendRequest(constructRequest("GET"));
				return getResponseXML();
			}
		}

		// Only the URL constructor sets m_strUrl, so the other constructors cannot use doGet.
		throw new Exception("url is required for get request");
	}

	/**
	 * Override the value of a standard header of the HTTP Request.
	 * 
	 * @param headerName
	 * @param headerValue
	 */
	public void setHttpHeader(String headerName, String headerValue)
	{
		m_stdHeadersMap.put(headerName, headerValue);
	}

	/**
	 * Remove a header override set with setHttpHeader.
	 * 
	 * @param headerName
	 */
	public void removeHttpHeader(String headerName)
	{
		if(m_stdHeadersMap.containsKey(headerName))
		{
			m_stdHeadersMap.remove(headerName);
		}
	}

	/**
	 * Return the Base64 encoded username and password.
	 * 
	 * @return
	 */
	protected String getEncodedCredentials()
	{
		return getEncodedCredentials(m_strUserName, m_strPassword);
	}

	/**
	 * Return the Base64 encoded username and password.
	 * 
	 * @param strUserName
	 * @param strPassword
	 * 
	 * @return
	 */
	protected String getEncodedCredentials(final String strUserName, final String strPassword)
	{
		// A null password is sent as empty, e.g. "user:" for a user without one. "user:pw" encodes
		// to "dXNlcjpwdw==". getBytes uses the platform default charset.
		final String strHTTPCredentials = strUserName + ":" + (strPassword == null ? "" : strPassword);

		final byte[] yEncoded = Base64.encodeBase64(strHTTPCredentials.getBytes());
		return new String(yEncoded);
	}

	/**
	 * Get the socket read (SO Timeout) in milliseconds
	 * 
	 * @return
	 */
	public int getSocketReadTimeout()
	{
		return m_iSocketReadTimeout;
	}

	/**
	 * Read from a reader using readLine, and write to a buffer until the end of stream, appending "\n" for lines read.
	 * 
	 * @param oInputReader
	 *            incoming reader to read from
	 * @return entire text contents of buffer
	 */
	private String readToEnd(final Reader oInputReader) throws IOException
	{
		final BufferedReader oBufferedReader = new BufferedReader(oInputReader);
		String strTemp;
		final StringBuilder oBuilder = new StringBuilder();
		try
		{
			while((strTemp = oBufferedReader.readLine()) != null)
			{
				oBuilder.append(strTemp);
				oBuilder.append("\n");
			}
		}
		finally
		{
			oBufferedReader.close();
		}

		return oBuilder.toString();
	}

	/**
	 * Return the response header. Must be complete header response. Assumes headers can just have a single value (so it is not aggregated).
	 * 
	 * @param strResponseText
	 *            Full text of HTTP response headers
	 * @param strHeaderName
	 *            name of header to return
	 */
	public static String getResponseHeader(String strResponseText, String strHeaderName)
	{
		// The search runs on a lowercased copy but cuts from the original text. The value starts
		// after the name and its colon, and trim removes the space and any trailing "\r".
		// "WWW-Authenticate: Basic realm=x\r\n" gives "Basic realm=x".
		String strLowerHeaderName = strHeaderName.toLowerCase() + ":";
		String strLowerResponseText = strResponseText.toLowerCase();

		// Header MUST be case-insensitive!
		int iHeaderPos = strLowerResponseText.indexOf(strLowerHeaderName);
		if(iHeaderPos >= 0)
		{
			int iLineBreakPos = strResponseText.indexOf("\n", iHeaderPos + 1);
			if(iLineBreakPos >= 0)
			{
				int iHeaderValuePos = iHeaderPos + strHeaderName.length() + 1;
				if(iHeaderValuePos < iLineBreakPos)
				{
					String strHeaderValue = strResponseText.substring(iHeaderValuePos, iLineBreakPos);

					strHeaderValue = strHeaderValue.trim();
					return strHeaderValue;
				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Used by getResponseText functions to locate the start of the response content.
	 */
	public static final String c_strHTTPNewLine = "\r\n";
	public static final String c_strMacOSNewLine = "\n";
	protected static final int c_iHTTPNewLineLen = c_strHTTPNewLine.length();
	protected static final String c_strLocalNewLine = "\n";
	protected static final int c_iLocalNewLineLen = c_strLocalNewLine.length();

	/**
	 * Index just past the first double newline. "H\n\nB" gives 1 + 2 = 3, the start of "B". -1 if
	 * there is no double newline.
	 */
	public static int getResponseBodyStartIndex(String strResponseText, boolean bHttpNewline)
	{
		if(bHttpNewline)
		{
			final int iIndex = strResponseText.indexOf(c_strHTTPNewLine + c_strHTTPNewLine);
			return (iIndex == -1 ? -1 : iIndex + (2 * c_iHTTPNewLineLen));
		}
		else
		{
			final int iIndex = strResponseText.indexOf(c_strLocalNewLine + c_strLocalNewLine);
			return (iIndex == -1 ? -1 : iIndex + (2 * c_iLocalNewLineLen));
		}

	}

	/**
	 * Return the ending of the response headers.
	 * 
	 * @param strResponseText
	 * @param bHttpNewline
	 * @return
	 */
	public static int getResponseHeadersEndIndex(String strResponseText, boolean bHttpNewline)
	{
		// Index of the double newline itself, so substring(0, index) excludes it.
		if(bHttpNewline)
		{
			return strResponseText.indexOf(c_strHTTPNewLine + c_strHTTPNewLine);
		}
		else
		{
			return strResponseText.indexOf(c_strLocalNewLine + c_strLocalNewLine);
		}
	}

	public int getPort()
	{
		return m_iPort;
	}

	public String getURL()
	{
		return m_strUrl;
	}

	public String getServicePath()
	{
		return m_strServicePath;
	}


	protected String findInMap(final String key, final Map<String, HeaderInfo> map)
	{
		String value = null;
		HeaderInfo headerInfo = getHeaderInfo(key, map);
		if(headerInfo != null)
		{
			value = headerInfo.value;
		}
		return value;
	}
	
	/**
	 * An exact key wins. Otherwise the first key equal ignoring case is used. If two keys differ
	 * only in case, which one is found depends on HashMap order.
	 */
	protected HeaderInfo getHeaderInfo(final String key, final Map<String, HeaderInfo> map)
	{
		HeaderInfo headerInfo = null;
		
		if(!map.containsKey(key))
		{
			Object[] keys = map.keySet().toArray();
			for(int i = 0; i < keys.length; i++)
			{
				String mapKey = (String)keys[i];
				if(mapKey.compareToIgnoreCase(key) == 0)
				{
					headerInfo = map.get(keys[i]);
					break;
				}
			}
		}
		else
		{
			headerInfo = map.get(key);
		}

		
		return headerInfo;
	}
	
	/**
	 * Only one entry is removed, even if several keys match ignoring case.
	 */
	protected void removeFromMap(final String key, final Map<String, HeaderInfo> map)
	{
		if(!map.containsKey(key))
		{
			Object[] keys = map.keySet().toArray();
			for(int i = 0; i < keys.length; i++)
			{
				String mapKey = (String)keys[i];
				if(mapKey.compareToIgnoreCase(key) == 0)
				{
					map.remove(mapKey);		
					break;
				}
			}
		}
		else
		{
			map.remove(key);
		}
	}

	/**
	 * Set the host name (or IP address).
	 * 
	 * @param hostName
	 */
	public void setHostName(final String hostName)
	{
		m_strHostName = hostName;
	}

	public String getHostName()
	{
		return m_strHostName;
	}

	protected MultiThreadedHttpConnectionManager getMgr(XmlHttpRequestConnectionManager mgr)
	{
		return mgr.getMgr();
	}

	public boolean isSendBlocking()
	{
		return true;
	}

	public void setBinaryToXmlConvert(final BinaryToXmlConverter binaryToXmlConverter)
	{
		m_binaryToXmlConvert = binaryToXmlConverter;
	}

	public BinaryToXmlConverter getBinaryToXmlConvert()
	{
		return m_binaryToXmlConvert;
	}

	public void setBinaryToXmlConvertClassLoader(final ClassLoader binaryToXmlConvertClassLoader)
	{
		m_binaryToXmlConvertClassLoader = binaryToXmlConvertClassLoader;
	}

	public ClassLoader getBinaryToXmlConvertClassLoader()
	{
		return m_binaryToXmlConvertClassLoader;
	}

	public void setProxyServer(final String proxyServer)
	{
		m_proxyServer = proxyServer;
	}

	public String getProxyServer()
	{
		return m_proxyServer;
	}

	public void setProxyPort(final int port)
	{
		m_proxyPort = port;
	}

	public int getProxyPort()
	{
		return m_proxyPort;
	}

	public void setProxyUserName(final String proxyUserName)
	{
		m_proxyUserName = proxyUserName;
		final int domainIndex = m_proxyUserName.indexOf("\\");
		if(domainIndex > 0 && domainIndex < m_proxyUserName.length() - 1)
		{
			final String user = m_proxyUserName.substring(domainIndex + 1);
			final String domain = m_proxyUserName.substring(0, domainIndex);
			m_proxyUserName = user;
			m_proxyNTLMDomain = domain;
			m_proxyNTLM = true;
		}
	}

	public void setProxyPassword(final String proxyPassword)
	{
		m_proxyPassword = proxyPassword;
	}

	public void setResponseEncoding(final String responseEncoding)
	{
		m_responseEncoding = responseEncoding;
	}

	public String getResponseEncoding()
	{
		return m_responseEncoding;
	}

	/**
	 * Returns null for any verb other than GET, POST, PUT or DELETE. The match is case-sensitive.
	 */
	private HttpMethod deriveHttpMethod(final String method)
	{
		HttpMethod httpMethod = null;
		
		if(method.equals("GET"))
		{
			httpMethod = new TimedGetMethod();
		}
		else if(method.equals("POST"))
		{
			httpMethod = new TimedPostMethod();
		}
		else if(method.equals("PUT"))
		{
			httpMethod = new TimedPutMethod();
		}
		else if(method.equals("DELETE"))
		{
			httpMethod = new TimedDeleteMethod();
		}
				
		return httpMethod;
	}
	
	public XmlTypeMap getWCFTypeMap()
	{
		return m_xmlTypeMap;
	}

	public void setWCFTypeMap(final XmlTypeMap typeMap)
	{
		m_xmlTypeMap = typeMap;
	}

	public void setUseOAuth(final String   oauthCustomerKey, 
			final String   oauthCustomerSecret,
			final String   oauthTokenSecret,
			final String   oauthSignatureMethod,
			final String   oauthSignature,
			final long     oauthTimestamp,
			final String   oauthNonce,
			final String   oauthCallback,
			final boolean  oauthCallbackConfirmed,
			final String   oauthVerifier,
			final String   oauthVersion,
			final String   oauthToken) throws CommonException
	{
		if(oauthCustomerKey == null || oauthCustomerKey.length() == 0)
			throw new CommonException("Common.XmlHttpRequest.InvalidOrMissingAuthToken");
		
		m_useOAuth                   = true;
		m_oauthCustomerKey           = oauthCustomerKey;
		m_oauthCustomerSecret        = oauthCustomerSecret;
		m_oauthTokenSecret           = oauthTokenSecret;
		m_oauthSignatureMethod       = oauthSignatureMethod;
		m_oauthSignature             = oauthSignature;
		m_oauthTimestamp             = oauthTimestamp;
		m_oauthNonce                 = oauthNonce;
		m_oauthCallback              = oauthCallback;
		m_oauthCallbackConfirmed     = oauthCallbackConfirmed;
		m_oauthVerifier              = oauthVerifier;
		m_oauthVersion               = oauthVersion;
		m_oauthToken                 = oauthToken;
	}
	
	public Map<String, String> getOAuthValuesMap()
	{
		return m_responseOAuthValuesMap;
	}
	
	/**
	 * Add a part of type byte[]. Not implemented here.
	 * 
	 * @param byteArrayValue
	 *            part's input in byte[], with the associated headers
	 * @param headerMap
	 *            any additional headers to add, such as Content-Type. Can be null.
	 */
	public void addPart(byte[] byteArrayValue, Map<String, String> headerMap)
	{
		throw new CommonException("Common.XmlHttpRequest.AddPartMethodNotImplemented");
	}

	/**
	 * Add a part of type String. Not implemented here.
	 * 
	 * @param stringValue
	 *            part's input
	 * @param headerMap
	 *            any additional headers, such as Content-Type. Can be null.
	 */
	public void addPart(String stringValue, Map<String, String> headerMap)
	{
		throw new CommonException("Common.XmlHttpRequest.AddPartMethodNotImplemented");
	}

	/**
	 * Add an HTTPMimePart to the collection. Not implemented here.
	 * 
	 * @param part
	 */
	public void addPart(HttpMIMEPart part)
	{
		throw new CommonException("Common.XmlHttpRequest.AddPartMethodNotImplemented");
	}

	/**
	 * Set the multi-part MIME boundary to use, to set headers such as Byte/MIME Boundary
	 * 
	 * @param boundary
	 *            string to use as the boundary
	 */
	public void setMultiPartBoundary(final String boundary)
	{
		m_multiPartBoundary = boundary;
	}

	/**
	 * Return the multi-part MIME boundary
	 * 
	 * @return string used as the boundary
	 */
	public String getMultiPartBoundary()
	{
		return m_multiPartBoundary;
	}

	public void setSNIEnabled(final boolean enabled)
	{
		m_sniEnabled = enabled;
	}

	public boolean getSNIEnabled()
	{
		return m_sniEnabled;
	}

	protected String m_strHostName;
	protected String m_strServicePath;
	protected int m_iPort;
	protected String m_strSoapAction;
	protected boolean m_bSSL;

	protected String m_strInput;
	protected byte[] m_inputBytes = null;

	protected InetAddress m_localAddress;

	protected String m_strUserName;
	protected String m_strPassword;
	protected AuthenticationScheme m_authenticationScheme;

	/**
	 * Keyed by the header name as the caller passed it. The value keeps that name as originalName.
	 */
	protected Map<String, HeaderInfo> m_oHeaders = new HashMap<String, HeaderInfo>();

	protected String m_strUrl;
	protected String m_strCharset;

	protected int m_iSocketReadTimeout;

	protected long m_lMaxContentLengthReceive;

	protected String m_proxyServer;
	protected int m_proxyPort;
	protected String m_proxyUserName;
	protected String m_proxyPassword;
	protected boolean m_proxyNTLM;
	protected String m_proxyNTLMDomain;

	protected Object m_binaryConvertionConfigurationObject;

	// SNI support
	protected boolean m_sniEnabled;

	protected HttpClientAdapter m_activeRequest = null;
	protected boolean m_abortRequested = false;
	protected BinaryToXmlConverter m_binaryToXmlConvert = null;
	protected ClassLoader m_binaryToXmlConvertClassLoader = null;
	protected String m_responseEncoding = null;
	
	protected String m_strResponseText;
	// Overrides for standard request header values
	protected Map<String, String> m_stdHeadersMap = new HashMap<String, String>();
	
	protected String m_NtlmRealm;
	protected String m_NtlmUser;
	protected String m_NtlmPassword;

	//OAuth Variables.
	protected boolean m_useOAuth = false;
	protected String m_oauthCustomerKey;
	protected String m_oauthCustomerSecret;
	protected String m_oauthTokenSecret;
	protected String m_oauthSignatureMethod;
	protected String m_oauthSignature;
	protected long m_oauthTimestamp;
	protected String m_oauthNonce;
	protected String m_oauthCallback;
	protected boolean m_oauthCallbackConfirmed;
	protected String m_oauthVerifier;
	protected String m_oauthVersion;
	protected String m_oauthToken;
	//Map for OAuth response values. Container for the response values from the OAuth server.
	protected Map<String, String> m_responseOAuthValuesMap = new HashMap<String, String>();
	
	protected List<HttpMIMEPart> m_partList = new ArrayList<HttpMIMEPart>();

	protected String m_multiPartBoundary = null;
	
	private HttpMethod m_httpMethod = null;
	protected XmlTypeMap m_xmlTypeMap = null;
}
