/*
 * Detects whether a scanned .NET application uses ASP.NET MVC and, if so, models how each
 * controller action reaches its views. isApplicable runs its checks in a fixed order: .NET
 * framework, System.Web.Mvc in scope, then a csproj reference to an MVC dll whose version is
 * legal. handleApp finds controllers and views, resolves candidate view names for each action,
 * maps them to view classes, and has SyntheticMethodCreator build synthetic methods. The
 * EntrypointCreator is shared with the SyntheticMethodCreator, and entry points and call
 * replacements are generated after the loop, once every action has been handed to the creators.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.FrameworksInput;
import com.ibm.appscan.frameworks.aspdotnet.util.DotNetVDBUtil;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.F4FHandler;
import com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class Mvc3Handler extends F4FHandler
{
	// Used to decide between multiple single-method SyntheticMethodCreator (per view), or a "grouped" one (a single Synthetic Method for all views).
	private final boolean useMultipleSyntheticMethods = true; 
	private static final Logger logger = TaintLogger.i().getLogger();

	public void handleApp(F4FApp app, F4FActions actions)
	{
		logger.info(Messages.getString("framework.handler.running", new Object[] { "AspDotNetMVC3", "handleApp()" }));

		MvcControllerFinder mvcControllerFinder = new MvcControllerFinder(app);		
		// If initialization fails, the handler logs and returns before any controller lookup,
		// synthetic method, entry point or call replacement is produced.
		if (!mvcControllerFinder.Initialize())
		{
			TaintLogger.i().getLogger().error("AspDotNetMvc3Handler:: Unable to initialize MvcControllerFinder");
			return;
		}
			
		FrameworksInput fwInput = getFrameworksInput();
		EntrypointCreator entrypointCreator = new EntrypointCreator(fwInput, app);
		Collection<MvcController> controllers = mvcControllerFinder.findControllers();
		MvcViewFinder mvcViewFinder = new MvcViewFinder(getFrameworksInput(), app);
		// View discovery runs once here, before the loop, so every later getViewByName lookup
		// works against the same discovered views.
		mvcViewFinder.findViews();
		ViewResolverUtil viewNameResolver = new ViewResolverUtil();
		SyntheticMethodCreator syntheticMethodCreator = new SyntheticMethodCreator(app, actions, entrypointCreator);
		CallReplacementCreator callReplacements = new CallReplacementCreator(app, actions);

		for (MvcController mvcController : controllers)
		{
			Collection<IMethod> actionMethods = mvcController.getActions();
			for (IMethod iMethod : actionMethods)
			{
				// Abstract actions have no body to model, so they get neither a synthetic method
				// nor a call replacement.
				if (iMethod.isAbstract())
				{
					continue;
				}

				Set<String> viewPossibleNames = viewNameResolver.getPossibleViewNames(iMethod);
				if (viewPossibleNames.isEmpty())
				{
					TaintLogger.i().getLogger().info("No view found for " + F4FActionProcessor.getVDBSig(iMethod));
					// An action with no candidate view names is recorded for call replacement and
					// still gets a synthetic method, with an empty view set, so it stays modeled.
					callReplacements.addMethodWithoutViews(iMethod.getSignature());

					// No views known: create the synthetic method with an empty set of view classes
					Set<IClass> viewPossibleClasses = HashSetFactory.make();
					syntheticMethodCreator.CreateSyntheticMethod(mvcController.getControllerClass(), iMethod, viewPossibleClasses);
					continue;
				}

				if (useMultipleSyntheticMethods)
					generateSyntheticMethodPerView(mvcController, iMethod, mvcViewFinder, viewPossibleNames, syntheticMethodCreator);
				else
					generateSingleSyntheticMethodForAllViews(mvcController, iMethod, mvcViewFinder, viewPossibleNames, syntheticMethodCreator);
			}
		}

		// Both generation steps come after the loop so they cover every action processed above.
		entrypointCreator.generateEntryPoints();
		callReplacements.generateCallReplacements();

		logger.info(Messages.getString("framework.handler.exit", new Object[] { "AspDotNetMVC3" }));
	}

	private void generateSyntheticMethodPerView(MvcController mvcController, IMethod iMethod, MvcViewFinder mvcViewFinder,
			Set<String> viewPossibleNames, SyntheticMethodCreator syntheticMethodCreator)
	{
		// Each name that resolves to a view class for this controller yields its own synthetic
		// method with a one-element view set; null names and unresolved names are skipped.
		// Example: names {"Index", "Edit"} where only "Index" resolves gives exactly one synthetic
		// method. If no name resolves, the action gets no synthetic method at all, unlike the
		// empty-name case in handleApp.
		String viewName = null;
		IClass viewClass = null;
		Iterator<String> namesIterator = viewPossibleNames.iterator();
		while (namesIterator.hasNext())
		{
			viewName = namesIterator.next();
			if (viewName != null)
			{
				viewClass = mvcViewFinder.getViewByName(mvcController.getControllerName(), viewName);
				if (viewClass != null)
				{
					logger.info(Messages.getString("framework.view.found", new Object[] { F4FActionProcessor.getVDBSig(iMethod) + " : " 
														+ DotNetVDBUtil.walaDotNet2VDBType(viewClass.getName().toString())}));

					Set<IClass> viewPossibleClasses = HashSetFactory.make();
					viewPossibleClasses.add(viewClass);
					syntheticMethodCreator.CreateSyntheticMethod(mvcController.getControllerClass(), iMethod, viewPossibleClasses);
				}
			}
		}
	}

	private void generateSingleSyntheticMethodForAllViews(MvcController mvcController,
															   IMethod iMethod,
															   MvcViewFinder mvcViewFinder,
															   Set<String> viewPossibleNames,
															   SyntheticMethodCreator syntheticMethodCreator)
	{
		// All resolved views are gathered into one set, and a single synthetic method is created
		// even when nothing resolved, in which case the set is empty.
		Set<IClass> viewPossibleClasses = HashSetFactory.make();

		String viewName = null;
		IClass viewClass = null;
		Iterator<String> namesIterator = viewPossibleNames.iterator();
		while (namesIterator.hasNext())
		{
			viewName = namesIterator.next();
			if (viewName != null)
			{
				viewClass = mvcViewFinder.getViewByName(mvcController.getControllerName(), viewName);
				if (viewClass != null)
				{
					logger.info(Messages.getString("framework.view.found", new Object[] { F4FActionProcessor.getVDBSig(iMethod) + " : " 
							+ DotNetVDBUtil.walaDotNet2VDBType(viewClass.getName().toString())}));
					viewPossibleClasses.add(viewClass);
				}
			}
		}

		syntheticMethodCreator.CreateSyntheticMethod(mvcController.getControllerClass(), iMethod, viewPossibleClasses);
	}

	public boolean isApplicable()
	{
		// Checks run from cheapest to most specific, and the first failing check returns false.
		logger.info(Messages.getString("framework.handler.running", new Object[] { "AspDotNetMVC3", "isApplicable()" }));

		FrameworksInput fwInput = getFrameworksInput();
		if (!Utils.IsDotNetFramework(fwInput))
		{
			logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "false" }));
			logger.info(Messages.getString("framework.handler.exit", new Object[] { "AspDotNetMVC3" }));
			return false;
		}

		// When the MVC assembly is already in scope, the handler applies without reading the
		// project file.
		if (Utils.IsSystemWebMvcInScope(fwInput))
		{
			logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "true" }));
			return true;
		}

		String csProjPath = Utils.GetCsprojPath(fwInput);
		// With an empty csproj path there is no project file to search, so the handler does not
		// apply.
		if (csProjPath.isEmpty())
		{
			logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "false" }));
			logger.info(Messages.getString("framework.handler.exit", new Object[] { "AspDotNetMVC3" }));
			return false;
		}

		// An empty result means no MVC dll reference was found in the project file.
		String mvcReference = Utils.SearchForMvcDllReference(csProjPath);
		if (mvcReference.isEmpty())
		{
			logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "false" }));
			logger.info(Messages.getString("framework.handler.exit", new Object[] { "AspDotNetMVC3" }));
			return false;
		}

		// The reference string found in the project file decides the outcome: only a version
		// accepted by IsMvcVersionLegal makes the handler apply.
		boolean mvcVersionLegal = Utils.IsMvcVersionLegal(mvcReference);
		if (!mvcVersionLegal)
		{
			logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "false" }));
			logger.info(Messages.getString("framework.handler.exit", new Object[] { "AspDotNetMVC3" }));
			return false;
		}

		logger.info(Messages.getString("framework.returns", new Object[] { "isApplicable()", "true" }));
		return true;
	}
}
