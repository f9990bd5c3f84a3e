/*
 * Decides whether a path is a Ruby application. Only a directory that holds a regular file named
 * Gemfile, or at least one entry ending in .gemspec, yields a RubyAppStrategy rooted at that
 * directory. Anything else yields null, and no unique target is loaded.
 */
package com.ibm.appscan.internal.discovery.ruby;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.ruby.IRubyConstants;

import java.io.File;
import java.io.FilenameFilter;

public class RubyAppStrategyFactory implements IStrategyFactory, IRubyConstants {

    @Override
    public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry)
    {
        // A directory is a Ruby app if it holds a Gemfile or any gemspec.
        if (fileOrDirectory.isDirectory()) {
            File gemfile = new File(fileOrDirectory, GEMFILE);
            // isFile is used, so a folder named Gemfile does not count and the gemspec check runs
            // instead.
            if (gemfile.isFile())
                return new RubyAppStrategy(fileOrDirectory);
            // The filter is case-sensitive, so "app.GEMSPEC" does not match. listFiles returns
            // null when the directory cannot be read, which is why the null check follows.
            File[] gemspecs = fileOrDirectory.listFiles(new FilenameFilter() {
    
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(GEMSPEC_EXTENSION);
                }
            });
            
            return (gemspecs != null && gemspecs.length > 0) ? new RubyAppStrategy(fileOrDirectory) : null;
        }
        
        return null;
    }

    @Override
    public boolean isBuildOutput() {
        return false;
    }

    @Override
    public void loadUniqueTarget(IScan scan) {
        // Do nothing for Ruby apps.
    }

}
