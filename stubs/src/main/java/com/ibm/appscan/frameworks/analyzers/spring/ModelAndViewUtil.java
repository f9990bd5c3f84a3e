// Stand-in for com.ibm.appscan.frameworks.analyzers.spring.ModelAndViewUtil of the
// framework-modelling engine (not to be had): the views a Spring controller method may render.
package com.ibm.appscan.frameworks.analyzers.spring;

import com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil;
import com.ibm.appscan.frameworks.analyzers.generic.StringConstantFlow;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAAbstractInvokeInstruction;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.util.collections.HashSetFactory;

import java.util.Iterator;
import java.util.Set;

/**
 * View names and view paths of controller methods.
 */
public class ModelAndViewUtil {
	private static final String MODEL_AND_VIEW = "Lorg/springframework/web/servlet/ModelAndView"; //$NON-NLS-1$

	/**
	 * @param method a controller method
	 * @param cache the analysis cache
	 * @param context kept for the callers, which pass null
	 * @return the string constants passed as view name to a ModelAndView constructor or to
	 *         setViewName in the method
	 */
	public static Set<String> getPossibleViewNames(IMethod method, AnalysisCache cache, Object context) {
		Set<String> names = HashSetFactory.make();
		IR ir = LangIndependentWalaUtil.getIR(method, cache);
		StringConstantFlow flow = StringConstantFlow.makeIntraproc(ir, LangIndependentWalaUtil.getDU(ir, cache));
		for (Iterator<SSAInstruction> it = ir.iterateNormalInstructions(); it.hasNext();) {
			SSAInstruction instruction = it.next();
			if (instruction instanceof SSAAbstractInvokeInstruction) {
				SSAAbstractInvokeInstruction call = (SSAAbstractInvokeInstruction) instruction;
				String name = call.getDeclaredTarget().getName().toString();
				if (call.getDeclaredTarget().getDeclaringClass().getName().toString().equals(MODEL_AND_VIEW)
						&& (name.equals("<init>") || name.equals("setViewName")) && call.getNumberOfUses() > 1) { //$NON-NLS-1$ //$NON-NLS-2$
					names.addAll(flow.findIntraprocStringsFlowingToVar(call.getUse(1)));
				}
			}
		}
		return names;
	}

	/**
	 * Resolves the method's view names with the InternalResourceViewResolver and
	 * UrlBasedViewResolver beans of the context files (prefix + name + suffix); without such a bean
	 * a view name is its own path.
	 * @param method a controller method
	 * @param cache the analysis cache
	 * @param config the application's context files, or null
	 * @param webContentDir the web content root
	 * @return the view paths, relative to the web content root
	 */
	public static Set<String> getPathsToViewEntrypoints(IMethod method, AnalysisCache cache, SpringAppConfigInfo config,
			String webContentDir) {
		Set<String> names = getPossibleViewNames(method, cache, null);
		Set<String> paths = HashSetFactory.make();
		boolean resolved = false;
		if (config != null) {
			for (SpringConfigFileInfo file : config.getConfigFiles()) {
				for (SpringConfigFileInfo.SpringBeanInfo bean : file.getAllBeanInfo()) {
					if ("org.springframework.web.servlet.view.InternalResourceViewResolver".equals(bean.getClassAttr()) //$NON-NLS-1$
							|| "org.springframework.web.servlet.view.UrlBasedViewResolver".equals(bean.getClassAttr())) { //$NON-NLS-1$
						resolved = true;
						String prefix = bean.getProperties().getOrDefault("prefix", ""); //$NON-NLS-1$ //$NON-NLS-2$
						String suffix = bean.getProperties().getOrDefault("suffix", ""); //$NON-NLS-1$ //$NON-NLS-2$
						for (String name : names) {
							paths.add(prefix + name + suffix);
						}
					}
				}
			}
		}
		if (!resolved) {
			paths.addAll(names);
		}
		return paths;
	}
}
