package com.hcl.appscan.discovery.java.classpathManager;

import com.ibm.appscan.common.model.IScanModelVisitable;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.discovery.dir.NestingUtil;
import com.ibm.appscan.internal.discovery.java.JARStrategy;

import java.io.File;

/**
 * Class to construct a classloader classpath from the JAR targets of a parent.
 */
public class ClasspathManager {
    
    /**
     * This parent classpath contains the JARs of the other JAR targets under the
     * proxy's parent. Nested JARs are taken from the staging directory.
     * 
     * @param proxy The target proxy whose siblings' JARs will be added to the parent
     *              classpath.
     * 
     * @return The parent classpath.
     */
    public static String getParentClasspath(final IScanTargetMinProxy proxy) {
        // Each entry is written with a leading separator, so the first separator is dropped on
        // return.
        final StringBuffer classpath = new StringBuffer();

        ((IScanModelVisitable)proxy).getParent().accept(new ScanModelVisitor(true) {
                protected void visit(IScanTarget target) {
                    String targetPath = target.getPath();

                    // Only JAR targets count, and the proxy's own path is skipped so it never
                    // appears in its own parent classpath.
                    if (JARStrategy.class.getName().equals(target.getStrategyClass())
                            && !targetPath.equals(proxy.getPath())) {
                        // A nested path is resolved against the containing target's staging
                        // directory rather than used as it stands.
                        if (NestingUtil.isNestedPath(targetPath)) {
                            File stagingDir = target.getParent().getStagingDirectory(false);
                            File f = new File(stagingDir, NestingUtil.getNestedPart(targetPath));

                            classpath.append(File.pathSeparator).append(f.getPath());
                        } else {
                            classpath.append(File.pathSeparator).append(targetPath);
                        }
                    }
                }
            });

        // With no sibling JARs this returns an empty string, never a leading separator.
        return classpath.length() > 0 ? classpath.substring(1) : ""; //$NON-NLS-1$
    }

}
