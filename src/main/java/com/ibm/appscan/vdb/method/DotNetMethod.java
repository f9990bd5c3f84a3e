package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.method.markup.Taint;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Class that represents a Dot Net method rule
 * 
 *
 */
public class DotNetMethod extends Method {

    private static final long serialVersionUID = -881445019360887110L;
    /**
     * Dot Net pattern matching
     */
    private static Pattern m_dot_net_pattern = Pattern.compile("(\\S+?\\.[\\S|\\s]+?\\([\\S|\\s]*?\\):[\\S|\\s]+?)");
    /**
     * HashMap of dot net types
     */
    private static HashMap<String, String> m_dotNetType;
    
    /**
     * HashMap of simple type names to dot net types
     */
    private static HashMap<String, String> m_dotNetSimpleType;

    public DotNetMethod(String sig) throws BadMarkupException {
        super(sig, Language.LANGUAGE.DOT_NET);
        // Replaces the signature with its normalized form. The override below then derives class,
        // package and method name from that form.
        setSignature(getNormalizedSig(sig));
    }
    
    @Override
    public Pattern getPatternMatch() {
        return m_dot_net_pattern;
    }

    @Override
    protected boolean addTaint(Taint t) throws BadMarkupException {
        // When the argument list is the wildcard "*", as produced for generic collection members,
        // a specific source or destination parameter becomes "default". None, all and this are
        // kept.
        if (this.getArgString().equals("*")) { //$NON-NLS-1$
            if (!t.getSourceParam().isNone() && !t.getSourceParam().isAll() && !t.getSourceParam().isThis()) {
                t.setSourceParam("default");//$NON-NLS-1$
            }
            if (!t.getDstParam().isNone() && !t.getDstParam().isAll() && !t.getDstParam().isThis()) {
                t.setDstParam("default");//$NON-NLS-1$
            }
        }
        return super.addTaint(t);
    }
    
    @Override
    public void setSignature(String sig) throws BadMarkupException {
        super.setSignature(sig);
        setClassName(getClass(sig));
        setPackageName(getPackage(sig));
        setMethodName(getMethodName(sig));
    }
    
    @Override
    protected boolean isConstructor_() {
        return false;
    }

