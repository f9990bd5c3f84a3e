/*
 * Implements the prepare command of the configuration namespace on top of the shared Command
 * framework. configure registers its name, description and the options from buildOptions; execute
 * reads the parsed command line, picks a PrepareHandler, turns most options into JVM-wide system
 * properties and the rest into arguments, and calls the handler last so every property is already
 * in place. Failures are logged, not thrown, and on the common engine a negative result ends the
 * process.
 */
package com.ibm.appscan.cli.config.commands;

import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.handlers.PrepareHandler;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.internal.cli.config.SastServicesProgressTracker;

import java.nio.file.Paths;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class PrepareCommand extends Command
{
    /**
     * Created on the first execute and kept, so a later execute on the same instance reuses the
     * handler chosen the first time.
     */
    private PrepareHandler m_handler;

    public PrepareCommand() {
    }

    public PrepareCommand(String[] args) {
        super(args);
    }

    @Override
    public void configure() {
        setNamespace(Messages.NAMESPACE_CONFIGURATION);
        setName("prepare");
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
        // Starts negative so that any exception before the handler returns, such as an invalid -d
        // path, counts as a failure in the exit check below.
        int rc = -1;
        try {
            CommandLine cmd = getCommandLine();
            // Returning here also skips the exit check, so a missing command line never terminates
            // the process.
            if (cmd == null)
                return;
            
            // The null check comes first because equals is called on the returned value; under
            // AppScan360 the handler reports progress through a SastServicesProgressTracker.
            if (m_handler == null 
            		&& SystemUtil.getSastExecutionEnv() != null 
            		&& SystemUtil.getSastExecutionEnv().equals("AppScan360")) {
            	m_handler = new PrepareHandler(new SastServicesProgressTracker());
            }
            
            // Reached with m_handler null only when the environment is absent or different; an
            // already set handler skips both branches.
            if (m_handler == null) {
            	m_handler = new PrepareHandler();
            }
            
            String saveFile = null;
            String saveLocation = null;
            String logLocation = null;
            String configFile = null;
            
			if (cmd.hasOption('n'))
				saveFile = cmd.getOptionValue('n');
			if (cmd.hasOption('d'))
				saveLocation = Paths.get(cmd.getOptionValue('d')).toAbsolutePath().normalize().toString();
			if (cmd.hasOption('l'))
				logLocation = cmd.getOptionValue('l');
			if (cmd.hasOption('c'))
				configFile = cmd.getOptionValue('c');			
			if (cmd.hasOption('f'))
				System.setProperty("IPVA_FORMAT", cmd.getOptionValue('f'));
			// Flag properties are set to the empty string, so only their presence matters; none
			// are ever cleared, so they stay set for the rest of the JVM's life.
			if (cmd.hasOption("ne"))
				System.setProperty("NO_ENCRYPT", "");
			if (cmd.hasOption("sp"))
				;
			// progress is reported whether or not the option was given
			System.setProperty("show-progress", "");
			
			if (cmd.hasOption('t'))
				System.setProperty("thirdParty", "");
			if (cmd.hasOption("oso"))
				System.setProperty("OPENSOURCE_ONLY", "");
			if (cmd.hasOption("sco"))
				System.setProperty("SOURCE_CODE_ONLY", "");
			if (cmd.hasOption("sao"))
				System.setProperty("STATIC_ANALYSIS_ONLY", "");
			if (cmd.hasOption("dr"))
				System.setProperty("dryRun", "");
			if (cmd.hasOption("s"))
				System.setProperty("scan_speed", cmd.getOptionValue("s"));
			if (cmd.hasOption("jdk"))
				System.setProperty("alternateJDK", cmd.getOptionValue("jdk"));
			// The hidden -ns and the documented -ds both set DISABLE_SECRETS; since every option
			// sits in its own group, -ds and -es can be given together and both properties are
			// then set.
			if (cmd.hasOption("ds") || cmd.hasOption("ns"))
				System.setProperty("DISABLE_SECRETS", "");
			if (cmd.hasOption("es"))
				System.setProperty("ENABLE_SECRETS", "");
			if (cmd.hasOption("so"))
				System.setProperty("SECRETS_ONLY", "");			
			if (cmd.hasOption("nc"))
				System.setProperty("NO_CONFIG_FILES", "");

			rc = m_handler.configure(saveFile, saveLocation, logLocation, configFile);
        } catch (Exception e) {            
            // The exception is wrapped and logged through the inherited log manager and not
            // rethrown, so rc keeps its last value.
            Message message = new Message(e);
            m_logManager.log(message);
        }
        
        // Outside the common engine the result is dropped and execute just returns; inside it,
        // only a negative rc calls System.exit, ending the whole JVM with that status.
        if (SystemUtil.isCommonEngine() && rc<0) {
            System.exit(rc);	
		}
    }

    /**
     * Returns 0 only when log levels are enabled, debug is on and -X was passed; any other case,
     * e.g. -X without debug, yields 1.
     */
    @Override
	public int getLogLevel(CommandLine cmd){
		if (getEnableLogLevels() && getDebug() && cmd.hasOption('X'))
			return 0;
		else
			return 1;
	}
    
    /**
     * The filtering affects display only: buildOptions still registers -ne, -f and -ns, so they
     * are accepted on the command line although help omits them.
     */
    @Override
    protected Options getVisibleOptions(Options options){
        Options visibleOptions = new Options();
        for (Object obj : options.getOptions()){
            Option opt = (Option) obj;
            // hide the internal options from help
            if (!"ne".equals(opt.getOpt()) 
            		&& !"f".equals(opt.getOpt())
            		&& !"ns".equals(opt.getOpt()))
                visibleOptions.addOption(opt);
        }
        return visibleOptions;
    }

    /**
     * OptionBuilder keeps its settings in static state that create consumes and resets, so each
     * option's builder calls must come directly before its own create, or they would leak into the
     * next option. Wrapping each option in a one-member OptionGroup means no option excludes
     * another.
     */
    protected Options buildOptions(){
        Options options = new Options();
        OptionGroup group;

        group = new OptionGroup();
        OptionBuilder.withArgName(Messages.ARTIFACTNAME_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.ARTIFACTNAME_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("n"));
        options.addOptionGroup(group);

        group = new OptionGroup();
        OptionBuilder.withArgName(Messages.SCAN_SPEED_ARGUMENT);
        OptionBuilder.hasArg();        
        OptionBuilder.withDescription(Messages.SCAN_SPEED_DESCRIPTION);
        group.addOption(OptionBuilder.create("s"));
        options.addOptionGroup(group);

        group = new OptionGroup();
        OptionBuilder.withArgName(Messages.SAVELOCATION_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.SAVELOCATION_OPTION_DESCRIPTION_IRX);
        group.addOption(OptionBuilder.create("d"));
        options.addOptionGroup(group);

        group = new OptionGroup();
        OptionBuilder.withArgName(Messages.LOGLOCATION_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.LOGLOCATION_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("l"));
        options.addOptionGroup(group);

        group = new OptionGroup();
        OptionBuilder.withArgName(Messages.CONFIGFILE_OPTION_ARGUMENT);
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.CONFIGFILE_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("c"));
        options.addOptionGroup(group);

        group = new OptionGroup();
        // Built with nothing set, -ne takes no argument and has no description, in line with its
        // being hidden from help.
        group.addOption(OptionBuilder.create("ne"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("format");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription(Messages.FORMAT_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("f"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("thirdParty");
        OptionBuilder.withDescription(Messages.THIRDPARTY_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("t"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("openSourceOnly");
        OptionBuilder.withDescription(Messages.OPENSOURCEONLY_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("oso"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("sourceCodeOnly");
        OptionBuilder.withDescription(Messages.SOURCECODEONLY_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("sco"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("staticAnalysisOnly");
        OptionBuilder.withDescription(Messages.STATICONLY_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("sao"));
        options.addOptionGroup(group);        
    
        group = new OptionGroup();
        OptionBuilder.withLongOpt("dryRun");
        OptionBuilder.withDescription(Messages.DRY_RUN_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("dr"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("show-progress");
        OptionBuilder.withDescription(Messages.SHOW_PROGRESS_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("sp"));
        options.addOptionGroup(group);
        
        group = new OptionGroup();
        OptionBuilder.withLongOpt("noConfigFiles");
        OptionBuilder.withDescription(Messages.NO_CONFIG_FILES_OPTION_DESCRIPTION);
        group.addOption(OptionBuilder.create("nc"));
        options.addOptionGroup(group);
        
        
		
		group = new OptionGroup();
		OptionBuilder.withArgName(Messages.JDK_OPTION_ARGUMENT);
		OptionBuilder.hasArg();
		OptionBuilder.withDescription(Messages.JDK_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("jdk"));
		options.addOptionGroup(group);

		group = new OptionGroup();
		OptionBuilder.withLongOpt("noSecrets");
		// The empty description is never shown because getVisibleOptions hides -ns; in execute it
		// acts exactly like -ds.
		OptionBuilder.withDescription("");
		group.addOption(OptionBuilder.create("ns"));
		options.addOptionGroup(group);
		
		group = new OptionGroup();
		OptionBuilder.withLongOpt("disableSecrets");
		OptionBuilder.withDescription(Messages.DISABLE_SECRETS_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("ds"));
		options.addOptionGroup(group);
		
		group = new OptionGroup();
		OptionBuilder.withLongOpt("enableSecrets");
		OptionBuilder.withDescription(Messages.ENABLE_SECRETS_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("es"));
		options.addOptionGroup(group);
		
		
		group = new OptionGroup();
		OptionBuilder.withLongOpt("secretsOnly");
		OptionBuilder.withDescription(Messages.SECRETSONLY_OPTION_DESCRIPTION);
		group.addOption(OptionBuilder.create("so"));
		options.addOptionGroup(group);
		

		return options;
    }
}
