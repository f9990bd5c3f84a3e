package com.ibm.appscan.internal.reporting.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shortens Java signatures of the format <i>class.method(param;param):return</i>.
 *
 */
public class JavaSignatureUtil {

    /**
     * Parsed signature.
     */																								
    public static class Signature {
    
        /**
         * Class.
         */
        public String m_class;
        
        /**
         * Method.
         */
        public String m_method;
        
        /**
         * Array of type values.
         */
        public String[] m_params;
        
        /**
         * Return type.
         */
        public String m_return;
    }
    
    // <class>.<method>(<params>):<ret>
    private static final Pattern REGEX       = Pattern.compile("^(\\S+)\\.([^.(]+)\\((\\S*)\\):(\\S+)$");
    
    /**
     * This splits on semicolons with any surrounding whitespace: "a.B ; c.D" gives "a.B" and
     * "c.D".
     */
    private static final String PARAMS_SPLIT = "\\s*;\\s*";
                                                                      
    /**
     * Remove all preceeding packages from type.
     * @param type The type (class, method, parameter, return).
     * @return The class name without any package in the form com.ibm.....MyClass, or original value
     * if there is no package.
     */
    String trimPackage(String type) {
        // Everything after the last dot is kept: "java.lang.String" gives "String". A value with
        // no dot is returned unchanged.
        return type.contains(".") ? type.substring(type.lastIndexOf('.') + 1) : type;
    }

    /**
     * Trim packages from all types in the list of types.
     * @param types The list of types.
     */
    String trimPackages(String types) {
        StringBuffer buffer = new StringBuffer();
        // Each type is prefixed with ';' and the first one is dropped afterwards, so "a.B;c.D"
        // becomes "B;D". A trailing ';' yields no extra entry, because split drops trailing empty
        // strings.
        for (String type : types.split(PARAMS_SPLIT)) {
            buffer.append(';').append(trimPackage(type));
        }
        return buffer.substring(1);
    }

    /**
     * Shorten the type (class, method, parameter, return).
     */
    String shorten(String signature, int flags) {
        
        // If there are blocks then remove them first
        if (signature.contains("{"))
            signature = signature.substring(0, signature.indexOf("{"));
        
        // Anything from the first "{" on has already been cut off. A signature that still does not
        // match is returned without the block.
        Matcher matcher = REGEX.matcher(signature);
        if (!matcher.matches())
            return signature;
        
        String clazz = matcher.group(1);
        if ((flags & DisplayUtil.CLASS) == DisplayUtil.CLASS)
            clazz = trimPackage(clazz);

        // Group 2 excludes dots and "(", so the method is always a simple name with no package.
        String method = "." + matcher.group(2);
        if (method.endsWith("init>")) // only <init> or <clinit> can get to here
            method = "";
        String params = matcher.group(3);
        // Empty parameters are skipped so "()" stays "()" instead of going through the split.
        if ((flags & DisplayUtil.PARAMS) == DisplayUtil.PARAMS && !params.isEmpty()) {
            params = (params.indexOf(';') == -1) ? trimPackage(params) : trimPackages(params);
        }
        String ret = "" + matcher.group(4);
        if ((flags & DisplayUtil.RETURN) == DisplayUtil.RETURN)
            ret = trimPackage(ret);
        // With CLASS unset, the class keeps its package: "a.B.m(c.D):e.F" with PARAMS | RETURN
        // gives "a.B.m(D):F".
        return clazz + method + '(' + params + "):" + ret;
    }
    
    /**
     * Shorten the signature in the form class.method(param;param):return with all
     * flags set.  Do nothing if not matching form.
     */
    String shorten(String signature) {
        return shorten(signature, DisplayUtil.CLASS | DisplayUtil.PARAMS | DisplayUtil.RETURN);
    }
    
    /**
     * Get the class portion of a signature, or <code>null</code> if the signature is not in the
     * correct form.
     * @param signature Of the form com.ibm.....Class.Method(Param;Param;):Return.
     * @return The class.
     */
    public String extractClass(String signature) {
        // getFilename relies on this null to fall back to the file path.
        Matcher matcher = REGEX.matcher(signature);
        if (!matcher.matches())
            return null;
        return matcher.group(1);
    }
    
    /**
     * Get the method portion of a signature.  If the method is
     * <i>&lt;init&gt;</i> then return <i>new Class</i>, if it is
     * <i>&lt;clinit&gt;</i> then return <i>Class</i>.  If the signature is not in the correct
     * form, return <code>null</code>.
     * @param signature Of form com.ibm.....Class.Method(Param;Param;):Return.
     * @return The method.
     */
    public String extractMethod(String signature) {
        Matcher matcher = REGEX.matcher(signature);
        if (!matcher.matches())
            return null;
        String method = matcher.group(2);
        // "p.A.<init>():V" gives "new A", and "p.A.<clinit>():V" gives "A".
        if ("<init>".equals(method))
            method = "new " + trimPackage(matcher.group(1));
        else if ("<clinit>".equals(method))
            method = trimPackage(matcher.group(1));
        return method;
    }
    
    /** 
     * Parse the signature into its components.
     * @param signature In the form class.method(param;param):return.
     * @return The parts of the signature.
     */
    public Signature extractAll(String signature) {
        Matcher matcher = REGEX.matcher(signature);
        if (!matcher.matches())
            return null;
        Signature result = new Signature();
        result.m_class = matcher.group(1);
        result.m_method = matcher.group(2);
        String params = matcher.group(3);
        // An empty parameter list becomes an empty array rather than the one-element [""] that
        // split would return.
        result.m_params = params.isEmpty() ? new String[] {} : params.split(PARAMS_SPLIT);
        result.m_return = matcher.group(4);
        return result;
    }
}
