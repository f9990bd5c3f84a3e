/*
 * Runs the Configurator transform on the active scan, turns its outcome into a return code, and
 * reports it through a progress object. A new Configurator is built for each call and gets the log
 * and config folders given earlier through the setters. After a transform, log messages of
 * severity 2 or more that it added are replayed to the progress. For an incomplete transform, the
 * missing dependencies are reported per target and kept for getMissingDependencies.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransformHandler
{
	private File m_logDir = null;
	private File m_configDir = null;
	/**
	 * Starts empty; each incomplete transform replaces it with the Configurator's own map, and no
	 * other path changes it.
	 */
	private Map<IScanTarget, List<String>> m_missingDependencies = new HashMap<IScanTarget, List<String>>();

	public void setLogDir(File logDir)
	{
		m_logDir = logDir;
	}
	
	public void setConfigDir(File configDir)
	{
		m_configDir = configDir;
	}
	
	public int transform()	
	{
		return transform(null);
	}

	/**
	 * @param progressTracker the progress to report on; null for one bound to the active scan.
	 * @return 0 when complete, 1 when incomplete, -1 otherwise.
	 */
	public int transform(IProgress progressTracker)
	{
	    // Stays -1 when no scan is open, when the scan is already transformed, or when the
	    // transform throws.
	    int rc = -1;
	    
	    IScan scan = ScanManager.getInstance().getActiveScan();
	    IProgress progress = progressTracker != null ? progressTracker : new ProgressAdapter(scan);
	    
        if (scan == null)
        {
            progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
        }
        else if (ScanManager.isTreeTransformed(scan))
        {
            progress.setStatus(new Message(Message.WARNING, Messages.ERR_TRANSFORMED));
        }
        else
        {
            Configurator configurator = new Configurator(scan);
            configurator.setLogDir(m_logDir);
            configurator.setConfigDir(m_configDir);
        	
            // Counted before and after the transform, so the messages it logs are the ones shown
            // below; what the progress prints after it is logged too and not shown again.
            int messageCount = scan.getLogManager().getMessages().size();
            // -1 marks "not yet counted"; if the transform throws before counting, the catch
            // counts instead. If the throw comes later, while dependencies are reported, the
            // earlier count is kept, so those reports are not replayed.
            int end = -1;
            try
            {
                progress.setStatus(new Message(Message.INFO, Messages.JOB_GENERATE));
                
                boolean complete = configurator.transform(progress);
                end = scan.getLogManager().getMessages().size();
                if (complete)
                {
                    rc = 0;
                    CommonCLICore.getIOConsole().println(Messages.GENERATE_OK);
                }
                else
                {
                    rc = 1;
                    
                    progress.setStatus(new Message(Message.ERROR, Messages.bind(Messages.GENERATE_INCOMPLETE, configurator.getLogFile())));
                    
                    Map<IScanTarget, List<String>> deps = configurator.getMissingDependencies();
                    m_missingDependencies = deps;
                    // Each target gives one warning with its path, followed by one tab-indented
                    // warning per missing dependency.
                    Iterator<IScanTarget> iter = deps.keySet().iterator();
                    while(iter.hasNext())
                    {
                        IScanTarget target = iter.next();
                        progress.setStatus(new Message(Message.WARNING, Messages.bind(Messages.GENERATE_MISSING_PKG, target.getPath())));
                        
                        for(String dep : deps.get(target))
                        {
                            progress.setStatus(new Message(Message.WARNING, "\t" + dep)); //$NON-NLS-1$
                        }
                    }
                }
            }
            catch(Exception e)
            {
                if (end == -1)
                    end = scan.getLogManager().getMessages().size();
                progress.setStatus(new Message(e));
                rc = -1;
            }
            finally
            {
                if (messageCount != -1)
                {
                    List<Message> messages = scan.getLogManager().getMessages();
                    // Replays only the slice logged during the transform: with messageCount 5 and
                    // end 8, indices 5, 6 and 7 are checked, and those of severity 2 or more are
                    // set on the progress.
                    for (int i = messageCount; i < end; i++)
                    {
                        Message message = messages.get(i);
                        
                        if (message.getSeverity() >= 2)
                        {
                            progress.setStatus(message);
                        }
                    }
                }
            }
        }
        
        return rc;
	}

	/**
	 * @return the targets that missed dependencies in the last incomplete transform, each with what
	 *         it misses; empty otherwise.
	 */
	public Map<IScanTarget, List<String>> getMissingDependencies()
	{
		return m_missingDependencies;
	}
}
