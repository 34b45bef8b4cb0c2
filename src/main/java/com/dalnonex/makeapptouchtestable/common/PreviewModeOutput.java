package com.dalnonex.makeapptouchtestable.common;

import java.io.PrintStream;

/**
 * This class keeps the dry run quiet: it drops info, debug and warning messages and prints only
 * errors on its stream.
 */
public class PreviewModeOutput extends ConsoleOutput {

	/**
	 * Constructor.
	 * 
	 * @param outputStream
	 *            the PrintStream to use for output operations
	 */
	public PreviewModeOutput(PrintStream outputStream) {
		super(outputStream);
	}

	@Override
	public void info(String message) {
	}

	@Override
	public void debug(String message) {
	}

	@Override
	public void error(String message) {
		m_outputStream.println(message);
	}

	@Override
	public void warn(String message) {
	}
}
