/*
 * Maps free-form language names to a fixed set of languages and lists the spellings each one
 * accepts. Each LANGUAGE constant supplies three values: the name of its folder under the vdb
 * factory directory, as used by DirectoryLocator.getVdbLanguageDirectory; its alias list; and a
 * to90String name. getLanguage lowercases its input and scans the constants in declaration order
 * for the first whose alias list contains it. If none matches, it returns UNKNOWN.
 */
package com.ibm.appscan.common;

import java.util.ArrayList;

public class Language {

	/**
	 * Each constant overrides the three abstract methods at the end of the enum. Only JAVA and
	 * DOT_NET override toString, so the others print their constant name, such as COBOL.
	 */
	public enum LANGUAGE {
		JAVA {
			public String toString() {
				return "Java"; //$NON-NLS-1$
			}

			public String toVdbString() {
				return "java"; //$NON-NLS-1$
			}

			// Each call builds a fresh list, so a caller may change the result without affecting
			// later calls, and getLanguage allocates one list for each constant it checks.
			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(3);
				values.add("java"); //$NON-NLS-1$
				values.add("Java"); //$NON-NLS-1$
				values.add("jsp");  //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "java"; //$NON-NLS-1$
			}
		},
		DOT_NET {
			public String toString() {
				return "DotNet"; //$NON-NLS-1$
			}

			public String toVdbString() {
				return "dot_net"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				// The capacity of 4 only presizes the list; it grows to hold all six aliases.
				ArrayList<String> values = new ArrayList<String>(4);
				values.add("dot_net");  //$NON-NLS-1$
				values.add("c_sharp");  //$NON-NLS-1$
				values.add("j_sharp");  //$NON-NLS-1$
				values.add("vbnet");    //$NON-NLS-1$
				values.add(".net_assembly"); //$NON-NLS-1$
				values.add("dotnet");   //$NON-NLS-1$
				return values; 
			}

			public String to90String(){
				return "c_sharp"; //$NON-NLS-1$
			}
		},
		COBOL {
			public String toVdbString() {
				return "cobol"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("cobol"); //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "cobol"; //$NON-NLS-1$
			}
		},
		PHP {
			public String toVdbString() {
				return "php"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(3);
				values.add("php"); //$NON-NLS-1$
				values.add("PHP"); //$NON-NLS-1$
				values.add("Php");  //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "php"; //$NON-NLS-1$
			}
		},
		/**
		 * Claims plain "c" as well as the C++ spellings, so getLanguage("C") returns C_PLUS_PLUS.
		 * Its to90String is "c++", while its folder name is "c_plusplus".
		 */
		C_PLUS_PLUS {
			public String toVdbString() {
				return "c_plusplus"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(4);
				values.add("c");  //$NON-NLS-1$
				values.add("c++");  //$NON-NLS-1$
				values.add("managed_c++");  //$NON-NLS-1$
				values.add("cpp");  //$NON-NLS-1$
				values.add("c_plusplus");  //$NON-NLS-1$
				values.add("cplusplus");  //$NON-NLS-1$
				return values;
			}
			
			public String to90String(){
				return "c++"; //$NON-NLS-1$
			}
		},
		OBJECTIVE_C {
			public String toVdbString() {
				return "objectivec"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("objectivec");  //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "objectivec"; //$NON-NLS-1$
			}
		},
		/**
		 * The vdb folder name "vb" is also one of its aliases, so getLanguage("VB") gives ASP.
		 * to90String returns the JScript alias for every ASP spelling.
		 */
		ASP {
			public String toVdbString() {
				return "vb"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(4);
				values.add("asp_jscript");					// JScript //$NON-NLS-1$
		        values.add("asp_vbscript");					// VBScript //$NON-NLS-1$
		        values.add("aspclassic");					// ASP //$NON-NLS-1$
		        values.add("asp_classic");    				// ASP //$NON-NLS-1$
		        values.add("asp");							// ASP //$NON-NLS-1$
		        values.add("vb");							// ASP //$NON-NLS-1$
				return values;
			}
			
			public String to90String(){
				return "asp_jscript"; //$NON-NLS-1$
			}
		},
		PBSA {
			public String toVdbString() {
				return "pbsa"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("pbsa"); //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "pbsa"; //$NON-NLS-1$
			}
		},
		WS {
			public String toVdbString() {
				return "ws"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("ws"); //$NON-NLS-1$
				return values;
			}

			public String to90String(){
				return "ws"; //$NON-NLS-1$
			}
		},
		/**
		 * getLanguage returns this for null, for any unmatched input and for the literal
		 * "unknown".
		 */
		UNKNOWN {
			@Override
			public String toVdbString() {
				return "unknown"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("unknown"); //$NON-NLS-1$
				return values;
			}

			@Override
			public String to90String(){
				return "unknown"; //$NON-NLS-1$
			}
		},
		CUSTOM {
			@Override
			public String toVdbString() {
				return "custom"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("custom"); //$NON-NLS-1$
				return values;
			}

			@Override
			public String to90String(){
				return "custom"; //$NON-NLS-1$
			}
		},
		JAVASCRIPT {
			@Override
			public String toVdbString() {
				return "javascript"; //$NON-NLS-1$
			}

			@Override
			public ArrayList<String> getPossibleValues() {
				ArrayList<String> values = new ArrayList<String>(2);
				values.add("javascript"); //$NON-NLS-1$
				return values;
			}

			@Override
			public String to90String(){
				return "javascript"; //$NON-NLS-1$
			}
		};

		/**
		 * Subfolder name under the vdb "factory" folder, as joined by
		 * DirectoryLocator.getVdbLanguageDirectory.
		 */
		public abstract String toVdbString();
		/**
		 * getLanguage checks these with case-sensitive contains against its lowercased input.
		 */
		public abstract ArrayList<String> getPossibleValues();
		public abstract String to90String();
	}

	/**
	 * For example, "CSharp" lowercases to "csharp", which no list holds, so the result is UNKNOWN;
	 * "C_Sharp" lowercases to "c_sharp" and gives DOT_NET.
	 */
	public static LANGUAGE getLanguage(String language){
		if(language != null) {
			// Declaration order settles overlaps: if two constants list the same alias, the
			// earlier one wins.
			for(LANGUAGE lang : LANGUAGE.values())
				if(lang.getPossibleValues().contains(language.toLowerCase()))
					return lang;
		}

		return LANGUAGE.UNKNOWN;
	}
}
