package com.hcl.irx.slice;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.LogManager;
import com.ibm.appscan.common.logging.Message;

import java.io.File;

public class SliceLogManager extends LogManager
{
  private File m_log;

  public SliceLogManager(File logDir, // Directory containing the log file
      String logName) // Name of the log file to use
  {
    // The log file is assigned before init() runs, so it is already available through getLogFile
    // during init.
    m_log = new File(logDir, logName);
    init();
  }

  public File getLogFile()
  {
    return m_log;
  }

  /**
   * Messages that cannot be logged here go to CommonCore's log manager.
   */
  protected void fallbackLog(Message message)
  {
    CommonCore.getLogManager().log(message);
  }
}
