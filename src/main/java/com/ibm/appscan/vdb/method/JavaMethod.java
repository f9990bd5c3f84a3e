/*
 * Models a Java method rule. The constructor fixes the language to JAVA, and the overridden
 * setSignature derives the class, package and method name from the signature string. The
 * constructor, getter and setter checks then classify the method from those parsed parts, its
 * static flag, return type and arguments.
 */
package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.util.regex.Pattern;

/**
 * Class that represents a Java method rule
 * 
 *
 */
public class JavaMethod extends Method {

    private static final long serialVersionUID = 7202391022531072553L;
    
    /**
     * Java pattern matching
     */
    public static Pattern m_java_pattern = Pattern.compile("(\\S+?\\.\\S+?\\(\\S*?\\):\\S+?)");

    
    /**
     * @param sig
     * @throws BadMarkupException 
     */
    public JavaMethod(String sig) throws BadMarkupException {
        super(sig, Language.LANGUAGE.JAVA);
        // this is needed if vdb rule being added
        setSignature(sig);
    }
    
    @Override
    public void setSignature(String sig) throws BadMarkupException {
        // The base call runs first; the three parts are then taken from the raw sig argument.
        super.setSignature(sig);
        setClassName(getClass(sig));
        setPackageName(getPackage(sig));
        setMethodName(getMethodName(sig));
    }

    @Override
    protected boolean isConstructor_() {
        // Both the entity-escaped and literal forms of init and clinit count, so markup text and
        // plain signatures match alike.
        if (getMethodName().endsWith("&lt;init&gt;") || getMethodName().endsWith("<init>") ||
                getMethodName().endsWith("&lt;clinit&gt;") || getMethodName().endsWith("<clinit>")){
            return true;
        }
        
        // A method named like its class is a constructor
        if (getClassName() != null && getClassName().length() > 0 && getClassName().equals(this.getMethodName())) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean isGetter_() {
        // An instance "getName" returning String is a getter; a static one, or one returning void,
        // is not.
        if (this.getMethodName().startsWith("get") && !this.isStatic() && !this.getReturn().equals("void")) {
            return true;
        }
        
        return false;
    }

    @Override
    protected boolean isSetter_() {
        // Exactly one argument is required: setName(String) qualifies, while setRange(int;int)
        // does not.
        if (this.getMethodName().startsWith("set") && this.getArgs().size() == 1 && !this.isStatic()) {
            return true;
        }
        return false;
    }

    @Override
    protected Pattern getPatternMatch() {
        // The pattern allows no whitespace: it needs a dotted name, parentheses, a colon and a
        // return type.
        return m_java_pattern;
    }
}
