/*
 * Defines the "queue_analysis" command. configure registers its name, namespace, description and
 * options. execute reads three optional values from the parsed command line, a scan name ("n"), a
 * scan file ("f") and an application id ("a"), and passes them to a QueueAnalysisHandler. Any
 * option the user leaves out reaches the handler as null. Unlike the info command, execute has no
 * catch block, so anything queueAnalysis throws is not handled here.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.QueueAnalysisHandler;
import com.ibm.appscan.cli.common.components.Command;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class QueueAnalysisCommand extends Command {
	
	/**
	 * Each command instance owns its handler, and createCommand makes a new instance per argument
	 * set.
	 */
	private QueueAnalysisHandler m_handler = new QueueAnalysisHandler();
	
	public QueueAnalysisCommand()
	{
		super();
	}
	
	public QueueAnalysisCommand(String[] args)
	{
		super(args);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.components.Command#configure()
	 */
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.analyze.namespace"));
		setName("queue_analysis");
		setDescription(Messages.getMessage("command.queueanalysis.description"));
		setOptions(buildOptions(),false);
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.components.Command#createCommand(java.lang.String[])
	 */
	@Override
	public Command createCommand(String[] args) {
		return new QueueAnalysisCommand(args);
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
        
        // All three values start as null and are only replaced when the matching option was given,
        // so the handler must accept any combination of nulls.
        String scanName = null;
        String scanFile = null;
        String appId = null;
       
        // Get the scan name
        if (cmd.hasOption("n"))
        {
        	scanName = cmd.getOptionValue("n");
        }
        // Get the scan file
        if (cmd.hasOption("f"))
        {
        	scanFile = cmd.getOptionValue("f");
        }
        // Get the application id
        if (cmd.hasOption("a"))
        {
        	appId = cmd.getOptionValue("a");
        }
        
        // The values are passed in the order name, file, application id, and they are not
        // validated here.
        m_handler.queueAnalysis(scanName, scanFile, appId);
       
	}

	 /**
	  * Build the options for this command
	  */
	 protected Options buildOptions() {
        Options options = new Options();

        // Scan name
        OptionBuilder.hasArg();
        // OptionBuilder holds its settings statically, so the hasArg, withArgName and
        // withDescription calls apply to the option built by the next create() call, which also
        // resets them.
        OptionBuilder.withArgName(Messages.getMessage("option.scanName.argument"));
		OptionBuilder.withDescription(Messages.getMessage("option.scanName.description"));
		// Creating "n" here consumes the builder state, so its argument name does not leak into
		// "a" below.
		options.addOption(OptionBuilder.create("n"));

        // Scan file
		options.addOption("f", true, Messages.getMessage("option.scanFile.description"));
		
		// Application Id
        OptionBuilder.hasArg();
        // The application id is explicitly optional; with "a" omitted, appId reaches the handler
        // as null.
        OptionBuilder.isRequired(false);
        OptionBuilder.withArgName(Messages.getMessage("option.appid.argument"));
        OptionBuilder.withDescription(Messages.getMessage("option.appid.description"));
        options.addOption(OptionBuilder.create("a"));
        
        // "f" is added with the Options shortcut, which takes a value but has no argument name,
        // and none of the three options is required.
        return options;
	 }
	 

}
