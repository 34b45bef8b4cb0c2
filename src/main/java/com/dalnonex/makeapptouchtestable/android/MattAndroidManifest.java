package com.dalnonex.makeapptouchtestable.android;

import com.dalnonex.common.xml2.XmlNode;
import com.dalnonex.makeapptouchtestable.common.InstrumentationException;
import com.dalnonex.makeapptouchtestable.common.MATTUtilities;
import com.dalnonex.mobileutils.base.AndroidManifest;
import org.apache.commons.io.FileUtils;

import java.util.regex.Matcher;

/**
 * This class inherits from {@link com.dalnonex.mobileutils.base.AndroidManifest} and is
 * used to modify the android manifest file as required for TouchTest support.
 */
public final class MattAndroidManifest extends AndroidManifest
{

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Private instance members should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	private boolean m_shouldPerformDOMModification = false;

	// --------------------------------------------------------------------------------------------------------------------------------------
	// Constructors should be in this section.
	// --------------------------------------------------------------------------------------------------------------------------------------

	/**
	 * Create a manifest object that can be used to modify an android manifest file for TouchTest.
	 * 
	 * @param shouldPerformDOMModification
	 *            (boolean) If true utilize a DOM to modify the manifest. If false then
	 *            perform the manifest modifications using regular expressions.
	 */
	public MattAndroidManifest(final boolean shouldPerformDOMModification)
	{
		// Fixed for the object's lifetime. Every later edit, getManifest and save follow this
		// choice, so the DOM and the text must not be edited in a mix.
		m_shouldPerformDOMModification = shouldPerformDOMModification;

		// Permissions the instrumented application needs
		final String[] requiredPermissions =
		{
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.INTERNET",
			"android.permission.READ_PHONE_STATE",
            "android.permission.BLUETOOTH",
            "android.permission.BLUETOOTH_ADMIN",
            "android.permission.GET_TASKS"
		};

		// The base class receives the full permission list. It is applied when the base class
		// configures the manifest, not here.
		super.setRequiredPermissions(requiredPermissions);
	}

	// ------------------------------------------------------
	/**
	 * @param name
	 *            Name of the service
	 * @param exported
	 *            True if exported.
	 * @throws Exception
	 */
	public void addService(final String name, final boolean exported) throws Exception
	{
		// One level of indentation is the default for a service directly under application.
		addService(name, exported, 1);
	}

	// ------------------------------------------------------
	/**
	 * Create and add a {@code <service>} node to the manifest. The caller may specify the indentation
	 * to use when adding the node.
	 * 
	 * @param name
	 *            The android:name attribute of the {@code service} node we are adding.
	 * @param exported
	 *            The exported property attribute of the service node being added.
	 * @param indentation
	 *            The number of levels of indentation to use when adding the node. This is the
	 *            number of tabs to add before the {service} node.
	 * @throws Exception
	 *             If we encounter any problems while adding the node.
	 */
	public void addService(final String name, final boolean exported, final int indentation) throws Exception
	{
		// Requires the manifest to contain an application element, because the result is used
		// below without a null check.
		final XmlNode applicationNode = m_manifestNode.selectSingleNode("//application");

		// Search the existing 'service' nodes, if any, for one whose 'name' equals the name we are adding.
		// If we find it, we do not add it.
		XmlNode serviceNode = applicationNode.selectSingleNode("service[@name='" + name + "']");

		// A service whose name is already present is never added twice, in either mode.
		if (serviceNode == null)
		{
			
			s_log.info("Adding the service \"" + name + "\" to the manifest.");

			if (m_shouldPerformDOMModification)
			{
				serviceNode = new XmlNode(m_manifestXML.createElement("service"));
				serviceNode.setAttribute("android:name", name);
				serviceNode.setAttribute("android:enabled", "true");
				serviceNode.setAttribute("android:exported", Boolean.toString(exported));
				// Indentation goes before the node and a newline plus indentation after it, so the
				// new service sits on its own line and the next content keeps its layout.
				MATTUtilities.appendIndentation(m_manifestXML, applicationNode, indentation);
				applicationNode.appendChild(serviceNode.getNode());
				MATTUtilities.appendNewLine(m_manifestXML, applicationNode);
				MATTUtilities.appendIndentation(m_manifestXML, applicationNode, indentation);
			}
			else
			{
				boolean includeNewLine = true;
				// Assigned before getIndentation is called. It is an instance field, so the value
				// of 2 stays in effect for later text edits.
				m_defaultTabs = 2;
				// Indentation comes from an existing service element or an activity element, so
				// the new node lines up with its neighbours in the text.
				String serviceIndent = getIndentation(c_servicePattern, c_activityPattern);
				String quoteStr = "\"";
				
				// For example, the name "com.x.S" gives android:name="com.x.S".
				String nameEntryValue = "android:name=" + quoteStr + name + quoteStr;
				String enabledEntryValue = "android:enabled=" + quoteStr + "true" + quoteStr;
				String exportedEntryValue = "android:exported=" + quoteStr + Boolean.toString(exported) + quoteStr;
				
				// Create the service node
				StringBuilder newServiceNode = new StringBuilder(createElement("service", serviceIndent, includeNewLine,
						new String[] { nameEntryValue, enabledEntryValue, exportedEntryValue }));
				appendChild("application", newServiceNode.toString(), false);
				// The DOM gets the element too, so the test above finds it when the same manifest is
				// configured again (the dry run precedes every real run).
				applicationNode.appendChild(new XmlNode(m_manifestXML.createElement("service"))).setAttribute("android:name", name);
			}
		}
		else
		{
			// The service already exists; do not add it as a child of the '<application>' node
			s_log.debug("The service \"" + name + "\" has already been added; skipping.");
		}
	}

