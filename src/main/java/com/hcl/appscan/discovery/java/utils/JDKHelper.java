package com.hcl.appscan.discovery.java.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.ProcessRunner;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.java.IJavaConstants;
import com.ibm.appscan.discovery.java.Messages;

import java.io.File;
import java.io.IOException;

/**
 * Finds the java executable for a target and stores its bootstrap classpath and extension
 * directories in the build info.
 */
public class JDKHelper {

    /**
     * Bootstrap classpath property name.
     */
    private static final String BOOTSTRAP_CLASSPATH_PROP = "sun.boot.class.path"; //$NON-NLS-1$

    /**
     * Bootstrap classpath build info key.
     */
    private static final String BOOTSTRAP_CLASSPATH = "bootstrap_classpath"; //$NON-NLS-1$

    /**
     * Extension jars property name.
     */
    private static final String EXTENSION_JARS_PROP = "java.ext.dirs"; //$NON-NLS-1$

    /**
     * Extension jars build info key.
     */
    private static final String EXTENSION_JARS = "extension_jars"; //$NON-NLS-1$

    /**
     * Create a process runner for the java command with the shared JAR on
     * the classpath.
     * 
     * @param javaExecPath The path of the java executable.
     * @return The process runner.
     */
    private static ProcessRunner createJavaRunner(String javaExecPath) {
        // The helper class is run on the chosen java, so the reported properties belong to that
        // JDK, not the running one.
        return new ProcessRunner(new String[] {
            javaExecPath,
            "-cp", CommonCore.getDirectoryLocator().getLib() + "com.static.analyzer.shared.jar", //$NON-NLS-1$ //$NON-NLS-2$
            "com.ibm.appscan.shared.utils.SystemPropertyRetriever", //$NON-NLS-1$
            BOOTSTRAP_CLASSPATH_PROP, EXTENSION_JARS_PROP
        });
    }

    /**
     * Set either the bootstrap JAR list or the extension JAR list in the
     * target build information.
     * @param info The build information to update.
     * @param key The build information key.
     * @param bootstrapClasspath The output line in the form name=value.
     */
    private static void setProperty(IBuildInfo info, String key, String bootstrapClasspath) {
        // Keeps everything after the first '=', so "sun.boot.class.path=/a.jar:/b.jar" stores
        // "/a.jar:/b.jar". A line without '=' is stored whole.
        String bootstrapValue = bootstrapClasspath.substring(bootstrapClasspath.indexOf('=') + 1);
        info.setProperty(key, bootstrapValue);
    }

    /**
     * Retrieve the path for the java executable first from the build information
     * and then from the JRE directory within the product.
     * 
     * @param proxy The target proxy that contains the build information.
     * 
     * @return The path for the java executable.
     */
    public static String getJavaExec(IScanTargetMinProxy proxy) {
        File javaExecFile = null;
        String javaExec = "bin/java" + (SystemUtil.isWindows() ? ".exe" : ""); //$NON-NLS-1$ //$NON-NLS-2$

        // Get the JDK path if it exists.
        String jdkHome = proxy.inheritedGetBuidInfo(IJavaConstants.JDK_PATH);
        if (jdkHome != null) {
            // Removes one leading and one trailing double quote, each independently.
            jdkHome = jdkHome.replaceAll("^\"|\"$", ""); // remove surrounding quotes //$NON-NLS-1$ //$NON-NLS-2$

            if (new File(jdkHome).isDirectory()) {
                // JDK path points directly to the JDK. It is a valid JDK.
                javaExecFile = new File(jdkHome, javaExec);

                // No bin/java directly under the path, so jre/bin/java is tried instead.
                if (!javaExecFile.isFile()) {
                    // JDK path points to an installation directory. It is a valid JDK.
                    javaExecFile = new File(jdkHome, "jre/" + javaExec); //$NON-NLS-1$
                }
            }
        }

        // Falls back to the bundled JRE when the JDK path is unset, is not a directory, or has no
        // java in either place. The fallback itself is not checked.
        if (javaExecFile == null || !javaExecFile.isFile()) {
            // The build information JDK path is invalid so use the JRE that ships with the product.
            javaExecFile = new File(CommonCore.getDirectoryLocator().getProductRoot(), "jre/" + javaExec); //$NON-NLS-1$
        }

        return javaExecFile.getPath();
    }

    /**
     * Set the bootstrap JAR list and extension JAR list in the target build information.
     * The values come from executing $JDK\bin\java com.ibm.appscan.shared.utils.SystemPropertyRetriever.
     * 
     * @param proxy The target proxy that contains the build information.
     * 
     * @throws IOException If the process fails or its output cannot be read.
     */
    public static void setJDKProperties(final IScanTargetMinProxy proxy) throws IOException {
        String javaPath = getJavaExec(proxy);

        final IBuildInfo info = proxy.getBuildInfo();

        ProcessRunner runner = createJavaRunner(javaPath);

        ProcessRunner.StreamHandler inHandler = new ProcessRunner.StreamHandler() {
            protected void handle(String line) {
                // Lines matching neither property prefix are ignored, leaving that key unchanged.
                if (line.startsWith(BOOTSTRAP_CLASSPATH_PROP))
                    setProperty(info, BOOTSTRAP_CLASSPATH, line);
                else if (line.startsWith(EXTENSION_JARS_PROP))
                    setProperty(info, EXTENSION_JARS, line);
            }
        };

        int rc = runner.run(inHandler, new ProcessRunner.StreamHandler());
        IOException ioe = inHandler.getException();

        // Either a nonzero exit or a read error on standard output fails the call. Properties
        // already stored from earlier lines stay in the build info.
        if (rc != 0 || ioe != null)
            throw new IOException(Messages.getMessage("err.jdk", Integer.valueOf(rc)), ioe); //$NON-NLS-1$
    }

}
