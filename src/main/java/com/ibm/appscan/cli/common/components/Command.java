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
 * Command-line command.
 * 
 */
public abstract class Command implements ICommand, CLIConstants{
	/**
	 * Shared by every command instance and initialized when the class loads.
	 */
	protected static ILogManager m_logManager = CommonCLICore.getLogManager();
	
	protected String[] m_args;

	public static final int UNLIMITED_ARGS = -1;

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
	
	/**
	 * The default constructor.
	 *  
	 */
	public Command() {
		// With null args canExecute() reports false, but configure() still runs, so name, options
		// and help text are set.
		this( null );
	}
	
	/**
	 * Creates a command for the given command-line arguments.
	 * 
	 * @param args the command-line arguments for the command
	 */
	public Command( String[] args ) {
		m_args = args;
		// configure() runs inside this superclass constructor, before subclass field initializers
		// and constructor bodies, so it must not rely on subclass fields.
		configure();
		
		m_formatter.setSyntaxPrefix( Messages.getMessage("command.help.usage.prefix") );
	}
	
	/**
	 * Initializes the command configuration.
	 * 
	 * <p>
	 * The following methods should be used as appropriate to configure the command:
	 * <ul>
	 * <li>setNamespace( String )</li>
	 * <li>setName( String )</li>
	 * <li>setAlias( String )</li>
	 * <li>setDescription( String )</li>
	 * <li>hasArg( boolean )</li>
	 * <li>hasArgs( boolean )</li>
	 * <li>setArgName( String )
	 * <li>hasOptionalArg( boolean )</li>
	 * <li>hasOptionalArgs( boolean )</li>
	 * <li>setOptionalArgName( String )</li>
	 * <li>setOptions( Options, boolean )</li>
	 * <li>enableLogLevelOptions()</li>
	 * <li>useGNUParser()
	 * <li>useBasicParser() *</li>
	 * <li>usePosixParser()</li>
	 * 
	 * <br>
	 * * This is set as the default parser.
	 * </ul>
	 */
	public abstract void configure();
	
	/**
	 * Creates a new {@link Command} from a set of command line arguments.
	 * 
	 * @param args a set of command line arguments
	 * @return a new {@link Command} 
	 */
	public abstract Command createCommand( String[] args );
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.ICommand#execute()
	 */
	@Override
	public abstract void execute();
	
	/**
	 * Field initializers run before the constructor body, so a parser chosen by a use*Parser()
	 * call in configure() is kept and not overwritten by this default.
	 */
	protected CommandLineParser m_parser = new BasicParser();
	protected HelpFormatter m_formatter = new HelpFormatter();
	
	
	/**
	 * Determines whether this Command can be registered for autoregistration on startup. 
	 * 
	 * @return boolean
	 */
	public boolean shouldRegister() {
		return true;
	}
	
