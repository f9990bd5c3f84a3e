/*
 * Maps strings to VDBEnums constants by comparing the string with each constant's toString(),
 * which is exact and case-sensitive. Every lookup is a standalone static call that returns on the
 * first match, and the private constructor keeps the class from being instantiated. When nothing
 * matches, or the input is null, each method except getRuleType returns a fixed fallback constant;
 * getRuleType returns null instead.
 */
package com.ibm.appscan.vdb.provider;

import com.ibm.appscan.vdb.misc.VDBEnums;

public class EnumProvider {
	
	private EnumProvider(){
		
	}
	
	/**
	 * For example, a string that differs from a constant's toString() only in letter case finds no
	 * match and yields EQUALS.
	 */
	public static VDBEnums.RULE_OPERATOR getRuleOperator(String rule_op){
		if(rule_op != null){
			for(VDBEnums.RULE_OPERATOR rule_operator : VDBEnums.RULE_OPERATOR.values()){
				if(rule_op.equals(rule_operator.toString())){
					return rule_operator;
				}
			}
		}
		
		return VDBEnums.RULE_OPERATOR.EQUALS;
	}
	
	public static VDBEnums.RULE_GATE_TYPE getRuleGateType(String gate){
		if(gate != null){
			for(VDBEnums.RULE_GATE_TYPE gateT : VDBEnums.RULE_GATE_TYPE.values()){
				if(gate.equals(gateT.toString())){
					return gateT;
				}
			}
		}
		return VDBEnums.RULE_GATE_TYPE.AND;
	}
	
	public static VDBEnums.AO_TYPE getAoType(String aoType) {
		// Any value that merely contains "OptionBasedTester" anywhere is cut down to exactly that
		// token, so a longer or qualified name is matched by this substring and not by the whole
		// string.
		if (aoType != null && aoType.contains("OptionBasedTester")) {
			aoType = "OptionBasedTester";
		}
		
		if(aoType != null){
			for(VDBEnums.AO_TYPE aoT : VDBEnums.AO_TYPE.values()){
				if(aoType.equals(aoT.toString())){
					return aoT;
				}
			}
		}
		
		return VDBEnums.AO_TYPE.DEFAULT;
	}
	
	public static VDBEnums.SEVERITY getSeverity(String sev){
		if(sev != null){
			for(VDBEnums.SEVERITY severity: VDBEnums.SEVERITY.values()){
				if(sev.equals(severity.toString())){
					return severity;
				}
			}
		}
		return VDBEnums.SEVERITY.DEFAULT;
	}
	
	/**
	 * These three option lookups fall back to a NULL constant rather than to a real value.
	 */
	public static VDBEnums.OPTION_NAME getOptionName(String s){
		if(s!=null){
			for(VDBEnums.OPTION_NAME o : VDBEnums.OPTION_NAME.values()){
				if(s.equals(o.toString())){
					return o;
				}
			}
		}
		
		return VDBEnums.OPTION_NAME.NULL;
	}
	
	public static VDBEnums.OPTION_OPERATOR getOptionOperator(String s){
		if(s!=null){
			for(VDBEnums.OPTION_OPERATOR o : VDBEnums.OPTION_OPERATOR.values()){
				if(s.equals(o.toString())){
					return o;
				}
			}
		}

		return VDBEnums.OPTION_OPERATOR.NULL;
	}
	
	public static VDBEnums.OPTION_CONFIDENCE getOptionCon(String s){
		if(s!=null){
			for(VDBEnums.OPTION_CONFIDENCE o : VDBEnums.OPTION_CONFIDENCE.values()){
				if(s.equals(o.toString())){
					return o;
				}
			}
		}

		return VDBEnums.OPTION_CONFIDENCE.NULL;
	}
	
	public static VDBEnums.RULE_TYPE getRuleType(String type){
		// The comparison runs from the constant's side, so a null type matches nothing and reaches
		// the null return without throwing.
		for(VDBEnums.RULE_TYPE t : VDBEnums.RULE_TYPE.values()){
			if(t.toString().equals(type)){
				return t;
			}
		}
		return null;
	}
}
