/*
 * Instruments throwaway Android projects with the packaged tool and reads the files it leaves
 * behind. project and eclipse build Ant and Eclipse layouts from the MANIFEST template and one
 * Activity source, and sources places the same files in a Gradle layout. run prepends -project,
 * -donotcreateapp and a fixed URL, and ok also demands exit 0 and no exception text. Several tests
 * run the tool twice and use count and assertInstrumented to show the second run adds nothing. The
 * refusal cases patch the template so one project check fails, and expect its message instead of a
 * crash.
 */
package com.dalnonex.makeapptouchtestable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Instruments small Android projects with the packaged tool (-project), the way a user does.
 */
public class InstrumentationIT
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	/**
	 * Permissions every instrumented manifest must hold exactly once; INTERNET is already in
	 * MANIFEST, so the count also shows the tool adds no duplicate.
	 */
	private static final String[] PERMISSIONS = { "ACCESS_WIFI_STATE", "INTERNET", "READ_PHONE_STATE", "BLUETOOTH",
			"BLUETOOTH_ADMIN", "GET_TASKS" };

	/**
	 * Its second activity's name is the placeholder ACTIVITY, replaced in sources. The blank lines
	 * and indentation let antProject check that the file's own layout survives.
	 */
	private static final String MANIFEST = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n    package=\"com.example.demo\">\n\n"
			+ "    <uses-sdk android:minSdkVersion=\"14\" />\n"
			+ "    <uses-permission android:name=\"android.permission.INTERNET\" />\n\n"
			+ "    <application android:label=\"@string/app_name\">\n"
			+ "        <activity android:name=\".Main\">\n"
			+ "            <intent-filter>\n"
			+ "                <action android:name=\"android.intent.action.MAIN\" />\n"
			+ "                <category android:name=\"android.intent.category.LAUNCHER\" />\n"
			+ "            </intent-filter>\n"
			+ "        </activity>\n"
			+ "        <activity android:name=\".ACTIVITY\" android:launchMode=\"singleTop\" />\n"
			+ "    </application>\n\n</manifest>\n";

	/** Ant layout (build.xml); activity is the singleTop activity's class name. */
	private File project(String activity) throws Exception
	{
		// Each call gets a fresh folder, so one test can build several projects.
		File dir = m_tmp.newFolder();
		write(dir, "build.xml", "<project name=\"demo\">\n    <import file=\"custom_rules.xml\" optional=\"true\" />\n</project>\n");
		// In an Ant project the manifest and res sit in the root and sources under src.
		sources(dir, dir, new File(dir, "src"), activity);
		return dir;
	}

	/** Eclipse files (.project, .classpath). */
	private File eclipse(File dir) throws Exception
	{
		// ResourceManagerBuilder comes before ApkBuilder; eclipseProject checks that the added
		// builder lands between them.
		write(dir, ".project", "<projectDescription><name>DemoProject</name><buildSpec>"
				+ "<buildCommand><name>com.android.ide.eclipse.adt.ResourceManagerBuilder</name></buildCommand>"
				+ "<buildCommand><name>com.android.ide.eclipse.adt.ApkBuilder</name></buildCommand>"
				+ "</buildSpec><natures/></projectDescription>");
		write(dir, ".classpath", "<classpath><classpathentry kind=\"src\" path=\"src\"/></classpath>");
		return dir;
	}

	private void sources(File dir, File base, File src, String activity) throws Exception
	{
		// replace swaps every ACTIVITY in the template, and there is one: the singleTop activity's
		// name.
		write(base, "AndroidManifest.xml", MANIFEST.replace("ACTIVITY", activity));
		write(base, "res/values/strings.xml", "<resources><string name=\"app_name\">Demo App</string></resources>");
		// The source path follows the package com.example.demo named in the manifest.
		write(src, "com/example/demo/" + activity + ".java", original(activity));
	}

	private static String original(String activity)
	{
		// Empty Activity subclass; backups compares the saved copy to this exact text, and the
		// tool must add onNewIntent to it.
		return "package com.example.demo;\n\npublic class " + activity + " extends android.app.Activity {\n}\n";
	}

	private static void write(File dir, String path, String content) throws Exception
	{
		FileUtils.writeStringToFile(new File(dir, path), content, StandardCharsets.UTF_8);
	}

	private static String read(File dir, String path) throws Exception
	{
		return FileUtils.readFileToString(new File(dir, path), StandardCharsets.UTF_8);
	}

	private static int count(String text, String part)
	{
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
		// of matches: "a,b," split on "," gives three pieces, two matches. quote makes part
		// literal, since it holds dots and other regex characters.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private ToolRunner.Result run(File dir, String... extra) throws Exception
	{
		// Five fixed arguments, then extra; the URL ends up in res/values/touchtest.xml with
		// /touchtest appended, as antProject checks.
		String[] args = new String[extra.length + 5];
		System.arraycopy(new String[] { "-project", dir.getPath(), "-donotcreateapp", "-url", "http://127.0.0.1:8080/concerto" }, 0, args, 0, 5);
		System.arraycopy(extra, 0, args, 5, extra.length);
		return ToolRunner.run(m_tmp.getRoot(), args);
	}

	private void ok(File dir, String... extra) throws Exception
	{
		ToolRunner.Result result = run(dir, extra);
		assertEquals(result.toString(), 0, result.exitCode);
		// Exception text in the output counts as a failure even with exit 0.
		assertFalse(result.toString(), result.output.contains("Exception"));
	}

	/** The manifest holds the service, the scheme's intent-filter and each permission exactly once. */
	private static void assertInstrumented(String manifest, String scheme)
	{
		// Counting the quoted names catches both a missing entry and one doubled by a repeated
		// run.
		assertEquals(manifest, 1, count(manifest, "\"com.dalnonex.android.touchtest.TouchTestService\""));
		assertEquals(manifest, 1, count(manifest, "android:scheme=\"" + scheme + "\""));
		// One VIEW action: the intent-filter that carries the scheme.
		assertEquals(manifest, 1, count(manifest, "android.intent.action.VIEW"));
		for (String permission : PERMISSIONS)
			assertEquals(manifest, 1, count(manifest, "\"android.permission." + permission + "\""));
	}

	@Test
	public void antProject() throws Exception
	{
		File dir = project("Second");
		ok(dir);

		// Jars the tool copies: runtime ones under libs and build-time ones under TouchTestDriver.
		for (String jar : new String[] { "libs/TouchTestDriver.jar", "libs/TouchTestDriver-APIv11.jar", "libs/aspectjrt.jar",
				"TouchTestDriver/TouchTestDriverAntTasks.jar", "TouchTestDriver/aspectjtools.jar", "TouchTestDriver/httpcore-4.3.2.jar",
				"TouchTestDriver/jarsForWeaving/TouchTestDriver-APIv12.jar" })
			assertTrue(jar, new File(dir, jar).isFile());
		String manifest = read(dir, "AndroidManifest.xml");
		assertInstrumented(manifest, "touchtest-demoapp");
		// Text mode keeps the file's own layout.
		assertTrue(manifest, manifest.startsWith(MANIFEST.substring(0, MANIFEST.indexOf("\n\n    <application"))));
		// The singleTop activity line keeps its indentation and self-closing form.
		assertTrue(manifest, manifest.contains("\n        <activity android:name=\".Second\" android:launchMode=\"singleTop\" />\n"));
		assertTrue(manifest, manifest.contains("\n                <data android:scheme=\"touchtest-demoapp\" />\n"));
		String rules = read(dir, "custom_rules.xml");
		// custom_rules.xml gets both the post-compile and post-package tasks.
		assertTrue(rules, rules.contains("<touchtest-post-compile/>") && rules.contains("<touchtest-post-package/>"));
		assertTrue(read(dir, "res/values/touchtest.xml").contains(
				"<string name=\"com.dalnonex.touchtest.url\">http://127.0.0.1:8080/concerto/touchtest</string>"));
		// onNewIntent is added to the singleTop activity's source.
		assertTrue(read(dir, "src/com/example/demo/Second.java").contains("public void onNewIntent(android.content.Intent intent)"));
	}

	@Test
	public void schemeGoesIntoTheLauncherActivity() throws Exception
	{
		File dir = project("Second");
		// Puts a non-launcher activity with its own intent-filter before .Main, so the tool must
		// skip the first intent-filter it meets.
		write(dir, "AndroidManifest.xml", read(dir, "AndroidManifest.xml").replace("        <activity android:name=\".Main\">",
				"        <activity android:name=\".Share\">\n            <intent-filter>\n"
				+ "                <action android:name=\"android.intent.action.SEND\" />\n            </intent-filter>\n"
				+ "        </activity>\n        <activity android:name=\".Main\">"));
		ok(dir);

		String manifest = read(dir, "AndroidManifest.xml");
		// The scheme must come after .Main, not in the .Share block that precedes it.
		assertTrue(manifest, manifest.indexOf("touchtest-demoapp") > manifest.indexOf("\".Main\""));
	}

	@Test
	public void existingCustomRulesAreMerged() throws Exception
	{
		File dir = project("Second");
		// A user's own custom_rules.xml with a target of its own.
		write(dir, "custom_rules.xml", "<project name=\"custom_rules\"><target name=\"-pre-build\"><echo>mine</echo></target></project>");
		ok(dir);
		// The second run must keep the user's target and still leave the properties import and
		// both tasks once.
		ok(dir);

		String rules = read(dir, "custom_rules.xml");
		assertTrue(rules, rules.contains("<echo>mine</echo>"));
		assertEquals(rules, 1, count(rules, "resource=\"touchtest.anttasks.properties\""));
		assertEquals(rules, 1, count(rules, "<touchtest-post-compile/>"));
		assertEquals(rules, 1, count(rules, "<touchtest-post-package/>"));
	}

	@Test
	public void eclipseProject() throws Exception
	{
		File dir = eclipse(project("Second"));
		// Without build.xml the project is handled through its .project file.
		new File(dir, "build.xml").delete();
		ok(dir);
		ok(dir);

		String project = read(dir, ".project");
		// The external tool builder is added once, between the resource builder and the APK
		// builder, even after two runs.
		assertEquals(project, 1, count(project, "org.eclipse.ui.externaltools.ExternalToolBuilder"));
		assertTrue(project, project.indexOf("ExternalToolBuilder") < project.indexOf("adt.ApkBuilder"));
		assertTrue(project, project.indexOf("adt.ResourceManagerBuilder") < project.indexOf("ExternalToolBuilder"));
		// The launch file names the project from the name element of .project.
		assertTrue(read(dir, ".externalToolBuilders/post_compile_touchtest.launch")
				.contains("key=\"org.eclipse.jdt.launching.PROJECT_ATTR\" value=\"DemoProject\""));
		assertTrue(read(dir, "post_compile_touchtest.xml").contains("<touchtest-post-compile/>"));
	}

	@Test
	public void gradleProject() throws Exception
	{
		// Gradle layout: build.gradle in the root, manifest and res under src/main, sources under
		// src/main/java, with the Eclipse files also present.
		File dir = eclipse(m_tmp.newFolder());
		write(dir, "build.gradle", "apply plugin: 'com.android.application'\n");
		sources(dir, new File(dir, "src/main"), new File(dir, "src/main/java"), "Second");
		ok(dir);

		assertInstrumented(read(dir, "src/main/AndroidManifest.xml"), "touchtest-demoapp");
		assertTrue(read(dir, "src/main/java/com/example/demo/Second.java").contains("onNewIntent"));
		assertTrue(read(dir, "src/main/res/values/touchtest.xml").contains("/concerto/touchtest"));
		// The jars still go into libs in the project root.
		assertTrue(new File(dir, "libs/TouchTestDriver.jar").isFile());
	}

	@Test
	public void domMode() throws Exception
	{
		File dir = project("Second");
		// The DOM variant of the manifest rewrite must also leave each entry once after a second
		// run.
		ok(dir, "-usedomforandroidmanifest");
		ok(dir, "-usedomforandroidmanifest");

		assertInstrumented(read(dir, "AndroidManifest.xml"), "touchtest-demoapp");
	}

	@Test
	public void launchUrlAndRerun() throws Exception
	{
		File dir = project("Second");
		ok(dir);
		String first = read(dir, "AndroidManifest.xml");
		ok(dir);
		// A second run must leave the manifest exactly as the first one did.
		assertEquals(first, read(dir, "AndroidManifest.xml"));

		// No "://" and an illegal character: cleaned to "myscheme://", which replaces the touchtest- scheme.
		ToolRunner.Result result = run(dir, "-launchurl", "My_Scheme");
		// The tool reports the cleaned launch URL it used.
		assertTrue(result.toString(), result.output.contains("Launch URL used is now myscheme://"));
		String manifest = read(dir, "AndroidManifest.xml");
		assertInstrumented(manifest, "myscheme");
		// No touchtest- text remains, so the old scheme is removed, not kept beside the new one.
		assertFalse(manifest, manifest.contains("touchtest-"));
		// Passing the cleaned form directly leaves the manifest it produced unchanged.
		ok(dir, "-launchurl", "myscheme://");
		assertEquals(manifest, read(dir, "AndroidManifest.xml"));
	}

	@Test
	public void previewModeChangesNothing() throws Exception
	{
		File dir = eclipse(project("Second"));
		// Maps every path to its text before the run; an equal map afterwards means nothing was
		// added, removed or changed.
		Map<String, String> before = snapshot(dir);
		ToolRunner.Result result = run(dir, "-previewmode");
		assertEquals(result.toString(), 0, result.exitCode);
		// Preview mode exits 0 and says it is in preview mode.
		assertTrue(result.toString(), result.output.contains("preview mode"));
		assertEquals(before, snapshot(dir));
	}

	private static Map<String, String> snapshot(File dir) throws Exception
	{
		Map<String, String> files = new TreeMap<String, String>();
		// TrueFileFilter for both files and folders lists the whole tree; folders map to "" so an
		// added empty folder also shows.
		for (File file : FileUtils.listFilesAndDirs(dir, org.apache.commons.io.filefilter.TrueFileFilter.TRUE,
				org.apache.commons.io.filefilter.TrueFileFilter.TRUE))
			files.put(file.getPath(), file.isFile() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "");
		return files;
	}

	@Test
	public void backups() throws Exception
	{
		// Backups land beside the tool's jar across runs, hence nanoTime-based class names that
		// differ from earlier runs, and the delete at the end.
		File backupDir = new File(ToolRunner.JAR.getParentFile(), "backup");
		String kept = "BackupKept" + System.nanoTime(), skipped = "BackupSkipped" + System.nanoTime();
		ok(project(kept));
		ok(project(skipped), "-nobackup");

		// The backup is the source as it was before instrumentation, named after the file.
		assertEquals(original(kept), read(backupDir, kept + ".java"));
		// -nobackup leaves no copy.
		assertFalse(new File(backupDir, skipped + ".java").exists());
		new File(backupDir, kept + ".java").delete();
	}

	@Test
	public void refusals() throws Exception
	{
		// Each case holds two optional replacements written as old|new and applied in order, then
		// a part of the expected message; an empty string skips that replacement.
		String[][] cases = {
				// manifest change, message part
				{ "<application android:label=\"@string/app_name\">|<application-x>", "</application>|</application-x>", "Invalid Android Project" },
				{ "<uses-sdk|<supports-screens android:anyDensity=\"false\" /><uses-sdk", "", "anyDensity" },
				{ "minSdkVersion=\"14\"|minSdkVersion=\"9\"", "", "minimum Android SDK Version is 9" },
				{ "category.LAUNCHER|category.DEFAULT", "", "LAUNCHER" },
		};
		for (String[] c : cases)
		{
			File dir = project("Second");
			String manifest = read(dir, "AndroidManifest.xml");
			// The | is escaped because split takes a regex where | means alternation; index 0 is
			// old and 1 is new.
			for (int i = 0; i < 2; i++)
				if (!c[i].isEmpty())
					manifest = manifest.replace(c[i].split("\\|")[0], c[i].split("\\|")[1]);
			write(dir, "AndroidManifest.xml", manifest);
			// A refusal is judged by its message and the absence of exception text, not by exit
			// code.
			assertRefused(run(dir), c[2]);
		}

		File noImport = project("Second");
		// A build.xml without the custom_rules.xml import is refused with a message naming that
		// file.
		write(noImport, "build.xml", "<project name=\"demo\"/>");
		assertRefused(run(noImport), "custom_rules.xml");
		File noBuild = project("Second");
		// With neither build.xml nor .project the message names .project.
		new File(noBuild, "build.xml").delete();
		assertRefused(run(noBuild), ".project");
		// An empty folder is not an Android project.
		assertRefused(run(m_tmp.newFolder()), "Invalid Android Project");
		File titanium = m_tmp.newFolder();
		// A folder holding only a tiapp.xml that targets android gets its own refusal rather than
		// the generic invalid-project one.
		write(titanium, "tiapp.xml", "<ti:app xmlns:ti=\"http://ti.appcelerator.org\"><deployment-targets>"
				+ "<target device=\"android\">true</target></deployment-targets></ti:app>");
		assertRefused(run(titanium), "Titanium projects are not supported");
		// An existing empty .apk passes the extension check and is then refused because binaries
		// are not supported.
		assertRefused(ToolRunner.run(m_tmp.getRoot(), "-apk", m_tmp.newFile("app.apk").getPath(), "-donotcreateapp"),
				"(.ipa, .app, .apk) are not supported");
	}

	private static void assertRefused(ToolRunner.Result result, String message)
	{
		assertTrue(result.toString(), result.output.contains(message));
		assertFalse(result.toString(), result.output.contains("Exception"));
	}
}
