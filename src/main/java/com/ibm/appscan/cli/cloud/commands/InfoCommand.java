/*
 * Defines the "info" command, which reports details of one analysis job. configure registers the
 * command's name, namespace, description and options. After parsing, execute reads the job id from
 * option "i" and whether the "json" flag is set, and passes both to an InfoHandler. An
 * AppScanException from the handler is both logged and printed to the console. The "json" option
 * is only defined when the V2 APIs are in use, so without them cmd.hasOption("json") is false and
 * the handler is always asked for plain output.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.InfoHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.WebServiceUtil;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class InfoCommand extends Command {
	
	/**
	 * Each InfoCommand gets its own handler, and createCommand builds a new instance for every
	 * argument set, so handler state is not shared between runs.
	 */
	private InfoHandler m_handler = new InfoHandler();
	
	public InfoCommand()
	{
		super();
	}
	
	public InfoCommand(String[] args)
	{
		super(args);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.components.Command#configure()
	 */
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.analyze.namespace"));
		setName("info");
		setDescription(Messages.getMessage("command.info.description"));
		setOptions(buildOptions(),false);
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.components.Command#createCommand(java.lang.String[])
	 */
	@Override
	public Command createCommand(String[] args) {
		// This is the factory the command framework calls with the user's arguments; configure and
		// execute then run on the returned instance.
		return new InfoCommand(args);
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.components.Command#execute()
	 */
	@Override
	public void execute() {
        CommandLine cmd = getCommandLine();
		
        if (cmd == null)
        {
        	// Error parsing the command line
            return;
        }
        
        // jobId stays null only if "i" is absent; buildOptions marks "i" as required, so a normal
        // parse always supplies it.
        String jobId = null;
        // Get the Job Id
        if (cmd.hasOption("i"))
        {
        	jobId = cmd.getOptionValue("i");
        }
        
        try
        {
	        // The json flag is passed as a plain boolean, so its presence is all that matters.
	        m_handler.info(jobId, cmd.hasOption("json"));
        }
        catch (AppScanException e)
		{
			// The same message goes to the log and to the console, so the user sees the failure
			// even when logging is not shown.
			CommonCLICore.getLogManager().log(new Message(e));
			CommonCLICore.getIOConsole().println(new Message(e));
		}
        
       
	}

	 /**
	  * Build the options for this command
	  */
	 protected Options buildOptions() {
        // OptionBuilder keeps its settings in static state: each group of calls below configures
        // the next option, and create() builds that option and resets the builder, so every group
        // must end with create() before the next one starts.
        Options options = new Options();

        // Job Id option
        OptionBuilder.hasArg(true);
        OptionBuilder.withArgName(Messages.getMessage("option.jobid.argument"));
        OptionBuilder.isRequired();
        OptionBuilder.withDescription(Messages.getMessage("option.jobid.description"));
        // This is the job id read as "i" in execute; isRequired on the line before makes parsing
        // fail when it is missing.
        options.addOption(OptionBuilder.create("i"));
        
        // 'json' option (only on v2 APIs)
        if (WebServiceUtil.isV2APIs())
        {
	        // No hasArg call precedes this create(), so "json" is a flag without a value.
	        OptionBuilder.withDescription(Messages.getMessage("option.json.description"));
	        options.addOption(OptionBuilder.create("json"));
        }

        return options;
   }


}
