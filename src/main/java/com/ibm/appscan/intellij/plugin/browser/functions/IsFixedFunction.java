/*
 * Reports whether a method named by a signature string already carries one of the two security
 * annotations, and supplies the lookup and check that AnnotateFunction reuses. findMethod resolves
 * the class, then narrows same-named methods by exact parameter and return type text. isAnnotated
 * scans the method's modifier text. runFunction does both under a read action.
 */
package com.ibm.appscan.intellij.plugin.browser.functions;

import com.ibm.appscan.internal.reporting.util.JavaSignatureUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

public class IsFixedFunction {
	private Project m_project;
	/**
	 * Holds the result of the most recent lookup made by runFunction.
	 */
	private PsiMethod foundMethod = null;
	protected static final String ANNO_PKG = "com.ibm.security.annotation";
	protected static final String ANNO_VALIDATE = "ValidatorMethod";
	protected static final String ANNO_IGNORE = "SuppressSecurityTrace";
	/**
	 * Static and rebuilt by every constructor, so all instances share it; the static isAnnotated
	 * needs at least one instance to have been constructed first.
	 */
	protected static List<String> annoTypes;

	public IsFixedFunction(Project m_project) {
		this.m_project = m_project;
		annoTypes = new ArrayList<String>();
		annoTypes.add(ANNO_VALIDATE);
		annoTypes.add(ANNO_IGNORE);
	}

	/**
	 * A method that cannot be found also yields false, so callers cannot tell "not found" from
	 * "not annotated".
	 */
	public boolean runFunction(final Object path, final Object api) {
		Boolean ret = ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {

			@Override
			public Boolean compute() {
				// path is unused; the method is looked up by its signature
				String signature = String.valueOf(api);
				foundMethod = findMethod(signature);
				if (foundMethod != null) {
					return isAnnotated(foundMethod);
				} else {
					return false;
				}
			}
		});
		return ret;
	}

	public PsiMethod findMethod(String signature) {
		// The parsed signature gives the class, method name, return type and parameter types used
		// to pick one overload.
		JavaSignatureUtil.Signature extractedMethodSig = new JavaSignatureUtil().extractAll(signature);
		String sigClass = extractedMethodSig.m_class;
		String sigMethod = extractedMethodSig.m_method;
		String sigReturn = extractedMethodSig.m_return;
		String[] sigParams = extractedMethodSig.m_params;

		GlobalSearchScope scope = GlobalSearchScope.allScope(m_project);
		PsiClass psiClass = JavaPsiFacade.getInstance(m_project).findClass(sigClass, scope);
		
		if (psiClass == null) {
			return null;
		}

		// The false argument limits the search to methods declared in this class, excluding
		// inherited ones.
		for (PsiMethod method : psiClass.findMethodsByName(sigMethod, false)) {
			PsiParameter[] methodParams = method.getParameterList().getParameters();

			if (methodParams.length == sigParams.length) {
				boolean matched = true;
				for (int idx = 0, count = methodParams.length; idx < count; idx++) {
					// Canonical text is fully qualified, so a String parameter must appear in the
					// signature as "java.lang.String"; a plain "String" does not match.
					if (!methodParams[idx].getType().getCanonicalText().equals(sigParams[idx])) {
						matched = false;
						break;
					}
				}
				if (matched == true) {
					// all params match, next check return
					if (method.getReturnType().getCanonicalText().equals(sigReturn)) {
						return method;
					} else {
						continue;
					}
				}
			}
		}
		return null;//couldn't find method
	}

	static boolean isAnnotated(PsiMethod psiMethod) {
		PsiModifierList modifierList = psiMethod.getModifierList();
		for (String annotation : annoTypes) {
			// Substring test on the modifier text, so "@ValidatorMethod", a fully qualified form,
			// or either annotation with arguments all count.
			if (modifierList.getText().contains(annotation)) {
				return true;
			}
		}
		return false;
	}

}
