package com.dalnonex.makeapptouchtestable;

import com.dalnonex.mobileutils.base.MainBase;

/**
 * The command-line start of the tool.
 */
public class MakeAppTouchTestableMain extends MainBase
{
	public static void main(String[] args) throws Exception
	{
		// The constructor runs first: it sets the MATTUtilities names that init reads.
		init(new MakeAppTouchTestable(args));
	}
}
