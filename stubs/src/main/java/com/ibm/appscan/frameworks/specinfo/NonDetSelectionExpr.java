// Stand-in for com.ibm.appscan.frameworks.specinfo.NonDetSelectionExpr of the framework-modelling engine (not to
// be had): any one of several globals.
package com.ibm.appscan.frameworks.specinfo;

import java.util.Set;
import java.util.TreeSet;

/**
 * One of several globals, not known which.
 */
public class NonDetSelectionExpr extends NonVoidSyntheticExpr {
	private final Set<GlobalRefExpr> m_choices;

	private NonDetSelectionExpr(Set<GlobalRefExpr> choices) {
		m_choices = choices;
	}

	/**
	 * @param choices the globals
	 * @return the expression
	 */
	public static NonDetSelectionExpr make(Set<GlobalRefExpr> choices) {
		return new NonDetSelectionExpr(choices);
	}

	@Override
	public String toString() {
		Set<String> names = new TreeSet<String>();
		for (GlobalRefExpr choice : m_choices) {
			names.add(choice.toString());
		}
		return "oneOf" + names;
	}
}
