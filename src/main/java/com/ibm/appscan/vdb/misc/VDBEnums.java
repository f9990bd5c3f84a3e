/*
 * Groups the enums used across the VDB as nested types of one holder class, which has no fields or
 * methods of its own. Many constants override toString to give fixed text, so toString differs
 * from name(). Enum.valueOf still matches the declared identifier:
 * OPTION_CONFIDENCE.valueOf("HIGH") works, but valueOf("High") throws IllegalArgumentException.
 * Turning text back into a constant therefore means scanning values() and comparing toString or
 * getSimpleName. RULE_OPERATOR and SPECIAL_CASES declare an abstract method that each of their
 * constants implements. Nested enums are implicitly static, so the ones declared with and without
 * the static keyword behave alike.
 */
package com.ibm.appscan.vdb.misc;

/*
 * Enums shared by different areas of the VDB.
 */
public class VDBEnums 
{
	/**
	 * Constants carry no bodies, so name() and toString() both return the identifier exactly as
	 * written, including the lowercase rtti. valueOf is case-sensitive, so valueOf("RTTI") throws
	 * IllegalArgumentException. Ordinals follow declaration order, so inserting or reordering a
	 * constant changes the ordinal of every later one, including anything stored by ordinal.
	 */
	public enum AO_TYPE
	{
		Any,
		AnyHigh,
		AnyLow,
		AnyMedium,
		AnySrcTainted,
		AO_Option,
		ApplicationName1stCommand2ndContainsWhiteSpace,
		ApplicationName2ndCommand3rdContainsWhiteSpace,
		ApplicationNameCommandContainsWhiteSpaceBase,
		BaseActionObject,
		BitWiseFlagNotSet,
		BufferOverflow,
		ChecksGetLastErrorOrLpName2ndNull,
		ChecksGetLastErrorOrLpName3rdNull,
		ChecksGetLastErrorOrLpName4thNull,
		ChecksGetLastErrorOrLpName6thNull,
		ChecksGetLastErrorOrLpNameNullBase,
		ChecksReturnOrLpName2ndNull,
		ChecksReturnOrLpName4thNull,
		ChecksReturnsOrLpNameNullBase,
		Dacl3rdDaclFlag2ndNull,
		DaclDaclFlagNullBase,
		DaclFlag2ndFalse,
		DaclFlagFalseBase,
		Dst1stFormat2ndArgs3rdCPrintfFormat,
		Dst1stFormat2ndArgs3rdCPrintfFormatInternalSrc,
		Dst1stFormat2ndVa_list3rdCPrintfFormat,
		Dst1stFourTimesSrc2ndBufferOverflowString,
		Dst1stFourTimesSrc2ndBufferOverflowStringInternalSrc,
		Dst1stSize2ndFormat3rdArgs4thCPrintfFormat,
		Dst1stSize2ndFormat3rdArgs4thCPrintfFormatInternalSrc,
		Dst1stSize2ndFormat3rdVa_list4thCPrintfFormat,
		Dst1stSrc2ndBufferOverflowString,
		Dst1stSrc2ndBufferOverflowStringInternalSrc,
		Dst1stSrc2ndSize3rdBufferOverflow,
		Dst1stSrc2ndSize3rdBufferOverflowInternalSrc,
		Dst1stSrcExternalLength2ndCount3rdBufferOverflow,
		Dst1stSrcExternalSize2ndBufferOverflow,
		Dst2ndSrc1stSize3rdBufferOverflow,
		Dst2ndSrc1stSize3rdBufferOverflowInternalSrc,
		Dst2ndSrcExternalSize3rdBufferOverflow,
		Dst2ndSrcInt1stRadixInt3rdSize4,
		Dst2ndSrcInt1stRadixInt3rdSize4Unsigned,
		Dst2ndSrcInt1stRadixInt3rdSize4Unsigned_copy,
		Dst2ndSrcInt1stRadixInt3rdSize4_copy,
		Dst2ndSrcInt1stRadixInt3rdSize8,
		Dst2ndSrcInt1stRadixInt3rdSize8Unsigned,
		Dst2ndSrcInt1stRadixInt3rdSize8Unsigned_copy,
		Dst2ndSrcInt1stRadixInt3rdSize8_copy,
		Dst3rdSrc1stSizeLessThan_CVTBUFSIZE,
		Dst3rdSrc1stSizeLessThan_CVTBUFSIZE_copy,
		Dst4thSrc1stBufferOverflowString,
		Dst4thSrc1stBufferOverflowStringInternalSrc,
		DstFormatArgsCPrintFormatBase,
		DstFormatArgsCPrintFormatInternalSrcBase,
		DstFormatVa_listCPrintFormatBase,
		DstFourTimesSrcBufferOverflowStringBase,
		DstFourTimesSrcBufferOverflowStringInternalSrcBase,
		DstSizeFormatArgsCPrintFormatBase,
		DstSizeFormatArgsCPrintFormatInternalSrcBase,
		DstSizeFormatVa_listCPrintFormatBase,
		DstSrcBufferOverflowStringBase,
		DstSrcBufferOverflowStringInternalSrcBase,
		DstSrcBufferOverflowStringParameterized,
		DstSrcBufferOverflowStringParameterizedStringInternal,
		DstSrcBufferOverflowStringParameterizedStringNonInternal,
		DstSrcExternalLengthCountBufferOverflowBase,
		DstSrcExternalSizeBufferOverflowBase,
		DstSrcExternalSizeBufferOverflowParameterized,
		DstSrcIntRadixIntSizeBase,
		DstSrcSizeBufferOverflowBase,
		DstSrcSizeBufferOverflowInternalSrcBase,
		DstSrcSizeBufferOverflowParameterized,
		DstSrcSizeBufferOverflowParameterizedSrcInternal,
		DstSrcSizeBufferOverflowParameterizedSrcNonInternal,
		DstSrcSizeLessThan_CVTBUFSIZE_Base,
		ExecutionPath1stAbsolute,
		ExecutionPath1stContainsWhiteSpace,
		ExecutionPath1stRelative,
		ExecutionPath1stTainted,
		ExecutionPath2ndAbsolute,
		ExecutionPath2ndRelative,
		ExecutionPath2ndTainted,
		ExecutionPath3rdAbsolute,
		ExecutionPath3rdContainsWhiteSpace,
		ExecutionPath3rdRelative,
		ExecutionPath3rdTainted,
		ExecutionPathAbsoluteBase,
		ExecutionPathContainsWhiteSpaceBase,
		ExecutionPathRelativeBase,
		ExecutionPathTaintedBase,
		ExitOutsideOfJavaMain,
		FileProtectionFlag3rd,
		FileProtectionFlagBase,
		FILE_FLAG_BACKUP_SEMANTICS_6th,
		FILE_FLAG_BACKUP_SEMANTICS_Base,
		FILE_FLAG_FIRST_PIPE_INSTANCE_2nd,
		FILE_FLAG_FIRST_PIPE_INSTANCE_Base,
		Format1stArgs2ndCScanfFormat,
		Format1stCScanfStringUnboundedSpecifier,
		Format1stTainted,
		Format1stVa_list2ndCScanfFormat,
		Format2ndArgs3rdCScanfFormat,
		Format2ndCScanfStringUnboundedSpecifier,
		Format2ndTainted,
		Format2ndVa_list3rdCScanfFormat,
		Format3rdTainted,
		FormatArgsCScanFormatBase,
		FormatBase,
		FormatCScanfStringUnboundedSpecifier,
		FormatStringParse,
		FormatStringSpecifier,
		FormatStringSpecifierList,
		FormatTaintedBase,
		FormatVa_listCScanFormatBase,
		FunctionAddressComparison,
		ImpersonationFlags6thFileName1stTainted,
		ImpersonationFlagsFileNameTaintedBase,
		ImpersonationReturnChecked,
		InputAnyTainted,
		InputFormatString,
		InputFormatStringParse,
		InputFormatStringSpecifier,
		InputFormatStringSpecifierList,
		InsecureRandom,
		InternalSrc,
		LibraryPath1stRelative,
		LibraryPathRelativeBase,
		Log4jDeprecatedClass,
		NonInternalSrc,
		NonNullPointer,
		NotInFinally,
		NullPointer,
		NumberToStringConversion,
		OPEN_ALWAYS_Flag5th,
		OPEN_ALWAYS_FlagBase,
		OptionBasedTester,
		OptionBasedTester_copy1,
		OptionBasedTester_copy2,
		OptionBasedTester_copy3,
		OptionBasedTester_copy4,
		OutputAfter1stNotValidated,
		OutputAnyNotValidated,
		OutputFormatString,
		OutputFormatStringBufferOverflow,
		OutputFormatStringSpecifier,
		OutputFormatStringSpecifierList,
		Parameterized,
		ParameterPositions,
		PathSpecification,
		RaceCondition,
		ReturnCheckedBase,
		ReturnCheckedMedium,
		rtti,
		SecurityDescriptor1stNotNullName2ndNotNull,
		SecurityDescriptor1stNotNullName3rdNotNull,
		SecurityDescriptor1stNotNullName4thNotNull,
		SecurityDescriptor1stNull,
		SecurityDescriptor1stNullName2ndNotNull,
		SecurityDescriptor1stNullName3rdNotNull,
		SecurityDescriptor1stNullName4thNotNull,
		SecurityDescriptor2ndNotNullName6thNotNull,
		SecurityDescriptor2ndNull,
		SecurityDescriptor2ndNullName6thNotNull,
		SecurityDescriptor4thNull,
		SecurityDescriptor8thNull,
		SecurityDescriptorField,
		SecurityDescriptorNotNullNameNotNullBase,
		SecurityDescriptorNullBase,
		SecurityDescriptorNullNameNotNullBase,
		SetsBitWiseFlag,
		ShellCommand1stTainted,
		ShellCommandTaintedBase,
		Src1stAny,
		Src1stAnyInternalSrc,
		Src1stAnyNonInternalSrc,
		Src1stFormat2ndArgs3rdCScanfFormat,
		Src1stFormat2ndVa_list3rdCScanfFormat,
		Src1stFormat2ndVa_list3rdCScanfFormatInternalSrc,
		Src1stTainted,
		Src1stUnterminated,
		Src2ndAny,
		Src2ndAnyInternalSrc,
		Src2ndAnyNonInternalSrc,
		Src2ndTainted,
		SrcAny,
		SrcFormatArgsCScanFormatBase,
		SrcFormatVa_listCScanFormatBase,
		SrcFormatVa_listCScanFormatInternalSrcBase,
		SrcListTaintedBase,
		SrcTaintedBase,
		SrcUnterminatedBase,
		SystemDefines,
		TaintedArgument,
		TaintedArgumentList,
		UnquotedWhiteSpace,
		
