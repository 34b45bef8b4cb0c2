package com.dalnonex.mobileutils.base;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.makeapptouchtestable.common.BuildCommand;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds an Eclipse project's .project and .classpath as XML documents. The add methods change only
 * these in-memory documents, and nothing reaches disk until save(). Subclasses supply
 * m_launchFiles, m_buildFiles and m_launchName.
 */
public abstract class EclipseProject
{
  /**
   * The logger is named after the class whose static initializer runs this line, read from the top
   * stack frame.
   */
  protected static Log s_log = LogFactory.getLog(new Throwable().getStackTrace()[0].getClassName());

  protected String m_name;
  protected File m_projectFile;
  protected File m_classpathFile;
  protected XmlDocument m_projectXML;
  protected XmlDocument m_classpathXML;
  /**
   * Subclasses replace these with file names. The copy loop in configureCustomBuilders and the
   * rewrite loop in configureLaunchFiles visit every element.
   */
  protected String[] m_launchFiles = {""};
  protected String[] m_buildFiles = {""};

  /**
   * addBuildCommand uses this to tell whether a build command is already present: "X" matches any
   * dictionary value containing "X.launch".
   */
  protected String m_launchName = "";

  /**
   * Loads a .project file and its related .classpath file.
   * 
   * @param projectFile  the .project file 
   * @throws Exception if either .project or .classpath could not be loaded
   */
  public void load(File projectFile) throws Exception
  {
    m_projectFile = projectFile;
    s_log.info("Loading " + m_projectFile);
    m_projectXML = new XmlDocument(m_projectFile);
    // The name read here is written into the copied launch files later.
    m_name = m_projectXML.selectSingleNode("//projectDescription/name").getInnerText();
    // The .classpath file is expected in the same directory as .project.
    m_classpathFile = new File(projectFile.getParentFile(), (".classpath"));
    
    // Both file paths must be set before this call because it checks both, and the check runs
    // before .classpath is parsed.
    verifyReadWritePermissions();
    
    s_log.info("Loading " + m_classpathFile);
    m_classpathXML = new XmlDocument(m_classpathFile);
  }

  /**
   * Returns the project name.
   * @return the project name.
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * Adds build command to the targer project. If the command was already added, it does nothing.
   * 
   * @param buildCommand  the buildCommand to add to the project.
   * @param insertBefore  the name of the builder command before which the buildCommand will be added
   *                      in the buildSpec; can be null, then buildCommand will be added at the end.
   * @throws Exception
   */
  public void addBuildCommand(BuildCommand buildCommand, String insertBefore) throws Exception
  {
    XmlNode buildSpecNode = m_projectXML.selectSingleNode("/projectDescription/buildSpec");
    // Presence is judged by the launch file name, not by buildCommand's name.
    XmlNode buildCommandNode = m_projectXML.selectSingleNode("/projectDescription/buildSpec/buildCommand/arguments/dictionary/value[contains(.,'" + m_launchName + ".launch')]");
    
    if (buildCommandNode == null)
    {
      s_log.info("Adding the build command \"" + buildCommand.getName() + "\" to the project.");
      XmlNode sourceCommandNode = buildCommand.getXml(m_projectXML);

      if (insertBefore != null)
      {
        // insertBefore must name a buildCommand that is already in the buildSpec.
        XmlNode commandNode = buildSpecNode.selectSingleNode("buildCommand[name='" + insertBefore + "']");
        buildSpecNode.insertBefore(sourceCommandNode.getNode(), commandNode.getNode());
      }
      else
      {
        buildSpecNode.appendChild(sourceCommandNode);
      }
    }
    else
    {
      s_log.info("Build command \"" + buildCommand.getName() + "\" has already been added to the project, skipping.");
    }
  }
  
  /**
   * Adds nature to the targer project. If the nature was already added, it does nothing.
   * 
   * @param nature  the nature to add to the project.
   * @throws Exception
   */
  public void addNature(String nature) throws Exception
  {
    XmlNode naturesNode = m_projectXML.selectSingleNode("/projectDescription/natures");
    // Natures are compared by exact text, so a nature that is already listed is not added twice.
    XmlNode natureNode = naturesNode.selectSingleNode("nature[text()='" + nature + "']");
    
    if (natureNode == null)
    {
      s_log.info("Adding the nature \"" + nature + "\" to the project.");
      natureNode = new XmlNode(m_projectXML.createElement("nature"));
      natureNode.setTextContent(nature);
      naturesNode.appendChild(natureNode.getNode());
    }
    else
    {
      s_log.debug("The nature \"" + nature + "\" has already been added; skipping.");
    }
  }
  
