package com.ibm.appscan.saas.serviceupdater;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Main {

    private static final String TAG = Main.class.getSimpleName();

    /**
     * 1. It extracts content of the given .zip to the given folder. <br>
     * 2. It tries starting the agent service again.
     * 
     * @param args
     * @throws InterruptedException 
     */
    public static void main(String[] args) throws InterruptedException {
        // Wait before starting the update
        Thread.sleep(TimeUnit.SECONDS.toMillis(10));
        
        // Configure log file
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
        Log.init(".", "agent_updater_" + currentTime + ".log", false);
        
        // Print version and system information
        String version = Main.class.getPackage().getImplementationVersion();
        // Falls back when the manifest has no Implementation-Version.
        version = version != null ? version : "1.0.0";
        
        Util.logSystemInformation("JavaServiceUpdater", version);
        
        try {
            // Extract update package.
            File updatePackage = new File(args[0]);
            // A bare file name has no parent. Extraction then fails, and the error is caught and
            // logged below.
            String outputDir = updatePackage.getParent();
            Log.i(TAG, String.format("Updating agent service from file %s to directory %s", updatePackage, outputDir));
            extractZip(new FileInputStream(updatePackage), outputDir);

            // Start agent service processBuilder
            List<String> arguments = new ArrayList<String>();
            String javaHome = System.getProperty("java.home");
            // Uses the same runtime that runs this updater.
            String javaExec = new File(javaHome + File.separator + "bin" + File.separator + "java").getAbsolutePath();
            arguments.add(javaExec);
            // Allow loading native libraries from lib/fips
            arguments.add("-Djava.library.path=lib/fips");
            // The agent hands its -DSkipJavaCheck to this updater, which hands it on.
            if (System.getProperty("SkipJavaCheck") != null)
                arguments.add("-DSkipJavaCheck");
            arguments.add("-jar");
            arguments.add(outputDir + File.separator + "agentService.jar");  
            ProcessBuilder processBuilder = new ProcessBuilder(arguments);
            processBuilder.inheritIO();
            String[] arg = processBuilder.command().toArray(new String[0]);
            Log.i(TAG, "CommandLine: " + Arrays.toString(arg));
            // The new service is not waited for; the updater exits after starting it.
            processBuilder.start();
            
        } catch (Exception ex) {
            Log.e(TAG, "Failed updating agent service: ", ex);
        }
    }

    /**
     * This method extracts the update .zip package into outputDir.
     * 
     * @param stream
     * @param outputDir
     * @throws IOException
     */
    public static void extractZip(InputStream stream, String outputDir) throws IOException {

        File folder = new File(outputDir);
        if (!folder.exists()) {
            // mkdir creates only the last directory level.
            folder.mkdir();
        }

        // Files in this list are not extracted, so existing ones are kept
        Set<String> excludedFiles = new HashSet<String>(Arrays.asList("config.json", "config.txt"));
        // Allocating a buffer to transfer file content.
        byte[] buffer = new byte[4096];
        try (ZipInputStream zis = new ZipInputStream(stream)) {
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                String fileName = ze.getName();
                // This compares the full entry name, so only a top-level config.properties
                // matches. Failures are logged so the other entries are still extracted.
                if(fileName.equalsIgnoreCase("config.properties")) {
                    // Try to update config file, but don't fail if that's not possible.
                    try {
                        ConfigUpdater.updateConfigFile(zis, ze, outputDir);
                    } catch (Exception ex) {
                        Log.e(TAG, "Failed updating config.properties", ex);
                    }
                } else if(!excludedFiles.contains(fileName.toLowerCase())) {
                    // Create the final output file and assure that the parent directories exist.
                    File newFile = new File(outputDir + File.separator + fileName);
                    // Entries whose canonical path leaves outputDir stop the whole extraction.
                    // Entries before it have already been written.
                    if (!isWithinFolder(folder, newFile)) {
                        throw new IOException("Zip entry is outside of the target directory: " + fileName);
                    }
                    if (ze.isDirectory()) {
                        newFile.mkdirs();
                    } else {
                        newFile.getParentFile().mkdirs();
                        // Transfer file content between the streams using the previously
                        // allocated buffer.
                        try (FileOutputStream fos = new FileOutputStream(newFile)) {
                            int len;
                            // read returns -1 at the end of the current entry, not the end of the
                            // archive.
                            while ((len = zis.read(buffer)) > 0) {
                                fos.write(buffer, 0, len);
                            }
                        }
                        // Set the script files as executable.
                        if (newFile.getName().toLowerCase().endsWith(".sh"))
                            newFile.setExecutable(true);
                    }
                }
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
        }
    }

    private static boolean isWithinFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is appended so that a sibling such as "/opt/agent2" does not pass as being
        // inside "/opt/agent".
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.equals(folderPath) || filePath.startsWith(prefix);
    }
}
