/*
 * Defines a cancel command that passes its required job ID option to CancelHandler. The
 * no-argument instance is the prototype that CommandManager loads; createCommand(args) builds the
 * instance that parses and executes. Handler failures are both logged and printed to the console,
 * not thrown.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.CancelHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Implements the "cancel" command, which cancels one scan and removes it. The scan is named by the required -i option.
 */
public class CancelCommand extends Command {
	
	private CancelHandler m_handler = new CancelHandler();
	
	/**
	 * The prototype that is registered.
	 */
	public CancelCommand()
	{
		super();
	}
	
	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public CancelCommand(String[] args)
	{
		super(args);
	}
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.analyze.namespace"));
		setName(COMMAND_CANCEL);
		setDescription(Messages.getMessage("command.cancel.description"));
		setOptions(buildOptions(),false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new CancelCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		
		if (cmd == null)
		{
			// Error parsing the command line
			return;
		}
		
		try
		{
			// The option is required, so Commons CLI fails the parse when it is absent.
			m_handler.cancel(cmd.getOptionValue(OPTION_JOBID));
		}
		catch (AppScanException e)
		{
			CommonCLICore.getLogManager().log(new Message(e));
			CommonCLICore.getIOConsole().println(new Message(e));
		}
	}

	/**
	 * Build the options for this command
	 */
	protected Options buildOptions() {
		Options options = new Options();

		// Job Id option
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.jobid.argument"));
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(Messages.getMessage("option.jobid.description"));
		options.addOption(OptionBuilder.create(OPTION_JOBID));

		return options;
	}
}
