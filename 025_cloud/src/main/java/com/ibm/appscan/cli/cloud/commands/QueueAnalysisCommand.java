/*
 * Defines the queue_analysis command-line command. configure registers the command's namespace,
 * name, description and the option set from buildOptions. execute reads the parsed command line
 * and passes the comment, personal-scan and intervention flags to a QueueAnalysisHandler. It turns
 * the open-source-only, static-analysis-only and aisast flags into JVM system properties, then
 * asks the handler to queue the scan with the name, file and app id. getVisibleOptions filters the
 * comment and the deprecated options out of a given option set.
 */
package com.ibm.appscan.cli.cloud.commands;

import com.ibm.appscan.cli.cloud.Messages;
import com.ibm.appscan.cli.cloud.handlers.QueueAnalysisHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.logging.Message;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

public class QueueAnalysisCommand extends Command
{
    /**
     * Created with the command instance; execute sets the comment and flags on it before
     * queueAnalysis, so those settings must come first.
     */
    private QueueAnalysisHandler m_handler = new QueueAnalysisHandler();
    
    public QueueAnalysisCommand() {}
    
    public QueueAnalysisCommand(String [] args) {
        super(args);
    }

    @Override
    public void configure() {
        setNamespace(Messages.getMessage("command.analyze.namespace"));//$NON-NLS-1$
        setName("queue_analysis");//$NON-NLS-1$
        setDescription(Messages.getMessage("command.queueanalysis.description"));//$NON-NLS-1$
        setOptions(buildOptions(), false);
    }
    
    @Override
    public Command createCommand(String [] args) {
        // Each parsed invocation gets a new instance and therefore its own handler, so flags from
        // one run do not carry into another.
        return new QueueAnalysisCommand(args);
    }

    @Override
    public void execute() {
        CommandLine cmd = getCommandLine();
        // With no parsed command line, nothing is queued and no handler setting changes.
        if (cmd == null)
            return;
        
        // Each of these stays null when its option is absent, and null is what queueAnalysis then
        // receives.
        String scanName = null;
        String scanFile = null;
        String appId = null;
        if (cmd.hasOption("n"))//$NON-NLS-1$
            scanName = cmd.getOptionValue("n");//$NON-NLS-1$
        
        if (cmd.hasOption("f"))//$NON-NLS-1$
            scanFile = cmd.getOptionValue("f");//$NON-NLS-1$
        
        if (cmd.hasOption("a"))//$NON-NLS-1$
            appId = cmd.getOptionValue("a");//$NON-NLS-1$
        
        if (cmd.hasOption("c"))//$NON-NLS-1$
            m_handler.setComment(cmd.getOptionValue("c"));//$NON-NLS-1$
        
        if (cmd.hasOption("ps"))//$NON-NLS-1$
            m_handler.setPersonalScan(true);
        
        if (cmd.hasOption("di"))//$NON-NLS-1$
            m_handler.setDisableIntervention(true);

        // System properties are process-wide and are not cleared here, so once set they stay
        // visible to any later code in the same JVM.
        if (cmd.hasOption("oso"))//$NON-NLS-1$
            System.setProperty("OPENSOURCE_ONLY", "");//$NON-NLS-1$ //$NON-NLS-2$
        
        if (cmd.hasOption("sao"))//$NON-NLS-1$
            System.setProperty("STATIC_ANALYSIS_ONLY", "");//$NON-NLS-1$ //$NON-NLS-2$
        
        if (cmd.hasOption("aisast"))//$NON-NLS-1$
            System.setProperty("aisast", "true");//$NON-NLS-1$ //$NON-NLS-2$

        // Either deprecated flag only prints a level-4 warning; it changes no handler setting and
        // execution still goes on to queue the scan.
        if (cmd.hasOption("nen") || cmd.hasOption("e")) //$NON-NLS-1$ //$NON-NLS-2$
            CommonCLICore.getIOConsole().print(new Message(4, Messages.getMessage("option.noemailnotification.deprecated")));//$NON-NLS-1$
        m_handler.queueAnalysis(scanName, scanFile, appId);
    }
    
    /**
     * Copies every option except c, e and nen into a new set. For example, the options n, f, c, ps
     * give n, f, ps; c is still accepted by execute, just left out of this set.
     */
    protected Options getVisibleOptions(Options options) {
        Options visibleOptions = new Options();
        for (Object obj : options.getOptions()) {
            Option opt = (Option)obj;
            if (!"c".equals(opt.getOpt()) && !"e".equals(opt.getOpt()) && !"nen".equals(opt.getOpt()))//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                visibleOptions.addOption(opt);
        }
        
        return visibleOptions;
    }
    
    protected Options buildOptions(){
        
        Options options = new Options();

        // OptionBuilder keeps its settings in static state until create is called. Each chain must
        // therefore end in create before the next option starts, or its settings would attach to
        // the wrong option.
        OptionBuilder.hasArg();
        OptionBuilder.withArgName(Messages.getMessage("option.scanName.argument"));//$NON-NLS-1$
        OptionBuilder.withDescription(Messages.getMessage("option.scanName.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("n"));//$NON-NLS-1$
     
        // Takes a value like n and a, but is built without an argument name.
        options.addOption("f", true, Messages.getMessage("option.scanFile.description"));//$NON-NLS-1$ //$NON-NLS-2$

        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withArgName(Messages.getMessage("option.appid.argument"));//$NON-NLS-1$
        OptionBuilder.withDescription(Messages.getMessage("option.appid.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("a"));//$NON-NLS-1$
        
        OptionBuilder.hasArg();
        OptionBuilder.isRequired(false);
        OptionBuilder.withArgName(Messages.getMessage("option.scanComment.argument"));//$NON-NLS-1$
        OptionBuilder.withDescription(Messages.getMessage("option.scanComment.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("c"));//$NON-NLS-1$
        
        // Options without hasArg are plain switches; execute checks only whether they are present.
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription(Messages.getMessage("option.personalscan.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("ps"));//$NON-NLS-1$

        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription(Messages.getMessage("option.openSourceOnly.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("oso"));//$NON-NLS-1$
        
        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription(Messages.getMessage("option.staticAnalysisOnly.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("sao"));//$NON-NLS-1$

        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription(Messages.getMessage("option.disable.intervention.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("di"));//$NON-NLS-1$

        OptionBuilder.isRequired(false);
        OptionBuilder.withDescription(Messages.getMessage("option.enable.business.logic.description"));//$NON-NLS-1$
        options.addOption(OptionBuilder.create("aisast"));//$NON-NLS-1$
        
        //Deprecated - but maintained for backwards compatibility
        OptionBuilder.isRequired(false);
        // Built with no description, unlike the options above it.
        options.addOption(OptionBuilder.create("nen"));//$NON-NLS-1$
        
        //Deprecated - but maintained for backwards compatibility.  "e" used to mean "no email notification"
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("e"));//$NON-NLS-1$

        return options;
    }
}
