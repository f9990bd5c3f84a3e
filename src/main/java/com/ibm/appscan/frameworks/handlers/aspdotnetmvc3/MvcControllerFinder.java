/*
 * Scans all application classes for controllers. Initialize has to be called first and return
 * true, because it resolves the IController interface that findControllers tests each class
 * against.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.wala.classLoader.IClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds the controllers of an ASP.NET MVC application: concrete application classes whose name
 * ends in "Controller" and that implement System.Web.Mvc.IController.
 */
public class MvcControllerFinder {
	private final F4FApp m_app;
	/**
	 * Stays null until Initialize is called, and also when the application does not contain the
	 * interface.
	 */
	private IClass m_controllerInterface;

	/**
	 * @param app the application
	 */
	public MvcControllerFinder(F4FApp app) {
		m_app = app;
	}

	/**
	 * @return true when the application sees System.Web.Mvc.IController; findControllers needs it
	 */
	public boolean Initialize() {
		m_controllerInterface = m_app.getIClass("System.Web.Mvc.IController"); //$NON-NLS-1$
		return m_controllerInterface != null;
	}

	/**
	 * @return the controllers
	 */
	public Collection<MvcController> findControllers() {
		List<MvcController> controllers = new ArrayList<MvcController>();
		for (IClass klass : m_app.getAllApplicationClasses()) {
			// Both the "Controller" name suffix and the interface are required. A class HomeCtrl
			// that implements IController is not found, and neither is a HomeController that does
			// not implement it.
			if (!klass.isInterface() && !klass.isAbstract() && klass.getName().toString().endsWith("Controller") //$NON-NLS-1$
					&& m_app.getClassHierarchy().implementsInterface(klass, m_controllerInterface)) {
				controllers.add(new MvcController(m_app, klass));
			}
		}
		return controllers;
	}
}
