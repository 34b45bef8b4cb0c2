/*
 * Adds an onNewIntent override to an Android activity source file, so that the activity's
 * onNewIntent method exists and calls the superclass. initiate is meant to run first: it checks
 * read and write access and shortens the activity name to its simple name. configure then reads
 * the file, backs it up, finds the class declaration, inserts the method after its opening brace
 * and writes the file back. restore reverts the file from the backup made by configure.
 */
package com.dalnonex.makeapptouchtestable.common;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class configures the Activity class file.
 */

public class ActivityClassFile {

	private static Log m_log = LogFactory.getLog(ActivityClassFile.class);

	protected String m_activityClassFile = null;
	/**
	 * May arrive fully qualified; initiate reduces it to the simple class name used to find the
	 * declaration.
	 */
	protected String m_activityName = null;

	protected String m_projectDir = null;

	/**
	 * Used only to rejoin lines on write; the inserted method text itself uses "\n".
	 */
	protected final static String c_lineSeparator = System
			.getProperty("line.separator");

	protected ConsoleOutput m_output = null;

	/**
	 * Constructor.
	 * 
	 * @param activityClassFile
	 *            The activity class file.
	 */
	public ActivityClassFile(String projectDir, String activityClassFile,
			String activityName, ConsoleOutput output) {
		this.m_projectDir = projectDir;
		this.m_output = output;
		this.m_activityClassFile = activityClassFile;
		this.m_activityName = activityName;
	}

	/**
	 * Returns the project directory.
	 * 
	 * @return the project directory.
	 */
	public String getProjectDir() {
		return m_projectDir;
	}

	/**
	 * Sets the project directory.
	 * 
	 * @param projectDir
	 *            the project directory.
	 */
	public void setProjectDir(String projectDir) {
		this.m_projectDir = projectDir;
	}

	/**
	 * Initializes the instance.
	 */
	public void initiate() throws Exception {
		MATTUtilities.verifyReadWritePermissions(new File(m_activityClassFile));
		// For example "com.example.MainActivity" becomes "MainActivity"; a name without dots is
		// kept as is.
		this.m_activityName = ((m_activityName.contains(".")) ? m_activityName
				.substring(m_activityName.lastIndexOf('.') + 1) : m_activityName);
	}

	/**
	 * Configures the instance.
	 */
	public void configure() throws Exception {
		m_output.info("Will configure following Activity Class File: " + this.m_activityClassFile);
		m_log.info("Will configure following Activity Class File: " + this.m_activityClassFile);

		String classFileContent = FileUtils.readFileToString(new File(
				this.m_activityClassFile), "UTF-8");

		// Spaces are stripped before matching, so "public  void   onNewIntent" still counts as
		// present and the file is left alone.
		if (!classFileContent.replace(" ", "").contains(c_onNewIntentSignature)) {
			// The backup is taken before any edit, so restore has the unmodified source.
			MATTUtilities.createBackup(this.m_projectDir,
					this.m_activityClassFile, false);

			List<String> linesList = FileUtils.readLines(new File(
					this.m_activityClassFile), "UTF-8");

			String[] lines = linesList.toArray(new String[0]);

			boolean onNewIntentCreated = false;
			// Spaces are removed from both this signature and each line, so "public  class
			// MainActivity" matches "publicclassMainActivity".
			String activityDefSignature = "public class " + this.m_activityName;
			activityDefSignature = activityDefSignature.replace(" ", "");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].replace(" ", "").contains(activityDefSignature)
						&& !onNewIntentCreated) {
					this.importOnNewIntentMethod(lines, i);
					onNewIntentCreated = true;
					break;
				}
			}
			if (!onNewIntentCreated) {
				throw new InstrumentationException(
						"InstrumentationException.UnableToConfigureActivityClassFile",
						new String[] { this.m_activityClassFile });
			}
			// In preview mode the edit stays in memory and the file on disk is not rewritten.
			if (!MATTUtilities.isPreviewMode) {
				// Write the changes back out.
				FileUtils.writeStringToFile(new File(this.m_activityClassFile),
						MATTUtilities.join(lines, c_lineSeparator), "UTF-8");
			}
		} else {
			m_output.info("onNewIntent method is already present in the Activity Class file.");
			m_log.info("onNewIntent method is already present in the Activity Class file.");
		}

	}

	/**
	 * Restores states of the instance.
	 */
	public void restore() throws Exception {
		MATTUtilities.restoreFromBackup(this.m_activityClassFile);
	}

	/**
	 * Adds onNewIntent method to the indicated position within the lines.
	 */
	private void importOnNewIntentMethod(String[] lines, int i) {
		// Handles a brace on a later line than the declaration; if no later line has "{", indexing
		// past the end throws ArrayIndexOutOfBoundsException.
		while (!lines[i].contains("{")) {
			i++;
		}
		String target = lines[i];
		// The method text is spliced in right after the brace, so the element now spans several
		// lines until join writes them out.
		lines[i] = target.replace("{", "{" + c_lineSeparator
				+ c_onNewIntentMethod);
	}

	// ------------------------
	// Constants
	// ------------------------
	private final static String c_onNewIntentSignature = "void onNewIntent"
			.replace(" ", "");

	private final static String c_onNewIntentMethod = "\n"
			+ "@Override\n"
			+ "public void onNewIntent(android.content.Intent intent) {\n"
			+ "    //Added by Example Tooling.\n"
			+ "    super.onNewIntent(intent);\n" + "    }\n";
}
