/*
 * Scans an action's intraprocedural IR for calls declared on System.Web.Mvc.Controller named View
 * or PartialView, and collects the view names they can render. String constants that reach the
 * first argument are found through a StringConstantFlow built over the same IR. When none are
 * found, the action's own name is used.
 */
package com.ibm.appscan.frameworks.handlers.aspdotnetmvc3;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.analyzers.generic.StringConstantFlow;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.Iterator2Iterable;
import com.ibm.wala.util.debug.UnimplementedError;

import java.util.Collection;
import java.util.Set;

/**
 * Finds the names of the views an action renders, from its calls to Controller.View and
 * Controller.PartialView.
 */
public class ViewResolverUtil {
	private static final String CONTROLLER = "LSystem/Web/Mvc/Controller"; //$NON-NLS-1$

	/**
	 * A call whose first argument is a string constant renders the view of that name; any other
	 * View or PartialView call renders the view named after the action. Without an IR for the
	 * action, the action's name is the only candidate.
	 * @param actionMethod an action
	 * @return the view names; empty when the action calls neither View nor PartialView
	 */
	public Set<String> getPossibleViewNames(IMethod actionMethod) {
		Set<String> names = HashSetFactory.make();
		String actionName = actionMethod.getName().toString();
		try {
			// A fresh cache is created on each call, so no IR is shared between actions.
			AnalysisCache cache = new AnalysisCache();
			IR ir = LangIndependentWalaUtil.getIR(actionMethod, cache);
			StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, LangIndependentWalaUtil.getDU(ir, cache));
			for (SSAInstruction instruction : Iterator2Iterable.make(ir.iterateNormalInstructions())) {
				if (!(instruction instanceof SSAAbstractInvokeInstruction)) {
					continue;
				}
				SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instruction;
				MethodReference target = call.getDeclaredTarget();
				// Only the declared target is compared, so a call whose declared class is a
				// subclass of Controller is not matched.
				String name = target.getName().toString();
				if (target.getDeclaringClass().getName().toString().equals(CONTROLLER)
						&& (name.equals("View") || name.equals("PartialView"))) { //$NON-NLS-1$ //$NON-NLS-2$
					// Use 0 is the receiver and use 1 the first argument. A bare View() has only
					// the receiver, so it gets null here and falls back to the action name.
					Collection<String> viewNames = call.getNumberOfUses() > 1 ? flow.findIntraprocStringsFlowingToVar(call.getUse(1)) : null;
					// An empty result also covers a first argument that is a model object or a
					// value not traced to a string constant.
					if (viewNames != null && !viewNames.isEmpty()) {
						names.addAll(viewNames);
					} else {
						names.add(actionName);
					}
				}
			}
		} catch (UnimplementedError e) {
			// An UnimplementedError while building the IR or the flow ends the scan. Names found
			// before it are kept, and the action name is added.
			names.add(actionName);
		}
		return names;
	}
}
