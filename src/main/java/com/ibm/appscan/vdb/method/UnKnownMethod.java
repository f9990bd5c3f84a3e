/*
 * Represents a method whose language is unknown: the whole signature becomes the method name, and
 * it never counts as a constructor, getter or setter.
 */
package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.util.regex.Pattern;

public class UnKnownMethod extends Method {

    private static final long serialVersionUID = -8782798527813442627L;
    public static Pattern m_pattern = Pattern.compile("(.*?)");
        
    public UnKnownMethod (String signature) throws BadMarkupException {
            super(signature, Language.LANGUAGE.UNKNOWN);    
            setMethodName(signature);
    }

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
