/*
 * Collects the VDB signatures of Execute methods on concrete application classes, drops any added
 * through addExcludedEntrypoint, and hands the rest to F4FActionProcessor in one call. Exclusions
 * are only checked inside generateEntryPoints, so they must be added before it runs.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Set;

/**
 * Makes the Execute() methods of the application's page and view classes entry points, except
 * those that synthetic methods already call.
 */
public class EntrypointCreator {
	private final F4FApp m_app;
	/**
	 * Exclusion is by exact string equality, so an excluded signature must match, character for
	 * character, the format built in generateEntryPoints.
	 */
	private final Set<String> m_excluded = HashSetFactory.make();

	/**
	 * @param fwInput the engine input
	 * @param app the application
	 */
	public EntrypointCreator(FrameworksInput fwInput, F4FApp app) {
		m_app = app;
	}

	/**
	 * @param vdbSignature the signature of an Execute method, such as
	 *            "ASP._Page_Views_Home_Index_cshtml.Execute():System.Void", that is not to be an
	 *            entry point
	 */
	public void addExcludedEntrypoint(String vdbSignature) {
		m_excluded.add(vdbSignature);
	}

	/**
	 * Hands the signatures of the remaining Execute() methods to the engine as entry points.
	 */
	public void generateEntryPoints() {
		Set<String> entrypoints = HashSetFactory.make();
		for (IClass klass : m_app.getAllApplicationClasses()) {
			if (klass.isInterface() || klass.isAbstract()) {
				continue;
			}
			for (IMethod method : m_app.getClassMethods(klass, "Execute")) { //$NON-NLS-1$
				// The signature depends only on the class, so several qualifying Execute methods
				// of one class collapse into a single set entry.
				String signature = F4FActionProcessor.getVDBTypeName(klass) + ".Execute():System.Void"; //$NON-NLS-1$
				// For an instance method WALA counts the implicit this, so a count of 1 selects an
				// Execute that declares no arguments.
				if (method.getNumberOfParameters() == 1 && !m_excluded.contains(signature)) {
					TaintLogger.i().getLogger().info(Messages.getString("framework.method.found", signature)); //$NON-NLS-1$
					entrypoints.add(signature);
				}
			}
		}
		// Called once, even when the set is empty.
		F4FActionProcessor.addEntrypoints(entrypoints);
	}
}
