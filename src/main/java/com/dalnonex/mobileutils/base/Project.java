package com.dalnonex.mobileutils.base;

import com.dalnonex.makeapptouchtestable.common.ConsoleOutput;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import com.dalnonex.makeapptouchtestable.common.PreviewModeOutput;
import com.dalnonex.makeapptouchtestable.common.RegularOutput;
import com.dalnonex.makeapptouchtestable.titanium.TiApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for one target platform project. getProjects picks the subclasses, and callers set output
 * and params before using the read*Arg methods.
 */
public abstract class Project
{
  protected ConsoleOutput m_output;

  protected Map<String, String> m_params;

  protected String m_launchURL;
  protected boolean m_overwriteURLScheme;
  protected boolean m_isUserSuppliedURLScheme;
  protected boolean m_isUniversalApp = false;
  protected boolean m_skipCopying;

  protected Log m_log = LogFactory.getLog(this.getClass());

  /**
   * Creates, loads, and returns the correct List of Project objects based on project type
   * @param inputProjectPath the path to the project to be made touch testable.
   * @param projectFactory   holds the platform definition; depending on the project type there will be several subclasses of ProjectFactory
   * @return the correct project object
   * @throws Exception
   */
  public static List<Project> getProjects(String inputProjectPath,
                                          ProjectFactory projectFactory) throws Exception
  {
    // The list can hold two projects (Titanium with both platforms enabled) or none (Titanium with
    // neither enabled).
    List<Project> projectList = new ArrayList<Project>(); 
    
    // AndroidManifest.xml wins over tiapp.xml when both are present.
    File file = new File(inputProjectPath, "AndroidManifest.xml");
    if (file.exists())
    {
      projectList.add(projectFactory.createAndroidProject());
    }
    else
    {
      file = new File(inputProjectPath, "tiapp.xml");
      if (file.exists())
      {
        // the file exists, it's a Titanium project
        TiApp tiapp = new TiApp();
        tiapp.load(new File(inputProjectPath), false);
        
        if (tiapp.isIOSEnabled())
        {
          projectList.add(projectFactory.createTitaniumIOSProject());
        }

        if (tiapp.isAndroidEnabled())
        {
          projectList.add(projectFactory.createTitaniumAndroidProject());
        }
      }
      else if (inputProjectPath.endsWith(".ipa") || inputProjectPath.endsWith(".app"))
      {
        projectList.add(projectFactory.createIPAWrapper());
      }
      else if (inputProjectPath.endsWith(".apk"))
      {
        projectList.add(projectFactory.createAPKWrapper());
      }
      else
      {
        // Any path that matches none of the checks above is treated as an iOS project.
        projectList.add(projectFactory.createIOSProject());
      }
    }

    return projectList;
  }

  public ConsoleOutput getOutputStream()
  {
    return m_output;
  }

  public void setOutputStream(PrintStream output, boolean bPreviewMode)
  {
    if (bPreviewMode)
    {
      m_output = new PreviewModeOutput(output);
    }
    else
    {
      m_output = new RegularOutput(output);
    }
  }

  public Map<String, String> getParams()
  {
    return m_params;
  }

  public void setParams(Map<String, String> params)
  {
    m_params = params;
  }

  public boolean isUniversalApp()
  {
    return m_isUniversalApp;
  }

  public void setIsUniversalApp(boolean isUniversalApp)
  {
    m_isUniversalApp = isUniversalApp;
  }

  public void setLaunchURL(String launchURL)
  {
    m_launchURL = launchURL;
  }

  public abstract boolean validate() throws Exception;

  public abstract void configure() throws Throwable;

  public abstract String getApplicationName();

  public abstract String getLaunchURL();

  public abstract File getIconFile() throws Exception;

  public abstract String getMobileApplicationBodyXML() throws Exception;

  public abstract String getPlatform();

  public abstract void shutdown() throws Exception;

  protected String getURLScheme()
  {
    String appName = getApplicationName();

    if (m_launchURL == null)
    {
      // Add default launch URL if there wasn't one provided to us
      m_launchURL = MATTUtilities.getLaunchUrl(appName);
    }
    else if (m_isUserSuppliedURLScheme)
    {
      m_overwriteURLScheme = true;
    }
    
    m_launchURL = validateLaunchURL(m_launchURL);

    // extract the urlScheme from the launch URL
    int colonLoc = m_launchURL.indexOf(':');
    String urlScheme = m_launchURL.substring(0, colonLoc);
    return urlScheme;
  }
  