	// ------------------------------------------------------
	/**
	 * Add a scheme to the manifest
	 * 
	 * @param scheme
	 *            The scheme to add.
	 * @param overwrite
	 *            flag indicating whether to overwrite the existing element(s) that already exists.
	 * @return Actual Scheme Name added to the manifest file
	 * @throws Exception
	 *             If there is a problem
	 */
	@Override
	public String addScheme(final String scheme, final boolean overwrite) throws Exception
	{
		// The default indentation of 1 only affects the DOM route; the text route uses its own tab
		// count.
		return addScheme(scheme, overwrite, 1);
	}

	/**
	 * Add a scheme to the manifest
	 * 
	 * @param scheme
	 *            The scheme to add.
	 * @param overwrite
	 *            flag indicating whether to overwrite the existing element(s) that already exists.
	 * @param indentation
	 *            The number of tabs to indent the first tab of the intent-filter nodes.
	 * 
	 * @return Actual Scheme Name added to the manifest file
	 * @throws Exception
	 *             If there was a problem.
	 */
	@Override
	public String addScheme(final String scheme, final boolean overwrite, final int indentation) throws Exception
	{
		final XmlNode applicationNode = m_manifestNode.selectSingleNode("//application");
		// The leading // searches the whole manifest for the intent-filter whose action is MAIN
		// and whose category is LAUNCHER. Its parent activity is taken below.
		final String mainActionIntentXpath = "//intent-filter[action/@name='android.intent.action.MAIN' and category/@name='android.intent.category.LAUNCHER']";
		XmlNode mainActionIntentNode = applicationNode.selectSingleNode(mainActionIntentXpath);
		
		// this check verifies that the manifest contains a MAIN and LAUNCHER intent node
		if (mainActionIntentNode == null)
		{
			// Without a launcher activity there is nowhere to attach the scheme, so
			// instrumentation stops here.
			s_log.error("Intent Filter node with MAIN and LAUNCHER elements was not found. Unable to proceed.");
			throw new InstrumentationException("InstrumentationException.MainLauncherIntentNodeNotFound");
		}
		
		// Selecting the parent node 'Activity' node which contains the 'intent-filter' node.
		final XmlNode activityNode = mainActionIntentNode.getParentXmlNode();
		
		// The leading // makes this search the whole manifest, not just this activity. A matching
		// scheme anywhere counts as already added.
		final XmlNode intentFilterNode = activityNode.selectSingleNode("//intent-filter[data/@scheme='" + scheme + "']");

		// If we have not added scheme to the manifest, add it!
		if (intentFilterNode == null)
		{
			s_log.info("Adding the intent \"" + scheme + "\" to the manifest.");
		
			// Look for an existing TouchTest scheme; it is overwritten only if requested.
			final XmlNode existingDataNode = activityNode.selectSingleNode("intent-filter/data[starts-with(@scheme, 'touchtest-')]");

			// This is the base tab count for the text route. The data child is indented 2 + 2 = 4
			// tabs.
			int intentFilterTabs = 2;
			// Matches, in the manifest text, an intent-filter whose first child is a data element
			// with a scheme starting "touchtest-".
			Matcher existingTouchTestIntentMatcher = createMatcher(c_touchTestPattern);

			// Both the DOM lookup and the text match must succeed to treat the scheme as existing.
			// If either fails, a new intent-filter is added instead.
			if (existingDataNode != null && existingTouchTestIntentMatcher.find())
			{
				if (overwrite)
				{
					// The DOM attribute and the manifest text are both changed, so they agree
					// whichever one is later saved.
					existingDataNode.setAttribute("android:scheme", scheme);
				
					String regexMatch = existingTouchTestIntentMatcher.group();
					// This is the absolute offset of the intent-filter match in the manifest text.
					int regexStartIndex = existingTouchTestIntentMatcher.start();
					
					// Need to change the scheme name
					existingTouchTestIntentMatcher = createMatcher(c_dataPattern, regexMatch);
					// The fallback passed here is intentFilterTabs + 2, which is 4 tabs.
					String dataIndents = getIndentation(c_dataPattern, regexMatch, intentFilterTabs + 2);
					// If the inner data element is not found, the whole intent-filter match and
					// its start are replaced instead.
					if (existingTouchTestIntentMatcher.find())
					{
						// This adds the inner offset to make it absolute. For example, an outer
						// match at 1200 and data at offset 40 inside it gives 1240.
						regexStartIndex += existingTouchTestIntentMatcher.start();
						regexMatch = existingTouchTestIntentMatcher.group();
					}
		
					String quoteStr = "\"";
					String schemeEntryValue = "android:scheme=" + quoteStr + scheme + quoteStr;
					
					// Create the new intent data
					String newSchemeElement = createElement("data", dataIndents, false, false, new String[] { schemeEntryValue });
				
					replaceInManifest(regexStartIndex, regexMatch, newSchemeElement);
					return scheme;
				}
				else
				{
					s_log.debug("The url scheme \"" + existingDataNode.getAttribute("android:scheme") + "\" has already been added; skipping.");
					// The existing scheme is returned, and it can differ from the one requested,
					// so callers must use the return value.
					return existingDataNode.getAttribute("android:scheme");
				}
			}
			else
			{
				if (m_shouldPerformDOMModification)
				{
					createIntentFilterNodeInDOM(scheme, indentation, activityNode);
				}
				else
				{
					// Only the DOM route uses the indentation argument; the text route always uses
					// intentFilterTabs.
					createIntentFilterNodeInStringFormat(scheme, intentFilterTabs);	
				}
			}
		}
		else
		{
			// The path already exists; do not add it
			s_log.debug("The intent \"" + scheme + "\" has already been added; skipping.");
		}
		// The requested scheme is also returned when it was already present.
		return scheme;
	}
	
