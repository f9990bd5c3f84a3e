/*
 * Defines the "get_pubkey" command. It takes one optional option, "d", and hands its value to
 * PublicKeyHandler.getPublicKey, or null when "d" is absent. Nothing is done when getCommandLine()
 * returns null.
 */
package com.ibm.appscan.cli.config.commands;

import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.handlers.PublicKeyHandler;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class PublicKeyCommand extends Command {
	/**
	 * Created on the first execute() call that gets a command line, then reused afterwards.
	 */
	private PublicKeyHandler m_handler;
	
	public PublicKeyCommand()
    {
    }

    /**
     * Constructor that parses the input arguments upon construction.
     */
    public PublicKeyCommand(String[] args)
    {
        super(args);
    }

	@Override
	public void configure() {
		setNamespace(Messages.NAMESPACE_CONFIGURATION);
		setName("get_pubkey"); //$NON-NLS-1$ 
		setDescription(Messages.PUBLICKEY_COMMAND_DESCRIPTION);
		// Passes false, as PackageCommand does. This class does not override getVisibleOptions().
		setOptions(buildOptions(), false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new PublicKeyCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
        if (cmd == null)
            return;// everything is already handled.
        
        if (null == m_handler) {
        	m_handler = new PublicKeyHandler();
        }
		
		// Stays null when "d" is missing and is passed to the handler unchanged.
		String saveLocation = null;
		
		if (cmd.hasOption("d")) { //$NON-NLS-1$ 
			saveLocation = cmd.getOptionValue("d"); //$NON-NLS-1$ 
		}
		
		m_handler.getPublicKey(saveLocation);
	}
	
	protected Options buildOptions() {
		Options options = new Options();
		
        // These static OptionBuilder settings apply only to the next create() call, which then
        // resets them.
        OptionBuilder.withArgName(Messages.SAVELOCATION_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder
                .withDescription(Messages.SAVELOCATION_OPTION_DESCRIPTION_PUBKEY);
        options.addOption(OptionBuilder.create("d")); //$NON-NLS-1$ 
        
        return options;
	}
}
