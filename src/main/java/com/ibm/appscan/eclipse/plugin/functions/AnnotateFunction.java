package com.ibm.appscan.eclipse.plugin.functions;

import com.ibm.appscan.eclipse.plugin.CPVInitializer;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.utils.FileLocator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.Document;
import org.eclipse.swt.browser.Browser;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.PlatformUI;

/**
 * Function for annotating source code in the workspace.  After the method has been
 * annotated, the file is opened in the editor.
 */
public class AnnotateFunction extends IsFixedFunction {

    /**
     * The JAR under the classpath variable that CPVInitializer sets to the product root. It is used
     * both as the variable classpath entry path and as the value compared to detect an existing
     * entry.
     */
    private static final IPath ANNO_JAR = 
            new Path(CPVInitializer.VARIABLE).append("lib/com.ibm.security.annotation.jar");
    
    public AnnotateFunction(Browser browser) {
        super(browser, "annotate");
    }

    @Override
    protected String getErrorDialogMessage() {
        return Messages.getMessage("failed.annotate");
    }
    
    @Override
    protected int getNumExpectedArgs() {
        // Path, signature and rule name. A rule name ending in ".validate" selects
        // ValidatorMethod; any other value selects SuppressSecurityTrace.
        return 3;
    }

    /**
     * Adds the com.ibm.security.annotation JAR to the classpath for the given project, unless
     * it's already there.
     * @param project
     * @param monitor Progress monitor
     * @throws JavaModelException If an error occurs.
     */
    private void addAnnotationJARToClasspath(IJavaProject project, IProgressMonitor monitor) throws JavaModelException {
        IClasspathEntry[] oldClasspath = project.getRawClasspath();
        List<IClasspathEntry> newClasspath = new ArrayList<IClasspathEntry>();
        for (IClasspathEntry oldEntry : oldClasspath) {
            // Only a variable entry with exactly this path counts as present. A library entry for
            // the same JAR does not stop a second entry being added.
            if (oldEntry.getEntryKind() == IClasspathEntry.CPE_VARIABLE && oldEntry.getPath().equals(ANNO_JAR)) {
                // Leaves the classpath untouched, so annotating again never duplicates the entry.
                return;
            }
            newClasspath.add(oldEntry);
        }
        // The new entry goes last, after the existing entries in their original order.
        newClasspath.add(JavaCore.newVariableEntry(ANNO_JAR, null, null));
        project.setRawClasspath(newClasspath.toArray(new IClasspathEntry[newClasspath.size()]), monitor);
    }
    
    /**
     * Adds an import declaration for the given annotation, unless it's already there.
     * @param javaSource The Java source code to import the annotation into.
     * @param name The simple name of the annotation to import.
     * @param monitor Progress monitor
     * @throws JavaModelException If an error occurs.
     */
    private void addImport(ICompilationUnit javaSource, String name, IProgressMonitor monitor) throws JavaModelException {
        // Set when another type from the annotation package is imported one by one. The new import
        // then follows that style; otherwise a wildcard import is added.
        boolean hasSamePkgImport = false;
        for (IImportDeclaration importDec : javaSource.getImports()) {
            String importDecName = importDec.getElementName();
            if (importDecName.equals(ANNO_PKG + "*") || importDecName.equals(ANNO_PKG + name)) {
                return;
            } else if (!hasSamePkgImport && ANNO_PKG.equals(importDecName.substring(0, importDecName.lastIndexOf('.') + 1))) {
                hasSamePkgImport = true;
            }
        }
        javaSource.createImport(ANNO_PKG + (hasSamePkgImport ? name : "*"), null, monitor);
    }
    
    /**
     * Annotates the method with the specified annotation, and returns the line number of
     * the method name after the annotation was placed.
     * @param javaSource The Java source code.
     * @param method The method to annotate.
     * @param name The name of the annotation, or <code>null</code> to leave the method unchanged.
     * @param monitor Progress monitor
     * @return The line number of the method name after the annotation is placed.
     * @throws CoreException If an error occurs.
     */
    @SuppressWarnings("unchecked")
    private int annotate(ICompilationUnit javaSource, IMethod method, String name, IProgressMonitor monitor) throws CoreException {
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setSource(javaSource);
        CompilationUnit cu = (CompilationUnit) parser.createAST(monitor);
        AST ast = cu.getAST();
        // The node covering the method's source range is expected to be its declaration. Anything
        // else gives null here.
        MethodDeclaration methodDecl = (MethodDeclaration) NodeFinder.perform(cu, method.getSourceRange());
        if (methodDecl == null) {
            throw new CoreException(errorStatus(Messages.getMessage("method.not.found", method.getElementName()), null));
        }
        // Read before the rewrite. It is the method name's line in the unmodified file.
        int line = cu.getLineNumber(methodDecl.getName().getStartPosition());
        if (name != null) {
            // Must be called before the AST is changed, or rewrite cannot compute the edit.
            cu.recordModifications();
            Annotation annotation = ast.newMarkerAnnotation();
            annotation.setTypeName(ast.newSimpleName(name));
            List<Object> modifiers = methodDecl.modifiers();
            // Index 0 puts the annotation ahead of all existing modifiers and annotations.
            modifiers.add(0, annotation);
            // The edit is computed against the current source text, using the project's formatter
            // options.
            TextEdit edit = cu.rewrite(new Document(javaSource.getSource()), javaSource.getJavaProject().getOptions(true));
            javaSource.becomeWorkingCopy(monitor);
            try {
                javaSource.applyTextEdit(edit, monitor);
                javaSource.commitWorkingCopy(true, monitor);
            } finally {
                javaSource.discardWorkingCopy();
            }
            // Counts the inserted annotation as one extra line above the method name.
            line++;
        }
        return line;
    }

    @Override
    protected boolean runFunction(IType type, final IMethod method, Object[] arguments) throws CoreException {
        final ICompilationUnit javaSource = type.getCompilationUnit();
        // Determine the name of the annotation to use, and whether or not to apply it
        String annotation = (arguments[2].toString().endsWith(".validate") ? ANNO_VALIDATE : ANNO_IGNORE);
        // Null when the method already carries the annotation. In that case the classpath, imports
        // and source are left alone, but the file is still opened at the method.
        final String name = (hasAnnotation(type, method, Collections.singletonList(ANNO_PKG + annotation)) ? null : annotation);

        // Annotate the file and open it in the editor
        final int[] line = new int[1];
        try {
            PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        if (name != null) {
                            addAnnotationJARToClasspath(javaSource.getJavaProject(), monitor);
                            addImport(javaSource, name, monitor);
                        }
                        line[0] = annotate(javaSource, method, name, monitor);
                    } catch (CoreException e) {
                        // run() may only throw InvocationTargetException. The CoreException is
                        // unwrapped below and rethrown, so function() reports its own status.
                        throw new InvocationTargetException(e);
                    }
                }
            });
            FileLocator.openWorkspaceFile(javaSource.getResource(), line[0]);
            return true;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof CoreException) {
                throw (CoreException) cause;
            }
            // Only non-CoreException causes, such as runtime exceptions, are reported here.
            handleStatus(errorStatus(e.getLocalizedMessage(), cause));
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The cancelled call returns false and the file is not
            // opened.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}
