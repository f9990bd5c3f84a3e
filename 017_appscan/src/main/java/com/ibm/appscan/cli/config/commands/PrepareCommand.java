/*
 * Defines the "prepare" command. configure() registers its namespace, name, description and
 * options. execute() reads four path values from the parsed command line and hands them to a
 * PrepareHandler, while four other options are passed on as JVM system properties instead of as
 * arguments. buildOptions() builds each option through the static OptionBuilder, so each run of
 * builder calls must end with create() before the next option starts. getVisibleOptions() leaves
 * out "ne" and "f", and getLogLevel() picks level 0 or 1 from the parsed line.
 */
package com.ibm.appscan.cli.config.commands;

import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.handlers.PrepareHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

/**
 * Prepare command
 *
 */
public class PrepareCommand extends Command{

	/**
	 * Created on the first execute() call that gets a command line, then reused by later calls on
	 * the same instance.
	 */
	private PrepareHandler m_handler;
	
    public PrepareCommand()
    {
    }

    /**
     * Constructor that parses the input arguments upon construction.
     */
    public PrepareCommand(String[] args)
    {
        super(args);
    }
    
	@Override
	public void configure() {
		
		setNamespace(Messages.NAMESPACE_CONFIGURATION);

		setName("prepare"); //$NON-NLS-1$ 
		setDescription(Messages.PREPARE_COMMAND_DESCRIPTION);

		setOptions(buildOptions(), true);
		enableLogLevelOptions();

	}

	@Override
	public Command createCommand(String[] args) {
		return new PrepareCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		if (cmd == null)
			return;// everything is already handled.

		if (null == m_handler) {
			m_handler = new PrepareHandler();
		}
		
		// Each value stays null when its option is absent, and the handler then receives null for
		// it.
		String saveFile = null;
		String saveLocation = null;
		String logLocation = null;
		String configFile = null;
		
		if (cmd.hasOption("n")) { //$NON-NLS-1$ 
			saveFile = cmd.getOptionValue("n"); //$NON-NLS-1$ 
		}
		
		if (cmd.hasOption("d")) { //$NON-NLS-1$ 
			saveLocation = cmd.getOptionValue("d"); //$NON-NLS-1$ 
		} 

		if (cmd.hasOption("l")) { //$NON-NLS-1$ 
			logLocation = cmd.getOptionValue("l"); //$NON-NLS-1$ 
		} 

		if (cmd.hasOption("c")) { //$NON-NLS-1$ 
			configFile = cmd.getOptionValue("c"); //$NON-NLS-1$ 
		} 
		
        // Unlike the four values above, these options are not passed to the handler. They become
        // JVM-wide system properties, so they stay set for the rest of the process, and nothing
        // here clears them.
        if (cmd.hasOption("f")) { //$NON-NLS-1$ 
        	System.setProperty("IPVA_FORMAT", cmd.getOptionValue("f")); //$NON-NLS-1$ 
        }
        
        if (cmd.hasOption("ne")) { //$NON-NLS-1$ 
        	// The switches "ne", "t" and "oso" store an empty string, so the value itself carries
        	// nothing beyond the property being set.
        	System.setProperty("NO_ENCRYPT", ""); //$NON-NLS-1$ 
        }

        if (cmd.hasOption("t")) { //$NON-NLS-1$ 
        	System.setProperty("thirdParty", ""); //$NON-NLS-1$ 
        }
        
        if (cmd.hasOption("oso")) { //$NON-NLS-1$ 
        	System.setProperty("OPENSOURCE_ONLY", ""); //$NON-NLS-1$ 
        }

		// The handler gets the values in this order: name ("n"), save location ("d"), log location
		// ("l"), config file ("c").
		m_handler.configure(saveFile, saveLocation, logLocation, configFile);
	}
	
	@Override
	public int getLogLevel(CommandLine cmd)
	{
		// 0 logs everything, 1 is the default level
		if(getEnableLogLevels() && getDebug() && cmd.hasOption("X") ) //$NON-NLS-1$
			return 0;
		return 1;
	}
	
    @Override
	protected Options getVisibleOptions(Options options) {
        Options visibleOptions = new Options();

        // getOptions() returns a raw collection in this commons-cli API, which is why each element
        // is cast.
        for (Object obj : options.getOptions())
        {
            Option opt = (Option)obj;
            // "ne" and "f" are still parsed and acted on by execute(). They are only left out of
            // the returned set.
            if (!"ne".equals(opt.getOpt()) && !"f".equals(opt.getOpt()) ) { //$NON-NLS-1$ 
                visibleOptions.addOption(opt);
            }
        }
        
        return visibleOptions;
    }

	protected Options buildOptions() {
		Options options = new Options();

		// Each option gets its own OptionGroup. With one member per group, no option excludes
		// another.
		OptionGroup group = new OptionGroup();
		
		// OptionBuilder keeps these settings in static state until create() consumes and resets
		// them, so these calls must stay directly before their create() call.
		OptionBuilder.withArgName(Messages.ARTIFACTNAME_OPTION_ARGUMENT);
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription(Messages.ARTIFACTNAME_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("n")); //$NON-NLS-1$ 
		options.addOptionGroup(group);

		group = new OptionGroup();
		OptionBuilder.withArgName(Messages.SAVELOCATION_OPTION_ARGUMENT); 
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription(Messages.SAVELOCATION_OPTION_DESCRIPTION_IRX);
		group.addOption(OptionBuilder.create("d")); //$NON-NLS-1$ 
		options.addOptionGroup(group);

		group = new OptionGroup();
		OptionBuilder.withArgName(Messages.LOGLOCATION_OPTION_ARGUMENT);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription(Messages.LOGLOCATION_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("l")); //$NON-NLS-1$ 
		options.addOptionGroup(group);

		group = new OptionGroup();
		OptionBuilder.withArgName(Messages.CONFIGFILE_OPTION_ARGUMENT); 
		OptionBuilder.hasArg();
		OptionBuilder
				.withDescription(Messages.CONFIGFILE_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("c")); //$NON-NLS-1$ 
		options.addOptionGroup(group);

		group = new OptionGroup();
        // The previous create() reset the builder, so "ne" is built with no argument, argument
        // name or description.
        group.addOption(OptionBuilder.create("ne")); //$NON-NLS-1$ 
        options.addOptionGroup(group);

		group = new OptionGroup();
		// "f" takes a value under the long name "format", and execute() copies that value into the
		// IPVA_FORMAT property.
		OptionBuilder.withLongOpt("format"); //$NON-NLS-1$ 
		OptionBuilder.hasArg();
		OptionBuilder.withDescription(Messages.FORMAT_OPTION_DESCRIPTION); 
        group.addOption(OptionBuilder.create("f")); //$NON-NLS-1$ 
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        // "t" and "oso" call no hasArg(), so they are plain switches that take no value.
        OptionBuilder.withLongOpt("thirdParty"); //$NON-NLS-1$ 
        OptionBuilder.withDescription(Messages.THIRDPARTY_OPTION_DESCRIPTION);  
        group.addOption(OptionBuilder.create("t")); //$NON-NLS-1$ 
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("openSourceOnly"); //$NON-NLS-1$ 
        OptionBuilder.withDescription(Messages.OPENSOURCEONLY_OPTION_DESCRIPTION);  
        group.addOption(OptionBuilder.create("oso")); //$NON-NLS-1$ 
        options.addOptionGroup(group);

		return options;
	}
}
