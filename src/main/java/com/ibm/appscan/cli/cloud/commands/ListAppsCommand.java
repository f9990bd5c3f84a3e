/*
 * Defines an application listing command that calls ListAppsHandler once the command line parses.
 * It has no options, so only a parse failure stops it. The no-argument instance is the prototype
 * CommandManager loads, and createCommand(args) builds the one that runs.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.ListAppsHandler;
import com.ibm.appscan.cli.common.components.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Implements the "list_apps" command, which prints the name and ID of every application. It takes no options.
 */
public class ListAppsCommand extends Command {
	
	private ListAppsHandler m_handler = new ListAppsHandler();
	
	/**
	 * The prototype that is registered.
	 */
	public ListAppsCommand()
	{
		super();
	}
	
	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public ListAppsCommand(String[] args)
	{
		super(args);
	}
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.analyze.namespace"));
		setName(COMMAND_LIST_APPS);
		setDescription(Messages.getMessage("command.listapps.description"));
		setOptions(buildOptions(),false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new ListAppsCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		
		if (cmd == null)
		{
			// Error parsing the command line
			return;
		}
		
		// Nothing from the parsed command line is read; the parse only decides whether the call
		// happens.
		m_handler.listApps();
	}

	/**
	 * Build the options for this command: none
	 */
	protected Options buildOptions() {
		return new Options();
	}
}
