/*
 * Defines a scan listing command that calls ListHandler once the command line parses. It has no
 * options, so only a parse failure stops it. The no-argument instance is the prototype
 * CommandManager loads, and createCommand(args) builds the one that runs.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.ListHandler;
import com.ibm.appscan.cli.common.components.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Implements the "list" command, which prints the ID of every scan. It takes no options.
 */
public class ListCommand extends Command {
	
	private ListHandler m_handler = new ListHandler();
	
	/**
	 * The prototype that is registered.
	 */
	public ListCommand()
	{
		super();
	}
	
	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public ListCommand(String[] args)
	{
		super(args);
	}
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.analyze.namespace"));
		setName(COMMAND_LIST);
		setDescription(Messages.getMessage("command.list.description"));
		setOptions(buildOptions(),false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new ListCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		
		if (cmd == null)
		{
			// Error parsing the command line
			return;
		}
		
		// No parsed value is used; a successful parse is the only condition for the call.
		m_handler.list();
	}

	/**
	 * Build the options for this command: none
	 */
	protected Options buildOptions() {
		return new Options();
	}
}