		/**
		 * DEFAULT is declared last, so its ordinal is values().length - 1 and grows with every
		 * constant added above it.
		 */
		DEFAULT
	}
	
	/**
	 * toString gives the bare names ADD, DELETE and UPDATE; the semicolon after the brace is an
	 * empty member declaration.
	 */
	public static enum AUDIT_METHOD_TYPE{ADD, DELETE, UPDATE};
	
	/**
	 * No constant overrides toString, so the printed text is the identifier, e.g. GLOBAL_SEARCH;
	 * ordinals run from FACTORY at 0 to TEMP at 16.
	 */
	public enum BUCKET
	{
		FACTORY,
		AUTO,
		IGNORE,
		MERGE,
		MISSING,
		NEW,
		TEST,
		AFTER,
		BEFORE,
		AUDIT,
		SCOPE,
		SEARCH,
		WORK,
		GLOBAL_SEARCH,
		SCRATCH_SEARCH,
		SCRATCH_WORK,
		TEMP
	}
	
	/**
	 * Each constant has its own class body, so getClass() returns an anonymous subclass; compare
	 * constants with == or use getDeclaringClass() when checking the enum type.
	 */
	public enum OPTION_CONFIDENCE{
		HIGH{public String toString(){return "High";}},
		MEDIUM{public String toString(){return "Medium";}},
		LOW{public String toString(){return "Low";}},
		/**
		 * The text NotVulnerable is not derived from the name NOT_VULN, so it cannot be rebuilt
		 * from name() by changing case.
		 */
		NOT_VULN{public String toString(){return "NotVulnerable";}},
		/**
		 * NULL prints as an empty string; it is an ordinary constant, distinct from a Java null
		 * reference.
		 */
		NULL{public String toString(){return "";}}
	};

