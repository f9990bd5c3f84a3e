package com.ibm.appscan.internal.reporting.util;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.result.model.ISite;

import java.io.File;

/**
 * Shortens or formats site variables for changes, method and file. 
 */
public class DisplayUtil {
    
    // Flags for shortenSignature().
    public static final int CLASS = 1;
    /**
     * The flags are separate bits so they can be combined with |; PARAMS | RETURN is 6.
     */
    public static final int PARAMS = 2;
    public static final int RETURN = 4;
    
    private static final JavaSignatureUtil JAVA_SIG_UTIL = new JavaSignatureUtil();
    private static final DotNetSignatureUtil DOT_NET_SIG_UTIL = new DotNetSignatureUtil();
    
    /**
     * Get file portion of site CallerSignatureFilePath, as defined as path
     * only for Java and .NET.
     * @param shorten Whether to remove the directory (path) from the result.
     * @return The file portion (if special class) of the site CallerSignatureFilePath,
     * or the CallerSignatureFilePath.
     */
    public static String getFilename(ISite site, boolean shorten) {
        Language.LANGUAGE lang = site.getLanguage();
        if (lang == Language.LANGUAGE.JAVA) {
            String sig = site.getCallerMethodSignature();
            String clazz = JAVA_SIG_UTIL.extractClass(sig);
            // A null class means the signature did not match the class.method(params):return form,
            // so the file path is used instead.
            if (clazz != null) {
                /* For inner classes, file is the outer class.  CallerSignatureFilePath already the 
                 * outer class, so truncate inner class.  For anonymous classes (with no outer class), 
                 * just truncate $.
                 */
                int dollar = clazz.indexOf('$');
                // Everything from the first $ is cut: "p.Outer$Inner$Deep" becomes "p.Outer".
                if (dollar != -1)
                    clazz = clazz.substring(0, dollar);
                return shorten ? JAVA_SIG_UTIL.trimPackage(clazz) : clazz;
            }
        }
        String path = site.getFilePath();
        if (lang == Language.LANGUAGE.DOT_NET) {
            /* .NET class can span multiple files - find the file which CallerSignatureFilePath
             * ends with (for all characters except the .cs), and replace.
             */
            String sig = site.getCallerMethodSignature();
            String clazz = DOT_NET_SIG_UTIL.extractClass(sig);
            if (clazz != null && !clazz.isEmpty()) {
                String shortClazz = DOT_NET_SIG_UTIL.trimPackage(clazz);
                // The extension is whatever follows the last occurrence of the short class name.
                // For example, path "src/Foo.cs" with class "N.Foo" gives "N.Foo.cs", or "Foo.cs"
                // when shortened.
                if (path.contains(shortClazz)) {
                    int i = path.lastIndexOf(shortClazz);
                    String ext = path.substring(i + shortClazz.length());
                    return (shorten ? shortClazz : clazz) + ext;
                }
            }
        }
        // A shortened result keeps only the last path element, with the directories dropped.
        return shorten ? new File(path).getName() : path;
    }
    
    /**
     * Extract method from site CallerSignatureFilePath, for highlighted line number.  Class names
     * (if preceeded by new or method is init), are shortened without containing package. 
     * @return The method in the selected line of code.
     */
    public static String extractMethod(ISite site, String value) {
        switch (site.getLanguage()) {
        case JAVA:
            return JAVA_SIG_UTIL.extractMethod(value);
        case DOT_NET:
            return DOT_NET_SIG_UTIL.extractMethod(value);
        // Languages other than Java and .NET have no method extraction, so callers get null.
        default:
            return null;
        }
    }
    
    /**
     * For Java or .NET, shorten the signature.  It shortens the class, parameters,
     * and return type names with regular expressions.
     * @param site Used to determine the format of the variables.
     * @return The signature not in input format.
     */
    public static String shortenSignature(ISite site, String value, int flags) {
        switch (site.getLanguage()) {
        case JAVA:
            return JAVA_SIG_UTIL.shorten(value, flags);
        case DOT_NET:
            return DOT_NET_SIG_UTIL.shorten(value, flags);
        // Other languages get the signature back unchanged.
        default:
            return value;
        }
    }

    /**
     * For Java or .NET, shorten the signature.  It is the same as calling 
     * {@link #shortenSignature(ISite, String, int)} with the parameter and return flags set.
     * @param site Used to determine the format of the variables.
     * @return The signature not in input format.
     */
    public static String shortenSignature(ISite site, String value) {
        return shortenSignature(site, value, PARAMS | RETURN);
    }
    
    /**
     * Shorten the trace and remove packages from variable names for Java or
     * .NET.  Remove empty qualifiers for C++.  Do nothing for other languages.
     * <li> Variables before an equal sign are removed if they start with Temp@.
     * <li> Values between double or single quotes are kept as they are.
     * <li> A dot that has a space before and after it (" . ") is treated as a delimiter.
     * <li> Values between delimiters are processed.  Delimiters are
     * anything except a space, dot, letters a-z (uppercase or lowercase), digits 0-9, _, $.
     * Numeric values are ignored.
     * <li> Processed values starting with new get () appended if not followed by (.
     * <li> Methods and fields are truncated up to the last remaining dot.
     * @return The input with variables not in input format.
     */
    public static String shortenTrace(ISite site, String value) {
        Language.LANGUAGE lang = site.getLanguage();
        if (lang == Language.LANGUAGE.JAVA || lang == Language.LANGUAGE.DOT_NET) {
            // A new formatter is needed for each call because it holds the buffer, position and
            // quote state for a single line.
            TraceFormatter formatter = new TraceFormatter(value);
            formatter.format();
            return formatter.getFormatted();
        } else if (lang == Language.LANGUAGE.C_PLUS_PLUS) {
            return CPPFormatter.format(value);
        }
        return value;
    }
}
