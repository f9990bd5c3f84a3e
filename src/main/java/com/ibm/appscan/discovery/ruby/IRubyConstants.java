/*
 * Shared string constants for Ruby discovery: the type and language identifiers, the category key,
 * a ";" separator, gemspec field keys, and the file names and extensions that the strategies,
 * factories and collector match against.
 */
package com.ibm.appscan.discovery.ruby;

public interface IRubyConstants {
    public static final String RUBY = "ruby"; //$NON-NLS-1$
    
    public static final String RUBY_APP = "ruby_app"; //$NON-NLS-1$
    public static final String RUBY_GEM = "ruby_gem"; //$NON-NLS-1$
    
    public static final String CATEGORY_RUBY = "category.ruby"; //$NON-NLS-1$
    
    public static final String NAME = "name"; //$NON-NLS-1$
    public static final String PLATFORM = "platform"; //$NON-NLS-1$
    /**
     * The VERSION key holds "rubygems_version", so a lookup through it reads that key and not one
     * named "version".
     */
    public static final String VERSION = "rubygems_version"; //$NON-NLS-1$
    public static final String DEPENDENCIES = "dependencies"; //$NON-NLS-1$
    
    public static final String SEPARATOR = ";"; //$NON-NLS-1$
    
    /**
     * Callers lowercase a name before testing these extensions, except the gemspec filter, which
     * compares names as given.
     */
    public static final String GEM_EXTENSION = ".gem"; //$NON-NLS-1$
    public static final String GEMSPEC_EXTENSION = ".gemspec"; //$NON-NLS-1$
    public static final String ERB_EXTENSION = ".erb"; //$NON-NLS-1$
    public static final String RB_EXTENSION = ".rb"; //$NON-NLS-1$
    public static final String GEMFILE = "Gemfile"; //$NON-NLS-1$
    public static final String GEMFILE_LOCK = "Gemfile.lock"; //$NON-NLS-1$

}
