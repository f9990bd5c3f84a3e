package com.ibm.appscan.cli.common.components;

import com.ibm.appscan.cli.common.CLIConstants;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.model.ICommand;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;

import java.util.Iterator;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Base for CLI commands. A subclass declares its name, positional argument counts and options in
 * configure(), and getCommandLine() parses the stored arguments against them.
 */
public abstract class Command implements ICommand, CLIConstants {
	protected static ILogManager m_logManager = CommonCLICore.getLogManager();
	
	public static final int UNLIMITED_ARGS = -1;
	protected String [] m_args;

	private String m_namespace = null;
    private String m_name = null;
    private String m_alias = null;
    private String m_description = null;
    private int m_argNum = 0;
    private String m_argName = null;
    private int m_optionalArgNum = 0;
    private String m_optionalArgName = null;
    
    private Options m_options = null;
    
    private boolean m_enableLogLevels = false;
    private boolean m_debug = false;
    
    public boolean shouldRegister() { return true; };
	
	public Command() {
		this(null);
	}
	
	/**
	 * configure() runs here after this class's field initializers, so m_parser and m_formatter
	 * already exist. It runs before any subclass field initializers, so a subclass field with an
	 * initializer is reset after configure() has set it.
	 */
	public Command(String [] args) {
        m_args = args;

    	// Command subclasses should configure themselves when instantiated.
    	configure(); 
    	
    	m_formatter.setSyntaxPrefix(Messages.getMessage("command.help.usage.prefix"));
	}
	
	/**
	 * Constructs and defines all of the parameters (i.e., arguments and options) of the command. 
     * 
     * @see ICommand
	 */
	public abstract void configure();

	/**
	 * Creates a new command for the given arguments.
	 * 
	 * @return A new <code>Command</code> object.
	 * 
	 * @see ICommand
	 */
	public abstract Command createCommand(String[] args);

	/**
	 * Performs command-specific underlying processing. 
	 * <p>
	 * @see ICommand
	 */
	@Override
	public abstract void execute();

    /**
     * The command parser to be used.
     * 
     * @see org.apache.commons.cli.CommandLineParser 
     * @see org.apache.commons.cli.GnuParser
     * @see org.apache.commons.cli.PosixParser
     * @see org.apache.commons.cli.BasicParser
     */
    protected CommandLineParser m_parser = new BasicParser();
    
    /**
     * The command help formatter to be used.
     * 
     * @see org.apache.commons.cli.HelpFormatter
     */
    protected HelpFormatter m_formatter = new HelpFormatter();
    
    /**
     * Retrieves and parses this Command's command line.
     * 
     * @return The command line arguments.
     * @see org.apache.commons.cli.CommandLine 
     * */
    public CommandLine getCommandLine() {
        CommandLine cmd = null;
        
        // Any ParseException is logged and printed to the console, and the method then returns
        // null, so callers must check for null.
        try {
            // parse the command line arguments
            cmd = m_parser.parse( getOptions(), m_args );

            // This runs before the argument count check, so the console level changes even when
            // the command line is later rejected.
            if (m_enableLogLevels) {
            	int logLevel = getLogLevel(cmd);    	
            	CommonCLICore.getIOConsole().setLogLevel(logLevel);
            }
            
            if (m_debug) {
            	// -X is only recognised when setOptions(..., true) registered it. Here it only
            	// sets the DEBUG system property.
            	if (cmd.hasOption("X")) {
                	// not checking a return value - ignore just enables a property
                	System.setProperty("DEBUG", "");
                }
            }
            
            String [] unknownArgs = cmd.getArgs();
            
            // Only an upper bound is enforced. If either count is UNLIMITED_ARGS no limit applies;
            // otherwise leftover positional tokens may number at most the sum of the counts. With 1
            // required and 2 optional, four leftovers fail and the message names the fourth.
            int min = Math.min(m_argNum, m_optionalArgNum);
            int max = m_argNum + m_optionalArgNum;
            
            if (min != UNLIMITED_ARGS) {
                if (unknownArgs.length > max) {
                	cmd = null;
                	throw new ParseException(Messages.getMessage("argument.err", unknownArgs[max]));
                }
            }
        }
        catch( ParseException e ) {
        	CommonCLICore.getLogManager().log(new Message(e));
        	
        	CommonCLICore.getIOConsole().println(new Message(e));
        }
        
        return cmd;
    }
    