	/**
	 * The first three texts equal the OBT_NAME_NUMERIC, OBT_NAME_STRING and OBT_NAME_ARG strings
	 * in VDBConstants, but as separate literals, so changing one side does not change the other.
	 */
	public enum OPTION_NAME
	{
		OBT_NAME_NUMERIC
		{public String toString(){return "numeric_value";}},
		OBT_NAME_STRING
		{public String toString(){return "string_value";}},
		OBT_NAME_ARG
		{public String toString(){return "argument_value";}},
		/**
		 * From here the text is the lowercased name, e.g. DST_BUFFER gives dst_buffer, unlike
		 * OBT_NAME_NUMERIC above, which gives numeric_value.
		 */
		DST_BUFFER{public String toString(){return "dst_buffer";}},
		SIZE_WRITTEN{public String toString(){return "size_written";}},
		NULL{public String toString(){return "";}}
	}
	
	/**
	 * For every constant but NULL, toString equals name().toLowerCase(), e.g. GREATER_THAN_EQUAL
	 * gives greater_than_equal; NULL gives an empty string, not a null reference.
	 */
	public enum OPTION_OPERATOR
	{
		EQUAL{public String toString(){return "equal";}},
		NOT_EQUAL{public String toString(){return "not_equal";}},
		LESS_THAN{public String toString(){return "less_than";}},
		LESS_THAN_EQUAL{public String toString(){return "less_than_equal";}},
		GREATER_THAN{public String toString(){return "greater_than";}},
		GREATER_THAN_EQUAL{public String toString(){return "greater_than_equal";}},
		REGEX_MATCH{public String toString(){return "regex_match";}},
		REGEX_NOT_MATCH{public String toString(){return "regex_not_match";}},
		TAINTED{public String toString(){return "tainted";}},
		COMPILE_TIME_CONSTANT{public String toString(){return "compile_time_constant";}},
		NOT_COMPILE_TIME_CONSTANT{public String toString(){return "not_compile_time_constant";}},
		NULL{public String toString(){return "";}}
	}
	
