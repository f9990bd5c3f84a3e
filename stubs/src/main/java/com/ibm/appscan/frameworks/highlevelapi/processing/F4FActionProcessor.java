// Stand-in for com.ibm.appscan.frameworks.highlevelapi.processing.F4FActionProcessor of the
// framework-modelling engine (not to be had): signature naming and the URL, call-replacement and
// entry-point tables the handlers hand to the engine.
package com.ibm.appscan.frameworks.highlevelapi.processing;

import com.ibm.appscan.frameworks.specinfo.CallSiteReplacement;
import com.ibm.appscan.frameworks.util.VDBJavaUtil;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.Language;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.MethodReference;
import com.ibm.wala.util.collections.HashMapFactory;
import com.ibm.wala.util.collections.HashSetFactory;
import com.ibm.wala.util.collections.MapUtil;

import java.util.Map;
import java.util.Set;

/**
 * Names methods and types the way the engine's models do ("pkg.Cls.m(T1;T2):R", constructors as
 * "&amp;lt;init&amp;gt;") and collects what the handlers register.
 */
public class F4FActionProcessor {
	private static final Map<String, Set<String>> s_urls = HashMapFactory.make();
	private static final Map<String, Set<CallSiteReplacement>> s_callReplacements = HashMapFactory.make();
	private static final Set<String> s_entrypoints = HashSetFactory.make();

	/**
	 * @param method a method
	 * @return its signature in model form
	 */
	public static String getVDBSig(IMethod method) {
		return getVDBSig(method.getReference(), null, null);
	}

	/**
	 * @param method a method reference
	 * @param language the language of the calling code
	 * @param cha the class hierarchy
	 * @return the signature in model form, such as
	 *         "org.x.ModelAndView.&amp;lt;init&amp;gt;(java.lang.String):void"
	 */
	public static String getVDBSig(MethodReference method, Language language, IClassHierarchy cha) {
		String name = method.getName().toString().replace("<", "&lt;").replace(">", "&gt;");
		return VDBJavaUtil.jvmToVDBSignature(method.getDeclaringClass().getName() + "." + name + method.getDescriptor());
	}

	/**
	 * @param klass a class
	 * @return its dotted name
	 */
	public static String getVDBTypeName(IClass klass) {
		return VDBJavaUtil.jvmToVDBType(klass.getName().toString());
	}

	/**
	 * @param urls URLs by the signature of the synthetic method that serves them
	 */
	public static synchronized void addUrls(Map<String, Set<String>> urls) {
		for (Map.Entry<String, Set<String>> entry : urls.entrySet()) {
			MapUtil.findOrCreateSet(s_urls, entry.getKey()).addAll(entry.getValue());
		}
	}

	/**
	 * @param replacements call replacements by the signature of the method holding the calls
	 */
	public static synchronized void addCallReplacements(Map<String, Set<CallSiteReplacement>> replacements) {
		for (Map.Entry<String, Set<CallSiteReplacement>> entry : replacements.entrySet()) {
			MapUtil.findOrCreateSet(s_callReplacements, entry.getKey()).addAll(entry.getValue());
		}
	}

	/**
	 * @param signatures signatures of methods that the engine is to treat as entry points
	 */
	public static synchronized void addEntrypoints(Set<String> signatures) {
		s_entrypoints.addAll(signatures);
	}
}
