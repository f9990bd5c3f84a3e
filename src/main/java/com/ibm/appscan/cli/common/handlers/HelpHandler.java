/*
 * Prints CLI help through the shared console. It can print a general page that lists the
 * registered commands grouped by namespace, or the help of one named command. Both the console and
 * the command manager are fetched from CommonCLICore when the handler is built, so that core must
 * be set up first.
 */
package com.ibm.appscan.cli.common.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.common.model.ICommand;
import com.ibm.appscan.cli.common.model.ICommandManager;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.logging.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HelpHandler {

	private IConsole m_console;
	
	private ICommandManager m_commandManager;
	
	public HelpHandler()
	{
		m_console = CommonCLICore.getIOConsole();
		m_commandManager = CommonCLICore.getCommandManager();
		
	}
	
	public void printHelp() {
		
		Collection<ICommand> registeredCommands = m_commandManager.getRegisteredCommands();
		
		// Keys are namespaces, and each list keeps first-seen order and skips commands already
		// added. Every registered command must be a Command, or the cast throws.
		Map<String, List<ICommand>> processedCommands = new HashMap<String, List<ICommand>>();
		for (ICommand cmd: registeredCommands){
			if (!processedCommands.containsKey(((Command)cmd).getNamespace()))
				processedCommands.put(((Command)cmd).getNamespace(), new ArrayList<ICommand>());
			
			List<ICommand> commands = processedCommands.get(((Command)cmd).getNamespace());
			
			if (!commands.contains(cmd))
				commands.add(cmd);
			
		}
		
		m_console.println(Messages.getMessage("command.help.usage"));
		m_console.println("\n");
		m_console.println(Messages.getMessage("command.help.page.description"));
		
		
		// iterate through namespace groups
		Iterator<String> iter = processedCommands.keySet().iterator();
		// Keys come from a HashMap, so the namespace groups print in no fixed order.
		while (iter.hasNext()){
			String namespace = iter.next();
			m_console.println("\n");
			// print namespace
			m_console.println(namespace);
			
			List<ICommand> commands = processedCommands.get(namespace);
			for (ICommand cmd: commands)
			{
				String alias = ((Command)cmd).getAlias();
				// The name, plus "/alias" when an alias is set, is left-justified in 20 columns
				// and the description in 80. Longer values are not cut, so they push the row
				// wider.
				m_console.println(String.format("\t%-20s %-80s"
										,((Command)cmd).getName() + (alias == null ? "" : "/" + alias)
										,((Command)cmd).getDescription()));
			}
		}
	}

	public void printHelp(String command) {
		// An unknown name prints an error Message and returns without creating anything.
		if (!m_commandManager.hasCommand(command)){
			m_console.println(new Message(Message.ERROR, Messages.getMessage("command.invalid", command)));
			return;
		}

		// A command instance is built with null as its second argument only so that it can print
		// its own help.
		ICommand cmd = m_commandManager.createCommand(command, null);
		cmd.printHelp();
		
		return;
	}
}