	/**
	 * Three constants print a capitalised word, e.g. TECHNOLOGY gives Technology. PROPERTY has no
	 * body, so it prints its name, PROPERTY, in capitals.
	 */
	public static enum PROPERTY_TYPE 
	{
		VULNERABILITY{public String toString(){return "Vulnerability";}},
		TECHNOLOGY{public String toString(){return "Technology";}},
		MECHANISM{public String toString(){return "Mechanism";}},
		PROPERTY
	}
	
	/**
	 * Bare constants that print as AND and OR.
	 */
	public static enum RULE_GATE_TYPE{AND, OR};
	
	/**
	 * Besides the simple name, toString gives a display label such as Does Not Equal or the symbol
	 * <=, and getSimpleName gives a lowercase key.
	 */
	public static enum RULE_OPERATOR
	{
		// Each operator also carries a simple name.
		EQUALS{ public String toString() { return "Equals";}
				public String getSimpleName() { return "equals";}},
		DOES_NOT_EQUAL{ public String toString() { return "Does Not Equal";}
				public String getSimpleName() { return "not_equals";}},
		STARTS_WITH{ public String toString() { return "Starts With";}
				public String getSimpleName() { return "starts_with";}},
		DOES_NOT_START_WITH{ public String toString() { return "Does Not Start With";}
				public String getSimpleName() { return "not_start_with";}},
		ENDS_WITH{ public String toString() { return "Ends With";}
				public String getSimpleName() { return "ends_with";}},
		DOES_NOT_END_WITH{ public String toString() { return "Does Not End With";}
				public String getSimpleName() { return "not_end_with";}},
		CONTAINS{ public String toString() { return "Contains";}
				public String getSimpleName() { return "contains";}},
		DOES_NOT_CONTAIN{ public String toString() { return "Does Not Contain";}
				public String getSimpleName() { return "not_contain";}},
				
