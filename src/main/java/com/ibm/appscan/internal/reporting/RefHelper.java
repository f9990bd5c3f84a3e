/*
 * Builds reference ID strings by putting a kind label before an article path or node ID; for
 * example, path p gives "CAUSE: p".
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.kb.Article;
import com.ibm.appscan.result.model.IDivergentNode;

public class RefHelper {

	static String getCauseRefID(Article article) {
		return "CAUSE: " + article.getPath(); //$NON-NLS-1$
	}

	static String getAdvisoryRefID(Article article) {
		return "ADVISORY: " + article.getPath(); //$NON-NLS-1$
	}

	static String getFixRefID(IDivergentNode node) {
		return "FIX: " + node.getID(); //$NON-NLS-1$
	}

}
