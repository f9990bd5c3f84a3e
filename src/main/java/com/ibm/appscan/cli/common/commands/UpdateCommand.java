/*
 * Defines a global, option-less command that runs the update through a new UpdateHandler once the
 * command line parses. The no-argument instance is the prototype CommandManager loads, and
 * createCommand(args) builds the one that runs.
 */
package com.ibm.appscan.cli.common.commands;

import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.common.handlers.UpdateHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Implements the "update" command: when the service offers a newer client, downloads and unpacks
 * it. It takes no options.
 */
public class UpdateCommand extends Command {

	/**
	 * The prototype that is registered.
	 */
	public UpdateCommand() {
		super();
	}

	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public UpdateCommand(String[] args) {
		super(args);
	}

	@Override
	public void configure() {
		setNamespace(Messages.getMessage("namespace.global"));
		setName(COMMAND_UPDATE);
		setDescription(Messages.getMessage("command.update.description"));
		setOptions(buildOptions(), false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new UpdateCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		if (cmd == null)
			return;

		// A fresh handler is made on each run, so no update state carries over between runs.
		new UpdateHandler().runUpdate();
	}

	/**
	 * Build the options for this command: none
	 */
	@Override
	protected Options buildOptions() {
		return new Options();
	}
}
