/*
 * Provides process-wide, lazily created singletons for the CLI: a command manager, console and
 * prompt, plus a log manager and directory locator taken from CommonCore.
 */
package com.ibm.appscan.cli.common;

import com.ibm.appscan.cli.common.components.CommandManager;
import com.ibm.appscan.cli.common.components.Console;
import com.ibm.appscan.cli.common.components.Prompt;
import com.ibm.appscan.cli.common.model.ICommandManager;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.cli.common.model.IPrompt;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.DirectoryLocator;
import com.ibm.appscan.common.logging.ILogManager;

public class CommonCLICore
{
	
	/**
	 * Each field stays null until its getter first runs and is then reused by every caller, so
	 * DefaultShell and ProgressAdapter share one console.
	 */
	private static ICommandManager m_commandManager = null;
	private static IConsole m_console = null;
	private static IPrompt m_prompt = null;
	
	public synchronized static ICommandManager getCommandManager()
	{
		if (m_commandManager == null)
		{
			m_commandManager = new CommandManager();
		}
		
		return m_commandManager;
	}
	

	public synchronized static ILogManager getLogManager()
	{
		return CommonCore.getLogManager();
	}

	public synchronized static DirectoryLocator getDirectoryLocator() {
		return CommonCore.getDirectoryLocator();
	}
	
	/**
	 * On the first call the console is also handed to CommonCore, and a shutdown hook closes it
	 * when the JVM exits; unlike getCommandManager this method is not synchronized.
	 */
	public static IConsole getIOConsole()
	{
		if (m_console == null)
		{
			m_console = new Console();
			CommonCore.setIOConsole(m_console);
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                @Override
                public void run() {
                    m_console.close();
                }
            }));
		}
		
		return m_console;
	}
	
	public static IPrompt getPrompt()
	{
	  if (m_prompt == null)
	  {
	    m_prompt = new Prompt();
	  }
	  
	  return m_prompt;
	}

}
