package com.dalnonex.common.diagnostics.machine;

/**
 * The facts of a machine as read from it: operating system, processors,
 * memory, Java and host name.
 */
public class MachineDiagnostics
{
	// ========================================
	// Fields
	// ========================================

	private String m_osName;
	private String m_osVersion;
	private String m_osArchitecture;
	private int m_processors;
	private long m_totalMemory;
	private long m_freeMemory;
	private String m_javaVersion;
	private String m_javaVendor;
	private String m_hostName;


	// ========================================
	// Constructors
	// ========================================

	/**
	 * @param osName The operating system's name.
	 * @param osVersion The operating system's version.
	 * @param osArchitecture The operating system's architecture.
	 * @param processors The number of processors.
	 * @param totalMemory The physical memory, in bytes.
	 * @param freeMemory The free physical memory, in bytes.
	 * @param javaVersion The Java version.
	 * @param javaVendor The Java vendor.
	 * @param hostName The host name.
	 */
	MachineDiagnostics(
		String osName,
		String osVersion,
		String osArchitecture,
		int processors,
		long totalMemory,
		long freeMemory,
		String javaVersion,
		String javaVendor,
		String hostName)
	{
		m_osName = osName;
		m_osVersion = osVersion;
		m_osArchitecture = osArchitecture;
		m_processors = processors;
		m_totalMemory = totalMemory;
		m_freeMemory = freeMemory;
		m_javaVersion = javaVersion;
		m_javaVendor = javaVendor;
		m_hostName = hostName;
	}


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * List the facts, one "name: value" per line; memory is given in MB.
	 */
	@Override
	public String toString()
	{
		return
			"Operating system: " + m_osName + "\r\n" +
			"Operating system version: " + m_osVersion + "\r\n" +
			"Architecture: " + m_osArchitecture + "\r\n" +
			"Processors: " + m_processors + "\r\n" +
			"Physical memory: " + (m_totalMemory / (1024 * 1024)) + " MB\r\n" +
			"Free physical memory: " + (m_freeMemory / (1024 * 1024)) + " MB\r\n" +
			"Java version: " + m_javaVersion + "\r\n" +
			"Java vendor: " + m_javaVendor + "\r\n" +
			"Host name: " + m_hostName + "\r\n";
	}
}