    @Override
    protected boolean isGetter_() {
        // Matches "get_" anywhere in the signature, not only at the start of the method name.
        if (this.getSignature().contains("get_") ) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    @Override
    protected boolean isSetter_() {
        if (this.getSignature().contains("set_")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Only one array level is resolved. "int[]" becomes "System.Int32[]" and "uint8" becomes
     * "System.Byte". "int[][]" and unknown names like "MyType" come back unchanged.
     */
    public static String getFqnType(String type) {
        if (type.endsWith("[]") && getDotNetSimpleTypes().containsKey(type.subSequence(0, type.length()-2))) { //$NON-NLS-1$
        	return getDotNetSimpleTypes().get(type.subSequence(0, type.length()-2)) + "[]"; //$NON-NLS-1$
        }
        if (getDotNetSimpleTypes().containsKey(type)) { 
        	return getDotNetSimpleTypes().get(type);
        }
        
        return type;
    }
    
    /**
     * Maps full names to short names. In this class only its keys are read, to decide whether a
     * generic collection member keeps its return type.
     */
    public static HashMap<String, String> getDotNetTypes() {
        if (m_dotNetType == null) {
            m_dotNetType = new HashMap<String, String>();
            m_dotNetType.put("System.Void", "void"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Object", "object"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.String", "string"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Boolean", "bool"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Byte", "byte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.SByte", "sbyte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Int16", "short"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.UInt16", "unsigned short"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Int32", "int"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.UInt32", "unsigned int"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Int64", "long"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.UInt64", "unsigned long"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Single", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Double", "double"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.IntPtr", "native signed int"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.UIntPtr", "native unsigned int"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Char", "char"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetType.put("System.Void", "void"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return m_dotNetType;
    }
    
    /**
     * Maps short and alias names to full names; several aliases share one target, e.g. "int" and
     * "int32".
     */
    public static HashMap<String, String> getDotNetSimpleTypes() {
        if (m_dotNetSimpleType == null) {
            m_dotNetSimpleType = new HashMap<String, String>();
            m_dotNetSimpleType.put("void", "System.Void"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("object", "System.Object"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("string", "System.String"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("bool", "System.Boolean"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("byte", "System.Byte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("uint8", "System.Byte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("sbyte", "System.SByte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("int8", "System.SByte"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("short", "System.Int16"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("unsigned short", "System.UInt16"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("int", "System.Int32"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("int16", "System.Int16"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("int32", "System.Int32"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("unsigned int", "System.UInt32"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("long", "System.Int64"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("int64", "System.Int64"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("unsigned long", "System.UInt64"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("uint64", "System.UInt64"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("float", "System.Single"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("double", "System.Double"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("native signed int", "System.IntPtr"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("native unsigned int", "System.UIntPtr"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("char", "System.Char"); //$NON-NLS-1$ //$NON-NLS-2$
            m_dotNetSimpleType.put("void", "System.Void"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return m_dotNetSimpleType;
    }
    
    // Detector and our APIs uses <> for arguments.  For example <T>.  
    // But Dot Net need * for signatures
    public static String getNormalizedSig(String sig) {
    	
    	// Signatures containing these markers skip every rewrite below and come back as given.
    	if (sig.contains("external_source") || sig.contains("external_taint") || sig.contains("automatic_callback_source")) {
    		return sig;
    	}
    	
        StringBuffer signature = new StringBuffer();
        /* <> get converted to * for namespaces
         * Main Point: convert <> to *
         * Namespace continue to have numbers appended
         * System.Collections.Generic.Collection`1
         * System.Collections.ObjectModel.Model`1
         * Return type of namespaces get converted to * if there:
         * parameter in namespaces
         * return type out of namespaces
         * functions parameters not converted
         */
        // replace <> with * anywhere <, followed by any number > in method parameters or return
        int arg = 0;
        boolean found_arg = false;
        boolean found_trailing_open = false;
        boolean close_opening = false;
        boolean open_arrow = false;
        int star_count = 0;
        
        // arg tracks the depth of '<'. Only the outermost '<' and '>' are written, and everything
        // between them is dropped and replaced by a single '*'. Example: "Dictionary<K,List<V>>"
        // becomes "Dictionary<*>".
        for (char c : sig.toCharArray()) {
            switch (c) {
            
            case '(':
                // Open paren, lets make sure we are not operating inside arrows
                // if we are, then just replace paren with blank
                arg = 0;
                
                // if we found an <T> during a function parameter
                if (found_trailing_open && open_arrow) {
                    // A '(' reached while a '<' is still open first closes it, and close_opening
                    // makes each later ')' emit a '>' too.
                    signature.append('>');
                    close_opening = true;
                    found_trailing_open = false;
                    star_count = 0;
                }
                signature.append('(');
                break;
                
            case ')':
                
                // whenever we have opened an <> in a function we need to close it
                if (close_opening) {
                    signature.append('>');
                    arg = 0;
                }
                signature.append(')');
                break;
                
            case '<':
                if (++arg == 1) {
                    signature.append('<');
                    open_arrow = true;
                }
                found_arg = true;
                break;
            case '>':
                if (arg > 0) {
                    arg --;
                }
                found_trailing_open = true;
                if (found_arg) {
                    found_arg = false;
                    
                    if (star_count == 0 && open_arrow) {
                        signature.append("*");
                        star_count ++;
                    }
                }
                if (arg == 0) {
                    signature.append('>');
                    star_count = 0;
                    open_arrow = false;
                }
                break;
            default:
                // Characters are kept only outside angle brackets.
                if (arg == 0) {
                    signature.append(c);
                }
                
            }
        }
        
        sig = signature.toString();
        
        // Example: "System.Collections.Generic.List<T>.Add(T):System.Void" becomes
        // "System.Collections.Generic.Collection.Add(*):System.Void". The return part is kept only
        // when it is a key of getDotNetTypes; otherwise it becomes '*'.
        if (sig.startsWith("System.Collections.Generic")) {
            signature = new StringBuffer();
            signature.append("System.Collections.Generic.Collection");
            // +27 skips the 26-character prefix and its following dot. The remainder must hold a
            // '.' before '(', or substring(-1) throws.
            String temp = sig.substring(sig.indexOf("System.Collections.Generic")+27, sig.indexOf("("));
            signature.append( temp.substring(temp.indexOf(".") ) );
            signature.append("(*)");
            String ret = sig.substring(sig.indexOf(":") + 1);
            signature.append(":");
            if (getDotNetTypes().containsKey(ret)) {
                signature.append(ret);
            }
            else {
                signature.append("*");
            }
            sig = signature.toString();
        }
        
        else if (sig.startsWith("System.Collections.ObjectModel")) {
            signature = new StringBuffer();
            signature.append("System.Collections.ObjectModel.Model");
            // +31 skips the 30-character prefix and its dot; the same '.' rule as above applies.
            String temp = sig.substring(sig.indexOf("System.Collections.ObjectModel")+31, sig.indexOf("("));
            signature.append( temp.substring(temp.indexOf(".") ) );
            signature.append("(*)");
            String ret = sig.substring(sig.indexOf(":") + 1);
            signature.append(":");
            if (getDotNetTypes().containsKey(ret)) {
                signature.append(ret);
            }
            else {
                signature.append("*");
            }
            sig = signature.toString();
        }
        
        // Simple types to fully qualified types
 
        StringBuffer str = new StringBuffer();
        
        // Full signature Params
        str.append(sig.substring(0, sig.indexOf("("))); //$NON-NLS-1$
        int i = 0;
        str.append("(");//$NON-NLS-1$
        for (String argument : getNormalizedArgs(sig.substring(sig.indexOf("(")+1, sig.indexOf(")")))) { //$NON-NLS-1$ //$NON-NLS-2$
        
            // Each argument becomes its full type name. The arguments are joined with ';', and the
            // trailing ';' is removed below only when there was at least one.
            str.append(getFqnType(argument));
            str.append(";"); //$NON-NLS-1$
            i++;
        }
        if (i > 0) {
            str.deleteCharAt(str.length() - 1);
        }
        str.append(")");//$NON-NLS-1$
        str.append(":"); //$NON-NLS-1$

        // The return part is taken after the last ':', unlike the collection branches above, which
        // take it after the first.
        str.append(getFqnType(sig.substring(sig.lastIndexOf(":") + 1)));//$NON-NLS-1$
        sig = str.toString();

        return sig;
    }
}
