package com.dalnonex.common.errorreporting;

import java.nio.charset.StandardCharsets;

/**
 * A file sent along with an error report.
 */
public class Attachment
{
	// ========================================
	// Fields
	// ========================================

	/**
	 * The file name the receiver sees.
	 */
	private String m_name;

	/**
	 * The MIME type of the content.
	 */
	private String m_mimeType;

	/**
	 * The content.
	 */
	private byte[] m_content;


	// ========================================
	// Constructors
	// ========================================

	/**
	 * @param name The file name the receiver sees.
	 * @param mimeType The MIME type of the content.
	 * @param content The content; the array is kept, not copied.
	 */
	public Attachment(String name, String mimeType, byte[] content)
	{
		m_name = name;
		m_mimeType = mimeType;
		m_content = content;
	}

	/**
	 * @param name The file name the receiver sees.
	 * @param mimeType The MIME type of the content.
	 * @param content The content as text; it is sent encoded as UTF-8.
	 */
	public Attachment(String name, String mimeType, String content)
	{
		this(name, mimeType, content.getBytes(StandardCharsets.UTF_8));
	}


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * @return The file name the receiver sees.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @return The MIME type of the content.
	 */
	public String getMimeType()
	{
		return m_mimeType;
	}

	/**
	 * @return The content.
	 */
	public byte[] getContent()
	{
		return m_content;
	}
}
