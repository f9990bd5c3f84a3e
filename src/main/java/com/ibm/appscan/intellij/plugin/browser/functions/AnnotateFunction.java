/*
 * Adds a security annotation to a Java method that a signature string names, then makes the
 * annotation resolvable and shows the method to the user. runFunction runs annotate inside a read
 * action. annotate resolves the class and its file, and picks ValidatorMethod or
 * SuppressSecurityTrace from the fix name. It reuses the inherited findMethod and isAnnotated to
 * decide whether to act. The edit itself is queued with invokeLater and runs as a write command:
 * it inserts the annotation, registers the annotation jar as a module library, adds an on-demand
 * import, and opens the file in a split editor with the method's first line selected.
 */
package com.ibm.appscan.intellij.plugin.browser.functions;

import com.ibm.appscan.intellij.plugin.utils.WindowSplitUtil;
import com.ibm.appscan.internal.reporting.util.JavaSignatureUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;

/**
 * Inherits findMethod, isAnnotated and the static annoTypes list, so the "already annotated" test
 * here matches the one IsFixedFunction reports.
 */
public class AnnotateFunction extends IsFixedFunction {
	private Project m_project;
	/**
	 * Set during the read phase and read later by the queued write command, which runs after
	 * annotate has returned.
	 */
	public VirtualFile javaVF;
	public PsiFile psiFile;
	private static final String ANNO_JAR = "/lib/com.ibm.security.annotation.jar";

	public AnnotateFunction(Project m_project) {
		super(m_project);
		this.m_project = m_project;
	}

