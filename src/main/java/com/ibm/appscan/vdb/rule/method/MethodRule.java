package com.ibm.appscan.vdb.rule.method;

import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.rule.SearchRule;

/**
 * Rule combining the individual method rules
 */
public class MethodRule extends SearchRule  {
	
	/**
	 * Sub-rules are created on first use by their getters, which also register them as child
	 * groups. Each one is therefore added once, and the order of the groups list follows the order
	 * of the first getter calls.
	 */
	private MethodSignatureRule m_signature;
	private MethodArgumentRule m_args;
	private MethodReturnRule m_return;
	private ArgCountRule m_arg_count;
	private ClassRule m_class_rule;
	private PackageRule m_package_rule;
	
	public String getDetailName() {
		return "Method Rule";
	}
	
	public boolean allowsContains() {
		return false;
	}
	
	@Override
	public boolean searchRule(Method m) {
		// Passes only if every search-valid sub-rule matches.
		return checkGroups(m);
	}
	
	/**
	 * Determines if a rule can be used to determine if a method is found.
	 * @return true if the rule can find methods, false if not
	 */
	@Override
	public boolean isRuleValid() {
		// Valid if any sub-rule is valid. The calls have a side effect: they create and register
		// any sub-rules that do not exist yet.
		if ((!getArgCountRule().isRuleValid() 
				&& !getArgumentRule().isRuleValid()
				&& !getClassRule().isRuleValid()
				&& !getPackageRule().isRuleValid() 
				&& !getReturnRule().isRuleValid() 
				&& !getSignatureRule().isRuleValid())) {
			return false;
		}
		return true;
	}

	/**
	 * Determines if a method is found
	 * 
	 * @param m - Method to run against
	 * @return true if method match, false if not
	 */
	@Override
	public boolean isMatch(Method m) {
		//every valid sub-rule has to match, and at least one has to be valid
		boolean ret = false;
		// Every search-valid sub-rule must match. The first failure returns false, in the order
		// arg count, class, package, return, arguments, signature. If no sub-rule is usable, ret
		// stays false.
		if (getArgCountRule().isSearchValid()) {
			if (!getArgCountRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		if (getClassRule().isSearchValid()) {
			if (!getClassRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		if (getPackageRule().isSearchValid()) {
			if (!getPackageRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		if (getReturnRule().isSearchValid()) {
			if (!getReturnRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		if (getArgumentRule().isSearchValid()) {
			if (!getArgumentRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		if (getSignatureRule().isSearchValid()) {
			if (!getSignatureRule().isMatch(m)) {
				return false;
			}
			ret = true;
		}
		
		return ret;
	}

	/**
	 * Determines if a rule can be used for searching. 
	 * @return true if the rule can find methods, false if not
	 */
	@Override
	public boolean isSearchValid() {
		// This overrides the base check, so MethodRule's own operator is never required. Only its
		// sub-rules decide.
		if (!getArgCountRule().isSearchValid()
				&& !getArgumentRule().isSearchValid()
				&& !getClassRule().isSearchValid()
				&& !getPackageRule().isSearchValid() 
				&& !getReturnRule().isSearchValid() 
				&& !getSignatureRule().isSearchValid()) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the methods signature rule(s)
	 * 
	 * @return SignatureRule(s) associated with the vulnerability definition.
	 */
	public MethodSignatureRule getSignatureRule() {
		// The first call adds the new rule to the groups list, and later calls return that same
		// instance.
		if (m_signature==null) {
			m_signature = new MethodSignatureRule();
			addSearchGroup(m_signature);
		}
		return m_signature;
	}
	
	/**
	 * Gets the methods argument rule(s)
	 * 
	 * @return arg rule(s) associated with the vulnerability definition.
	 */
	public MethodArgumentRule getArgumentRule() {
		if (m_args==null) {
			m_args = new MethodArgumentRule();
			addSearchGroup(m_args);
		}
		return m_args;
	}

	/**
	 * Gets the methods return rules. 
	 * 
	 * @return ReturnRule(s) associated with the vulnerability definition.
	 */
	
	public MethodReturnRule getReturnRule() {
		if (m_return==null) {
			m_return = new MethodReturnRule();
			addSearchGroup(m_return);
		}
		return m_return;
	}
	
	/**
	 * Gets the methods argument count rules
	 * 
	 * @return arg count rule(s) associated with the vulnerability definition.
	 */
	public ArgCountRule getArgCountRule() {
		if (m_arg_count==null) {
			m_arg_count = new ArgCountRule();
			addSearchGroup(m_arg_count);
		}
		return m_arg_count;
	}
	
	public ClassRule getClassRule() {
		if (m_class_rule==null) {
			m_class_rule = new ClassRule();
			addSearchGroup(m_class_rule);
		}
		return m_class_rule;
	}
	
	/**
	 * Gets the methods package rule
	 * @return package rule associated with the vulnerability definition.
	 */
	public PackageRule getPackageRule() {
		if (m_package_rule==null) {
			m_package_rule = new PackageRule();
			addSearchGroup(m_package_rule);
		}
		return m_package_rule;
	}
}
