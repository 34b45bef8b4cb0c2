package com.dalnonex.mobileutils.base;

import com.dalnonex.common.hessian.HttpClientHessianProxy;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

/**
 * Base for the command-line entry point. init() sets up logging and system settings, then hands
 * control to the instance.
 */
public abstract class MainBase
{
  static Log s_log = LogFactory.getLog(new Throwable().getStackTrace()[0].getClassName());
  
  /**
   * Initialize and run the MakeApp TouchTestable utility.
   * @param instance
   * @throws Exception
   */
  protected static void init(InstanceBase instance) throws Exception
  {
    String appName = MATTUtilities.s_AppName;

    // initialize logging
    File logDirectory = new File(MATTUtilities.getClassFilePath());
    
    // This runs before instance.go(), so the log lands beside the class files:
    // <dir>/lib/log4j.properties sends output to <dir>/<appName>.log.
    updatePropertiesFile(appName, "log4j.properties", appName + ".log", logDirectory);

    // configure system
    System.setProperty("java.awt.headless", "true");
    // Both settings must be in place before go() starts the work.
    HttpClientHessianProxy.setFollowRedirects(true);
    instance.go();

  }
  
  /**
   * Modifies file to dynamically update the output file to the current execution environment. 
   * @param appName - The name of the app that initiated this method call.
   * @param propFileName - The name of the properties file to update.
   * @param logFileName - The name of the log file that will be used for output.
   * @param logDirectory - The directory whose lib subdirectory contains propFileName.
   * @throws IOException Unable to load properties file to modify and configure with the PropertyConfigurator.
   */
  private final static void updatePropertiesFile(String appName, String propFileName, String logFileName, File logDirectory)
    throws IOException
  {
    propFileName = logDirectory.getAbsolutePath() + File.separator + "lib" + File.separator + propFileName;
    File propFile = new File(propFileName);
    
    // Unable to continue if the properties file to update cannot be found.
    if (!propFile.exists())
    {
      // With no properties file, logging keeps whatever configuration log4j already has.
      return;
    }
    
    Properties properties = new Properties();
    try
    {
      FileInputStream propFileInStream = new FileInputStream(propFile);
      try
      {
        properties.load(propFileInStream);
      }
      finally
      {
        propFileInStream.close();
      }
    }
    catch (IOException ex)
    {
      System.err.println("Failed to load " + propFileName + " file.");
      return;
    }

    // Only appender R's file changes. store() then rewrites the whole file, so comments and key
    // order in it are not kept.
    properties.setProperty("log4j.appender.R.File", logDirectory.getAbsolutePath() + File.separator + logFileName);

    try
    {
      FileOutputStream propFileOutStream = new FileOutputStream(propFile);
      try
      {
        properties.store(propFileOutStream, "Modified dynamically by " + appName + ".");

      }
      finally
      {
        propFileOutStream.close();
        // Because this sits in finally, log4j is configured from the file even when store() fails.
        PropertyConfigurator.configure(propFileName);
      }
    }
    catch (IOException ex)
    {
      System.err.println("Failed to save " + propFileName + " file.");
    }

  }
}
