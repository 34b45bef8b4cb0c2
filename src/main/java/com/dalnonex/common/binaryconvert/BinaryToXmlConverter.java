package com.dalnonex.common.binaryconvert;

/**
 * Converts an XML request body to the binary form that goes out on the wire.
 */
public interface BinaryToXmlConverter
{
	/**
	 * Return true if this converter turns HTTP request bodies into binary.
	 */
	public boolean canConvertHttpRequests();

	/**
	 * Convert the XML text of a request body to its binary form.
	 * 
	 * @param strXml
	 *            request body as XML
	 * @return bytes to send
	 */
	public byte[] convertXmlToBinary(String strXml) throws Exception;
}
