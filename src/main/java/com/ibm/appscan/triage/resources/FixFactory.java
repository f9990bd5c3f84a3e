package com.ibm.appscan.triage.resources;

import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.triage.IConstants;
import com.ibm.appscan.triage.Messages;
import com.ibm.appscan.triage.utils.TriageUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.Locale;

/**
 * This factory creates fixes that are specific to a technology.
 * 
 */
public class FixFactory implements IConstants{

	/**
	 * These IDs go to the client as fix IDs, so the client must recognise the same strings.
	 */
	private static final String JAVA_ANNOTATE_VALIDATE = "java.annotate.validate"; //$NON-NLS-1$
	private static final String JAVA_ANNOTATE_IGNORE = "java.annotate.ignore"; //$NON-NLS-1$
	
	private static final String DOT_NET_VALIDATE = "dotnet.validate"; //$NON-NLS-1$
	private static final String DOT_NET_IGNORE = "dotnet.ignore"; //$NON-NLS-1$
	
	/**
	 * Creates a fix.
	 * 
	 * @param id The fix ID.
	 * @param name The fix name.
	 * 
	 * @return The fix.
	 */
	private static JSONObject createFix(String id, String name){
		JSONObject fix = new JSONObject();
		
		fix.put(JSON_ID, id);
		fix.put(JSON_NAME, name);
		
		return fix;
	}
	
	/**
	 * Populates Java fixes.
	 * 
	 * @param fixes The list of fixes.
	 * @param node The divergent node to make a fix for.
	 * @param locale The locale.
	 */
	private static void populateJavaFixes(JSONArray fixes, IDivergentNode node, Locale locale){
		// Java usage nodes get no fixes. Other Java nodes get validate, then ignore, in that
		// order.
		if (! TriageUtil.isUsage(node)){
			fixes.add(createFix(JAVA_ANNOTATE_VALIDATE, Messages.get(locale).RESOLVE_VALIDATE));
			fixes.add(createFix(JAVA_ANNOTATE_IGNORE, Messages.get(locale).RESOLVE_IGNORE));
		}		
	}
	
	/**
	 * Populates .NET fixes
	 * 
	 * @param fixes The list of fixes.
	 * @param node The divergent node to make the fix for.
	 * @param locale The locale,
	 */
	private static void populateDotNetFixes(JSONArray fixes, IDivergentNode node, Locale locale){	
		// .NET nodes always get both fixes, whether or not the node is a usage.
		fixes.add(createFix(DOT_NET_VALIDATE, Messages.get(locale).RESOLVE_VALIDATE));
		fixes.add(createFix(DOT_NET_IGNORE, Messages.get(locale).RESOLVE_IGNORE));
	}
	
	/**
	 * Gets the fixes for the specified node.
	 * 
	 * @param node The node.
	 * @param locale The locale.
	 * @return The fixes.
	 */
	public static JSONArray getFixes(IDivergentNode node, Locale locale){
		JSONArray fixes = new JSONArray();
		
		// "Unique_" nodes get an empty list. The resource uses the same prefix to omit location
		// fields.
		if (node.getSignature().startsWith("Unique_")) //$NON-NLS-1$
			return fixes;
		
		// Lower-casing makes the extension test case-insensitive, e.g. "Foo.CS" counts as .NET.
		// Any extension not listed, or no extension, falls through to Java.
		String filename = node.getFile().getName().toLowerCase();
		if (filename.endsWith(".cs") || filename.endsWith(".vb")){  //$NON-NLS-1$ //$NON-NLS-2$
			populateDotNetFixes(fixes, node, locale);
		}
		else if (filename.endsWith(".php") ||  //$NON-NLS-1$
			filename.endsWith(".cpp") ||  //$NON-NLS-1$
			filename.endsWith(".jsp") ||  //$NON-NLS-1$
			filename.endsWith(".js")) //$NON-NLS-1$
		{ //no fixes for these file types
		}
		else{
			// Reached by every extension not matched above.
			populateJavaFixes(fixes, node, locale);
		}
		
		return fixes;
	}
	

}
