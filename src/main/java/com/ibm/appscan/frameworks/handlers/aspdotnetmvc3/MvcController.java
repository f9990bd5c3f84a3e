/*
 * Wraps one controller class and derives its actions and route name from the application model.
 * Only methods declared on the class itself are considered, so inherited public methods never
 * become actions.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.types.annotations.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ASP.NET MVC controller class and its actions.
 */
public class MvcController {
	private static final String NON_ACTION_ATTRIBUTE = "LSystem/Web/Mvc/NonActionAttribute"; //$NON-NLS-1$

	private final F4FApp m_app;
	private final IClass m_controllerClass;

	/**
	 * @param app the application
	 * @param controllerClass the controller class
	 */
	public MvcController(F4FApp app, IClass controllerClass) {
		m_app = app;
		m_controllerClass = controllerClass;
	}

	/**
	 * @return the actions: the public methods declared in the controller that are not
	 *         constructors and carry no [NonAction] attribute
	 */
	public Collection<IMethod> getActions() {
		List<IMethod> actions = new ArrayList<IMethod>();
		for (IMethod method : m_app.getMethodsDeclaredInClass(m_controllerClass)) {
			String name = method.getName().toString();
			// Names starting with "." or "<" are skipped, which removes methods such as .ctor or
			// <init> along with non-public ones.
			if (!method.isPublic() || name.startsWith(".") || name.startsWith("<")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			boolean nonAction = false;
			for (Annotation annotation : m_app.getMethodAnnotations(method)) {
				// The flag is OR-accumulated over every annotation, so one NonAction match is
				// enough to exclude the method.
				nonAction |= annotation.getType().getName().toString().equals(NON_ACTION_ATTRIBUTE);
			}
			if (!nonAction) {
				actions.add(method);
			}
		}
		return actions;
	}

	/**
	 * @return the controller class
	 */
	public IClass getControllerClass() {
		return m_controllerClass;
	}

	/**
	 * @return the name routes use: "HomeController" gives "Home"
	 */
	public String getControllerName() {
		// The namespace is dropped before the suffix is removed, so Shop.HomeController also gives
		// Home.
		return Utils.getControllerName(m_controllerClass);
	}
}
