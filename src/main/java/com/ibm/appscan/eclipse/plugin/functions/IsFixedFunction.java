package com.ibm.appscan.eclipse.plugin.functions;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.FileLocator;
import com.ibm.appscan.internal.reporting.util.JavaSignatureUtil;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.swt.browser.Browser;

/**
 * Function for checking whether a finding has been marked as a false positive or a best practice.
 */
public class IsFixedFunction extends AbstractFunction {

    /**
     * The trailing dot lets simple names and "*" be appended directly.
     */
    protected static final String ANNO_PKG      = "com.ibm.security.annotation.";
    protected static final String ANNO_VALIDATE = "ValidatorMethod";
    protected static final String ANNO_IGNORE   = "SuppressSecurityTrace";

    public IsFixedFunction(Browser browser) {
        super(browser, "isFixed");
    }
    
    /**
     * Constructs an IsFixedFunction with the given name.
     * @param browser The Browser that will use this function.
     * @param name Name of the function as it should be exposed in JavaScript.
     */
    protected IsFixedFunction(Browser browser, String name) {
        super(browser, name);
    }
    
    @Override
    protected String getErrorDialogMessage() {
        // Null means failures of isFixed are only logged; no dialog is shown.
        return null;
    }
    
    /**
     * Get the number of arguments function() should expect
     * @return
     */
    protected int getNumExpectedArgs() {
        // File path and method signature. Subclasses that read more arguments raise this count.
        return 2;
    }
    
    /**
     * Utility for easily creating a Status object
     * @param message status message
     * @param exception cause, or <code>null</code> if unknown
     * @return
     */
    protected final IStatus errorStatus(String message, Throwable exception) {
        return new Status(IStatus.ERROR, "com.ibm.appscan.eclipse.plugin", message, exception);
    }

    /**
     * Returns the IType for the given type signature, or <code>null</code> if it cannot be found.
     * @param element An element in the project in which to search for the type.
     * @param typeSig Type signature
     * @return IType for the given type signature, or <code>null</code>.
     * @throws JavaModelException If an error occurs.
     */
    private IType findType(IJavaElement element, String typeSig) throws JavaModelException {
        if (element != null) {
            IJavaProject project = element.getJavaProject();
            if (project != null) {
                // Searches the project's whole classpath by fully qualified name, so the result
                // need not be declared in the given file.
                return project.findType(typeSig);
            }
        }
        return null;
    }
    
    /**
     * Returns the IMethod for the given method signature, or <code>null</code> if it cannot be found.
     * @param type IType in which to search for the method.
     * @param signature Method signature.
     * @return IMethod for the given method signature, or <code>null</code>.
     */
    private IMethod findMethod(IType type, JavaSignatureUtil.Signature signature) {
        // Copied so the parsed signature's own parameter names are not overwritten.
        String[] paramTypes = Arrays.copyOf(signature.m_params, signature.m_params.length);
        for (int i = 0; i < paramTypes.length; i++) {
            // Turns a resolved name into a resolved type signature, e.g. "java.lang.String"
            // becomes "Ljava.lang.String;".
            paramTypes[i] = Signature.createTypeSignature(paramTypes[i], true);
        }
        // Only the first method similar to the handle is used.
        IMethod[] methods = type.findMethods(type.getMethod(signature.m_method, paramTypes));
        return (methods == null || methods.length == 0 ? null : methods[0]);
    }
    
