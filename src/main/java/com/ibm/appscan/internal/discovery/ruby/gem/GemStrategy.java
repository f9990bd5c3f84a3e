/*
 * Treats one packaged .gem file as a scan target. stageScanTarget uses embedded JRuby's RubyGems
 * unpack command to unpack it into a "staging" folder under the proxy's working directory, then
 * re-roots the FileCollectorStrategy walk there. Until staging runs, the walk is rooted at the
 * .gem file itself. The name, type and category report the gem's file name, ruby_gem and
 * category.ruby.
 */
package com.ibm.appscan.internal.discovery.ruby.gem;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.discovery.dir.FileCollectorStrategy;
import com.ibm.appscan.discovery.ruby.IRubyConstants;
import com.ibm.appscan.discovery.ruby.Messages;

import java.io.File;

import org.jruby.embed.LocalVariableBehavior;
import org.jruby.embed.ScriptingContainer;

public class GemStrategy extends FileCollectorStrategy implements IRubyConstants {
    /**
     * The .gem archive. Only the package-private constructor sets it, so getName and staging need
     * that constructor.
     */
    private File m_gem;

    public GemStrategy() {
        super();
    }

    GemStrategy(File gem) {
        super();
        m_gem = gem;
        init(gem, null);
    }
    
    @Override
    public boolean stageScanTarget(IScanTargetMinProxy proxy, IProgress progress) {
        // mkdirs leaves an existing staging folder as it is, so earlier contents remain.
        File workingDirectory = new File(proxy.getWorkingDirectory(), "staging"); //$NON-NLS-1$
        workingDirectory.mkdirs();
        setStagingDirectory(workingDirectory);

        // Unpack the gem into the staging directory with embedded JRuby.
        ScriptingContainer container = new ScriptingContainer(LocalVariableBehavior.PERSISTENT);
        // Unpacking writes relative to the current directory, so this places the output under
        // staging.
        container.setCurrentDirectory(workingDirectory.getAbsolutePath());
        container.put("gemfile", m_gem.getAbsolutePath()); //$NON-NLS-1$
        container.runScriptlet("require 'rubygems/commands/unpack_command'"); //$NON-NLS-1$
        container.runScriptlet("Gem::Commands::UnpackCommand.new.invoke gemfile"); //$NON-NLS-1$
        // The runtime is released before the result is checked.
        container.terminate();

        // Success is judged only by staging holding at least one entry. In that case the walk is
        // re-rooted there; otherwise an error naming the gem path is reported and false is
        // returned.
        if (workingDirectory.list().length > 0)  {
            init(workingDirectory, null);
            return true;
        }
        else {
            proxy.getErrorManager().reportError(Messages.getMessage("error.unpacking.gem", m_gem.getAbsolutePath())); //$NON-NLS-1$
            return false;
        }
    }

    @Override
    public String getName() {
        return m_gem.getName();
    }

    @Override
    public String getType() {
        return RUBY_GEM;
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
    protected String[] getCategories(IBuildInfo buildInfo) {
        String[] buildCategories = {CATEGORY_RUBY};
        return buildCategories;
    }
}
