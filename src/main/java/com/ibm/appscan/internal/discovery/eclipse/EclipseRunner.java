package com.ibm.appscan.internal.discovery.eclipse;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.discovery.eclipse.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Runs eclipse.reader headless and gets results.
 */
public class EclipseRunner {
    
    /**
     * Stays null when the constructor gets no workspace or finds no eclipse entry.
     */
    private ProcessRunner m_builder;

    /**
     * Constructor
     * 
     * @param workspace Workspace, must exist. 
     */
    public EclipseRunner(File workspace)
    {
        this(workspace, null);
    }
    
    /**
     * Constructor
     * 
     * @param workspace Workspace, must exist.
     * @param project Project in workspace, may be null. 
     */
    public EclipseRunner(File workspace, String project)
    {
        // The command line needs both a workspace and an eclipse entry in eclipse.properties.
        // Otherwise only an error is logged.
        if (workspace != null && getEclipse() != null) {
            ArrayList<String> args = new ArrayList<String>();
            args.add(getEclipse());
            args.add("-nosplash"); //$NON-NLS-1$
            args.add("-application"); //$NON-NLS-1$
            args.add("com.ibm.appscan.discovery.eclipse.reader.application"); //$NON-NLS-1$
            args.add("-data");  //$NON-NLS-1$
            args.add(workspace.getAbsolutePath());
            
            // The project name is an optional last argument after the workspace path. It is left
            // out when only the workspace is read.
            if (project != null)
                args.add(project);
            
            m_builder = new ProcessRunner(args);
        } else {
            CommonCore.getLogManager().log(new Message(Message.ERROR, 
                Messages.getMessage("workspace.invalid.error", workspace))); //$NON-NLS-1$
        }
    }
    
    /**
     * Run eclipse.reader headless and load the properties it writes to its output streams.
     * 
     * @return Properties read from the process output.
     * @throws AppScanException if there was an error running eclipse.reader headless
     */
    public Properties run() throws AppScanException
    {
        // Without a workspace or an eclipse entry there is no command line to run.
        if (m_builder == null)
            throw new AppScanException(Messages.getMessage("eclipse.not.configured")); //$NON-NLS-1$
        try {  
            final Properties props = new Properties();
            // Both streams load into the same Properties, so their keys are merged. A key that
            // appears in both keeps the value from the later load.
            m_builder.run(new ProcessRunner.StreamHandler() {
                @Override
                protected boolean handle(BufferedReader reader) throws IOException {
                    props.load(reader);
                    // Properties.load reads to end of stream, so the base handler gets a drained
                    // reader.
                    return super.handle(reader);
                }}, 
                new ProcessRunner.StreamHandler() {
                    @Override
                    protected boolean handle(BufferedReader reader) throws IOException {
                        props.load(reader);
                        return super.handle(reader);
                    }});
            return props;
        } catch (IOException e) {
            // Any IO failure is logged here, then rethrown wrapped so callers only see
            // AppScanException.
            CommonCore.getLogManager().log(new Message(Message.ERROR, 
                Messages.getMessage("error.eclipse.runner", e.getLocalizedMessage()))); //$NON-NLS-1$
            throw new AppScanException(e);
        }
    }
    
    // reads the eclipse executable from eclipse.properties in the config directory
    private String getEclipse()
    {
        Properties props = new Properties();
        // getConfig() is joined to the file name by plain concatenation, so it must end with a
        // path separator.
        try (FileReader reader = new FileReader(CommonCore.getDirectoryLocator().getConfig() + "eclipse.properties")) { //$NON-NLS-1$
            props.load(reader);
        } catch (Exception e) {
            CommonCore.getLogManager().log(new Message(Message.ERROR, 
                Messages.getMessage("file.read.error", CommonCore.getDirectoryLocator().getConfig() + "eclipse.properties"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return props.getProperty("eclipse"); //$NON-NLS-1$
    }
}
