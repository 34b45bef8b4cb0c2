package com.dalnonex.common.diagnostics.machine;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;

/**
 * A machine whose facts are read through its management beans. connect()
 * opens the management connection, getDemographics() reads the facts and
 * disconnect() drops the connection.
 */
public class Machine
{
	// ========================================
	// Static Fields
	// ========================================

	/**
	 * The name of the operating system management bean.
	 */
	private static final String c_strOperatingSystemBean = ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME;

	/**
	 * The name of the runtime management bean.
	 */
	private static final String c_strRuntimeBean = ManagementFactory.RUNTIME_MXBEAN_NAME;


	// ========================================
	// Fields
	// ========================================

	/**
	 * The management connection; null while not connected.
	 */
	private MBeanServerConnection m_connection;


	// ========================================
	// Constructors
	// ========================================

	/**
	 * Use getLocalMachine().
	 */
	private Machine()
	{
	}


	// ========================================
	// Public Methods
	// ========================================

	/**
	 * @return The machine this program runs on, not yet connected.
	 */
	public static Machine getLocalMachine()
	{
		return new Machine();
	}

	/**
	 * Open the management connection to the machine.
	 */
	public void connect()
	{
		m_connection = ManagementFactory.getPlatformMBeanServer();
	}

	/**
	 * Read the machine's facts. The machine must be connected.
	 * 
	 * @return The facts.
	 * @throws Exception A fact cannot be read.
	 */
	public MachineDiagnostics getDemographics() throws Exception
	{
		ObjectName os = new ObjectName(c_strOperatingSystemBean);
		TabularData systemProperties =
			(TabularData)m_connection.getAttribute(new ObjectName(c_strRuntimeBean), "SystemProperties");

		return new MachineDiagnostics(
			(String)m_connection.getAttribute(os, "Name"),
			(String)m_connection.getAttribute(os, "Version"),
			(String)m_connection.getAttribute(os, "Arch"),
			(Integer)m_connection.getAttribute(os, "AvailableProcessors"),
			(Long)m_connection.getAttribute(os, "TotalPhysicalMemorySize"),
			(Long)m_connection.getAttribute(os, "FreePhysicalMemorySize"),
			(String)systemProperties.get(new Object[]{"java.version"}).get("value"),
			(String)systemProperties.get(new Object[]{"java.vendor"}).get("value"),
			InetAddress.getLocalHost().getHostName());
	}

	/**
	 * Drop the management connection.
	 */
	public void disconnect()
	{
		m_connection = null;
	}
}
