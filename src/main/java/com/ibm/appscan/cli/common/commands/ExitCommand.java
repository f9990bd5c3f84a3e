/*
 * Defines a global command that ends the shell through ExitHandler. It answers both to its name
 * and to an alias, and CommandManager matches either one.
 */
package com.ibm.appscan.cli.common.commands;

import com.ibm.appscan.cli.common.CLIConstants;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.common.handlers.ExitHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * Ends the interactive shell: exit, or quit.
 */
public class ExitCommand extends Command implements CLIConstants
{

	/** The prototype that is registered. */
	public ExitCommand() {
		super();
	}

	/** @param args the arguments after the command name */
	public ExitCommand(String[] args) {
		super(args);
	}

	@Override
	public void configure() {
		setNamespace(Messages.getMessage("namespace.global"));
		setName(COMMAND_EXIT);
		setAlias(COMMAND_QUIT);
		setDescription(Messages.getMessage("command.exit.description"));
		// The empty options are set here directly, so configure never uses buildOptions, which
		// returns null.
		setOptions(new Options(), false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new ExitCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();

		if (cmd == null) {
			return;
		}

		new ExitHandler().performExit(false);
	}

	@Override
	protected Options buildOptions() {
		return null;
	}
}
