package com.dalnonex.makeapptouchtestable.common;

import java.io.PrintStream;

/**
 * This class prints every console message on its stream.
 */
public class RegularOutput extends ConsoleOutput {

	/**
	 * Constructor.
	 * 
	 * @param outputStream
	 *            the PrintStream to use for output operations
	 */
	public RegularOutput(PrintStream outputStream) {
		super(outputStream);
	}

	@Override
	public void info(String message) {
		m_outputStream.println(message);
	}

	@Override
	public void debug(String message) {
		m_outputStream.println(message);
	}

	@Override
	public void error(String message) {
		m_outputStream.println(message);
	}

	@Override
	public void warn(String message) {
		m_outputStream.println(message);
	}
}
