/*
 * Ends the JVM with status zero, first printing "Bye" through the shared console unless asked to
 * stay silent.
 */
package com.ibm.appscan.cli.common.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.model.IConsole;

public class ExitHandler{
	
	private IConsole m_console;
	
	public ExitHandler(){
		m_console = CommonCLICore.getIOConsole();
	}
	
	public void performExit(boolean silent){
		if (!silent){
			m_console.println("Bye");
		}
		System.exit(0);
	}
}