		/**
		 * These constants show operator symbols. Their simple names do not follow one pattern with
		 * the string operators: INTEGER_NOT_EQUALS gives integer_not_equal while DOES_NOT_EQUAL
		 * gives not_equals. A key must therefore be matched against each constant's getSimpleName,
		 * not built from its name.
		 */
		INTEGER_EQUALS{ public String toString() { return "==";}
				public String getSimpleName() { return "integer_equals";}},
		INTEGER_NOT_EQUALS{ public String toString() { return "!=";}
				public String getSimpleName() { return "integer_not_equal";}},
		INTEGER_LESS_THAN{ public String toString() { return "<";}
				public String getSimpleName() { return "integer_less_than";}},
		INTEGER_LESS_THAN_EQUALS{ public String toString() { return "<=";}
				public String getSimpleName() { return "integer_less_than_equals";}},
		INTEGER_GREATER_THAN{ public String toString() { return ">";}
				public String getSimpleName() { return "integer_greater_than";}},
		INTEGER_GREATER_THAN_EQUALS{ public String toString() { return ">=";}
				public String getSimpleName() { return "integer_greater_than_equals";}},
		/**
		 * toString here returns a null reference, unlike the empty string of the NULL constants in
		 * the other enums, while getSimpleName returns the text null. Calling a String method such
		 * as length() on this toString result throws NullPointerException.
		 */
		NULL{public String toString(){return null;}
				public String getSimpleName() { return "null";}};

		/**
		 * Declared abstract, so every constant must supply a body; adding a constant without
		 * getSimpleName does not compile.
		 */
		public abstract String getSimpleName();
	}
	
	/**
	 * Bare constants whose names and ordinals are their only text, from TAINT_PROP_SETTERS at 0 to
	 * QUERY at 12.
	 */
	public static enum RULE_TYPE
	{
		TAINT_PROP_SETTERS, TAINT_PROP_GETTERS, TAINT_PROP_GENERAL,
		TAINT_PROP_PUTTERS, 
		GENERAL, ANY_STAR, ANY_STAR_OBT, 
		SOURCES, SINKS, PROPERTIES, MECHANISMS,	TECHNOLOGIES,
		QUERY
	}
	
	/**
	 * Declaration order is DEFAULT, High, Medium, Low, Info, so compareTo and ordinal put DEFAULT
	 * first and High before Low. The last four are written in mixed case, so valueOf("High")
	 * succeeds and, with the VDBConstants values as initialised, matches toString. DEFAULT prints
	 * as an empty string, and valueOf("") throws IllegalArgumentException.
	 */
	public enum SEVERITY
	{
		DEFAULT        {public String toString(){return "";}},
		/**
		 * Reads the VDBConstants field on every call; those fields are not final, so reassigning
		 * one changes what this constant prints.
		 */
		High        {public String toString(){return VDBConstants.SEVERITY_HIGH;}},
		Medium        {public String toString(){return VDBConstants.SEVERITY_MEDIUM;}},
		Low        {public String toString(){return VDBConstants.SEVERITY_LOW;}},
		Info        {public String toString(){return VDBConstants.SEVERITY_INFO;}}
	}
	
	/**
	 * Each constant gives a key through toString and a readable label through displayName,
	 * declared in IS/NOT or HAS/NOT pairs.
	 */
	public static enum SPECIAL_CASES
	{
		IS_MEMBER{public String toString(){return "is_member";} public String displayName(){return "Is Member";}},
		NOT_MEMBER{public String toString(){return "not_member";} public String displayName(){return "Is Not Member";}},
		
