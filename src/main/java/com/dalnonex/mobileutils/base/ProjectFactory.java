package com.dalnonex.mobileutils.base;

import com.dalnonex.makeapptouchtestable.titanium.TitaniumNotSupportedProject;

/**
 * One creator for each project kind that Project.getProjects can choose.
 */
public interface ProjectFactory
{
  /**
   * Dummy object to show that a TiApp is not supported.
   */
  Project TITANIUM_NOT_SUPPORTED = new TitaniumNotSupportedProject();
  
  public Project createIOSProject();
  public Project createIPAWrapper();
  public Project createAPKWrapper();
  public Project createAndroidProject();
  public Project createTitaniumIOSProject();
  public Project createTitaniumAndroidProject();
}