	public boolean runFunction(final Object path, final Object api, final Object fix) {
		// PSI lookups need read access, so annotate runs under a read lock; the boolean only says
		// whether an edit was queued, not whether it later succeeded.
		Boolean ret = ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {

			@Override
			public Boolean compute() {
				return annotate(path, api, fix);
			}
		});
		return ret;
	}

	private boolean annotate(Object path, Object api, Object fix) {
		String signature = String.valueOf(api);
		// String.valueOf turns a null fix into "null", which does not end with ".validate", so the
		// SuppressSecurityTrace branch is taken.
		String tofix = String.valueOf(fix);

		JavaSignatureUtil.Signature extractedMethodSig = new JavaSignatureUtil().extractAll(signature);
		String sigClass = extractedMethodSig.m_class;

		GlobalSearchScope scope = GlobalSearchScope.allScope(m_project);
		// Same class resolution as findMethod performs; it is repeated here only to locate the
		// containing file for the import, module and editor steps.
		PsiClass psiClass = JavaPsiFacade.getInstance(m_project).findClass(sigClass, scope);

		if (psiClass != null) {
			javaVF = psiClass.getContainingFile().getVirtualFile();
		}
		if (javaVF != null) {
			psiFile = PsiManager.getInstance(m_project).findFile(javaVF);
		}
		final String annotation;
		// For example, "x.validate" gives ValidatorMethod, while "x.ignore" or any other value
		// gives SuppressSecurityTrace; only the simple name is inserted, and the on-demand import
		// below resolves it.
		if (tofix.endsWith(".validate")) {
			// pass in vmethod
			annotation = "ValidatorMethod";
		} else {
			// pass in ignore
			annotation = "SuppressSecurityTrace";
		}
		PsiMethod methodToAnno = findMethod(signature);
		// A method already carrying either annotation type is left alone and false is returned, so
		// repeated calls do not stack annotations.
		if (methodToAnno != null && !isAnnotated(methodToAnno)) {//methodToAnno isn't null and isn't anno
			final PsiModifierList modifierList = methodToAnno.getModifierList();
			
			// Writes cannot run inside the surrounding read action, so the edit is deferred to the
			// event thread; NON_MODAL holds it until no modal dialog is showing.
			ApplicationManager.getApplication().invokeLater(new Runnable() {

				@Override
				public void run() {
					
					// Running as a write command lets the annotation, library and import changes
					// be undone together.
					WriteCommandAction.runWriteCommandAction(m_project, new Runnable() {
						
						@Override
						public void run() {
							modifierList.addAnnotation(annotation);
							// The path is the appscan.install.dir property (the plug-in folder, set by
							// the Activator) followed by "/lib/com.ibm.security.annotation.jar".
							File annotationJarFile = new File(System.getProperty("appscan.install.dir") + ANNO_JAR);
							VirtualFile annotationJarVF = JarFileSystem.getInstance()
									.findLocalVirtualFileByPath(annotationJarFile.getAbsolutePath());

							// A file outside any module, such as a library source, yields null and
							// skips the library registration; the annotation and import are still
							// added.
							Module module = FileIndexFacade.getInstance(m_project).getModuleForFile(javaVF);
							if (module != null) {
								ModuleRootManager rootManager = ModuleRootManager.getInstance(module);
								ModifiableRootModel rootModel = rootManager.getModifiableModel();
								LibraryTable moduleLibraryTable = rootModel.getModuleLibraryTable();

								// Check if the library already exists in the module
								Library existingLibrary = moduleLibraryTable
										.getLibraryByName("com.ibm.security.annotation");
								// Looking up the library by name keeps repeated annotations from
								// adding duplicate library entries to the module.
								if (existingLibrary == null) {
									// If it doesn't exist, add the library to the module
									Library.ModifiableModel libraryModel = moduleLibraryTable
											.createLibrary("com.ibm.security.annotation").getModifiableModel();
									libraryModel.addRoot(annotationJarVF, OrderRootType.CLASSES);
									libraryModel.commit();

									// Commit the module changes
									rootModel.commit();
								}
							}
							// Creates "import com.ibm.security.annotation.*", which covers both
							// annotation types.
							PsiImportStatement importStatement = PsiElementFactory.SERVICE.getInstance(m_project)
									.createImportStatementOnDemand("com.ibm.security.annotation");
							// The cast requires the resolved class to live in a Java source file.
							PsiImportList importList = ((PsiJavaFile) psiFile).getImportList();
							PsiImportStatement[] importStatements = importList.getImportStatements();

							boolean addImport = true;
							for (PsiImportStatement currentStatement : importStatements) {
								if (currentStatement != null) {
									// This is a substring test, so either the on-demand import or
									// a single-type import such as
									// com.ibm.security.annotation.ValidatorMethod suppresses
									// adding another.
									if (currentStatement.getQualifiedName().contains("com.ibm.security.annotation")) {
										addImport = false;
									}
								}
							}
							if (addImport) {
								importList.add(importStatement);
							}

							Document document = PsiDocumentManager.getInstance(m_project).getDocument(psiFile);
							if (document != null) {
								// Zero-based line where the method's text begins, which
								// LogicalPosition takes directly without the minus one used in
								// OpenFileFunction.
								int lineNum = document.getLineNumber(methodToAnno.getTextRange().getStartOffset());
								// open the problem file in a split editor
								WindowSplitUtil splitter = new WindowSplitUtil(m_project, javaVF);
								splitter.splitVertical();

								// Opens without taking focus and reuses an already open editor for
								// the file if there is one.
								FileEditor[] fileEditors = FileEditorManager.getInstance(m_project).openFile(javaVF,
										false, true);
								// Only text editors have a caret, so other editor kinds are opened
								// but not positioned.
								if (fileEditors.length > 0 && fileEditors[0] instanceof TextEditor) {
									TextEditor editor = (TextEditor) fileEditors[0];

									CaretModel caretModel = editor.getEditor().getCaretModel();

									int column = 0;
									LogicalPosition problemPos = new LogicalPosition(lineNum, column);

									caretModel.moveToLogicalPosition(problemPos);
									editor.getEditor().getScrollingModel().scrollToCaret(ScrollType.CENTER);
									// Selecting from visual line start to end highlights the whole
									// line the caret was moved to.
									int startHighlight = caretModel.getVisualLineStart();
									int endHighlight = caretModel.getVisualLineEnd();
									editor.getEditor().getSelectionModel().setSelection(startHighlight, endHighlight);
								}
							}
						}
					});//end runwritecommand
				}
			}, ModalityState.NON_MODAL);
			// True is returned as soon as the edit is queued; the annotation appears only when the
			// deferred write command runs.
			return true;

		} else {
			return false;
		}
	}
}