    /**
     * Tries to obtain a logging level from the command line. If the new logging options have not been enabled, or no verbose option is specified on the command line, logging level is set to WARNING. Otherwise it is determined from the provided options.
     * @param cmd Command line arguments
     * @return The logging level for the command
     */
    public int getLogLevel(CommandLine cmd) {
    	// -v lowers the level to INFO, and -v with -X lowers it to DEBUG. -X alone leaves WARNING,
    	// which still shows more than the console's initial LIFECYCLE level.
    	if (m_enableLogLevels && cmd.hasOption("v")) {
           	if (m_debug && cmd.hasOption("X"))
           		return Console.DEBUG;
           	else
           		return Console.INFO;
    	}
    	else
    		return Console.WARNING;
    }

    /**
     * Builds the Options object for the command.
     */

    protected abstract Options buildOptions();
    
    /**
     * Determines if this command can be executed. True if the arguments are not null.
     * 
     * @return True if it can be executed.
     */
	@Override
	public boolean canExecute() {
		// True for any non-null array, including an empty one.
		if (m_args != null)
			return true;
		
		return false;
	}

	public String getNamespace() {
		return m_namespace;
	}

	public String getName() {
		return m_name;
	}

	public String getAlias() {
		return m_alias;
	}

	public String getDescription() {
		return m_description;
	}

	/**
	 * Hook for printHelp(); it returns the full set unless a subclass narrows it.
	 */
	protected Options getVisibleOptions(Options options) {
		return options;
	}
	
    @Override
    public void printHelp() {
        m_formatter.printHelp(
        		CommonCLICore.getIOConsole().getPrintWriter(), 
        		m_formatter.getWidth(), 
        		formatHelpSyntax(),
        		m_description,
        		getVisibleOptions(m_options), 
        		m_formatter.getLeftPadding(),
        		m_formatter.getDescPadding(),
        		null, 
        		true);
    }
    
    private String formatHelpSyntax() {
		String helpSyntax = m_name;
		
		if( m_alias != null) {
			helpSyntax += "/" + m_alias;
		}
		
		if (m_argNum > 0 || m_argNum == UNLIMITED_ARGS) 
		{
			helpSyntax += " <";
			if(m_argName != null) 
			{
				helpSyntax += m_argName;
			} 
			else 
			{
				helpSyntax += "arg";
			}

			helpSyntax += ">";
			if (m_argNum == UNLIMITED_ARGS)
				helpSyntax += " ...";
		}
		
		if (m_optionalArgNum > 0 || m_optionalArgNum == UNLIMITED_ARGS) 
		{
			helpSyntax += " [";
			if(m_optionalArgName != null) 
			{
				helpSyntax += m_optionalArgName;
			} 
			else 
			{
				helpSyntax += "arg";
			}

			helpSyntax += "]";
			if (m_optionalArgNum == UNLIMITED_ARGS)
				helpSyntax += " ...";
		}
		
		return helpSyntax;
    }
    
    public Options getOptions() {
    	return m_options;
    }
    
    public void setNamespace(String namespace) {
    	m_namespace = namespace;
    }
    
    public void setName(String name) {
    	m_name = name;
    }
    
    public void setAlias(String alias) {
    	m_alias = alias;
    }
    
    public void setDescription(String description) {
    	m_description = description;
    }
    
    public void hasArg(boolean hasArg) {
    	m_argNum = hasArg ? 1 : 0;
    }

