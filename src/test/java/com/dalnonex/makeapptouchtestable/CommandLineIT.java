/*
 * Runs the packaged tool with argument lists that end before any project work and checks the text
 * it prints. It covers usage for no, help or unknown arguments, the version line, and one message
 * for each failed input check. Each case goes through run, which requires exit code 0, so these
 * checks are judged by message and not by exit status.
 */
package com.dalnonex.makeapptouchtestable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * The command line of the packaged tool: usage, version and the checks of its input.
 */
public class CommandLineIT
{
	/**
	 * The current directory, made absolute; every run starts the tool there.
	 */
	private static final File DIR = new File(".").getAbsoluteFile();

	/**
	 * Runs the tool in DIR and fails the test unless it exits with 0, then returns the printed
	 * output; the Result's toString is the assertion message.
	 */
	private static String run(String... args) throws Exception
	{
		ToolRunner.Result result = ToolRunner.run(DIR, args);
		assertEquals(result.toString(), 0, result.exitCode);
		return result.output;
	}

	@Test
	public void usageIsPrintedForNoArgumentsHelpAndUnknownOptions() throws Exception
	{
		// With no arguments at all the usage text is printed; the option name is one line of it,
		// used as a marker.
		assertTrue(run().contains("-usedomforandroidmanifest"));
		assertTrue(run("-help").contains("-customrulesfile <file>"));
		// An unknown option is named without its leading dash and is followed by the usage text,
		// still with exit 0.
		String unknown = run("-bogus");
		assertTrue(unknown, unknown.contains("Unsupported argument: bogus"));
		assertTrue(unknown.contains("-project <dir>"));
		// The deprecated -mainfile option only warns; the run still exits 0.
		String deprecated = run("-mainfile", "x", "-project", "p");
		assertTrue(deprecated, deprecated.contains("\"mainfile\" parameter is now deprecated."));
	}

	@Test
	public void versionIsPrinted() throws Exception
	{
		String output = run("-version");
		// (?s) lets .* span the lines after the version, so only the start must be "Utility
		// Version: " and a dotted number such as 1.2.
		assertTrue(output, output.matches("(?s)Utility Version: \\d+\\.\\d+.*"));
		assertFalse(output.contains("Usage"));
	}

	@Test
	public void inputChecksEachHaveTheirMessage() throws Exception
	{
		// app.zip is never created, so this message comes from the extension of the name alone.
		assertTrue(run("-ipa", "app.zip").contains("\"-ipa\" parameter only accepts files with an \".ipa\" file extension."));
		assertTrue(run("-apk", "app.zip").contains("\"-apk\" parameter only accepts files with an \".apk\" file extension."));
		assertTrue(run("-appbundle", "App.zip").contains("\"-appbundle\" parameter only accepts files with an \".app\" file extension."));
		assertTrue(run("-project", "p", "-apk", "a.apk").contains("Choose only one of the following arguments"));
		// From here each case adds the argument the previous message asked for, so the checks are
		// met in turn: URL, its protocol, user name, password, and the proxy port once
		// -proxyserver is given.
		assertTrue(run("-project", "p").contains("Missing URL; use the \"-url\" parameter."));
		assertTrue(run("-project", "p", "-url", "nowhere/concerto").contains("Invalid URL (no protocol: nowhere/concerto)"));
		assertTrue(run("-project", "p", "-url", "http://127.0.0.1:1/concerto").contains("Missing user name; use the \"-username\" parameter."));
		assertTrue(run("-project", "p", "-url", "http://127.0.0.1:1/concerto", "-username", "u")
			.contains("Missing password; use the \"-password\" parameter."));
		assertTrue(run("-project", "p", "-url", "http://127.0.0.1:1/concerto", "-username", "u", "-password", "p", "-proxyserver", "127.0.0.1")
			.contains("Missing proxy port number; use the \"-proxyport\" parameter."));
	}
}
