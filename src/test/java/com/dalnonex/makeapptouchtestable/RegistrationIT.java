/*
 * Registers an app in a repository served by a RepositoryServer in this JVM and reads the stored
 * objects back through the tool's client library. startServer starts the server on a free port
 * with repository login u/p and optional HTTP Basic credentials. project writes a small Ant
 * project with a launcher icon, and register runs the tool against a URL with that login.
 * stopServer stops whichever server the test set. The tests cover name conflicts and
 * -overwriteapp, a refused icon, bad credentials, an unreachable host, preview and no-create runs,
 * and reaching the server through Basic authentication, a proxy and a redirect.
 */
package com.dalnonex.makeapptouchtestable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalnonex.common.repository.webservice.ObjectSet;
import com.dalnonex.common.repository.webservice.RepositoryFault;
import com.dalnonex.common.repository.webservice.RepositoryService;
import com.dalnonex.common.repository.webservice.RepositoryServiceClientFactory;
import com.dalnonex.common.repository.webservice.Selector;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import stubs.repository.MemoryRepositoryService;
import stubs.repository.RepositoryServer;

/**
 * Registering the app in the repository, against the stand-in repository server started
 * in this JVM.
 */
public class RegistrationIT
{
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/**
	 * Server log; the last test reads it to see which requests arrived.
	 */
	private ByteArrayOutputStream m_serverLog = new ByteArrayOutputStream();

	/**
	 * Every test must set it, through startServer or directly, before stopServer runs.
	 */
	private RepositoryServer m_server;

	@After
	public void stopServer()
	{
		m_server.stop();
	}

	/** Starts the stand-in; returns its -url. */
	private String startServer(String httpUserName, String httpPassword) throws Exception
	{
		// u and p match the login register always sends; with null HTTP credentials register
		// succeeds without -httpusername.
		m_server = new RepositoryServer(0, "u", "p", httpUserName, httpPassword, new PrintStream(m_serverLog, true, "UTF-8"));
		// Port 0 lets the server choose; the URL uses the port it got.
		return "http://127.0.0.1:" + m_server.getPort() + "/concerto";
	}