  /**
   * Sets whether the user has supplied a launch URL or not
   * @param bool true if the user has supplied their own launch url for this app
   */
  public void setIsUserSuppliedURLScheme(boolean bool)
  {
    // m_launchURL must be set before this call; it is lowercased here.
    m_launchURL = m_launchURL.toLowerCase();
    m_isUserSuppliedURLScheme = bool;
  }

  /**
   * Reads argument with the requested name - resulting value will either be the actual argument value or null (argument not set)
   * @param argname
   * @return String value of the arguent
   */
  public String readArg(String argname)
  {
    String result;
    if (m_params.containsKey(argname))
    {
      result = m_params.get(argname);
      m_log.debug("\"" + argname + "\" = " + result);
    }
    else
    {
      m_log.debug("\"" + argname + "\" = (missing)");
      result = null;
    }

    return result;
  }

  /**
   * Reads boolean value of argument with the requested name.
   * If the argument exists, then return boolean value.
   * If the argument exists and no value is given, then it is assumed that the argument is just a flag (true).
   * If the argument does not exist, then it is assumed that the argument is false.
   * @param argname
   * @return boolean value of the arguent
   */
  public boolean readBoolArg(String argname)
  {
    boolean result = false;
    if (m_params.containsKey(argname))
    {
      String value = m_params.get(argname);
      m_log.debug("\"" + argname + "\" = " + value);
      // if value of the argument is not provided, then it's just a flag, and it should be setting the result to true
      result = ((value == null) || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("y"));
    }
    else
    {
      m_log.debug("\"" + argname + "\" = (missing)");
    }

    return result;
  }

  /**
   * Reads integer value of argument with the requested name.
   * If the argument exists, then return value.
   * If the argument exists and is not formatted as an integer, then return the value passed in as defaultValue.
   * If the argument does not exist, then return the value passed in as defaultValue.
   * @param argname
   * @param defaultValue
   * @return integer value of the arguent
   */
  public int readIntArg(String argname, int defaultValue)
  {
    int result = defaultValue;
    if (m_params.containsKey(argname))
    {
      String value = m_params.get(argname);
      m_log.debug("\"" + argname + "\" = " + value);
      try
      {
        // A flag without a value passes null, which parseInt rejects with NumberFormatException,
        // so the default is returned.
        result = Integer.parseInt(value);
      }
      catch (NumberFormatException e)
      {
        m_log.debug("value of \"" + argname + "\" must be an integer, returning defaultValue " + defaultValue);
      }
    }
    else
    {
      m_log.debug("\"" + argname + "\" = (missing), returning defaultValue " + defaultValue);
    }

    return result;
  }

  private String validateLaunchURL(String launchURL)
  {
    if (launchURL != null)
    {
      // If the launchRUL is missing the '://' part then add it and warn
      if (!launchURL.contains("://"))
      {
        m_output.warn("Invalid launch URL, was missing ://.");
        m_log.warn("Invalid launch URL, was missing ://");
        launchURL += "://";
      }

      // Remove illegal characters from the scheme
      String urlScheme = launchURL.split("://")[0];
      String newUrlScheme = MATTUtilities.removeLaunchURLIllegalCharacters(urlScheme);
      if (!urlScheme.equals(newUrlScheme))
      {
        // replace substitutes every occurrence of the old scheme followed by "://", not only the
        // leading one.
        launchURL = launchURL.replace(urlScheme + "://", newUrlScheme + "://");
        m_output.warn("Launch URL used is now " + launchURL);
      }
    }

    return launchURL;
  }
  
  public abstract void revert();
  
  /**
   * This hook does nothing by default; subclasses override it to act on the created mobile app.
   */
  public void onMobileAppCreated(com.dalnonex.common.repository.webservice.Object mobileApp) throws Exception{
    //nothing here
  }

  /**
   * Run a system command using a ProcessBuilder
   * @param cmd Array of Strings for the command to run
   * @return stdout and stderr from the command
   * @throws IOException
   */
  protected String runSystemCommand(String[] cmd, File workingDir)
      throws IOException
  {
    ProcessBuilder pb = new ProcessBuilder(cmd);

    // merge stderr into stdout and set working directory
    pb.redirectErrorStream(true);
    // With a null workingDir the child inherits this process's current directory.
    if (workingDir != null)
    {
      pb.directory(workingDir);
    }

    Process proc = pb.start();
    proc.getOutputStream().close();
    InputStream stream = proc.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
    StringBuilder sb = new StringBuilder();
    String line = null;
    // The method returns when the output stream ends and does not read the exit code. Line endings
    // come back as "\n".
    try
    {
      while ((line = reader.readLine()) != null)
      {
        sb.append(line);
        sb.append("\n");
      }
    }
    finally
    {
      reader.close();
    }

    return sb.toString();
  }
}