    public void hasArgs(int num) {
    	m_argNum = num;
    }
    
    public void hasArgs(boolean hasArgs) {
    	m_argNum = hasArgs ? UNLIMITED_ARGS : 0;
    }

    /**
     * True only for exactly one required argument. hasArgs() covers more than one or unlimited,
     * and zero makes both false.
     */
    public boolean hasArg() {
    	if (m_argNum == 1)
    		return true;
    	else
    		return false;
    }
    
    public int getArgs() {
    	return m_argNum;
    }

    public boolean hasArgs() {
    	if (m_argNum > 1 || m_argNum == UNLIMITED_ARGS)
    		return true;
    	else
	    	return false;
    }
    
    public void setArgName(String name) {
    	m_argName = name;
    }

    public void hasOptionalArg(boolean hasArg) {
    	m_optionalArgNum = hasArg ? 1 : 0;
    }

    public void hasOptionalArgs(int num) {
    	m_optionalArgNum = num;
    }
    
    public void hasOptionalArgs(boolean hasArgs) {
    	m_optionalArgNum = hasArgs ? UNLIMITED_ARGS : 0;
    }
    
    /**
     * Unlike hasArg(), this is true for any positive count or unlimited, so it overlaps with
     * hasOptionalArgs().
     */
    public boolean hasOptionalArg() {
    	if (m_optionalArgNum <= 0 && m_optionalArgNum != UNLIMITED_ARGS)
    		return false;
    	else
	    	return true;
    }
    
    public int getOptionalArgs() {
    	return m_optionalArgNum;
    }

    public boolean hasOptionalArgs() {
    	if (m_optionalArgNum <= 1 && m_optionalArgNum != UNLIMITED_ARGS)
    		return false;
    	else
	    	return true;
    }
    
    public void setOptionalArgName(String name) {
    	m_optionalArgName = name;
    }
    
    /**
     * The first call adopts the given Options object itself. Later calls, or calls after
     * enableLogLevelOptions(), copy its options into the existing set. A null argument counts as
     * no options.
     */
    public void setOptions(Options options, boolean debug) {
    	if (options == null)
    		options = new Options();
    	
    	if (m_options != null) {
    		Iterator<?> iter = options.getOptions().iterator();
    		while(iter.hasNext()) {
    			m_options.addOption((Option)iter.next());
    		}
    	}
    	else {
    		m_options = options;
    	}
    	
    	if (debug) {
    		m_debug = true;
    		m_options.addOption("X", "debug", false, Messages.getMessage("option.debug.description"));
    	}
    }
    
    /**
     * Creates the option set if needed, so -v survives a later setOptions() call, which then
     * merges into it.
     */
    public void enableLogLevelOptions() {
    	m_enableLogLevels = true;
    	
    	if (m_options == null)
    		m_options = new Options();

    	m_options.addOption("v", "verbose", false, Messages.getMessage("option.verbose.description"));
    }
    
    public CommandLineParser useGNUParser() {
    	m_parser = new GnuParser();
    	return m_parser;
    }
    
    public CommandLineParser usePosixParser() {
    	m_parser = new PosixParser();
    	return m_parser;
    }
    
    public CommandLineParser useBasicParser() {
    	m_parser = new BasicParser();
    	return m_parser;
    }

    /**
     * On a parse error the reason goes to standard error rather than the console, and null is
     * returned.
     */
    public CommandLine parseArguments(Options options, String [] args) {
        CommandLine cmdLn = null;
        try {
            cmdLn = m_parser.parse(getOptions(), args);
        } 
        catch (ParseException exp) {
            System.err.println("Parsing failed.  Reason: " + exp.getMessage());
        }
       
        return cmdLn;
    }
    
    protected boolean getDebug() {
    	return m_debug;
    }

    protected boolean getEnableLogLevels() {
    	return m_enableLogLevels;
    }
}
