package com.dalnonex.makeapptouchtestable;

import com.dalnonex.makeapptouchtestable.android.MattAndroidProject;
import com.dalnonex.mobileutils.base.Project;
import com.dalnonex.mobileutils.base.ProjectFactory;

/**
 * Creates the projects this edition handles: Android projects. Every folder without a root
 * AndroidManifest.xml (Gradle layouts included) goes to createIOSProject, which also gives an
 * Android project, whose validation then looks for the manifest under src/main.
 */
public class MattProjectFactory implements ProjectFactory
{
	@Override
	public Project createIOSProject()
	{
		return new MattAndroidProject();
	}

	@Override
	public Project createIPAWrapper()
	{
		return new WrapperNotSupportedProject();
	}

	@Override
	public Project createAPKWrapper()
	{
		return new WrapperNotSupportedProject();
	}

	@Override
	public Project createAndroidProject()
	{
		return new MattAndroidProject();
	}

	@Override
	public Project createTitaniumIOSProject()
	{
		return TITANIUM_NOT_SUPPORTED;
	}

	@Override
	public Project createTitaniumAndroidProject()
	{
		return TITANIUM_NOT_SUPPORTED;
	}
}
