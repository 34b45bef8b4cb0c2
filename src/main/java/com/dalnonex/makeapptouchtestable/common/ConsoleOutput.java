package com.dalnonex.makeapptouchtestable.common;

import java.io.PrintStream;

/**
 * This class is a generic class for handling console output.
 */
public abstract class ConsoleOutput {

	// Member variables.

	/** Stream used for output. */
	protected PrintStream m_outputStream;

	/**
	 * Constructor accepts the java.io.PrintStream to use for its output
	 * streams.
	 * 
	 * @param outputStream
	 *            the PrintStream to use for output operations
	 */
	public ConsoleOutput(PrintStream outputStream) {
		// The stream is stored as given. Subclasses decide how the four message levels use it.
		m_outputStream = outputStream;
	}

	/**
	 * Returns the PrintStream in use by this object.
	 * 
	 * @return a PrintStream
	 */
	public PrintStream getOutputStream() {
		return m_outputStream;
	}

	/**
	 * Sets the PrintStream for use by this object.
	 * 
	 * @param outputStream
	 *            the PrintStream to use
	 */
	public void setOutputStream(PrintStream outputStream) {
		// Replacing the stream affects only messages written after this call.
		m_outputStream = outputStream;
	}

	/**
	 * Visible inheritable method for logging informational messages.
	 * 
	 * @param message
	 *            a string message to output
	 */
	abstract public void info(String message);

	/**
	 * Visible inheritable method for logging debug messages.
	 * 
	 * @param message
	 *            a string message to output
	 */
	abstract public void debug(String message);

	/**
	 * Visible inheritable method for logging error messages.
	 * 
	 * @param message
	 *            a string message to output
	 */
	abstract public void error(String message);

	/**
	 * Visible inheritable method for logging warning messages.
	 * 
	 * @param message
	 *            a string message to output
	 */
	abstract public void warn(String message);
}
