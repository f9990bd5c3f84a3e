/*
 * Treats an ASP rule signature as a non-class function. It reuses NonClassFunction's parsing,
 * supplies its own signature pattern, and never reports a constructor, getter or setter.
 */
package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.util.regex.Pattern;

/**
 * Class that represents an ASP Non-Class Function rule
 *
 */
public class AspMethod extends NonClassFunction {

    private static final long serialVersionUID = 3042005288305473943L;
    /**
     * Pattern matching for ASP
     */
    public static Pattern m_pattern = Pattern.compile("([\\S|\\s]+?\\([\\S|\\s]*?\\):[\\S|\\s]+?)");

    public AspMethod(Method source) throws BadMarkupException {
        super(source);
    }
    
    /**
     * The language is always ASP, whatever the signature holds.
     */
    public AspMethod(String sig) throws BadMarkupException {
        super(sig, Language.LANGUAGE.ASP);
    }

    /**
     * The pattern needs a name, a parenthesised argument list, a colon and a return part;
     * "[\S|\s]" matches any character, spaces included.
     */
    @Override
    protected Pattern getPatternMatch() {
        return m_pattern;
    }

    @Override
    protected boolean isConstructor_() {
        return false;
    }

    @Override
    protected boolean isGetter_() {
        return false;
    }

    @Override
    protected boolean isSetter_() {
        return false;
    }    
 
}
