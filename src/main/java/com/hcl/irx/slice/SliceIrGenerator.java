/*
 * Adapts IRGenerator to work directly in the save location's file path and to skip metrics.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.internal.config.IRGenerator;

import java.io.File;

public class SliceIrGenerator extends IRGenerator
{
  public SliceIrGenerator(SaveLocation location,
                          File configDir)
  {
    super(location, configDir);
  }

  protected String getWorkLocation()
  {
    return getSaveLocation().getFile().getAbsolutePath();
  }

  protected boolean skipMetrics()
  {
    return true;
  }
}
