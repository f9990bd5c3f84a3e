/*
 * Defines a result download command: the required job ID, plus an optional type and save location,
 * go to GetResultHandler. The no-argument instance is the prototype CommandManager loads, and
 * createCommand(args) builds the one that runs. A handler failure is logged and printed rather
 * than thrown.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.GetResultHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * Implements the "get_result" command, which downloads the results of one scan (-t html or zip, -d file or directory). The scan is named by the required -i option.
 */
public class GetResultCommand extends Command {
	
	private GetResultHandler m_handler = new GetResultHandler();
	
	/**
	 * The prototype that is registered.
	 */
	public GetResultCommand()
	{
		super();
	}
	
	/**
	 * A command that parses the given arguments.
	 * @param args the arguments after the command name
	 */
	public GetResultCommand(String[] args)
	{
		super(args);
	}
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.report.namespace"));
		setName(COMMAND_GET_RESULT);
		setDescription(Messages.getMessage("command.getresult.description"));
		setOptions(buildOptions(),false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new GetResultCommand(args);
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
			// getOptionValue returns null for an option that was not given, so an absent type or
			// save location reaches the handler as null.
			m_handler.getResult(cmd.getOptionValue(OPTION_JOBID), cmd.getOptionValue(OPTION_TYPE), cmd.getOptionValue("d"));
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

		// Result type: html (default) or zip
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.resulttype.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.resulttype.description"));
		options.addOption(OptionBuilder.create(OPTION_TYPE));

		// Save location
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("command.getresult.path.name"));
		OptionBuilder.withDescription(Messages.getMessage("command.getresult.path.description"));
		// "d" is a literal option name, not a shared constant, so it must stay equal to the
		// getOptionValue("d") call in execute.
		options.addOption(OptionBuilder.create("d"));

		return options;
	}
}