  /**
   * Adds the given class path entry to the classpath file.
   * 
   * @param path the path to append to the classpath file.
   * @throws Exception if node creation failed.
   */
  public void addClassPathEntry(String kind, String path, boolean exported, Map<String, String> attributesMap) throws Exception
  {
    // Entries are matched on path only. An existing entry with a different kind, exported flag or
    // attributes is left unchanged.
    XmlNode classPathEntryNode = m_classpathXML.selectSingleNode("/classpath/classpathentry[@path='" + path + "']");
    
    if (classPathEntryNode == null)
    {
      s_log.info("Adding the path element \"" + path + "\" to the classpath.");
      
      classPathEntryNode = new XmlNode(m_classpathXML.createElement("classpathentry"));
      classPathEntryNode.setAttribute("kind", kind);
      classPathEntryNode.setAttribute("path", path);
      classPathEntryNode.setAttribute("exported", Boolean.toString(exported));
      
      // A null map adds no attributes element; an empty map adds an empty one.
      if(attributesMap != null)
      {
        XmlNode attributesNode = new XmlNode(m_classpathXML.createElement("attributes"));
  
        for (Map.Entry<String, String> entry : attributesMap.entrySet())
        {
          XmlNode attributeNode = new XmlNode(m_classpathXML.createElement("attribute"));
  
          attributeNode.setAttribute("name", entry.getKey());
          attributeNode.setAttribute("value", entry.getValue());
  
          attributesNode.appendChild(attributeNode.getNode());
        }
        classPathEntryNode.appendChild(attributesNode.getNode());
      }   
      // The new entry becomes the last child of the root element.
      m_classpathXML.getDocumentElement().appendChild(classPathEntryNode.getNode());
    }   
    else
    {
      s_log.debug("The path element \"" + path + "\" has already been added; skipping.");
    }
  }
  
  /**
   * Adds the required custom builder to the project (if it was not already there).
   *
   * @param makeappDir    the path to the makeapp source directory containing the build config and launch files.
   * @throws Exception
   */
  public void configureCustomBuilders(File makeappDir)
    throws Exception
  {
    File projectDir = m_projectFile.getAbsoluteFile().getParentFile();
    File eclipseDir = new File(makeappDir, "eclipse");
    File buildersDir = new File(eclipseDir, "externalToolBuilders");
    File destDir = new File(projectDir, ".externalToolBuilders");

    // mkdir creates only the last directory level; projectDir already holds .project. Preview
    // mode creates nothing.
    if (!destDir.exists() && !MATTUtilities.isPreviewMode)
    {
      destDir.mkdir();
    }

    for (String launchFile : m_launchFiles)
    {
      MATTUtilities.copyFile(buildersDir, launchFile, destDir);
    }
    
    for (String buildFile : m_buildFiles)
    {
      MATTUtilities.copyFile(eclipseDir, buildFile, projectDir);
    }
    
    // This runs after the copy so that the copies in destDir are edited, not the source files
    // under makeappDir.
    configureLaunchFiles(destDir);
  }

  /**
   * Updates launch files within the .externalToolBuilders folder to dynamically reference the values of the project that they belong to.
   * 
   * @param destDir - the directory of the launch files.
   * @throws Exception a problem occurred while attempting to modify the launch file.
   */
  private void configureLaunchFiles(File destDir)
      throws Exception
  {
    // Do not modify anything if the app was copied in preview mode.
    if (!MATTUtilities.isPreviewMode)
    {
      for (String launchFileName : m_launchFiles)
      {
        File destFile = new File(destDir, launchFileName);
  
        XmlDocument launchFileXML = new XmlDocument(destFile);
        
        // Points the copied builder at the project that received it.
        XmlNode oldXMLNode = launchFileXML.selectSingleNode("//stringAttribute[@key='org.eclipse.jdt.launching.PROJECT_ATTR']");
        oldXMLNode.setAttribute("value", this.getName());
  
        FileUtils.writeStringToFile(destFile, launchFileXML.getOuterXml(), "UTF-8");
      }
    }
  }

  /**
   * Validates if have at least write permissions capability in the working directory.
   * This method does not ensure write access indefinitely, another application running 
   * at the same time could change the file permissions. 
   */
  public void verifyReadWritePermissions(){
    MATTUtilities.verifyReadWritePermissions(m_projectFile);
    MATTUtilities.verifyReadWritePermissions(m_classpathFile);
  }
  
  /**
   * Saves <code>.project</code> and <code>.classpath</code> files to disk.
   * 
   * @throws Exception
   */
  public void save() throws Exception
  {
    
    // Both files are rewritten whole from the in-memory documents.
    FileUtils.writeStringToFile(m_projectFile, m_projectXML.getOuterXml(), "UTF-8");
    FileUtils.writeStringToFile(m_classpathFile, m_classpathXML.getOuterXml(), "UTF-8");
    
  }
}
