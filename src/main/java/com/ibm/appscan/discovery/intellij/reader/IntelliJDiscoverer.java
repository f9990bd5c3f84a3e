package com.ibm.appscan.discovery.intellij.reader;

import com.ibm.appscan.common.intellij.providers.IntelliJProvider;
import com.intellij.openapi.application.ApplicationStarter;

import java.util.Arrays;

/**
 * Generate Service discovery content from IntelliJ.
 */
public class IntelliJDiscoverer implements ApplicationStarter {
    private static final String INTELLIJ_DISCOVERER_COMMAND = "com.ibm.appscan.discovery.intellij.reader";

    /**
     * IntelliJ discoverer command for the discoverer plugins
     */
    @Override
    public String getCommandName() {
        return INTELLIJ_DISCOVERER_COMMAND;
    }

    /**
     * Nothing to do on premain
     */
    @Override
    public void premain(String[] args) {
    }

    /**
     * Read the discovery content through the provider, write it out and exit
     * with 0 on success or 1 on failure
     */
    @Override
    public void main(String[] args) {
        int exitCode = 0;

        try {
            // The first argument is skipped and the rest go to the provider. An empty args array
            // makes the copy throw, which the catch below turns into exit code 1.
            IntelliJProvider provider = new IntelliJProvider(Arrays.copyOfRange(args, 1, args.length));
            provider.read();
            provider.write();
        } catch(Exception ex) {
            ex.printStackTrace(System.err);
            exitCode = 1;
        } finally {
            // Exiting in finally ends the process on both paths, so the exit code is the only
            // signal of the outcome.
            System.exit(exitCode);
        }
    }
}
