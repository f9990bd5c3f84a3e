/*
 * Registers the Ruby collector under the category.ruby key, which also serves as its label, and
 * keeps it out of the default set. Each call creates a new RubyCollector, so crawls never share
 * scan files.
 */
package com.ibm.appscan.internal.discovery.ruby;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.ruby.IRubyConstants;

import java.io.File;

public class RubyCollectorFactory implements ICollectorFactory, IRubyConstants {

    public RubyCollectorFactory() {}

    @Override
    public String getCategory() {
       
         return CATEGORY_RUBY;
    }

    @Override
    public String getCategoryLabel() {
        return CATEGORY_RUBY;
    }

    @Override
    public boolean includeInDefault() {
       
        return false;
    }

    @Override
    public ICollector createCollector(File crawlRoot, IScanTargetProxy targetProxy) {
       
        return new RubyCollector();
    }

}
