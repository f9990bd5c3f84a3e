/*
 * Defines the get_report command, which turns command-line options into one call on
 * GetReportHandler to queue, poll and download a report. configure registers the namespace, name,
 * description, the option set from buildOptions and the log-level options. execute reads the
 * parsed command line and sets the three boolean flags on the handler first, because getResult
 * reads them when it builds the report settings. It then passes the option values to getResult,
 * which validates them and reports its own problems through the progress adapter.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.GetReportHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.json.JSONException;

public class GetReportCommand extends Command {

	public GetReportCommand() {
		super();
	}
	
	public GetReportCommand(String[] args) {
		super(args);
	}
	
	/**
	 * Each command instance owns one handler, and createCommand builds a fresh instance, so flags
	 * set in one run stay with that instance only.
	 */
	private GetReportHandler m_handler = new GetReportHandler();
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.report.namespace"));
		setName("get_report");
		setDescription(Messages.getMessage("command.getreport.description"));
		
		setOptions(buildOptions(), false);
		
		enableLogLevelOptions();
	}

	@Override
	public Command createCommand(String[] args) {
		return new GetReportCommand(args);
	}
	
	
	@Override
	public int getLogLevel(CommandLine cmd) {
		// Debug level 0 needs all three conditions: log-level options enabled, debug mode on and
		// -X given. Otherwise the level is 1.
		if(getEnableLogLevels() && getDebug() && cmd.hasOption("X"))
			return 0;
		
		return 1;
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		// With no parsed command line nothing runs and nothing is reported.
		if(cmd == null)
			return;

		if(cmd.hasOption("applyPolicies"))
			m_handler.setApplyPolicies(true);
		if(cmd.hasOption("dtoc"))
			m_handler.setTableOfContent(false);
		if(cmd.hasOption("ds"))
			m_handler.setSummary(false);
		
		try {
			// Arguments go in getResult's order: i is the scan id, then t type, s scope, d save
			// location, f format, rt regulation type, title and locale. Optional options that are
			// absent arrive as null, and the handler swaps in its defaults.
			m_handler.getResult(cmd.getOptionValue("i"), cmd.getOptionValue("t"), cmd.getOptionValue("s"), cmd.getOptionValue("d"), cmd.getOptionValue("f"), cmd.getOptionValue("rt"), cmd.getOptionValue("title"), cmd.getOptionValue("locale"));
		} catch (AppScanException | JSONException e) {
				// The failure is logged and printed to the console but not rethrown, so execute
				// always returns normally.
				CommonCLICore.getLogManager().log(new Message(e));
				CommonCLICore.getIOConsole().println(new Message(e));
		}

	}

	
	@Override
	protected Options buildOptions() {
		Options options = new Options();
		
		// OptionBuilder keeps static settings that create consumes and resets, so each block's
		// calls must directly precede its create call.
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.reporttype.argument"));
		// Options t, i and s are required, so parsing fails before execute if any is absent.
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(Messages.getMessage("option.reporttype.description"));
		options.addOption(OptionBuilder.create("t"));
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.reporttarget.argument"));
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(Messages.getMessage("option.reporttarget.description"));
		options.addOption(OptionBuilder.create("i"));
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.reportscope.argument"));
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(Messages.getMessage("option.reportscope.description"));
		options.addOption(OptionBuilder.create("s"));
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.extension.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.extension.description"));
		options.addOption(OptionBuilder.create("f"));
		
		OptionBuilder.hasArg(true);		
		OptionBuilder.withArgName(Messages.getMessage("command.getresult.path.name"));		
		OptionBuilder.withDescription(Messages.getMessage("command.getresult.path.description"));		
		options.addOption(OptionBuilder.create("d"));
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.regreport.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.regreport.description"));
		options.addOption(OptionBuilder.create("rt"));

		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.reporttitle.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.reporttitle.description"));
		options.addOption(OptionBuilder.create("title"));
		
		OptionBuilder.hasArg(true);
		OptionBuilder.withArgName(Messages.getMessage("option.reportlocale.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.reportlocale.description"));
		options.addOption(OptionBuilder.create("locale"));
		
		// applyPolicies, dtoc and ds take no argument; execute only checks whether each is
		// present.
		OptionBuilder.withDescription(Messages.getMessage("option.applypolicies.description"));
		options.addOption(OptionBuilder.create("applyPolicies"));
		
		OptionBuilder.isRequired(false);
		OptionBuilder.withArgName(Messages.getMessage("option.disable.tableofcontent.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.disable.tableofcontent.description"));
		options.addOption(OptionBuilder.create("dtoc"));
		
		OptionBuilder.isRequired(false);
		OptionBuilder.withArgName(Messages.getMessage("option.disable.summary.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.disable.summary.description"));
		options.addOption(OptionBuilder.create("ds"));
		
		return options;
		
	}
	
}
