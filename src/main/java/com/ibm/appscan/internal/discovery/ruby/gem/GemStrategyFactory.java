/*
 * Recognises packaged gems. A regular file whose lowercased name ends in .gem, such as
 * "Rails.GEM", gets a GemStrategy, while directories and other files get null. These targets are
 * reported as build output, and no unique target is loaded.
 */
package com.ibm.appscan.internal.discovery.ruby.gem;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.ruby.IRubyConstants;

import java.io.File;

public class GemStrategyFactory implements IStrategyFactory, IRubyConstants {

    @Override
    public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
        if (fileOrDirectory.isFile() && fileOrDirectory.getName().toLowerCase().endsWith(GEM_EXTENSION))
            return new GemStrategy(fileOrDirectory);
        else
            return null;

    }

    @Override
    public boolean isBuildOutput() {
        return true;
    }

    @Override
    public void loadUniqueTarget(IScan scan) {
        // do nothing.
    }
}