		IS_SETTER{public String toString(){return "is_setter";} public String displayName(){return "Is setter";}},
		NOT_SETTER{public String toString(){return "not_setter";} public String displayName(){return "Not setter";}},
		IS_GETTER{public String toString(){return "is_getter";} public String displayName(){return "Is getter";}},
		NOT_GETTER{public String toString(){return "not_getter";} public String displayName(){return "Not getter";}},
		IS_STATIC{public String toString(){return "is_static";} public String displayName(){return "Is static";}},
		/**
		 * Negated keys take several shapes, e.g. not_member, is_not_static and
		 * does_not_have_source, so a negated key cannot be derived from the positive one by adding
		 * a fixed prefix.
		 */
		NOT_STATIC{public String toString(){return "is_not_static";} public String displayName(){return "Is not static";}},
		IS_CONSTRUCTOR{public String toString(){return "is_constructor";} public String displayName(){return "Is constructor";}},
		NOT_CONSTRUCTOR{public String toString(){return "not_constructor";} public String displayName(){return "Is not constructor";}},
		IS_MARKED_UP{public String toString(){return "is_marked_up";} public String displayName(){return "Is marked up";}},
		NOT_MARKED_UP{public String toString(){return "is_not_marked_up";} public String displayName(){return "Is not marked up";}},
		
		HAS_SOURCE{public String toString(){return "has_source";} public String displayName(){return "Has source";}},
		NOT_HAVE_SOURCE{public String toString(){return "does_not_have_source";} public String displayName(){return "Does not have source";}},
		HAS_SINK{public String toString(){return "has_sink";} public String displayName(){return "Has sink";}},
		NOT_HAVE_SINK{public String toString(){return "does_not_have_sink";} public String displayName(){return "Does not have sink";}},
		HAS_TECH{public String toString(){return "has_tech";} public String displayName(){return "Has technology";}},
		NOT_HAVE_TECH{public String toString(){return "does_not_have_tech";} public String displayName(){return "Does not have technology";}},
		HAS_MECH{public String toString(){return "has_mech";} public String displayName(){return "Has mechanism";}},
		NOT_HAVE_MECH{public String toString(){return "does_not_have_mech";} public String displayName(){return "Does not have mechanism";}},
		/**
		 * The key has_any_star does not repeat the constant name, so look this constant up through
		 * toString, not name().
		 */
		HAS_NO_TRACE_AO{public String toString(){return "has_any_star";} public String displayName(){return "Has no-trace action bject";}},
		NOT_HAVE_NO_TRACE_AO{public String toString(){return "does_not_have_any_star";} public String displayName(){return "Does not have no-trace action object";}},
		HAS_TANT_PROP{public String toString(){return "has_taint_prop";} public String displayName(){return "Has taint propogation markup";}},
		NOT_TAINT_PROP{public String toString(){return "does_not_have_taint_prop";} public String displayName(){return "Does not have taint propogation markup";}},
		HAS_NOT_SUSCEPTIBLE_TO_TAINT{public String toString(){return "has_does_not_prop_taint";} public String displayName(){return "Has not susceptible to taint markup";}},
		NOT_HAVE_NOT_SUSCEPTIBLE_TO_TAINT{public String toString(){return "does_not_have_not_have_taint_prop";} public String displayName(){return "Does not have not susceptible to taint markup";}},
		HAS_PROPERTIES{public String toString(){return "has_properties";} public String displayName(){return "Has properties";}},
		NOT_HAVE_PROPERTIES{public String toString(){return "not_have_properties";} public String displayName(){return "Does not have properties";}},
		HAS_OPTION_BASED_TESTER{public String toString(){return "has_obt";} public String displayName(){return "Has option based tester action object";}},
		NOT_HAVE_OPTON_BASED_TESTER{public String toString(){return "not_have_obt";} public String displayName(){return "Does not have option based tester action object";}},
		HAS_CALLBACK{public String toString(){return "has_callback";} public String displayName(){return "Has callback";}},
		NOT_HAVE_CALLBACK{public String toString(){return "not_have_callback";} public String displayName(){return "Does not have callback";}};
		
		/**
		 * Abstract, so every constant must implement displayName. The label is independent of
		 * toString, so it can be edited without changing the key text.
		 */
		public abstract String displayName();
		
	}
}