	/** An Ant project named DemoApp whose manifest names @drawable/ic_launcher. */
	private File project() throws Exception
	{
		File dir = m_temp.newFolder();
		new File(dir, "res/drawable-hdpi").mkdirs();
		new File(dir, "res/values").mkdirs();
		write(new File(dir, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
			+ " package=\"com.example.demo\"><uses-sdk android:minSdkVersion=\"10\"/>"
			+ "<application android:icon=\"@drawable/ic_launcher\" android:label=\"@string/app_name\">"
			+ "<activity android:name=\".MainActivity\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
			+ "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity></application></manifest>");
		write(new File(dir, "res/values/strings.xml"), "<resources><string name=\"app_name\">DemoApp</string></resources>");
		write(new File(dir, "build.xml"), "<project name=\"DemoApp\"><import file=\"custom_rules.xml\" optional=\"true\"/></project>");
		// A blank 48x48 PNG, so the icon the manifest names exists in a density folder.
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "res/drawable-hdpi/ic_launcher.png"));
		return dir;
	}

	private static void write(File file, String text) throws Exception
	{
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private ToolRunner.Result register(File project, String url, String... args) throws Exception
	{
		// -donotcopyjars leaves registration as the work under test; args come after these, and a
		// repeated option takes the later value, as -password wrong shows.
		String[] common = { "-project", project.getPath(), "-url", url, "-username", "u", "-password", "p", "-donotcopyjars" };
		// copyOf pads the array with nulls that arraycopy then fills with args.
		String[] all = Arrays.copyOf(common, common.length + args.length);
		System.arraycopy(args, 0, all, common.length, args.length);
		return ToolRunner.run(m_temp.getRoot(), all);
	}

	/** The objects of a type the stand-in holds, read back through the tool's own client. */
	private com.dalnonex.common.repository.webservice.Object[] list(String url, String tenant, String type) throws Exception
	{
		// The Hessian endpoint sits under the base URL the tool was given.
		RepositoryService client = RepositoryServiceClientFactory.getRepositoryServiceClient(
			url + "/services/hessian/RepositoryService", null, null);
		Selector selector = new Selector();
		selector.setObjectType(type);
		// Lists with the same u/p login the tool used; tenant null is the one the tool uses
		// without -tenant.
		ObjectSet set = client.getListWithAuthentication(tenant, "u", "p", selector, null);
		return set.getObjects();
	}

	private static String text(Element body, String name)
	{
		// The * namespace matches the element whatever namespace the body uses; the first match's
		// text is returned.
		return body.getElementsByTagNameNS("*", name).item(0).getTextContent();
	}

	@Test
	public void registersIconAndAppThenRefusesTakenNameUnlessOverwritten() throws Exception
	{
		String url = startServer(null, null);
		File project = project();

		// First run stores the icon as DemoApp_icon.png and the app at path / with OS Android and
		// the default launch URL, referencing that icon.
		ToolRunner.Result result = register(project, url);
		assertEquals(result.toString(), 0, result.exitCode);
		assertTrue(result.output, result.output.contains("App Object \"DemoApp\""));
		com.dalnonex.common.repository.webservice.Object[] images = list(url, null, "image");
		assertEquals("DemoApp_icon.png", images[0].getName());
		// The stored icon starts with the PNG signature, so it holds the image file's bytes.
		assertArrayEquals(new byte[]{ (byte)0x89, 'P', 'N', 'G' }, Arrays.copyOf(images[0].getBinaryData(), 4));
		com.dalnonex.common.repository.webservice.Object app = list(url, null, "mobileapp")[0];
		assertEquals("/", app.getPath());
		assertEquals("Android", text(app.getBodyDOM(), "OS"));
		assertEquals("touchtest-demoapp://", text(app.getBodyDOM(), "LaunchURL"));
		assertEquals("DemoApp_icon.png", app.getReferences()[0].getName());

		// The same name again is refused with exit 2 and a hint to use -overwriteapp.
		result = register(project, url);
		assertEquals(result.toString(), 2, result.exitCode);
		assertTrue(result.output, result.output.contains("The server already has an app named \"DemoApp\"\nUse the \"-overwriteapp\""));

		// Overwriting still leaves one app, now referencing a second icon named DemoApp_icon2.png.
		result = register(project, url, "-overwriteapp");
		assertEquals(result.toString(), 0, result.exitCode);
		assertEquals(1, list(url, null, "mobileapp").length);
		app = list(url, null, "mobileapp")[0];
		assertEquals("DemoApp_icon2.png", app.getReferences()[0].getName());

		// A new name in another tenant; -universalapp makes OS read "iOS,Android".
		result = register(project, url, "-appobjectname", "Other", "-tenant", "Acme", "-universalapp");
		assertEquals(result.toString(), 0, result.exitCode);
		app = list(url, "Acme", "mobileapp")[0];
		assertEquals("Other", app.getName());
		assertEquals("iOS,Android", text(app.getBodyDOM(), "OS"));
	}

	@Test
	public void registersTheAppWithoutTheIconTheServerRefuses() throws Exception
	{
		// The repository here refuses every image with a RepositoryFault, to show the app is still
		// stored without its icon.
		m_server = new RepositoryServer(0, new MemoryRepositoryService("u", "p", System.out)
		{
			@Override
			public synchronized String createObjectWithAuthentication(String strTenant, String strUserName, String strPassword,
				com.dalnonex.common.repository.webservice.Object oObject, boolean bOverwrite) throws RepositoryFault
			{
				// Only images are refused; other objects reach the in-memory store unchanged.
				if ("image".equals(oObject.getType()))
					throw new RepositoryFault("PersistenceException.ImageTooLarge", "The image is too large.");
				return super.createObjectWithAuthentication(strTenant, strUserName, strPassword, oObject, bOverwrite);
			}
		}, null, null, System.out);
		String url = "http://127.0.0.1:" + m_server.getPort() + "/concerto";

		ToolRunner.Result result = register(project(), url);
		assertEquals(result.toString(), 0, result.exitCode);
		// The fault's message is printed, the exit code stays 0 and the app has no references.
		assertTrue(result.output, result.output.contains("The image is too large."));
		assertNull(list(url, null, "mobileapp")[0].getReferences());
	}

	@Test
	public void reportsBadCredentialsAndUnreachableServerAndPreviewOnlyChecks() throws Exception
	{
		String url = startServer(null, null);
		File project = project();

		// The later -password overrides p, and a wrong password exits 2.
		ToolRunner.Result result = register(project, url, "-password", "wrong");
		assertEquals(result.toString(), 2, result.exitCode);
		assertTrue(result.output, result.output.contains("The user name or password is not valid."));

		// An address the test expects nothing to answer; the message carries the client exception.
		result = register(project, "http://127.0.0.1:1/concerto");
		assertEquals(result.toString(), 2, result.exitCode);
		assertTrue(result.output, result.output.contains("Cannot connect to the server: org.codehaus.xfire.XFireRuntimeException"));

		// Neither preview nor -donotcreateapp stores anything, so the repository stays empty.
		result = register(project, url, "-previewmode");
		assertEquals(result.toString(), 0, result.exitCode);
		result = register(project, url, "-donotcreateapp");
		assertEquals(result.toString(), 0, result.exitCode);
		assertEquals(0, list(url, null, null).length);
	}

	@Test
	public void goesThroughBasicAuthenticationProxyAndRedirect() throws Exception
	{
		String url = startServer("hu", "hp");
		File project = project();

		ToolRunner.Result result = register(project, url);
		// Without Basic credentials the server answers 401, which appears in the connect message.
		assertTrue(result.output, result.output.contains("Cannot connect to the server") && result.output.contains("401"));
		result = register(project, url, "-httpusername", "hu", "-httppassword", "hp", "-appobjectname", "A1");
		assertEquals(result.toString(), 0, result.exitCode);

		// A host name only the proxy (the stand-in) serves.
		result = register(project, "http://repository.invalid/concerto", "-httpusername", "hu", "-httppassword", "hp",
			"-appobjectname", "A2", "-proxyserver", "127.0.0.1", "-proxyport", Integer.toString(m_server.getPort()));
		// The same server acts as the HTTP proxy, and its log shows the request arrived with the
		// full URL of the .invalid host.
		assertEquals(result.toString(), 0, result.exitCode);
		assertTrue(m_serverLog.toString("UTF-8").contains("Proxy request: POST http://repository.invalid/concerto/"));

		// A second server on a free port answers everything with 307 to the repository endpoint;
		// 307 keeps the POST, so registration must succeed through it.
		HttpServer redirector = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		redirector.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", url + "/services/hessian/RepositoryService");
			exchange.sendResponseHeaders(307, -1);
			exchange.close();
		});
		redirector.start();
		try
		{
			result = register(project, "http://127.0.0.1:" + redirector.getAddress().getPort() + "/concerto",
				"-httpusername", "hu", "-httppassword", "hp", "-appobjectname", "A3");
			assertEquals(result.toString(), 0, result.exitCode);
		}
		finally
		{
			// Stops at once, even when the assertion above fails.
			redirector.stop(0);
		}
		// The app registered through the redirect was stored as A3 at the root path.
		assertTrue(m_serverLog.toString("UTF-8").contains("Stored mobileapp \"/A3\""));
	}
}