	/**
	 * Gets the {@link CommandLine} object that was parsed from the arguments passed to this {@link Command}.
	 * 
	 * @return the {@link CommandLine} object, or null if it cannot be created.
	 */
	public CommandLine getCommandLine() {

		// Each call parses m_args again and repeats the side effects below.
		CommandLine cmd = null;
		try {
			cmd = m_parser.parse(getOptions(), m_args);

			if (m_enableLogLevels) {
				// Changes the shared console's threshold, which affects all later output and not
				// just this command.
				CommonCLICore.getIOConsole().setLogLevel(getLogLevel( cmd ));
			}
			// Honored only when debug was enabled through setOptions(..., true). The property is
			// set here and never cleared.
			if (m_debug && cmd.hasOption("X"))
			{
				System.setProperty("DEBUG", ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Verify number of arguments
			String[] unknownArgs = cmd.getArgs();
			// UNLIMITED_ARGS is -1, so min is -1 whenever either count is unlimited, and then no
			// limit applies. Otherwise the sum of the counts is the limit. With 1 required and 2
			// optional, a fourth positional argument is rejected and unknownArgs[3] is named in the
			// message. Only the upper bound is checked here.
			int min = Math.min(m_argNum, m_optionalArgNum);
			int max = m_argNum + m_optionalArgNum;
			
			if (min != UNLIMITED_ARGS && unknownArgs.length > max)
			{
				// Cleared before throwing because the catch block does not reset it. This makes
				// too many arguments return null like any other parse failure.
				cmd = null;
				throw new ParseException(Messages.getMessage("argument.err", unknownArgs[max]));
			}
		} catch (ParseException e)
		{
			// Parse errors are both logged and shown on the console, and callers see only the null
			// return.
			CommonCLICore.getLogManager().log(new Message(e));
			CommonCLICore.getIOConsole().println(new Message(e));
		}
		
		return  cmd;
	}
	
	/**
	 * Calculates the log level that should be used for this registered command.
	 * 
	 * @param cmd the command line for which to calculate the log level
	 * 
	 * @return the log level to use for this command
	 */
	public int getLogLevel( CommandLine cmd ) {
		// Defaults to WARNING, not the console's initial LIFECYCLE, so applying this result
		// without -v already changes the threshold. -v gives INFO, and -v with -X (debug enabled)
		// gives DEBUG. -X without -v stays at WARNING.
		int l = Console.WARNING;
		if (m_enableLogLevels) {
			if (cmd.hasOption("v")) //$NON-NLS-1$
			{
				l = Console.INFO;
				if (m_debug && cmd.hasOption("X"))
				{
					l = Console.DEBUG;
				}
			}
		}
		return l;
	}
	
	/**
	 * Builds the options for this registered command.
	 * Intended to be sub-classed to define commands specific logic.
	 * 
	 * @return the options of the command
	 */
	protected abstract Options buildOptions();
	
	
	protected boolean getDebug()
	{
		return m_debug;
	}
	
	protected boolean getEnableLogLevels()
	{
		return m_enableLogLevels;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.ICommand#canExecute()
	 */
	@Override
	public boolean canExecute() {
		// True for any non-null array, including an empty one.
		return m_args != null;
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
	 * Returns the options that should be listed in the help text for a command.
	 * 
	 * @param options the options defined for the command
	 * @return the options to print
	 */
	protected Options getVisibleOptions( Options options ) {
		return options;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.cli.common.model.ICommand#printHelp()
	 */
	@Override
	public void printHelp() {
		// The syntax line comes from formatHelpSyntax(), the description is printed as the header,
		// and no footer is printed.
		m_formatter.printHelp(CommonCLICore.getIOConsole().getPrintWriter(), m_formatter.getWidth(), formatHelpSyntax(),
	                m_description, getVisibleOptions(m_options), m_formatter.getLeftPadding(), m_formatter.getDescPadding(), null, true );
	}
	
	private String formatHelpSyntax() {
		String helpSyntax = m_name;
		if( m_alias != null ) {
			helpSyntax += "/" + m_alias;
		}
		if( m_argNum > 0 || m_argNum == UNLIMITED_ARGS ) {
			helpSyntax += " <";
			if( m_argName != null ) {
				helpSyntax += m_argName;
			}
			else {
				helpSyntax += "arg";
			}
			helpSyntax += ">";
			if( m_argNum == UNLIMITED_ARGS  ) {
				helpSyntax += " ...";
			}
		}
		
		if( m_optionalArgNum > 0 || m_optionalArgNum == UNLIMITED_ARGS ) {
			helpSyntax += " [";
			if( m_optionalArgName != null ) {
				helpSyntax += m_optionalArgName;
			}
			else {
				helpSyntax += "arg";
			}
			helpSyntax += "]";
			if( m_optionalArgNum == UNLIMITED_ARGS ) {
				helpSyntax += " ...";
			}
		}
		
		return helpSyntax;
	}
	
	public Options getOptions()	{
		return m_options;
	}
	
	public void setNamespace( String namespace ) {
		m_namespace = namespace;
	}
	
	public void setName( String name ) {
		m_name = name;
	}
	
	public void setAlias( String alias ) {
		m_alias = alias;
	}
	
	public void setDescription( String description ) {
		m_description = description;
	}
	
	/**
	 * Specifies if this command supports a single required arguments.
	 * If set to false (the default), then this command cannot uses arguments at all.
	 * 
	 * @param hasArg if the command requires a single argument
	 */
	public void hasArg( boolean hasArg ) {
		// All required-argument setters write the same field, so the last call wins. hasArg(false)
		// also clears an earlier hasArgs(int).
		m_argNum = hasArg ? 1 : 0;
	}
	
	/**
	 * Specifies the number of required arguments this command supports.
	 * 
	 * @param numArgs the number of required arguments
	 */
	public void hasArgs( int numArgs ) {
		m_argNum = numArgs;
	}
	
	/**
	 * Specifies if this command supports an undefined number of required arguments.
	 * If set to <code>false</code>, then this command uses no mandatory arguments.
	 * 
	 * @param hasArgs if the command requires an undefined number of arguments
	 */
	public void hasArgs( boolean hasArgs ) {
		m_argNum = hasArgs ? UNLIMITED_ARGS : 0;
	}
	
	/**
	 * <p>
	 * Checks if this command requires exactly one mandatory argument.
	 * 
	 * @return boolean
	 */
	public boolean hasArg() {
		return m_argNum == 1;
	}
	
	/**
	 * <p>
	 * Gets the number of mandatory arguments accepted by this command.
	 * If this returns 0, then this command cannot use any mandatory arguments.
	 * A value of <code>2+</code> indicates the maximum number of arguments that can be passed to this command.
	 * A value of {@value #UNLIMITED_ARGS} indicates that there is no maximum number of arguments that can be passed to this command.
	 * 
	 * @return the number of accepted arguments
	 */
	public int getArgs() {
		return m_argNum;
	}
	
	/**
	 * Checks if this command requires many mandatory arguments.
	 * This will be <code>true</code> if the command uses <code>[2, UNLIMITED_ARGS]</code> arguments.
	 * 
	 * @return boolean
	 */
	public boolean hasArgs()  {
		return m_argNum > 1 || m_argNum == UNLIMITED_ARGS;
	}
	
	/**
	 * Sets the mandatory argument name, if applicable.
	 * This name is used when generating command help.
	 * 
	 * @param name the mandatory argument name
	 */
	public void setArgName( String name ) {
		m_argName = name;
	}
	
	/**
	 * Specifies if this command supports a single optional argument.
	 * If set to <code>false</code> (the default), then this command cannot define any optional arguments.
	 * 
	 * @param hasOptionalArg if the command uses a single, optional argument
	 */
	public void hasOptionalArg( boolean hasOptionalArg ) {
		m_optionalArgNum = hasOptionalArg ? 1 : 0;
	}
	
	/**
	 * Specifies the number of optional arguments this command supports.
	 * 
	 * @param numOptionalArgs the number of optional arguments
	 */
	public void hasOptionalArgs( int numOptionalArgs ) {
		m_optionalArgNum = numOptionalArgs;
	}
	
	/**
	 * Specifies if this command supports an undefined number of optional arguments.
	 * If set to <code>false</code>, then this command uses no optional arguments.
	 * 
	 * @param hasArgs if the command uses an undefined number of optional arguments
	 */
	public void hasOptionalArgs( boolean hasArgs ) {
		m_optionalArgNum = hasArgs ? -1 : 0;
	}
	
	/**
	 * Checks if this command requires any optional argument.
	 * This will be <code>true</code> if the command uses <code>[1, UNLIMITED_ARGS]</code> optional arguments.
	 * 
	 * @return boolean
	 */
	public boolean hasOptionalArg() {
		return m_optionalArgNum > 0 || m_optionalArgNum == UNLIMITED_ARGS;
	}
	
	/**
	 * <p>
	 * Gets the number of optional arguments accepted by this command.
	 * If this returns 0, then this command cannot use any optional arguments.
	 * A value of <code>2+</code> indicates the maximum number of arguments that can be passed to this command.
	 * A value of {@value #UNLIMITED_ARGS} indicates that there is no maximum number of arguments that can be passed to this command.
	 * 
	 * @return the number of accepted arguments
	 */
	public int getOptionalArgs() {
		return m_optionalArgNum;
	}
	
	/**
	 * Checks if this command accepts many optional arguments.
	 * This will be <code>true</code> if the command uses <code>[2, UNLIMITED_ARGS]</code> optional arguments.
	 * 
	 * @return boolean
	 */
	public boolean hasOptionalArgs() {
		return m_optionalArgNum > 1 || m_optionalArgNum == UNLIMITED_ARGS;
	}
	
	/**
	 * Sets the optional argument name, if applicable.
	 * This name is used when generating command help.
	 * 
	 * @param name the optional argument name
	 */
	public void setOptionalArgName( String name ) {
		m_optionalArgName = name;
	}
	
	/**
	 * Sets the command line options for this command.
	 * Added options are appended to existing options.
	 * 
	 * @param options the command line options
	 * @param debug if the "-X" option should be allowed
	 */
	public void setOptions( Options options, boolean debug ) {
		// A null set is treated as empty, so only the debug option may be added.
		if( options == null ) {
			options = new Options();
		}
		
		// Combine options
		if( m_options != null )
		{
			// Appends into the set already held, for example one created by
			// enableLogLevelOptions().
			Iterator<?> iter = options.getOptions().iterator();
			while (iter.hasNext())
			{
			    m_options.addOption((Option) iter.next());
			}
		}
		
		// Assign if empty
		else {
			// The caller's Options object itself is kept, so later additions (-X, -v, further
			// setOptions calls) change that object too.
			m_options = options;
		}
		
		if(debug)
		{
			// Once set, debug stays on, and a later call with false does not clear it.
			m_debug = true;
			// adds debug option:
			m_options.addOption("X", "debug", false, Messages.getMessage("option.debug.description"));
			// but does not remove it...
			// if the command doesn't allow, it won't process
		}
	}
	
	/**
	 *
	 * Enables log level options commands. 
	 * Enabled options can be removed by removing the command's options.
	 *  
	 */
	public void enableLogLevelOptions() {
		// Works before or after setOptions(). If called first, setOptions() merges into this set
		// and -v is kept.
		m_enableLogLevels = true;
		if( m_options == null ) {
			m_options = new Options();
		}
		m_options.addOption("v", "verbose", false, Messages.getMessage("option.verbose.description")); //$NON-NLS-1$	
	}
	
	/**
	 * Sets the command parser to be the GNUParser.
	 * 
	 * @return the GNUParser
	 */
	public CommandLineParser useGNUParser() {
		m_parser = new GnuParser();
		return m_parser;
	}
	
	/**
	 * Sets the command parser to be the PosixParser.
	 * 
	 * @return the PosixParser
	 */
	public CommandLineParser usePosixParser() {
		m_parser = new PosixParser();
		return m_parser;
	}
	
	/**
	 * Sets the command parser to be the BasicParser.
	 * This is the default parser.
	 * 
	 * @return the BasicParser
	 */
	public CommandLineParser useBasicParser() {
		m_parser = new BasicParser();
		return m_parser;
	}
	
	
	/**
	 * @see org.apache.commons.cli.Options
	 * @see org.apache.commons.cli.CommandLine
	 */
	public CommandLine parseArguments( Options options, String[] args )
	{
		// Unlike getCommandLine(), this does no log-level, debug or argument-count handling.
		// Failures go to System.err and return null.
		CommandLine cmdLn = null;
		
		try {
			cmdLn = m_parser.parse(getOptions(), args);
		}
		catch (ParseException exp) {
			// oops, something went wrong
		    System.err.println( "Parsing failed.  Reason: " + exp.getMessage() ); //$NON-NLS-1$
		}
		
		
		return cmdLn;
	}
}
