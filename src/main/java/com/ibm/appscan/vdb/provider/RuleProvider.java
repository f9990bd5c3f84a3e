/*
 * Holds this language's rules in a map keyed by rule name. The map is loaded lazily from the
 * VdbProvider data provider on first use. Rules are checked and applied against methods through
 * runRules and searchRules. New rules get generated unique names. saveRules writes the map back
 * through the same data provider, and getRuleXml and getRulesXml serialize rules to UTF-8 text
 * with RuleStreamWriter.
 */
package com.ibm.appscan.vdb.provider;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadRuleException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.provider.data.file.save.RuleStreamWriter;
import com.ibm.appscan.vdb.rule.DeleteRule;
import com.ibm.appscan.vdb.rule.Rule;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class RuleProvider {

	/**
	 * Stays null until a load succeeds; getRules and saveRules both fill it on demand.
	 */
	private HashMap<String, Rule> m_rules;
	/**
	 * The constructor always overwrites this default with its argument.
	 */
	private Language.LANGUAGE m_lang = Language.LANGUAGE.JAVA;
	
	public RuleProvider(Language.LANGUAGE lang){
		m_lang = lang;
	}
	
	public String getType(){
		return "markup";
	}
	
	/**
	 * No short-circuit: every rule is run against every method, so all matching rules apply even
	 * after one has returned true. The result is true if any single application returned true.
	 */
	public boolean runRules(ArrayList<Method> methods) throws BadRuleException{
		boolean _ret = false;
		
		for(Rule r : getRules().values()){
			for(Method m : methods){
				if(runRule(r, m)){
					_ret = true;
				}
			}
		}
		
		return _ret;
	}
	
	public boolean runRules(Method m) throws BadRuleException{
		boolean _ret = false;
		
		for(Rule r : getRules().values()){
			if(runRule(r, m)){
				_ret = true;
			}
		}
		
		return _ret;
	}
	
	/**
	 * applyRule runs only after isMatch passes, and the result is applyRule's own result.
	 */
	public boolean runRule(Rule r, Method m) throws BadRuleException{
		if(r.isMatch(m)){
			if(r.applyRule(m)){
				return true;
			}
			return false;
		}
		return false;
	}
	
	public Rule createRule(){
		return createRule_(null, new Rule());
	}
	
	public boolean searchRules(Method m) throws BadRuleException{
		boolean _ret = false;
		
		for(Rule r : getRules().values()){
			if(searchRule(r, m)){
				_ret = true;
			}
		}
		
		return _ret;
	}
	
	/**
	 * This only tests isMatch and never applies the rule, so searchRules leaves methods unchanged.
	 */
	public boolean searchRule(Rule r, Method m) throws BadRuleException{
		if(r.isMatch(m)){
			return true;
		}
		return false;
	}
	
	public Rule createRule(String name){
		return createRule_(name, new Rule());
	}
	
	public Rule createDeleteRule(String name){
		return createRule_(name, new DeleteRule());
	}
	
	/**
	 * A null or empty name becomes "Rule_<uuid>". A name already in the map gets "_<uuid>"
	 * appended, so "Sql" becomes "Sql_<uuid>". If loading keeps failing, getRules hands back a
	 * fresh empty map on each call, so the rule is not kept and the final lookup returns null.
	 */
	private Rule createRule_(String name, Rule rule){
		if(name == null || name.length() == 0){
			name = "Rule_" + getUniqueId();
		}
		if(getRules().containsKey(name)){
			name += "_" + getUniqueId();
		}
		
		rule.setRuleName(name);
		addRule(rule);
		
		return getRules().get(name);
	}
	
	/**
	 * On a duplicate name the rule already stored is kept and r is ignored.
	 */
	public void addRule(Rule r){
		if(!getRules().containsKey(r.getRuleName())){
			getRules().put(r.getRuleName(), r);
		}
	}
	
	public void deleteRule(Rule r){
		deleteRule(r.getRuleName());
	}
	
	public void deleteRule(String name){
		getRules().remove(name);
	}
	
	public Language.LANGUAGE getLanguage(){
		return m_lang;
	}
	
	/**
	 * If loading fails, an empty map is returned and loading is tried again on later calls.
	 * Loaded rules sharing a name overwrite one another, and the last one wins.
	 */
	public HashMap<String, Rule> getRules(){
		if(m_rules == null){
			try {
				loadRules();
			} catch (VDBGeneralException e) {
				return new HashMap<String, Rule>();
			}
		}
		return m_rules;
	}
	
	/**
	 * The whole map is built before being assigned, so if getRules() throws, m_rules stays null
	 * and a later call retries.
	 */
	private void loadRules() throws VDBGeneralException{
		HashMap<String, Rule> rules = new HashMap<String, Rule>();
		for(Rule r : VdbProvider.getDataProvider(getLanguage()).getRules()){
			rules.put(r.getRuleName(), r);
		}
		m_rules = rules;
	}
	
	public Rule getRule(String name){
		return getRules().get(name);
	}
	
	/**
	 * Unlike getRules, a load failure here is not swallowed but propagates to the caller.
	 */
	public void saveRules() throws VDBGeneralException{
		if(m_rules == null){
			loadRules();
		}
		VdbProvider.getDataProvider(getLanguage()).saveRules(m_rules.values());
	}
	
	private String getUniqueId(){
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Writes the single rule into an in-memory buffer and decodes it as UTF-8. An IOException is
	 * wrapped in VDBGeneralException.
	 */
	public String getRuleXml(Rule r) throws VDBGeneralException, BadRuleException{
		BufferedReader reader = null;

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			RuleStreamWriter writer = new RuleStreamWriter(stream);
			writer.writeRules(r);
			return stream.toString("UTF-8");
		} catch (IOException e1) {
			throw new VDBGeneralException(e1);
		} finally {
			try {
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				throw new VDBGeneralException(e);
			}
		}
	}
	
	/**
	 * Serializes every rule in the current map; a failed load yields the empty map's output.
	 */
	public String getRulesXml() throws VDBGeneralException, BadRuleException{
		BufferedReader reader = null;

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			RuleStreamWriter writer = new RuleStreamWriter(stream);
			writer.writeRules(getRules().values());
			return stream.toString("UTF-8");
		} catch (IOException e1) {
			throw new VDBGeneralException(e1);
		} finally {
			try {
				if(reader != null){
					reader.close();
				}
			} catch (IOException e) {
				throw new VDBGeneralException(e);
			}
		}
	}
}
