/*
 * Drives the tool into an unexpected failure and checks what happens with and without
 * -reporterrors. setUp writes an Ant project whose minSdkVersion is the non-number "abc". It
 * starts a local receiver on a free port that writes what it gets into m_received, and puts a
 * marker file into the backup directory beside the tool's jar. run points the tool at the receiver
 * through the errorreport.url system property. tearDown stops the receiver and removes the marker,
 * and removes the backup directory only if setUp created it.
 */
package com.dalnonex.makeapptouchtestable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.errorreport.ErrorReportReceiver;

/**
 * An unexpected failure (minSdkVersion "abc") is reported to the error-report receiver
 * with -reporterrors; without it the tool only prints the hint.
 */
public class ErrorReportIT
{
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/**
	 * Everything the receiver gets, as UTF-8 bytes; it stays empty when no report is sent.
	 */
	private ByteArrayOutputStream m_received = new ByteArrayOutputStream();

	private ErrorReportReceiver m_receiver;

	private File m_project;

	/**
	 * The backup directory beside the tool's jar; other runs use it too, so this test removes only
	 * what it made.
	 */
	private File m_backupDir = new File(ToolRunner.JAR.getParentFile(), "backup");

	/**
	 * True only when setUp created the directory, so tearDown never deletes one that existed
	 * before.
	 */
	private boolean m_madeBackupDir;

	/**
	 * Marker file whose path the hint must print and whose backup the report must attach as
	 * ErrorReportIT.txt.bak.gz.
	 */
	private File m_backup = new File(m_backupDir, "ErrorReportIT.txt");

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the receiver take a free port; autoflush keeps m_received current when the
		// test reads it.
		m_receiver = new ErrorReportReceiver(0, new PrintStream(m_received, true, "UTF-8"));
		m_project = m_temp.newFolder("proj");
		// minSdkVersion 'abc' is what makes the tool fail, with the number-format message For
		// input string: "abc" that the report must carry.
		write("AndroidManifest.xml", "<manifest xmlns:android='http://schemas.android.com/apk/res/android'"
			+ " package='com.example.er'><uses-sdk android:minSdkVersion='abc'/>"
			+ "<application android:label='@string/app_name'><activity android:name='.Main'><intent-filter>"
			+ "<action android:name='android.intent.action.MAIN'/>"
			+ "<category android:name='android.intent.category.LAUNCHER'/>"
			+ "</intent-filter></activity></application></manifest>");
		write("res/values/strings.xml", "<resources><string name='app_name'>Er</string></resources>");
		// build.xml imports custom_rules.xml, so the project is not refused for a missing import
		// before the failure is reached.
		write("build.xml", "<project name='Er'><import file='custom_rules.xml' optional='true'/></project>");
		m_madeBackupDir = m_backupDir.mkdirs();
		Files.write(m_backup.toPath(), "backup".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown()
	{
		m_receiver.stop();
		m_backup.delete();
		if (m_madeBackupDir)
			m_backupDir.delete();
	}

	@Test
	public void reportsUnexpectedFailure() throws Exception
	{
		// Exit code 2 marks the failure; the report must hold the message, environment lines and
		// three attachments: the log, the backed-up marker and the system properties.
		ToolRunner.Result result = run("-reporterrors");

		assertEquals(result.toString(), 2, result.exitCode);
		assertTrue(result.toString(), result.output.contains("Reporting the error."));
		String report = m_received.toString("UTF-8");
		assertTrue(report, report.contains("Message: MakeAppTouchTestable: For input string: \"abc\""));
		assertTrue(report, report.contains("CloudTest URL: "));
		assertTrue(report, report.contains("Java version: " + System.getProperty("java.version")));
		assertTrue(report, report.contains("MakeAppTouchTestable.log.gz (application/x-gzip, "));
		assertTrue(report, report.contains("ErrorReportIT.txt.bak.gz (application/x-gzip, "));
		assertTrue(report, report.contains("system.properties.txt (text/plain, "));
	}

	@Test
	public void withoutReportErrorsOnlyHints() throws Exception
	{
		// Without the flag the tool prints a hint naming -reporterrors and the marker's path, and
		// the receiver gets nothing.
		ToolRunner.Result result = run();

		assertEquals(result.toString(), 2, result.exitCode);
		assertTrue(result.toString(), result.output.contains("use the -reporterrors flag"));
		assertTrue(result.toString(), result.output.contains(m_backup.getAbsolutePath()));
		assertFalse(result.toString(), result.output.contains("Reporting the error."));
		assertEquals("", m_received.toString("UTF-8"));
	}

	private ToolRunner.Result run(String... flags) throws Exception
	{
		// Fixed arguments come first and the test's flags are appended after them in one array.
		String[] args = { "-project", m_project.getPath(), "-donotcreateapp" };
		String[] all = new String[args.length + flags.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(flags, 0, all, args.length, flags.length);
		// The -D setting goes to the tool's process separately from its arguments and sends
		// reports to the receiver's /errorreport path on its actual port.
		return ToolRunner.run(m_temp.getRoot(), Collections.singletonList(
			"-Derrorreport.url=http://127.0.0.1:" + m_receiver.getPort() + "/errorreport"), all);
	}

	private void write(String path, String text) throws Exception
	{
		File file = new File(m_project, path);
		// Creates res/values for strings.xml; for files in the project root the folder already
		// exists.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
