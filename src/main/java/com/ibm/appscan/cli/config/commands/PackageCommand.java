/*
 * Defines the "package" command. Its execute() reads an assessment file, a save location and a
 * name from the parsed command line and passes them to PackageHandler.packFile together with the
 * fixed extension ".ozasmt". The options are added straight to the Options set without groups.
 * getVisibleOptions() drops the "ne" switch, while execute() still honours it by setting the
 * NO_ENCRYPT system property.
 */
package com.ibm.appscan.cli.config.commands;

import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.handlers.PackageHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PackageCommand extends Command {
	/**
	 * Created on the first execute() call that gets a command line, then reused afterwards.
	 */
	private PackageHandler m_handler;
	
	public PackageCommand()
    {
    }

    /**
     * Constructor that parses the input arguments upon construction.
     */
    public PackageCommand(String[] args)
    {
        super(args);
    }

	@Override
	public void configure() {
		setNamespace(Messages.NAMESPACE_CONFIGURATION);
		setName("package"); //$NON-NLS-1$ 
		setDescription(Messages.PACKAGE_COMMAND_DESCRIPTION);
		// Passes false where PrepareCommand passes true, and calls no enableLogLevelOptions().
		setOptions(buildOptions(), false);

	}

	@Override
	public Command createCommand(String[] args) {
		return new PackageCommand(args);
	}

	@Override
	public void execute() {

        CommandLine cmd = getCommandLine();
        if (cmd == null)
            return;// everything is already handled.
        
        if (null == m_handler) {
        	m_handler = new PackageHandler();
        }
        
        // Each value stays null when its option is missing. Here "f" names the assessment file,
        // not an output format as in PrepareCommand.
        String assessment = null;
        String saveLocation = null;
        String name = null;
        
        if (cmd.hasOption("f")) { //$NON-NLS-1$ 
        	assessment = cmd.getOptionValue("f"); //$NON-NLS-1$ 
        }
        
        if (cmd.hasOption("d")) { //$NON-NLS-1$ 
        	saveLocation = cmd.getOptionValue("d"); //$NON-NLS-1$ 
        }
        
        if (cmd.hasOption("n")) { //$NON-NLS-1$ 
        	name = cmd.getOptionValue("n"); //$NON-NLS-1$ 
        }
        
        if (cmd.hasOption("ne")) {
        	// hidden option that turns off encryption of the package
        	System.setProperty("NO_ENCRYPT", ""); //$NON-NLS-1$ 
        }

		// The argument order is name, save location, extension, assessment, which differs from the
		// order the options are read above.
		m_handler.packFile(name, saveLocation, ".ozasmt", assessment); //$NON-NLS-1$ 
	}
	
	@Override
	protected Options getVisibleOptions(Options options) {
        Options visibleOptions = new Options();

        // The cast is needed because getOptions() returns a raw collection.
        for (Object obj : options.getOptions())
        {
            Option opt = (Option)obj;
            if (!"ne".equals(opt.getOpt())) { //$NON-NLS-1$ 
                visibleOptions.addOption(opt);
            }
        }
        
        return visibleOptions;
	}
	
	protected Options buildOptions() {
		Options options = new Options();
        
        // The static OptionBuilder settings are consumed by the create() that follows, so each
        // option's calls must stay grouped together.
        OptionBuilder.withArgName(Messages.FILE_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.FILE_OPTION_DESCRIPTION);
        options.addOption(OptionBuilder.create("f")); //$NON-NLS-1$ 

        OptionBuilder.withArgName(Messages.SAVELOCATION_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.SAVELOCATION_OPTION_DESCRIPTION_IRX);
        options.addOption(OptionBuilder.create("d")); //$NON-NLS-1$ 

        OptionBuilder.withArgName(Messages.ARTIFACTNAME_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.ARTIFACTNAME_OPTION_DESCRIPTION);
        options.addOption(OptionBuilder.create("n")); //$NON-NLS-1$ 
        
        // Built right after a create() reset the builder, so "ne" takes no argument and has no
        // description.
        options.addOption(OptionBuilder.create("ne")); //$NON-NLS-1$ 
        
        
        return options;
	}
}
