package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.util.regex.Pattern;

/**
 * Represent a generic Non-Class Function
 *
 */
public class NonClassFunction extends Method {
    private static final long serialVersionUID = 599213502571616631L;
    /**
     * Pattern for identifying this type of signature
     */
    public static Pattern m_pattern = Pattern.compile("([\\S|\\s]+?\\([\\S|\\s]*?\\):[\\S|\\s]+?)");
    
    /**
     * @param signature
     * @param lang
     * @throws BadMarkupException 
     */
    public NonClassFunction(String signature, Language.LANGUAGE lang) throws BadMarkupException {
        super(signature, lang);
    }
    
    /**
     * Takes a Method object as input and returns a NonClassFunction Object
     * This includes all taints, markups and data within the source Method
     * @param source
     * @throws BadMarkupException
     */
    public NonClassFunction(Method source) throws BadMarkupException {
       super(source);
    }

    @Override
    protected boolean isConstructor_() {
        // Non-class functions have no constructors
        return false;
    }

    @Override
    protected boolean isGetter_() {
        // Not sure if this applies to NCF rules
        return false;
    }
    
    /**
     * A function counts as non-class only when both the package and the class name are null. A
     * signature that yields either one does not count.
     */
    @Override
    public boolean isNcf() {
    	if (getPackageName() == null && getClassName() == null) {
    		return true;
    	}
    	return false;
    }

    @Override
    protected boolean isSetter_() {
        // Not sure if this applies to NCF rules
        return false;
    }

    @Override
    protected Pattern getPatternMatch() {
        return m_pattern;
    }
}