    /**
     * Determines whether the given method has a fully-qualified annotation that
     * matches one of the given annotations.
     * @param type The type containing the given method.
     * @param method The method to check.
     * @param annotations List of fully-qualified annotation names.
     * @return Whether the given method has an annotation which matches one of the
     * given annotations.
     * @throws JavaModelException
     */
    protected final boolean hasAnnotation(IType type, IMethod method, List<String> annotations) throws JavaModelException {
        for (IAnnotation annotation : method.getAnnotations()) {
            // Resolves the simple or qualified name as written, in the context of the declaring
            // type. Null means unresolved; an ambiguous name can yield several package/type pairs.
            String[][] names = type.resolveType(annotation.getElementName());
            if (names != null) {
                for (String[] name : names) {
                    // A type in the default package has an empty package part, so no leading dot
                    // is added.
                    String combinedName = (name[0].isEmpty() ? name[1] : name[0] + '.' + name[1]);
                    // A match on any one candidate resolution is enough.
                    if (annotations.contains(combinedName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Performs the function after extracting the IType and IMethod from the
     * method signature.  This implementation only checks whether the method
     * has an annotation that indicates the finding has been fixed or is irrelevant.
     * Subclasses override this method to provide other functionality.
     * @param type    IType in which the method is declared
     * @param method  IMethod representing the method in the workspace that matches the function signature
     * @param arguments arguments passed in to the function
     * @return Whether the function was executed successfully.
     * @throws CoreException If an error occurs.
     */
    protected boolean runFunction(IType type, IMethod method, Object[] arguments) throws CoreException {
        // Either annotation marks the finding as handled.
        List<String> names = new ArrayList<String>();
        names.add(ANNO_PKG + ANNO_VALIDATE);
        names.add(ANNO_PKG + ANNO_IGNORE);
        return hasAnnotation(type, method, names);
    }
    
    /**
     * Checks whether the given method has an annotation that indicates the
     * finding has been fixed or is irrelevant.
     * @param arguments The function arguments.  The first argument is the
     * full path name of the file in which the method is declared; the second
     * argument is the method signature.  Subclasses may expect further arguments.
     * @return If the method has such an annotation, <code>true</code>;
     * <code>false</code> otherwise.
     */
    @Override
    public Object function(Object[] arguments) {
        // Thrown to the JavaScript caller rather than being reported as a status.
        if (arguments.length != getNumExpectedArgs()) {
            throw new IllegalArgumentException();
        }
        
        try {
            // Get the IFile for the file in which the method is declared
            String path = arguments[0].toString(); 
            // Backslashes become slashes so that Windows-style paths can be looked up.
            IFile file = FileLocator.findFileInWorkspace(path.replace('\\', '/'));
            if (file == null) {
                handleStatus(errorStatus(Messages.getMessage("file.not.found", path), null));
                return false;
            }
            
            // Extract the java source information from the signature
            String sig = arguments[1].toString();
            JavaSignatureUtil.Signature signature = new JavaSignatureUtil().extractAll(sig);
            if (signature == null) {
                handleStatus(errorStatus(Messages.getMessage("signature.invalid", sig), null));
                return false;
            }
            
            // Get the IType for the enclosing class
            String typeSig = signature.m_class;
            // A non-Java file yields no element, so findType returns null and this is reported as
            // source not found.
            IType type = findType(JavaCore.create(file), typeSig);
            // Binary types have no source to check, annotate or open.
            if (type == null || type.isBinary()) {
                handleStatus(errorStatus(Messages.getMessage("source.not.found", typeSig), null));
                return false;
            }
            
            // Get the IMethod for the method that matches the signature
            IMethod method = findMethod(type, signature);
            // A method handle can be returned for a method that does not exist.
            if (method == null || !method.exists()) {
                // Drops the class name and the one separator character after it. For example, with
                // class "p.C", "p.C.m()" becomes "m()".
                String methodSig = sig.substring(typeSig.length() + 1);
                handleStatus(errorStatus(Messages.getMessage("method.not.found", methodSig), null));
                return false;
            }
            
            // Now that we have all the source code pieces, delegate to the caller
            // to determine the requested information.
            return runFunction(type, method, arguments);
            
        } catch (URISyntaxException e) {
            handleStatus(errorStatus(e.getLocalizedMessage(), e));
        } catch (CoreException e) {
            // Also receives CoreExceptions rethrown from subclass runFunction implementations.
            handleStatus(e.getStatus());
        }
        // Every failure returns false, the same value as "not annotated".
        return false;
    }
}
