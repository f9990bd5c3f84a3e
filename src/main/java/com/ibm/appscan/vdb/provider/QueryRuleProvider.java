/*
 * A RuleProvider whose only change is that getType reports "query" instead of "markup".
 */
package com.ibm.appscan.vdb.provider;

import com.ibm.appscan.common.Language;

public class QueryRuleProvider extends RuleProvider {

	public QueryRuleProvider(Language.LANGUAGE lang) {
		super(lang);
	}

	@Override
	public String getType(){
		return "query";
	}

}