	/**
	 * Creates an intent-filter node for the scheme in the activity that holds the MAIN/LAUNCHER
	 * intent filter, working on the manifest text with regular expressions.
	 * 
	 * @param scheme
	 *            The scheme to add.
	 * 
	 * @param intentFilterTabs
	 *            The number of additional tabs used for the child elements of the intent-filter node
	 */
	private void createIntentFilterNodeInStringFormat(final String scheme, final int intentFilterTabs) 
	{
		String quoteStr = "\"";
		
		String intentFilterText = null;
		String intentFilterIndents = null;
		
		// Matches from the MAIN/LAUNCHER intent-filter up to the closing tag of its activity
		Matcher intentMatcher = createMatcher(c_intentFilterPattern);
		
		// int to store location of the first match for MAIN/LAUNCHER
		int idx = 0;

		// If no MAIN/LAUNCHER intent-filter is found in the text, an exception is thrown and
		// nothing is inserted.
		if (intentMatcher.find())
		{
			intentFilterText = intentMatcher.group();
			
			// idx is the starting index of the match in the manifest
			idx = intentMatcher.start();
			
			// Indentation of the intent-filter element
			intentFilterIndents = getIndentation(c_intentFilterPattern,
					intentFilterText, 3);
			
			// Indentation of the child elements, taken from the MAIN action element
			String childIndents = getIndentation(c_intentFilterChildIndentationPattern,
					intentFilterText, 2 + intentFilterTabs);
			// This searches only inside the matched text, so the offset it finds is relative to
			// idx.
			intentMatcher = createMatcher(c_activityIndentationPattern, intentFilterText);
			
			// idx + intentMatcher.start() provides an absolute start for the closing </activity> tag
			if (intentMatcher.find())
			{
				// For example, a match starting at 500 with </activity> at offset 300 inserts at
				// 800. If no closing tag is found, idx stays at the start of the match.
				idx += intentMatcher.start();
			}
	
			int replaceIdx = idx;

			boolean isStartElement = true;
			
			// Start the string construction
			StringBuilder newIntentFilterNode = new StringBuilder();
			// The leading newline puts the new intent-filter on its own line after the previous
			// content.
			newIntentFilterNode.append("\n");
			newIntentFilterNode.append(intentFilterIndents);
			newIntentFilterNode.append(createElement("intent-filter", isStartElement));

			// c_schemes is static, so this assignment is shared by every instance. The loop also
			// needs c_schemes to be at least as long as c_intentFilterChildElementNames.
			c_schemes[0] = "android:scheme=" + quoteStr + scheme + quoteStr;
				
			// Each child element of the new intent-filter uses the child indentation
			for(int i = 0; i < c_intentFilterChildElementNames.length; i++)
			{
				String elementContents = createElement(c_intentFilterChildElementNames[i], childIndents, false, new String[] { c_schemes[i] });
				newIntentFilterNode.append(elementContents);
			}
			
			// Close the intent-filter tag
			newIntentFilterNode.append("\n");
			newIntentFilterNode.append(intentFilterIndents);
			newIntentFilterNode.append(createElement("intent-filter", false));
			newIntentFilterNode.append("\n");

			// Insert the new intent-filter node before the closing tag of the activity
			boolean isBeforeFirst = false;
			// Inserting at the start of the closing tag's line, including its leading whitespace,
			// places the new node just before </activity>.
			insertElement(newIntentFilterNode.toString(), "intent-filter", replaceIdx, isBeforeFirst);
		}
		else
		{
			s_log.error("Pattern matcher failed to detect the intent-filter node containing " +
					"action \"android.intent.action.MAIN\" and category \"android.intent.category.LAUNCHER\"." +
					"Pattern matcher needs to be fixed.");
			// Generic error thrown if file can't be parsed 
			throw new InstrumentationException("InstrumentationException.UnableToParseXMLFile", new String[]
			{
				m_manifestFile.getAbsolutePath()
			});
		}
	}
	
