package com.dalnonex.common.binaryconvert;

import com.dalnonex.common.wcf.XmlTypeMap;

import org.apache.http.Header;

/**
 * Conversion of HTTP request contents to a binary format chosen from the request's headers.
 */
public class HttpConversions
{
	/**
	 * The outcome of a conversion: the format used and the converted bytes.
	 */
	public static class ConversionBinaryReturn
	{
		public BinaryConversionType m_conversionPerformed = BinaryConversionType.NONE;
		public byte[] m_convertedContent = null;
	}

	/**
	 * Convert the request content to the binary format its headers ask for. No binary format is
	 * known here, so the content is never converted and the result is NONE; it is never null.
	 * 
	 * @param strContent
	 *            request body as text
	 * @param headers
	 *            the request's user headers
	 * @param typeMap
	 *            type map for the conversion, can be null
	 * @return the conversion performed and its content
	 */
	public static ConversionBinaryReturn convertRequestContentToBinary(final String strContent, final Header[] headers, final XmlTypeMap typeMap)
	{
		return new ConversionBinaryReturn();
	}
}
