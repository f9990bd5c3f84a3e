/*
 * Describes a Ruby application rooted at a directory for the FileCollectorStrategy walk. It
 * reports the ruby_app type and the ruby language, skips folders named vendor or test, and accepts
 * directories plus .rb and .erb files into the single Ruby category.
 */
package com.ibm.appscan.internal.discovery.ruby;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.discovery.dir.FileCollectorStrategy;
import com.ibm.appscan.discovery.ruby.IRubyConstants;

import java.io.File;

public class RubyAppStrategy extends FileCollectorStrategy implements IRubyConstants{

    /**
     * Only the File constructor calls init, so this one leaves the strategy without a root.
     */
    public RubyAppStrategy() {
        super();
    }

    public RubyAppStrategy(File directory) {
        super();
        init(directory, null);
    }

    @Override
    public String getType() {
        return RUBY_APP;
    }

    @Override
    public String getLanguageType() {
        return RUBY;
    }

    @Override
    public String getStrategyClass() {
        return getClass().getName();
    }

    @Override
    protected boolean shouldVisit(File directory) {
        // The names are compared without regard to case, so "Vendor" and "TEST" are skipped as
        // well.
        return !directory.getName().equalsIgnoreCase("vendor") && !directory.getName().equalsIgnoreCase("test"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    protected String[] getCategories(IBuildInfo buildInfo) {
        String[] buildCategories = {CATEGORY_RUBY};
        return buildCategories;
    }

    @Override
    protected boolean acceptFile(File file) {
        String fileName = file.getName().toLowerCase();
        // The name is lowercased first, so "App.RB" and "view.html.ERB" are accepted.
        return (file.isDirectory() || fileName.endsWith(IRubyConstants.RB_EXTENSION) || fileName.endsWith(IRubyConstants.ERB_EXTENSION));
    }
}
