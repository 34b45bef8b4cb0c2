/*
 * Checks that AndroidAPILevel.getMaxAPILevelNameFromAPILevelNameArray strips the given prefix from
 * each entry and returns the highest supported level name, or null when none qualifies.
 */
package com.dalnonex.mobileutils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The highest supported Android API level of a list.
 */
public class AndroidAPILevelTest
{
	@Test
	public void highestSupportedLevelIsPickedAfterThePrefixIsRemoved()
	{
		// 21 is returned over 19, L and 99, so 99 is not taken and L ranks below 21.
		assertEquals("21", AndroidAPILevel.getMaxAPILevelNameFromAPILevelNameArray(
			new String[] { "android:targetSdkVersion=19", "android:targetSdkVersion=21", "android:targetSdkVersion=L", "android:targetSdkVersion=99" },
			"android:targetSdkVersion="));
		// An empty prefix leaves entries unchanged; L outranks 20 and 9.
		assertEquals("L", AndroidAPILevel.getMaxAPILevelNameFromAPILevelNameArray(new String[] { "20", "L", "9" }, ""));
		// Neither 9 nor 24 yields a result here, so null comes back.
		assertNull(AndroidAPILevel.getMaxAPILevelNameFromAPILevelNameArray(new String[] { "9", "24" }, ""));
	}
}
