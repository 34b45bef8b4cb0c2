package com.dalnonex.mobileutils.base;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AndroidAPILevel 
{
	/**
	 * The second value is an ordering weight, not the API number. "L" sits between 20 and 21.
	 */
	ANDROID_API_10("10",0),
	ANDROID_API_11("11",1),
	ANDROID_API_12("12",2),
	ANDROID_API_13("13",3),
	ANDROID_API_14("14",4),
	ANDROID_API_15("15",5),
	ANDROID_API_16("16",6),
	ANDROID_API_17("17",7),
	ANDROID_API_18("18",8),
	ANDROID_API_19("19",9),
	ANDROID_API_20("20",10),
	//this is the Android 5.0 keyword that got applied in place of an integer
	ANDROID_API_L("L", 11),
	ANDROID_API_21("21", 12),
	ANDROID_API_22("22", 13),
	ANDROID_API_23("23", 14);

	private String apiName;
	private int apiLevelWeight;

	//populated at runtime; used for fast lookups in getMaxAPILevelNameFromAPILevelNameArray
	public static Map<String, AndroidAPILevel> supportedAPIs = new HashMap<String, AndroidAPILevel>();

	private AndroidAPILevel(String entryName, int entryAPILevelWeight)
	{
		this.apiName = entryName;
		this.apiLevelWeight = entryAPILevelWeight;
	}

	/**
	 * Returns the name of the last declared constant, currently "23", so a newer level must be
	 * appended at the end.
	 */
	public static String getLatestSupportedAPI()
	{
		AndroidAPILevel[] androidAPILevelArray = AndroidAPILevel.values();
		return androidAPILevelArray[androidAPILevelArray.length - 1].apiName;
	}

	/**
	 * Get the highest supported API level from a list of raw API levels
	 * This is used to get the highest API level from a list of android requirements
	 * for example given a list of permissions, this will return the highest
	 * required API level to implement those permissions
	 *
	 * API levels can come only out of this enum; unsupported API levels will return "null"
	 *
	 * @param apiVersionNameList - an array of API version Strings
	 * @param prefixToRemove - a regular expression prefix that needs
	 * to be removed from API version Strings to get just the basic integer part (e.g, "android:targetSdkVersion=")
	 * Pass in an empty string if not needed.
	 *
	 * @return - the highest supported Android API level from this enumeration that is within the API level
	 * Strings parameter passed in. Null if none of the passed in API levels is supported.
	 */
	public static String getMaxAPILevelNameFromAPILevelNameArray(String[] apiVersionNameList,
			String prefixToRemove)
	{
		// The lookup map is filled on the first call only; a map that already holds entries is
		// never refilled.
		if (supportedAPIs.size() == 0)
		{
			for (AndroidAPILevel entry : EnumSet.allOf(AndroidAPILevel.class))
			{
				supportedAPIs.put(entry.apiName, entry);
			}
		}

		AndroidAPILevel returnVal = null;
		int currentMaxAPILevelWeight = -1;

		for (String apiVersionName : apiVersionNameList)
		{
			// Unsupported names keep weight -1, so they can never beat the starting maximum or set
			// returnVal.
			int targetEntryAPILevelWeight = -1;

			//remove prefix, if there is one
			String targetName = apiVersionName.replaceAll(prefixToRemove, "");
			//see how the item compares to the supported API list
			if (supportedAPIs.containsKey(targetName))
			{
				// prefixToRemove is a regular expression. With "android:targetSdkVersion=", the
				// input "android:targetSdkVersion=19" becomes "19", which has weight 9.
				targetEntryAPILevelWeight = supportedAPIs.get(targetName).apiLevelWeight;
			}

			//if the found target API weight is more important, save that instead
			if(targetEntryAPILevelWeight > currentMaxAPILevelWeight)
			{
				currentMaxAPILevelWeight = targetEntryAPILevelWeight;
				//save whole entry because we are interested in return API name
				returnVal = supportedAPIs.get(targetName);

			}
		}

		//no API level entries found
		if (currentMaxAPILevelWeight == -1)
		{
			// Reached for an empty array or when no name matched a constant.
			return null;
		}
		else
		{
			return returnVal.apiName;
		}
	}
}
