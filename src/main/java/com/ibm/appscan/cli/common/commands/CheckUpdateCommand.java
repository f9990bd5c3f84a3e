/*
 * Defines a global, option-less command that asks a new UpdateHandler whether a newer client
 * exists once the command line parses. The no-argument instance is the prototype CommandManager
 * loads, and createCommand(args) builds the one that runs.
 */
package com.ibm.appscan.cli.common.commands;

import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.common.handlers.UpdateHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Implements the "checkUpdate" command: tells whether the service offers a newer client. It
 * takes no options.
 */
public class CheckUpdateCommand extends Command {

	/**
	 * The prototype that is registered.
	 */
	public CheckUpdateCommand() {
		super();
	}

	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public CheckUpdateCommand(String[] args) {
		super(args);
	}

	@Override
	public void configure() {
		setNamespace(Messages.getMessage("namespace.global"));
		setName(COMMAND_CHECK_UPDATE);
		setDescription(Messages.getMessage("command.checkupdate.description"));
		setOptions(buildOptions(), false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new CheckUpdateCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		if (cmd == null)
			return;

		// The boolean result is not used here. A new handler is made on every run, so nothing is
		// kept between checks.
		new UpdateHandler().isUpdateAvailable();
	}

	/**
	 * Build the options for this command: none
	 */
	@Override
	protected Options buildOptions() {
		return new Options();
	}
}