	/**
	 * Builds an intent-filter with the scheme, the VIEW action and the BROWSABLE and DEFAULT
	 * categories, so links using the scheme can open the launcher activity.
	 */
	private void createIntentFilterNodeInDOM(final String scheme, final int indentation, final XmlNode activityNode)
	{
		// Create an intent-filter node in the DOM holding the scheme.
			final XmlNode intentFilterNode = new XmlNode(m_manifestXML.createElement("intent-filter"));
			final XmlNode dataNode = new XmlNode(m_manifestXML.createElement("data"));
				dataNode.setAttribute("android:scheme", scheme);
				final XmlNode actionNode = new XmlNode(m_manifestXML.createElement("action"));
				actionNode.setAttribute("android:name", "android.intent.action.VIEW");
				
				// Whitespace text nodes are placed around each child so the serialized DOM stays
				// indented.
				MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
				MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
				intentFilterNode.appendChild(dataNode);
		
				MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
				MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
			intentFilterNode.appendChild(actionNode);

			MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
			
			final String[] CATEGORIES = 
				{
					"android.intent.category.BROWSABLE", 
					"android.intent.category.DEFAULT"
				};
			
			for (String category : CATEGORIES)
			{
				final XmlNode categoryNode = new XmlNode(m_manifestXML.createElement("category"));
				categoryNode.setAttribute("android:name", category);
	
				MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation);
				intentFilterNode.appendChild(categoryNode);
	
				MATTUtilities.appendNewLine(m_manifestXML, intentFilterNode);
			}
			
			// Bring the closing </intent-filter> back one level indent
			MATTUtilities.appendIndentation(m_manifestXML, intentFilterNode, indentation - 1);
		
		// Now add the intent-filter to the 'activity' node
		MATTUtilities.appendIndentation(m_manifestXML, activityNode);
		// The new intent-filter is appended as the last child of the launcher activity.
		activityNode.appendChild(intentFilterNode.getNode());

		MATTUtilities.appendNewLine(m_manifestXML, activityNode);
		// This restores the indentation that precedes the activity's closing tag.
		MATTUtilities.appendIndentation(m_manifestXML, activityNode, indentation - 2);
	}
	
	/**
	 * Get the manifest as a string
	 * 
	 * @return The serialized manifest file.
	 */
	@Override
	public String getManifest()
	{
		if (m_shouldPerformDOMModification)
		{
			try
			{
				return m_manifestXML.getOuterXml();
			}
			catch (Exception e)
			{
				// A serialization failure is logged and null is returned, so callers must handle
				// null.
				s_log.error("Exception received.", e);
				// Unable to return the string
				return null;
			}
		}
		else
		{
			return super.getManifest();
		}
	}

	/**
	 * Save the manifest back to the same file it came from
	 * 
	 * @throws Exception
	 *             If there was a problem.
	 */
	@Override
	public void save() throws Exception
	{
		// Nothing is written in preview mode.
		if (!MATTUtilities.isPreviewMode)
		{
			// In DOM mode the whole document is re-serialized as UTF-8. Otherwise the base class
			// writes the text that was edited with regular expressions.
			if (m_shouldPerformDOMModification)
			{
				// Save the changes made in the XmlDocument object to the manifest file
				FileUtils.writeStringToFile(m_manifestFile, m_manifestXML.getOuterXml(), "UTF-8");
			}
			else
			{
				super.save();
			}
			
		}
	}
	
	/**
	 * Return whether we should perform DOM modification or the regular expression route.
	 * @return True if performing DOM modification.
	 */
	@Override
	public boolean performDOMModification()
	{
		return m_shouldPerformDOMModification;
	}
}
