/*
 * Loads an Android manifest in two forms, verbatim text in a StringBuilder and a parsed DOM. It
 * reads the package, app name, icon, min SDK and the activities launched as singleTop,
 * singleInstance or singleTask, then adds uses-permission elements and a URL-scheme intent-filter
 * to the launcher activity. Lookups go through the DOM. Most edits splice text into the string
 * copy at offsets found with DOTALL regexes, taking the indentation of new lines from neighbouring
 * elements or falling back to four spaces per tab. A load method must run first, since every other
 * method relies on m_manifestNode or the string copy, and save writes only the string copy;
 * subclasses decide through performDOMModification which copy addScheme edits.
 */
package com.dalnonex.mobileutils.base;

import com.dalnonex.common.xml2.XmlDocument;
import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.common.xml2.XmlUtilities;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import org.apache.commons.io.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AndroidManifest {

  // Node Names
  private static final String             MANIFEST_NODE                    = "manifest";
  private static final String             USES_PERMISSION                  = "uses-permission";
        protected static final int              iStrXMLIndentation               = 2;
  /**
   * Matches one uses-permission start tag together with the spaces or tabs before it on its line;
   * only that leading whitespace is used, as the indentation for new permissions.
   */
  private static final String             c_usesPermissionPattern          = "[\\t ]*<(\\s*)uses-permission(\\s+)android(\\s*):(\\s*)name(\\s*)=[^>]+>";
  /**
   * Matches an application start tag, bare or with attributes; its indentation is the fallback
   * when the manifest has no uses-permission yet.
   */
  private static final String             c_applicationPattern             = "[\\t ]*<(\\s*)application((\\s*)|(\\s+)[^>]+)>";

  protected final String                  c_serviceElement                 = "service";
  protected final String                  c_intentFilterElement            = "intent-filter";

  /**
   * Paired by index with c_schemes (data, VIEW action, then two category elements), so both arrays
   * must keep the same length and order.
   */
  protected static final String           c_intentFilterChildElementNames[]= { "data", "action", "category", "category"};
  /**
   * Entry 0 is only a prefix that createIntentFilterNodeInStringFormat overwrites with the full
   * scheme attribute; the array is static, so that value is shared by all instances until the next
   * call.
   */
  protected static final String           c_schemes[]                      = { "android:scheme=", "android:name=\"android.intent.action.VIEW\"", "android:name=\"android.intent.category.BROWSABLE\"", "android:name=\"android.intent.category.DEFAULT\""};
  /**
   * Finds an intent-filter whose first child is a data element with a scheme starting with
   * touchtest-, the marker addScheme checks before choosing between overwrite and skip.
   */
  protected static final String           c_touchTestPattern               = "[\\t ]*<(\\s*)intent-filter(\\s*)>(\\s*)<(\\s*)data(\\s+)android(\\s*):(\\s*)scheme(\\s*)=(\\s*)\"touchtest-[^>]*>";
  /**
   * The text before the action and before the category cannot pass a closing intent-filter tag,
   * so the match starts at the MAIN/LAUNCHER intent-filter itself, not at an earlier one. With
   * DOTALL and greedy ".*", it runs to the last closing activity tag after it.
   */
  protected static final String           c_intentFilterPattern            = "[\\t ]*<(\\s*)intent-filter(\\s*)((?!<(\\s*)/(\\s*)intent-filter).)*<(\\s*)action(\\s+)android(\\s*):(\\s*)name(\\s*)=(\\s*)[\"']android.intent.action.MAIN[\"'](\\s*)((?!<(\\s*)/(\\s*)intent-filter).)*<(\\s*)category(\\s+)android(\\s*):(\\s*)name(\\s*)=(\\s*)[\"']android.intent.category.LAUNCHER[\"'](\\s*).*<(\\s*)/(\\s*)intent-filter(\\s*)>.*<(\\s*)/(\\s*)activity(\\s*)>";
  /**
   * Matches a data element carrying android:scheme, with its leading indentation; used to locate
   * and measure the data tag inside a touchtest match.
   */
  protected static final String           c_dataPattern                    = "[\\t ]*<(\\s*)data(\\s+)android(\\s*):(\\s*)scheme(\\s*)=[^>]+>";
  protected static final String           c_servicePattern                 = "[\\t ]*<(\\s*)service(\\s+)android(\\s*):(\\s*)[^>]+>";
  protected static final String           c_activityPattern                = "[\\t ]*<(\\s*)activity((\\s*)|(\\s+)[^>]+)>";
  /**
   * Matches the MAIN action written as a self-closing tag, with its indentation, lazily up to the
   * next closing activity tag; only the leading whitespace is used, as the indentation for
   * children of the new intent-filter.
   */
  protected static final String           c_intentFilterChildIndentationPattern = "[\\t ]*<(\\s*)action(\\s+)android(\\s*):(\\s*)name(\\s*)=(\\s*)[\"']android.intent.action.MAIN[\"'](\\s*)/(\\s*)>(\\s|.)*?<(\\s*)/(\\s*)activity(\\s*)>";
  /**
   * Matches a closing activity tag written without inner spaces, plus its indentation; its start
   * is where a new intent-filter is inserted.
   */
  protected static final String           c_activityIndentationPattern     = "[\\t ]*</activity>";

  protected static final String           NEW_LINE                         = "\n";
  protected static final String           OPENING_TAG                      = "<";
  protected static final String           CLOSING_TAG                      = ">";

  /**
   * Fallback tab count for getIndentation when the primary pattern gives no indentation;
   * addPermission resets it to 1 before each use.
   */
  protected int                           m_defaultTabs                    = 1;

  /**
   * Set only by load(String); save writes to this file.
   */
  protected File                          m_manifestFile;
  /**
   * Manifest text edited by the regex helpers and written by save; each Matcher reads a snapshot
   * of it, so its offsets hold only until the next insert or delete.
   */
  protected StringBuilder                 m_strManifestXML;
  /**
   * Parsed DOM used for lookups; edits made only to m_strManifestXML do not reach it.
   */
  protected XmlDocument                   m_manifestXML;
  protected XmlNode                       m_manifestNode;
  protected String                        m_packageName;
  protected String                        m_appName;
  protected String                        m_appIcon;
  /**
   * Stays 0 when uses-sdk has no minSdkVersion.
   */
  protected int                           m_minSDKVersion;
  // Logger
  protected static Log                    s_log                            = LogFactory.getLog(new Throwable().getStackTrace()[0].getClassName());

  /**
   * Names of activities whose launchMode is singleTop, singleInstance or singleTask; load(String)
   * appends without clearing, so loading twice with one object adds duplicates.
   */
  private List<String>                    m_singleTopActivities            = new ArrayList<String>();
  
  /**
   * Static, so setRequiredPermissions on any instance changes the value every instance returns.
   */
  private static String[]                 REQUIRED_PERMISSIONS;

  /**
   * Load an Android manifest file a basic structure 
   * @param path location of the manifest
   * @throws Exception
   */
  public void load(String path) throws Exception {
    m_manifestFile = new File(path);

    // Read the Manifest as a String so it can be preserved during the modification.
    InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(m_manifestFile), "UTF-8");
    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
    try {
      m_strManifestXML = new StringBuilder();
      String line = bufferedReader.readLine();
      while (line != null) {
        m_strManifestXML.append(line);
        m_strManifestXML.append(NEW_LINE);

        line = bufferedReader.readLine();
      }
    }
    finally {
      if (bufferedReader != null) {
        bufferedReader.close();
      }
      if (inputStreamReader != null) {
        inputStreamReader.close();
      }
    }

    // The same file is parsed again into a DOM, so at this point the text copy and the DOM
    // describe the same content.
    Document manifestDoc = XmlUtilities.getXMLDocumentFromFile(m_manifestFile);
    // Passing false keeps the verbatim text read above instead of replacing it with serialized DOM
    // output.
    load(new XmlDocument(manifestDoc), false);
    
    // Gather key manifest data
    // get application package name
    m_packageName = m_manifestNode.getAttribute("package");

    // get application name
    m_appName = m_manifestXML.selectString("/manifest/application/@name");

    // try to set android:label as name
    if( m_appName == null || m_appName.isEmpty() ) {
      // The label is used only when the name is null or empty.
      m_appName = m_manifestXML.selectString("/manifest/application/@label");
    }
    m_appIcon = m_manifestXML.selectString("/manifest/application/@icon");

    // get the min SDK
    String minSDKVersion = m_manifestXML.selectString("/manifest/uses-sdk/@minSdkVersion");
    if (minSDKVersion != null && !minSDKVersion.isEmpty()) {
      // A value that is not a plain integer makes parseInt throw NumberFormatException, which
      // aborts load.
      m_minSDKVersion = Integer.parseInt(minSDKVersion);
    }

    // Read all the activity elements with android:launchMode="singleTop||singleInstance||singleTask
    NodeList activityNodeList = m_manifestNode.selectNodeList("/manifest/application/activity");
    if(activityNodeList != null){
      for(int i=0; i < activityNodeList.getLength(); i++){
        Node activityNode = activityNodeList.item(i);

        Node launchModeNode = activityNode.getAttributes().getNamedItem("android:launchMode");
        // A missing launchMode becomes an empty string, so the comparisons below simply fail.
        String launchMode = launchModeNode != null ? launchModeNode.getNodeValue() : "";
        launchMode = launchMode.trim();

        // If activity contains SINGLE_TOP launch mode.
        if(launchMode.equalsIgnoreCase("singleTop") || launchMode.equalsIgnoreCase("singleInstance") || launchMode.equalsIgnoreCase("singleTask")){

          Node activityNameNode = activityNode.getAttributes().getNamedItem("android:name");
          if(activityNameNode != null) {
            m_singleTopActivities.add(activityNameNode.getNodeValue().trim());
          }
        }
      }
    }
  }

  /**
   * Load an Android manifest from an already parsed XML document
   * @param xmlDoc the parsed manifest
   * @param generateManifestInStringFormat whether to also build the string form of the manifest
   * @throws Exception
   */
  public void load(XmlDocument xmlDoc, boolean generateManifestInStringFormat) throws Exception {
    m_manifestXML = xmlDoc;
    // Takes the first manifest element anywhere in the document; later lookups and DOM insertions
    // start from it.
    m_manifestNode = m_manifestXML.selectSingleNode("//" + MANIFEST_NODE);
    
    // Rejects an unsupported manifest before the string form is built.
    validateIfManifestIsSupported();
    
    if( generateManifestInStringFormat ) {
      // Builds the text copy from the serialized DOM, so its layout follows the serializer rather
      // than the original file.
      m_strManifestXML = new StringBuilder(m_manifestXML.getOuterXml());
    }    
  }
  
  /**
   * Throws when supports-screens has android:anyDensity equal to false in any letter case; a
   * missing element or attribute passes.
   */
  private void validateIfManifestIsSupported() throws Exception {
    XmlNode supportsScreenNode = m_manifestNode.selectSingleNode("//supports-screens");
    if( supportsScreenNode != null ) {
      String attr = supportsScreenNode.getAttribute("android:anyDensity");
      if( attr != null && attr.equalsIgnoreCase(Boolean.toString(false))) {
        throw new InstrumentationException("InstrumentationException.UnsupportedAndroidManifestPropertyScreensSupportsAnyDensityFalse");            
      }
    }
  }
  
  /**
   * Returns a list of all the "single top" activities from androidManifest.xml
   * @return
   */
  public List<String> getSingleTopActivities(){
    // Returns the field itself, not a copy.
    return this.m_singleTopActivities;
  }

  /**
   * Returns the application package name
   * @return
   */
  public String getPackageName() {
    return m_packageName;
  }

  /**
   * Returns the application name
   * @return
   */
  public String getAppName() {
    return m_appName;
  }

  /**
   * Returns application's icon
   * @return
   */
  public String getAppIcon() {
    return m_appIcon;
  }

  /**
   * Returns minimum SDK version
   * @return
   */
  public int getMinSDKVersion() {
    return m_minSDKVersion;
  }

  /**
   * Add required permissions to manifest file
   * @param name
   * @throws Exception
   */
  public void addPermission(String name) throws Exception {
    // Uses one indentation level for the whitespace placed around the new DOM node.
    addPermission(name, 1);
  }

  /**
   * Adds the permission to the manifest.<br>
   * <ol>
   * <li>Look for an existing uses-permission node</li>
   * <li>Get the uses-permission indentation</li>
   * <li>If uses-permission node does not exists then find application node and get the indentation</li>
   * <li>If application node does not exists then use the default indentation</li>
   * <li>Insert the new permission element into the manifest along with any other required attributes</li>
   * </ol>
   *
   * @param name The name of the permission
   * @param indentation The number of additional indentations for the given permission name
   */
  public void addPermission(String name, int indentation) throws Exception {
    // The duplicate check uses the DOM only; the text copy is not searched.
    XmlNode permissionNode = m_manifestNode.selectSingleNode("//" + USES_PERMISSION + "[@name='" + name + "']");
    if (permissionNode == null) {
      s_log.info("Adding the permission \"" + name + "\" to the manifest.");
      
      // The permission goes into both copies: first the DOM node with whitespace around it, then a
      // text element spliced into m_strManifestXML.
      permissionNode = new XmlNode(m_manifestXML.createElement(USES_PERMISSION));
      permissionNode.setAttribute("android:name", name);
      
      MATTUtilities.appendIndentation(m_manifestXML, m_manifestNode, indentation);
      m_manifestNode.appendChild(permissionNode.getNode());
      MATTUtilities.appendNewLine(m_manifestXML, m_manifestNode);
      MATTUtilities.appendIndentation(m_manifestXML, m_manifestNode, indentation);
      
      String androidName = "android:name=" + "\"" + name + "\"";
      // Reset so the fallback below is one tab, 4 spaces, whatever an earlier call left.
      m_defaultTabs = 1;
      
      // Indentation comes from the first uses-permission line, else from the application line,
      // else 4 spaces; for example an application line indented with one tab gives one tab.
      String usesPermissionIdents = getIndentation(c_usesPermissionPattern, c_applicationPattern);
      // Produces a newline, the indentation and a self-closing uses-permission tag with no
      // trailing newline, so the line break that followed the insertion point ends the new line.
      String newPermissionNode = createElement(USES_PERMISSION, usesPermissionIdents, false, androidName);
      boolean isBeforeFirst = false;
      // False places it right after the end of the last uses-permission element; with none present
      // it goes just before the last closing manifest tag.
      appendSibling(USES_PERMISSION, newPermissionNode, isBeforeFirst);
    }
    else {
      s_log.debug("The permission \"" + name + "\" has already been added; skipping.");
    }
  }
  
  public String getManifest() {
    return m_strManifestXML.toString();
  }

  /**
   * Determine if the manifest file represents an Android application, which is called
   * when determining whether an application should be processed or not;
   *
   * @return <b>True</b> if the manifest has an application node; <b>False</b> otherwise, also when no manifest was loaded
   */
  public boolean isAndroidApplication() throws Exception {
    // Returns false rather than throwing when nothing was loaded.
    return m_manifestXML != null && m_manifestXML.selectSingleNode("/" + MANIFEST_NODE + "/application") != null;
  }

  /**
   * Make sure that the AndroidManifest file is readable and writable.
   */
  public void verifyReadWritePermissions(){
    MATTUtilities.verifyReadWritePermissions(m_manifestFile);
  }

  /**
   * Save the XML document back to the file
   * @throws Exception
   */
  public void save() throws Exception {
    // In preview mode nothing is written.
    if (!MATTUtilities.isPreviewMode) {
      // If parsing the edited text throws, save stops before the file is written.
      testStringXML();
      // Only the text copy is written, so changes made only in the DOM do not reach the file.
      FileUtils.writeStringToFile(m_manifestFile, m_strManifestXML.toString(), "UTF-8");
    }
  }
  
  protected String createElement(String elementName, int tabs, String... attributeNameValuePairs) {
    // True here is the trailing-newline flag; the String-indents overload always adds the leading
    // newline.
    return createElement(elementName, tabs, true, attributeNameValuePairs);
  }
  
  protected String createElement(String elementName, int tabs, boolean includeNewLine, String... attributeNameValuePairs) {
    // Four spaces per tab, so 2 tabs become 8 spaces.
    String indents = createIndents(tabs);
    return createElement(elementName, indents, includeNewLine, attributeNameValuePairs);
  }

  protected String createElement(String elementName, String indents, boolean includeNewLine, String... attributeNameValuePairs) {
    // Always starts the element on a new line.
    return createElement(elementName, indents, true, includeNewLine, attributeNameValuePairs);
  }
  
  /**
   * Builds a self-closing element from attribute strings appended verbatim, each already a full
   * name="value" pair; for example data, four spaces, start newline true, end newline false and
   * android:scheme="s" give a newline, four spaces and <data android:scheme="s" />.
   */
  protected String createElement(String elementName, String indents, boolean includeStartNewLine, boolean includeEndNewLine, String... attributeNameValuePairs) {
    StringBuilder node = new StringBuilder();

    if(includeStartNewLine) {
      node.append(NEW_LINE);
    }
    node.append(indents);
    node.append(OPENING_TAG);
    node.append(elementName);
    node.append(" ");
    for (String attribute : attributeNameValuePairs) {
      // Name=value pair;ending with space.
      node.append(attribute);
      node.append(" ");
    }
    node.append("/");
    node.append(CLOSING_TAG);
    // The indentation is repeated after the newline so following text starts at the same column.
    if(includeEndNewLine) {
      node.append(NEW_LINE);
      node.append(indents);
    }
    return node.toString();
  }
  
  /**
   * Builds a bare tag without attributes: <name> when isStartElement is true, </name> otherwise.
   */
  protected String createElement(String elementName, boolean isStartElement) {
    StringBuilder node = new StringBuilder();
    node.append(OPENING_TAG);
    if (!isStartElement) {
      node.append("/");
    }
    node.append(elementName);
    node.append(CLOSING_TAG);
    
    return node.toString();
  }
  
  protected void appendSibling(String siblingNode, String newNode, boolean isBeforeFirst) {
    // The manifest element is the parent used when no sibling exists.
    appendSibling(siblingNode, newNode, MANIFEST_NODE, isBeforeFirst);
  }
  
  protected void appendSibling(String siblingNode, String newNode, String parent, boolean isBeforeFirst) {
    // Includes leading whitespace so an insert before the first sibling lands at the start of its
    // indentation.
    String startPattern = "[\\t ]*<(\\s*)" + siblingNode + "((\\s*)|((\\s+)[^>]*?))>";
    // Matches either a closing tag or a self-closing start tag of the sibling.
    String endPattern = "(<(\\s*)/(\\s*)" + siblingNode + "(\\s*)>)|" + "(<(\\s*)" + siblingNode + "(\\s+)[^>]*(/(\\s*))>)";
    Matcher startTagMatcher = createMatcher(startPattern), endTagMatcher = createMatcher(endPattern);
    // Before-first takes the start of the first opening tag; otherwise the end of the last closing
    // or self-closing tag.
    int startElementIndex = isBeforeFirst ? locateIndexOfPattern(false, isBeforeFirst, startTagMatcher)
                                          : locateIndexOfPattern(false, isBeforeFirst, endTagMatcher);
    insertElement(newNode, parent, startElementIndex, isBeforeFirst);
  }

  protected void insertElement(String newNode, String parent, int startElementIndex, boolean isBeforeFirst) {
    // A negative index means no sibling was found, so the node becomes a child of parent instead,
    // which throws if parent is also absent.
    if (startElementIndex < 0) {
      appendChild(parent, newNode, isBeforeFirst);
    }
    else {
      m_strManifestXML.insert(startElementIndex, newNode);
    }
  }
  
  protected Matcher createMatcher(String strPattern) {
    // The matcher reads the text as it is now and must be rebuilt after any edit.
    return createMatcher(strPattern, m_strManifestXML.toString());
  }

  protected Matcher createMatcher(String strPattern, String matchIn) {
    // DOTALL lets . cross line breaks, so one pattern can span several elements.
    Pattern pattern = Pattern.compile(strPattern, Pattern.DOTALL);
    return pattern.matcher(matchIn);
  }

  protected void replaceInManifest(String oldValue, String newValue) {
    // Replaces from offset 0, so this form fits only when oldValue sits at the very start of the
    // text.
    replaceInManifest(0, oldValue, newValue);
  }
  
  protected void replaceInManifest(int indexStart, String oldValue, String newValue) {
    // Deletes oldValue.length() characters without checking they equal oldValue, then inserts
    // newValue; index 120 with a 30-character old value replaces characters 120 to 149.
    m_strManifestXML.delete(indexStart, (indexStart + oldValue.length()));
    m_strManifestXML.insert(indexStart, newValue);
  }

  protected String createIndents(int tabCount) {
    // Zero or negative tab counts give an empty string.
    int spaceConversion = 4;
    StringBuilder indents = new StringBuilder();
    for (int i = 0; i < ((tabCount) * spaceConversion); i++) {
      indents.append(" ");
    }
    return indents.toString();
  }

  /**
   * First match as child gives its end (just inside an opening parent tag); first match as sibling
   * gives its start; last match as child gives its start (just before a closing parent tag); last
   * match as sibling gives its end; no match gives -1.
   */
  private int locateIndexOfPattern(boolean isChild, boolean isFirst, Matcher matcher) {
    int startInsertSiblingNodeIndex = -1;
    boolean found = matcher.find();
    if (found) {
      if (isFirst) {
        if (isChild) {
          startInsertSiblingNodeIndex = matcher.end();
        }
        else {
          startInsertSiblingNodeIndex = matcher.start();
        }
      } else {
        // Walks every match, so the index left is from the last one.
        while (found) {
          if (isChild) {
            startInsertSiblingNodeIndex = matcher.start();
          }
          else {
            startInsertSiblingNodeIndex = matcher.end();
          }
          found = matcher.find();
        }
      }
    }
    return startInsertSiblingNodeIndex;
  }

  protected void appendChild(String parentNode, String childNode, boolean isAppendedToTop) {
    // Matches any tag that begins with the parent name, up to its first >.
    String startPattern = "<(\\s*)" + parentNode + "([^>]*?>)";
    String endPattern = "(<(\\s*)/(\\s*)" + parentNode + "(\\s*)>)";
    Matcher startTagMatcher = createMatcher(startPattern), endTagMatcher = createMatcher(endPattern);
    int startInsertChildNodeIndex = isAppendedToTop ? locateIndexOfPattern(true, isAppendedToTop, startTagMatcher)
                                                    : locateIndexOfPattern(true, isAppendedToTop, endTagMatcher);
    // Unlike appendSibling there is no fallback here; an absent parent tag throws.
    if (startInsertChildNodeIndex < 0) {
      throw new IllegalArgumentException("Cannot append child node to a nonexistant parent node = <" + parentNode + ">");
    }
    m_strManifestXML.insert(startInsertChildNodeIndex, childNode);
  }

  protected String getGroupIdentation(String group) {
    if (group == null) {
      return null;
    }
    // Without MULTILINE, ^ anchors only at the start of the group, so only the whitespace before
    // its first tag counts.
    String pattern = "^[\\t ]+";
    Matcher indentMatcher = createMatcher(pattern, group);
    if (indentMatcher.find()) {
      return indentMatcher.group();
    }
    return null;
  }

  protected String getIndentation(String pattern, String siblingPattern) {
    // A default of 0 means none, so null here signals that the primary pattern gave no
    // indentation.
    String indents = getIndentation(pattern, null, 0);
    if (indents == null) {
      indents = getIndentation(siblingPattern, null, m_defaultTabs);
    }
    return indents;
  }

  protected String getIndentation(String pattern, int defaultIndentation) {
    return getIndentation(pattern, null, defaultIndentation);
  }

  protected String getIndentation(String pattern, String matchGroup, int defaultTabs) {
    String patternIndentation = null;
    // Zero or fewer tabs leave the default null.
    if (defaultTabs > 0) {
      patternIndentation = createIndents(defaultTabs);
    }
    Matcher patternMatcher = null;
    if (matchGroup == null) {
      patternMatcher = createMatcher(pattern);
    } else {
      patternMatcher = createMatcher(pattern, matchGroup);
    }
    // Only the first match is used, and its leading whitespace wins over the default; with a
    // default of 3 the result is 12 spaces unless the match starts with, say, two tabs, which are
    // returned instead.
    if (patternMatcher.find()) {
      String matched =  patternMatcher.group();
      String patternMatchedIndentation = getGroupIdentation(matched);
      patternIndentation = patternMatchedIndentation != null ? patternMatchedIndentation : patternIndentation;
    }
    return patternIndentation;
  }

  /**
   * Add URL scheme to the manifest file
   *
   * @param scheme URL scheme to add
   * @param overwrite Overwrite the old scheme if one was previously added; otherwise, do not add a scheme if another was already created.
   * @return URL scheme
   * @throws Exception
   */
  public String addScheme(String scheme, boolean overwrite) throws Exception {
    // One indentation level for the DOM path.
    return addScheme(scheme, overwrite, 1);
  }

  /**
   * Lets a subclass choose whether addScheme builds a new intent-filter in the DOM (true) or in
   * the text copy (false).
   */
  abstract public boolean performDOMModification();

  public String addScheme(String scheme, boolean overwrite, int indentation) throws Exception {
    XmlNode applicationNode = m_manifestNode.selectSingleNode("//application");

    // The leading // makes this search the whole document from its root; the first intent-filter
    // holding both the MAIN action and the LAUNCHER category picks the activity.
    XmlNode mainActionIntentNode = applicationNode.selectSingleNode("//intent-filter[action/@name='android.intent.action.MAIN' and category/@name='android.intent.category.LAUNCHER']");
    if (mainActionIntentNode == null) {
      s_log.error("Intent Filter node with MAIN and LAUNCHER elements was not found. Unable to proceed.");
      throw new InstrumentationException("InstrumentationException.MainLauncherIntentNodeNotFound");
    }
    // The scheme is added to the element that owns that intent-filter.
    XmlNode activityNode = mainActionIntentNode.getParentXmlNode();

    // The leading // again searches the whole document, so this scheme in any intent-filter makes
    // the call a no-op.
    XmlNode intentFilterNode = activityNode.selectSingleNode("//intent-filter[data/@scheme='" + scheme + "']");
    if (intentFilterNode == null) {
      s_log.info("Adding the intent \"" + scheme + "\" to the manifest.");
      // Relative path: only intent-filters directly inside this activity count as an existing
      // touchtest- scheme.
      XmlNode dataNode = activityNode.selectSingleNode("intent-filter/data[starts-with(@scheme, 'touchtest-')]");
      int additionalTabs = 2;
      Matcher schemeMatcher = createMatcher(c_touchTestPattern);
      // Overwrite or skip needs both the DOM data node and the text match; if either is missing a
      // new intent-filter is added instead.
      if (dataNode != null && schemeMatcher.find()) {
        if (overwrite) {
          dataNode.setAttribute("android:scheme", scheme);
          // matchIn is the intent-filter start tag plus its data tag, and indexStart is its offset
          // in the text.
          String matchIn = schemeMatcher.group();
          int indexStart = schemeMatcher.start();
          schemeMatcher = createMatcher(c_dataPattern, matchIn);
          // Indentation comes from the data line, defaulting to 4 tabs, 16 spaces.
          String dataIndents = getIndentation(c_dataPattern, matchIn, 2 + additionalTabs);
          if (schemeMatcher.find()) {
            // Adding the data tag's offset inside matchIn makes indexStart point at the data line
            // with its indentation; a match at 500 with the tag 20 characters in gives 520.
            indexStart += schemeMatcher.start();
            matchIn = schemeMatcher.group();
          }
          String newScheme = "android:scheme=" + "\"" + scheme + "\"";
          // No newlines, because the replaced span covers the indentation but not the line breaks
          // around it, so the old layout is kept.
          String newSchemeElement = createElement("data", dataIndents, false, false, newScheme);
          replaceInManifest(indexStart, matchIn, newSchemeElement);
        } else {
          s_log.debug("The url scheme \"" + dataNode.getAttribute("android:scheme") + "\" has already been added; skipping.");
          // Returns the scheme already present, not the requested one.
          return dataNode.getAttribute("android:scheme");
        }
      }
      else {
        // Use proper DOM Manipulation first, before invoking regex to manipulate the XML file
        if (performDOMModification()) {
          createIntentFilterNodeInDOM(scheme, indentation, activityNode);
        } else {
          createIntentFilterNodeInStringFormat(scheme, additionalTabs);          
        }
      }
    }
    else {
      s_log.debug("The intent \"" + scheme + "\" has already been added; skipping.");
    }
    // Returned on all other paths, including when the scheme already existed.
    return scheme;
  }

  private void createIntentFilterNodeInStringFormat(String scheme, int additionalTabs) {
    // The match runs from the MAIN/LAUNCHER intent-filter to the last closing activity tag after
    // it.
    Matcher intentMatcher = createMatcher(c_intentFilterPattern);
    String intentIndents = null, childIdents = null;
    if (intentMatcher.find()) {
      String matchIn = intentMatcher.group();
      int endActivityElementIndex = intentMatcher.start();
      // The filter's own indentation comes from the matched intent-filter line, defaulting to 3
      // tabs, 12 spaces.
      intentIndents = getIndentation(c_intentFilterPattern, matchIn, 3);
      // Child indentation comes from the MAIN action line, defaulting to 2 + additionalTabs tabs,
      // which is 16 spaces for the 2 passed in.
      childIdents = getIndentation(c_intentFilterChildIndentationPattern, matchIn, 2 + additionalTabs);
      intentMatcher = createMatcher(c_activityIndentationPattern, matchIn);
      if (intentMatcher.find()) {
        // The first plain closing activity tag in the match closes the launcher activity, and its
        // offset is added to the match start; if none is found the index stays at the
        // intent-filter start and the new filter goes before it.
        endActivityElementIndex += intentMatcher.start();
      }
      boolean isStartElement = true;
      // The text is a newline, the start tag, four child lines, the end tag on its own line and a
      // final newline, placed at the indentation of the closing activity tag.
      StringBuilder newIntentNode = new StringBuilder();
      newIntentNode.append(NEW_LINE);
      newIntentNode.append(intentIndents);
      newIntentNode.append(createElement(c_intentFilterElement, isStartElement));
      // Fills the scheme slot of the shared array before the loop pairs names with attributes.
      c_schemes[0] = "android:scheme=" + "\"" + scheme + "\"";
      for (int i = 0; i < c_intentFilterChildElementNames.length; i++) {
        // Each child starts with its own newline and has no trailing one.
        String newNode = createElement(c_intentFilterChildElementNames[i], childIdents, false, c_schemes[i]);
        newIntentNode.append(newNode);
      }
      newIntentNode.append(NEW_LINE);
      newIntentNode.append(intentIndents);
      newIntentNode.append(createElement(c_intentFilterElement, !isStartElement));
      newIntentNode.append(NEW_LINE);
      boolean isBeforeFirst = false;
      // The index always comes from a successful match here, so insertElement never takes its
      // parent fallback.
      insertElement(newIntentNode.toString(), c_intentFilterElement, endActivityElementIndex, isBeforeFirst);
    }
    else {
      s_log.error(
          "Pattern matcher failed to detect the intent-filter node containing action \"android.intent.action.MAIN\" and " + "category \"android.intent.category.LAUNCHER\"." + "Pattern matcher needs to be fixed.");
      throw new InstrumentationException("InstrumentationException.UnableToParseXMLFile", new String[] {m_manifestFile.getAbsolutePath()});
    }
  }

  /**
   * Only the DOM changes here; m_strManifestXML, which save writes, is left as it was.
   */
  private void createIntentFilterNodeInDOM(String scheme, int indentation, XmlNode activityNode) {
    /**
     * <intent-filter>
     *  <data android:scheme=" "/>
     *  <action android:name="android.intent.action.VIEW"/>
     *    <category android:name="android.intent.category.BROWSABLE" />
     *    <category android:name="android.intent.category.DEFAULT" />
     *  </intent-filter>
     */
    XmlNode intentFilterNode = new XmlNode(m_manifestXML.createElement("intent-filter"));
    XmlNode dataNode = new XmlNode(m_manifestXML.createElement("data"));
    dataNode.setAttribute("android:scheme", scheme);
    XmlNode actionNode = new XmlNode(m_manifestXML.createElement("action"));
    actionNode.setAttribute("android:name", "android.intent.action.VIEW");
    // The order of the newline and indentation helper calls around each append sets where
    // whitespace falls between the children.
    MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
    MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
    intentFilterNode.appendChild(dataNode);
    MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
    MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
    intentFilterNode.appendChild(actionNode);
    MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
    
    // Need to create two categories - BROWSABLE & DEFAULT
    String[] CATEGORIES = {"android.intent.category.BROWSABLE", "android.intent.category.DEFAULT"};
    
    for(String category: CATEGORIES) {
      XmlNode categoryNode = new XmlNode(m_manifestXML.createElement("category"));
      categoryNode.setAttribute("android:name", category);
      MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
      intentFilterNode.appendChild(categoryNode);
      MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);    
    }
    MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation - 1);
    MATTUtilities.appendIndentation(m_manifestXML, activityNode);
    activityNode.appendChild(intentFilterNode.getNode());
    MATTUtilities.appendNewLine(m_manifestXML, activityNode);
    MATTUtilities.appendIndentation(m_manifestXML, activityNode, indentation - 2);
  }  

  private void testStringXML() throws Exception {
    // Parses the text copy only as a check; the result is discarded.
    XmlUtilities.getXMLDocument(m_strManifestXML.toString());
  }

  public String[] getRequiredPermissions() {
    return REQUIRED_PERMISSIONS;
  }

  public void setRequiredPermissions( String[] requiredPermissions ) {
    REQUIRED_PERMISSIONS = requiredPermissions;
  }
}
