package com.ibm.appscan.vdb.method;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.Messages;
import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.annotation.VdbAnnotation;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.markup.Alias;
import com.ibm.appscan.vdb.method.markup.Parameter;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.method.markup.Taint;
import com.ibm.appscan.vdb.method.markup.ao.ActionObject;
import com.ibm.appscan.vdb.method.markup.ao.Option;
import com.ibm.appscan.vdb.method.markup.ao.Sink;
import com.ibm.appscan.vdb.method.markup.ao.Source;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.rule.Rule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents a method in a vulnerability model.
 * 
 * 
 *         Method class holds the markup of a method
 */
public abstract class Method extends VdbArtifact implements Comparable<Method>, Serializable {

	private final static long serialVersionUID = 1287670747144749726L;

	private String m_sig = null;

	private String m_shortname = null;

	/**
	 * These three caches are derived from m_sig. setSignature clears them so they are rebuilt
	 * lazily from the new signature.
	 */
	private ArrayList<String> m_method_parts;

	private ArrayList<String> m_args;

	private String m_methodArgString = null;

	protected ArrayList<String> m_dateTypes = new ArrayList<String>();

	private ArrayList<Rule> m_applyRuleName = new ArrayList<Rule>();

	private String m_id = null;

	private String m_info_id;

	private ArrayList<String> m_comments;

	private Parameter m_writes_through;

	private Alias m_alias;
	
	private ArrayList<String> m_ClasHierachyChain=null;
	
	private ArrayList<String> m_classInterfaces = null;

	private List<VdbAnnotation> m_method_annotations;

	private List<VdbAnnotation> m_class_annotations;

	private HashMap<String, List<VdbAnnotation>> m_arg_annotations;

	/**
	 * Contains all ActionObjects for this methods signature
	 */
	private ArrayList<ActionObject> m_all_aos;

	/**
	 * Each AO in m_all_aos is also filed in at most one of these lists. addActionObject picks the
	 * first that fits: simple, option-based tester, sink, source.
	 */
	private ArrayList<ActionObject> m_simple_aos;

	private ArrayList<ActionObject> m_sinkrules;

	private ArrayList<ActionObject> m_sources;

	private ArrayList<ActionObject> m_obt;

	/**
	 * Every property in m_all_properties is also in exactly one of the mech, tech or misc lists,
	 * as long as it was added through addProperty.
	 */
	private ArrayList<Property> m_all_properties;

	private ArrayList<Property> m_properties;

	private ArrayList<Property> m_mechs;

	private ArrayList<Property> m_techs;
	/**
	 * Contains a list of taint propagation entries for this method model. 0 or more allowed.
	 */
	private ArrayList<Taint> m_taints;

	/**
	 * Flag indicates that this method is a call back method, meaning a tainted parameter
	 * of it may come from outside the application.
	 * This flag is used to store the information faster than using an AO, which may duplicate a source
	 * for all methods in a call back hierarchy.
	 */
	private boolean m_is_call_back;

	/**
	 * Constructor for a method.
	 * @param signature Java signature for the method being constructed.
	 * @param lang Language of the method being constructed.
	 * @throws BadMarkupException Thrown if problem constructing method.
	 */
	public Method(String signature, Language.LANGUAGE lang) throws BadMarkupException {
		// getPatternMatch is called here, while the constructor runs and before subclass field
		// initializers have run. A subclass must therefore return its pattern without using its
		// own instance fields.
		setSignature(signature);
		setLang(lang);
	}
	
	/**
	 * For copy constructor
	 * @param source for the copy
	 * @throws BadMarkupException
	 */
	public Method(Method source)throws BadMarkupException {
		// replace resets this object, copies signature, names and language, then merges copies of
		// the source's markup.
		this.replace(source);
	}

	/**
	 * Returns the fully qualified class name.
	 * @return The the fully qualified class name.
	 */
	public String getFqdnClassName()
	{
		// A null package yields just the class name.
		if (getPackageName() == null)
			return getClassName();
		StringBuilder str = new StringBuilder();
		str.append(getPackageName());
		str.append(".");
		str.append(getClassName());
		return str.toString();
	}


	/**
	 * The package is every token before the class token, where the method token is the first one
	 * containing '('. "a.b.C.m(java.lang.String):void" splits as a, b, C, "m(java", … and gives
	 * "a.b". Null comes back when fewer than two tokens come before it, or when no token holds
	 * '('.
	 */
	public static String getPackage(String sig) throws BadMarkupException{
		String [] _token = sig.split("\\.");
		int _tokenWithMethodName = 0;
		for(int i=0;i<sig.split("\\.").length;i++){
			if (_token[i].contains("(")){
				_tokenWithMethodName =  i;
				break;
			}
		}
		StringBuffer _buf = new StringBuffer();

		for (int i=0; i < _tokenWithMethodName-1; i++){
			_buf.append(_token[i]);
			_buf.append(".");
		}

		if (_buf.length() > 0){
			_buf.deleteCharAt(_buf.length()-1);
		} else {
			return null;
		}
		return _buf.toString();
	}
	
	protected abstract Pattern getPatternMatch ();
		

	/**
	 * The class is the token just before the first token containing '('. "a.b.C.m(int):void" gives
	 * "C". Null comes back when that token is first or missing.
	 */
	public static String getClass(String sig) throws BadMarkupException{
		String [] _token = sig.split("\\.");
		int _tokenWithMethodName = 0;
		for(int i=0; i < _token.length;i++){
			if (_token[i].contains("(")){
				_tokenWithMethodName =  i;
				break;
			}
		}

		if(_tokenWithMethodName == 0){
			return null;
		}else
			return _token[_tokenWithMethodName-1];

	}

	/**
	 * Returns the method name parsed from a method signature.
	 * @param sig Method signature
	 * @return The method name parsed from the signature.
	 * @throws BadMarkupException Thrown if problem determining the method name from the signature.
	 */
	public String getMethodName(String sig) throws BadMarkupException {

		// Only signatures matching the subclass pattern are parsed. "a.b.C.doStuff(int):void"
		// gives "doStuff". Anything else throws.
		Matcher matcher = getPatternMatch().matcher(sig);
		if (matcher.matches()) {

			String [] _token = sig.split("\\.");
			int _tokenWithMethodName = 0;
			for(int i=0;i<sig.split("\\.").length;i++){
				if (_token[i].contains("(")){
					_tokenWithMethodName =  i;
					break;
				}
			}
			return _token[_tokenWithMethodName].substring(0,_token[_tokenWithMethodName].indexOf("("));
		} 

		throw new BadMarkupException("The signature must follow the format package.class.sig(args):return");
	}

	/**
	 * This method will return the full signature of the method.
	 * @return The full signature of the method.
	 */
	public String getSignature()
	{
		return m_sig; 
	}


	/**
	 * Set the signature for this method.  Signature should be fully qualified including parameter names.
	 * Also known as the method id
	 * @param sig signature of the method in a fully qualified form.fully qualified name is often called a signature
	 * @throws BadMarkupException Due to sig not being a fully qualified method signature.
	 * fully qualified name: package + class + method id + parms:return
	 */
	public void setSignature(String sig) throws BadMarkupException
	{
		//check to ensure the signature is fully qualified
		Matcher matcher = getPatternMatch().matcher(sig);
		// A signature containing either of these substrings skips pattern validation. It may then
		// lack the "(" and ":" that later parsing looks for.
		if (!sig.contains("automatic_callback_source") && !sig.contains("external"))
		{
			if (!matcher.matches()) {
				throw new BadMarkupException(Messages.getMessage("method.bad.signature", sig, getPatternMatch().toString()));
			}
		}

		m_sig = sig;
		m_methodArgString = null;
		m_method_parts = null;
		m_args = null;
	}

	/**
	 * Returns the lower case words of the method name, computed once and cached.
	 * Example: 	myPackage.myClass.doStuff(String in, String out):void
	 * 			Would return: do, stuff
	 * @return The words of the method name.
	 */
	public ArrayList<String> getMethodParts()
	{
		// The parts are computed on first use and cached until setSignature clears them.
		if (m_method_parts == null)
		{
			m_method_parts = new ArrayList<String>();
			m_method_parts = getMethodNameParts();
		}

		return m_method_parts;
	}

	/**
	 * Returns the method name without generic parts, digits and special characters.
	 * Example: 	myPackage.myClass.doStuff(String in, String out):void
	 * 			Would return: doStuff
	 * @return The simplified method name.
	 */
	public String getSimpleMethodName(){
		// Text inside <...> is skipped, counting nesting depth, and so are digits and the listed
		// punctuation. "get<T>Value2_x" gives "getValuex".
		StringBuffer sig = new StringBuffer();
		int map = 0;
		for (char c : getMethodName().toCharArray()){
			switch (c) {
			case '<':{
				map++;
			}break;
			case '>':{
				map--;
			}break;
			case '[':
			case ']':
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case ':':
			case '(':
			case ')':
			case '-':
			case '+':
			case '_':
			case '*':
			case '@':
			case '~':
			case '^':
			case '$':break;
			default:{
				if (map == 0)
					sig.append(c);

			}
			}

		}
		return sig.toString();
	}

	/**
	 * Returns the methods 'words'
	 * @return The lower case words of the simple method name.
	 */
	protected ArrayList<String> getMethodNameParts()   {
		ArrayList<String> ret = new ArrayList<String>();
		String signature = getSimpleMethodName();
		// These names are special-cased because a plain camel-case split of "getGET" would give
		// "get", "g", "e", "t".
		if (signature.equals("getGET"))
		{
			ret.add("get");
			ret.add("get");
			return ret;
		}
		else if (signature.equals("getPOST"))
		{
			ret.add("get");
			ret.add("post");
			return ret;
		}
		if (signature.contains(":")){
			if(signature.contains(":")){
				for (String n : signature.split(":")){
					if(n.split("(?<=.)(?<=.)(?=\\p{Lu})").length >0){
						for (String part : n.split("(?<=.)(?<=.)(?=\\p{Lu})")){
							ret.add(part.toLowerCase());
						}
					}else{
						ret.add(n.toLowerCase());
					}
				}
				return ret;
			}
		}else{
			// The split happens before every uppercase letter except the first character.
			// "doStuff" gives "do", "stuff", and "parseURL" gives "parse", "u", "r", "l".
			if (signature.split("(?<=.)(?<=.)(?=\\p{Lu})").length >0){
				for (String part : signature.split("(?<=.)(?<=.)(?=\\p{Lu})")){
					ret.add(part.toLowerCase());
				}
				return ret;
			} else {
				ret.add(signature.toLowerCase());
			}
		}
		return ret;
	}


	/**
	 * This will take a fully qualified method signature and return the method name.
	 * Example: 	myPackage.myClass.doStuff(String in, String out):void
	 * 			Would return: doStuff
	 * @return The code method name minus parms and return.
	 */
	public String getMethodName(){
		if(m_shortname == null){
			// This needs a '(' in the signature; otherwise substring(0, -1) throws. The result is
			// cut after the last '.'. "a.b.C.doStuff(int):void" gives "doStuff". A name set
			// through setMethodName is trimmed the same way.
			m_shortname = m_sig.substring(0, m_sig.indexOf("("));
		}
		if(m_shortname.contains(".")){
			m_shortname = m_shortname.substring(m_shortname.lastIndexOf(".") + 1);
		}

		return m_shortname;
	}
	
	protected void setMethodName(String a_methodName){
		m_shortname = a_methodName;
	}

	/**
	 * Return the arguments from this method's signature.
	 * 
	 * @return The text between the parentheses of the signature, or an empty string.
	 * Example: 	signature:		myPackage.myClass.doStuff(String in, String out):void
	 * 		Args: String in, String out
	 */
	public String getArgString(){

		if (m_methodArgString == null){
			// Only the text between the first '(' and the first ')' is taken. For nested
			// parentheses the arg string stops at the first ')'.
			if (getSignature().indexOf("(") != - 1 && getSignature().indexOf(")") != - 1){
				m_methodArgString = getSignature().substring(getSignature().indexOf("(") + 1,getSignature().indexOf(")"));
			} else {
				m_methodArgString = "";
			}

		} 
		return m_methodArgString;
	}

	/**
	 * Get all the arguments from this method's signature.
	 * @return All the arguments from this method's signature.
	 */
	public ArrayList<String> getArgs(){
		return getArgs(getArgString());
	}


	/**
	 * Get all the arguments from a method signature.
	 * @param argString Method signature from which arguments are to be returned.
	 * @return All the arguments from the method signature.
	 */
	public ArrayList<String> getArgs(String argString){
		// Once m_args is set, the argString parameter is ignored. The cached list is returned
		// until setSignature or reset clears it.
		if (m_args == null){
			m_args = getNormalizedArgs(argString);
		} 

		return m_args;
	}

	public String getSimpleArgString(int index) throws VDBException{
		// An index past the last argument gives "none" instead of throwing.
		if (index > getArgs().size()-1){
			return "none";
		}
		return getSimpleArg(getArgs().get(index));
	}

	public String getSimpleReturn() throws VDBException{
		return getSimpleArg(getReturn());
	}

	/**
	 * A pointer to void is returned unchanged. Any other type is stripped of generics and markers,
	 * lowercased, cut down to its last dotted name, and then mapped to a category.
	 */
	public String getSimpleArg(String arg) throws VDBException{
		StringBuffer str = new StringBuffer();
		int map = 0;
		if(arg.toLowerCase().contains("void") && arg.contains("*"))
			return arg;
			
		for (char c : arg.toCharArray()){
			switch (c) {
			case '<':{
				map++;
			}break;
			case '>':{
				map--;
			}break;
			case '[':
			case ']':
			case '(':
			case ')':
			case '-':
			case '_':
			case '*':				
			case '^':
			case '$':break;
			default:{
				if(map == 0)
					str.append(c); 
			}
			}

		}
		arg = str.toString().toLowerCase();

		// Each pass tries every prefix once, in list order. A prefix that appears only after a
		// later prefix is removed needs the second pass.
		for(String s: VdbProvider.getStringsToRemove()){
			if(arg.startsWith(s)){
				arg = arg.substring(s.length());
			}
		}
		//run it twice to ensure we can strip long signatures
		for(String s: VdbProvider.getStringsToRemove()){
			if(arg.startsWith(s)){
				arg = arg.substring(s.length());
			}
		}

		//sometimes type is equal to the method / package name
		//so we need to make sure it is truly a token
		if(arg.contains(".")){
			arg = arg.substring(arg.lastIndexOf(".") + 1);
		}

		//we may have subtypes
		if(arg.contains("+")){
			arg = arg.substring(arg.lastIndexOf("+") + 1);
		}

		//anonymous types 
		if(arg.contains("$")){
			arg = arg.substring(0, arg.indexOf("$"));
		}

		//map the type to a generic category
		if(VdbProvider.isStreamType(arg)){
			arg = "stream";
		}else if(VdbProvider.isNumber(arg)){
			arg = "number";
		}else if(VdbProvider.isByteType(arg)){
			arg = "byte";
		}else if(VdbProvider.isString(arg)){
			arg = "string";
		}else if(VdbProvider.isBoolean(arg)){
			arg = "boolean";
		}else if (arg.equals("") || VdbProvider.isObjectType(arg)){
			arg = "object";
		}
		else if(VdbProvider.isVoid(arg)){
			arg= "void";
		}else if (VdbProvider.isTimeDateType(arg)){
			arg = "date";
		}else if (VdbProvider.isThreadType(arg)){
			arg = "thread";
		} else if(arg.equals("valist")){
			arg ="...";
		} else if(VdbProvider.isListType(arg)){
			arg = "listtype";
		}else if (arg.contains("*")){
			arg = "handle";
		}else if(VdbProvider.isUrl(arg)){
			arg = "url";
		}else{
			arg = "object";
		}
		return arg;
	}

	/**
	 * 
	 * @param argString The arguments to be returned.
	 * @return Normalized arguments
	 */
	protected static ArrayList<String> getNormalizedArgs(String argString){
		// A null or empty argument string gives an empty list, never null.
		ArrayList<String> ret = new ArrayList<String>();
		if (argString != null)
		{
			// This character scanner handles blocks, function pointers and generics. A ';' splits
			// only outside parentheses and outside <...>. A '(' opens a block, but its ')' ends
			// the block only if '^' or '*' came before that '('. Example: "int;void (^)(int)"
			// gives ["int", "void (^)(int)"], and "Map<K;V>;int" gives ["Map<K;V>", "int"].
			if (argString.indexOf("(^)") > -1 || argString.indexOf("(*)") > -1 || argString.indexOf("<") > -1){
				boolean inArg = true;
				boolean inBlock = false;
				boolean inBlockArgs = false;
				boolean foundBlockCarret = false;
				int inGeneric = 0;
				StringBuffer arg = new StringBuffer(argString.length());
				for (char c : argString.toCharArray()){
					switch(c){
					case '^':
					case '*':{
						foundBlockCarret = true;
						arg.append(c);
					}break;
					case '<' :{
						inGeneric++;
						arg.append(c);
					} break;
					case '>':{
						inGeneric--;
						arg.append(c);
					} break;
					case '(':{
						inArg = false;
						inBlock = true;
						if (foundBlockCarret)
							inBlockArgs = true;
						arg.append(c);
					} break;
					case ')':{
						if (inBlock){
							arg.append(c);
							if (inBlockArgs){
								inBlock = false;
								inBlockArgs = false;
								foundBlockCarret = false;
								inArg = true;
							}
						}
					} break;
					case ';':{
						//if inside brackets, eat the token
						if ((inBlock == false) && (inGeneric == 0)){
							ret.add(arg.toString());
							arg.setLength(0);
							inArg = true;
							inBlockArgs = false;
							foundBlockCarret = false;
						} else {
							arg.append(c);
						}
					} break;
					default:{
						if (inArg || inBlock){
							arg.append(c);
						}
					}
					}
				}

				// Text after the last ';' is kept. An empty tail is dropped, so "int;" gives
				// ["int"].
				if (arg.length() > 0){
					ret.add(arg.toString());
				}
				return ret;
			} else if (argString.indexOf(";") > -1){
				// Each ';' piece is split again on ", ". "int;String a, String b" gives ["int",
				// "String a", "String b"].
				for (String arg : argString.split(";")){
					if (arg.indexOf(", ") > -1){
						for (String piece : arg.split(", "))
						{
							ret.add(piece);
						}						
					} else {
						ret.add(arg);
					}
				}

				return ret;
			} else if (argString.length() > 0){
				ret.add(argString);
			}
		}
		return ret;
	}

	/**
	 * This will return all rules that are applied to this method.
	 * @return List of rules applied to this method.
	 */
	public ArrayList<Rule> getRules()
	{
		return m_applyRuleName;
	}
	
	public void addRule(Rule r)
	{
		m_applyRuleName.add(r);
	}

	/**
	 * This will return the return type of the method.
	 * @return The part of the signature after the last ':'.
	 */
	public String getReturn()
	{
		// The return type is the text after the last ':'. Without a ':' the whole signature comes
		// back, because lastIndexOf gives -1 and the substring starts at 0.
		return getSignature().substring(getSignature().lastIndexOf(":")+1); 
	}

	////////////////////////////////////////////////////////
	//Action Objects............ Tainter, Simple, OBT, Sink, Source
	////////////////////////////////////////////////////////
	public boolean addActionObject(ActionObject ao) throws BadMarkupException 
	{
		// Checks run in this order: validity, duplicate (by ActionObject.equals), return allowed,
		// then parameters fit the argument list. Each failure throws BadMarkupException.
		if (!ao.isValid())
			throw new BadMarkupException("Did not add AO {0} to method {1}. Unknown error", ao.toString(), getSignature());
		
		//do not add the same ao, check everything except aoid
		if (getAllActionObjects().contains(ao))
		{
			throw new BadMarkupException("Duplicate AO for {0}", getSignature());
		}

		//return checks
		if (ao.isReturn() && !isReturn())
		{
			throw new BadMarkupException("AO is marked as return but method disallows return for {0}", getSignature());

		}
		
		//parameter checks
		if (ao.getParameter() != null){
			try
			{
				//verify parameters
				if (!ao.getParameter().workForArgs(this))
					throw new BadMarkupException("AO parameters {0} do not work for {1}", ao.getParameter(), getSignature());
			}
			catch(VDBException e)
			{
				throw new BadMarkupException(e);
			}
		}

		// Simple and option-based AOs are never merged. They are always appended and the list
		// re-sorted.
		if (ao.isSimpleType()){
			getSimpleActionObjects().add(ao);
			Collections.sort(getSimpleActionObjects());
		} else if (ao.isOptionBasedTester())
		{
			getOptionBaseTesters().add(ao);
			Collections.sort(getOptionBaseTesters());
		} else {
			// A sink merges into an existing sink when severity, AO type and vulnerability match
			// and the parameters can be merged. The new AO then only widens that sink's
			// parameters. It is stored in no list, not even m_all_aos, and the method returns true
			// at once.
			if(ao.isSink()){
				for (ActionObject sink : getSinks()){
					if ((sink.getSeverity() == ao.getSeverity()) && 
							(sink.getAoType() == ao.getAoType()) &&
							sink.getVulnerability().equals(ao.getVulnerability()) && 
							sink.getParameter().canBeMerged(ao.getParameter())){
						sink.getParameter().merge(ao.getParameter());
						return true;
					}
				}
				getSinks().add(ao);
				Collections.sort(getSinks());
			}else if (ao.isSource()){
				// A source merges into the first source whose parameters can be merged, with no
				// vulnerability or severity match needed. Its return flag can only switch an
				// existing source's flag on, never off.
				for (ActionObject source: getSources()){
					if (source.getParameter().canBeMerged(ao.getParameter())){
						if (ao.isReturn()){
							source.setReturn(ao.isReturn());
						}
						source.getParameter().merge(ao.getParameter());
						return true;
					}
				}
				getSources().add(ao);
				Collections.sort(getSources());
			}
		}
		// Only AOs that were not merged reach the all-AOs list. It is re-sorted after every
		// insert, like each bucket above.
		getAllActionObjects().add(ao);
		Collections.sort(getAllActionObjects());
		return true;
	}

	/**
	 * Generic add action object, can be used for simple AO taints as well
	 * @param vuln vuln that the ao is part of, cannot be empty
	 * @param type type of ao
	 * @param sev severity of the ao
	 * @return
	 * @throws BadMarkupException
	 */
	public boolean addActionObject(String vuln, VDBEnums.AO_TYPE type, VDBEnums.SEVERITY sev) throws BadMarkupException{
		ActionObject ao = new ActionObject(vuln, type, sev);
		return addActionObject(ao);
	}

	/**
	 * Add a sink AO to a method. A sink compatible with an existing one is merged into it
	 * @param vuln vuln to test for, cannot be empty
	 * @param sev severity of the ao
	 * @param param parameters being tested
	 * @return 
	 * @throws BadMarkupException
	 */
	public boolean addSink(String vuln, VDBEnums.SEVERITY sev, String param) throws BadMarkupException{
		ActionObject s = new Sink(vuln, sev, param);
		// The result is ignored here. addActionObject repeats the check and throws when it fails.
		s.isValid();
		return addActionObject(s);
		
	}

	/**
	 * Add source to method
	 * @param param parmeters the source will taint
	 * @return
	 * @throws BadMarkupException
	 */
	public boolean addSource(String param, boolean rtn) throws BadMarkupException{
		ActionObject s = new Source(param, rtn);
		return addActionObject(s);
	}

	/**
	 * Create a complex AO based on the parameters passed in
	 * @param name type of options allowed include a regular expression tester
	 * @param value value passed to option, checked by name.
	 * @param param zero or more parameters associated with the options
	 * @param operator boolean operator for the option
	 * @param min set the minimum confidence level
	 * @param max set the maximum confidence level
	 * @param vuln the vuln this AO is tested against
	 * @param sev the severity of the vuln this AO is testing
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean addOptionBasedTester(VDBEnums.OPTION_NAME name, String value, String param, VDBEnums.OPTION_OPERATOR operator, VDBEnums.OPTION_CONFIDENCE min, VDBEnums.OPTION_CONFIDENCE max, String vuln, VDBEnums.SEVERITY sev) throws BadMarkupException{
		ActionObject ao = new ActionObject();
		ao.setVulnerability(vuln);
		ao.setAoType(VDBEnums.AO_TYPE.OptionBasedTester);
		ao.setSeverity(sev);

		Option o = new Option(); 
		o.setOptionName(name);
		o.setOptionOperator(operator);
		o.setOptionValue(value);
		o.setParameter(param);
		o.setMaxCon(max);
		o.setMinCon(min);
		ao.addOption(o);

		return addActionObject(ao);
	}



	/**
	 * @param ao
	 * @return
	 */
	public boolean deleteActionObject(ActionObject ao) {
		// Membership and removal use ActionObject.equals. Afterwards clearRules drops the rules
		// and info id if nothing worth keeping is left.
		if (getAllActionObjects().contains(ao)){
			getAllActionObjects().remove(ao);
			if (ao.isSimpleType()){
				getSimpleActionObjects().remove(ao);
			} else if (ao.isOptionBasedTester()) {
				getOptionBaseTesters().remove(ao);
			} else if (ao.isSink()) {
				getSinks().remove(ao);
			} else if (ao.isSource()){
				getSources().remove(ao);
			}

			clearRules();
			return true;
		}
		return false;
	}


	/**
	 * Delete all action objects
	 * @return
	 */
	public boolean deleteAllActionObjects(){
		if (getAllActionObjects().size() > 0 ){
			getAllActionObjects().clear();
			getSimpleActionObjects().clear();
			getOptionBaseTesters().clear();
			getSinks().clear();
			getSources().clear();
			return true;
		}
		return false;
	}

	/**
	 * List of all action objects of this method
	 * @return
	 */
	public ArrayList<ActionObject> getAllActionObjects (){
		// The getters return the live lists. Code that adds to them directly skips the validity,
		// duplicate and return checks, the filing into buckets and the sorting done by
		// addActionObject.
		if (m_all_aos == null ){
			m_all_aos = new ArrayList<ActionObject>(1);
		}
		return m_all_aos;
	}
	
	/**
	 * Simple type AO for this method
	 * @return AO list of simple (AO Datatype),
	 */
	public ArrayList<ActionObject> getSimpleActionObjects () {
		if (m_simple_aos == null ){
			m_simple_aos = new ArrayList<ActionObject>(1);
		}
		return m_simple_aos;
	}

	/**
	 * list of Option Based testers AO for this method
	 * @return option based tester AOs
	 */
	public ArrayList<ActionObject> getOptionBaseTesters () {
		if (m_obt == null ){
			m_obt = new ArrayList<ActionObject>(1);
		}
		return m_obt;
	}

	/**
	 * Get the sink Action Objects
	 * @return List of sinks.
	 */
	public ArrayList<ActionObject> getSinks () {
		if (m_sinkrules== null ){
			m_sinkrules = new ArrayList<ActionObject>(1);
		}
		return m_sinkrules;
	}

	/**
	 * Return all sources
	 * @return List of sources.
	 */
	public ArrayList<ActionObject> getSources () {
		if (m_sources == null ){
			m_sources = new ArrayList<ActionObject>(1);
		}
		return m_sources;
	}

	////////////////////////////////////////////////////////
	//Properties............ Mechanisms, Technologies, Misc
	////////////////////////////////////////////////////////


	/**
	 * Add a property to a method Properties are Mechs. Technologies and Misc
	 * @param property to add to method.
	 */
	public boolean addProperty(String property) throws BadMarkupException {
		Property p = new Property(property);
		return addProperty(p);
	}

	/**
	 * @see #addProperty(String)
	 * @param property
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean addMechanism(String property) throws BadMarkupException {
		return addProperty(property);
	}

	/**
	 * @see #addProperty(String)
	 * @param property
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean addTechnology(String property) throws BadMarkupException {
		return addProperty(property);
	}

	/**
	 * @see #addTechnology(String)
	 * @see #addProperty(String)
	 * @param property
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean addProperty(Property property) throws BadMarkupException {
		// A duplicate, by Property.equals, returns false and changes nothing. Otherwise it goes
		// into the all-properties list and one bucket, and both are re-sorted.
		if (!getAllProperties().contains(property)){
			getAllProperties().add(property);
			try
			{
				if(property.isMech()){
					getMechanisms().add(property);
					Collections.sort(getMechanisms());
				}
				else if (property.isTech()){
					getTechnologies().add(property);
					Collections.sort(getTechnologies());
				} else {
					getProperties().add(property);
					Collections.sort(getProperties());
				}
			}
			catch(VDBGeneralException e)
			{
				throw new BadMarkupException(e);
			}
			Collections.sort(getAllProperties());
			return true;
		}
		return false;
	}

	/**
	 * Adds the Attribute.Validation.None property to the method in the model. <br/>
	 * Place property in properties only!
	 * @return True if successful and False otherwise. False is returned if property already exists in the model.
	 * @see #addProperty(String) 
	 */
	public boolean setNotValidationRoutineFlag()throws BadMarkupException
	{
		return addProperty("Attribute.Validation.None");
	}

	/**
	 * delete a property from a method
	 * @see #addProperty(String)
	 */
	public boolean deleteProperty(String prop)throws BadMarkupException{
		Property p = new Property(prop);
		return deleteProperty(p);
	}

	/**
	 * @see #deleteProperty(String)
	 * @param prop property to delete
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean deleteProperty(Property prop) throws BadMarkupException {
		if (getAllProperties().contains(prop)){
			getAllProperties().remove(prop);
			try
			{
				if(prop.isMech()){
					getMechanisms().remove(prop);
				}
				else if (prop.isTech()){
					getTechnologies().remove(prop);
				} else {
					getProperties().remove(prop);
				}
				return true;
			}
			catch(VDBGeneralException e)
			{
				throw new BadMarkupException(e);
			}

		}
		return false;
	}

	/**
	 * Delete all properties from method includes ALL properties for method
	 * @return true if deleted and false if not
	 */
	public boolean deleteAllProperties(){
		if (getAllProperties().size() > 0){
			getAllProperties().clear();
			getProperties().clear();
			getTechnologies().clear();
			getMechanisms().clear();
			return true;
		} 
		return false;
	}

	/**
	 * List of properties for a method. Properties are mechs, technologies, properties combined.
	 * Most of the convenience methods are named after their property list, but will check across all
	 * properties for a match. These are Methods like isSomething()...
	 * @return list of all properties for this object.
	 */
	public ArrayList<Property> getAllProperties(){
		if (m_all_properties == null){
			m_all_properties = new ArrayList<Property>(3);
		}
		return m_all_properties;
	}

	/**
	 * Misc properties for a method
	 * @return list of properties for this object.
	 */
	public ArrayList<Property> getProperties(){
		if (m_properties == null){
			m_properties = new ArrayList<Property>(2);
		}
		return m_properties;
	}

	/**
	 * List of mechanisms for a method
	 * @return list of mechanisms for this object.
	 */
	public ArrayList<Property> getMechanisms(){
		if (m_mechs == null){
			m_mechs = new ArrayList<Property>(2);
		}
		return m_mechs;
	}

	/**
	 * List of technologies for a method
	 * @return list of technologies for this object.
	 */
	public ArrayList<Property> getTechnologies(){
		if (m_techs == null ){
			m_techs = new ArrayList<Property>(2);
		}
		return m_techs;
	}

	////////////////////////////////////////////////////////
	//Taint Propagation..........
	////////////////////////////////////////////////////////
	/**
	 * Adds a taint propagation entry.
	 * Wrapper method to the addTaint(Taint) logic
	 * @see #getTaints()
	 * @return true if the taint was added
	 * @throws BadMarkupException 
	 */
	public boolean addTaint(String source, String dst, boolean isRtn) throws BadMarkupException {
		Taint t = new Taint(source, dst, isRtn) ;
		return addTaint(t);
	}

	/**
	 * Wrapper for taint model
	 * @see #addTaint(String, String, boolean)
	 * @param t
	 * @return
	 * @throws BadMarkupException 
	 */
	protected boolean addTaint(Taint t) throws BadMarkupException{

		// Taint rules, in order. A taint the method rejects returns false. An equal taint already
		// present returns false. The single "none" taint is exclusive: while it is the only entry,
		// a real taint replaces it, and another "none" is refused. Once any taint exists, a "none"
		// taint is refused. Example: [none/none] plus addTaint("all","all",true) leaves [all/all,
		// return].
		if (!t.isValidForMethod(this)){
			return false;
		}
		
		if(!getTaints().contains(t)){

			//check for "none"
			if(isNotSusceptibleToTaint()){
				if(!t.isNotSusceptibleToTaint()){
					getTaints().clear();
					getTaints().add(t);
					return true;
				}
				return false;
			}

			//if we have taints check for none
			if ((getTaints().size() > 0) && (t.isNotSusceptibleToTaint() == true)){
				return false;
			}

			getTaints().add(t);
			return true;
		}
		return false;
	}

	/**
	 * Delete a single taint from the taints list for a method
	 * @see #addTaint(String, String, boolean)
	 * @param src_param parameter indication for a source parameter for taint propagation
	 * @param dst_param parameter indication for a dst parameter for taint propagation
	 * @return
	 * @throws BadMarkupException 
	 */
	public boolean deleteTaint(String src_param, String dst_param, boolean isRtn) throws BadMarkupException{

		Taint t = new Taint(src_param, dst_param, isRtn); 
		return deleteTaint(t);

	}

	/**
	 * @see #deleteTaint(String, String, boolean)
	 * @param taint
	 * @return
	 */
	private boolean deleteTaint(Taint taint){

		if(getTaints().contains(taint)){
			getTaints().remove(taint);
			return true;
		}

		return false;
	}

	/**
	 * Delete all taints from a method
	 * @see #addTaint(String, String, boolean)
	 * @return
	 */
	public boolean deleteAllTaints(){
		if (getTaints().size() > 0){
			getTaints().clear();
			return true;
		} 
		return false; 
	}

	/**
	 * Get all taints of a method.
	 * Taint propagation defined for this method
	 * @return List of taint objects for taint propagation.
	 */
	public ArrayList<Taint> getTaints(){
		if (m_taints == null){
			m_taints = new ArrayList<Taint>(1);
		}
		return m_taints;
	}
	
	/**
	 * Check to see if this method's parameters or return value are not susceptible to taint.
	 * This means that none of the parameters or the return is marked as tainted.
	 * @return True if this method's parameters or return value are not susceptible to taint, False otherwise.
	 */
	public boolean isNotSusceptibleToTaint(){
		// The "none" marker means exactly one taint, with "none" as source and destination and no
		// return flag. An empty list does not count.
		if(getTaints().size() != 1){
			return false;
		}else if(!getTaints().get(0).getSourceParam().isNone()){
			return false;
		}
		else if(!getTaints().get(0).getDstParam().isNone()){
			return false;
		}
		else if(getTaints().get(0).isReturn()){
			return false;
		}

		return true;
	}


	/**
	 * This is refused, returning false, once any other taint exists.
	 */
	public boolean setNotSusceptibleToTaint() throws BadMarkupException {
		return addTaint("none","none", false);
	}

	public boolean setTaintForAll() throws BadMarkupException {
		// This marks every parameter and the return as propagating taint.
		return addTaint("all","all", true);
	}

	/**
	 * 
	 * @param isCallBack
	 * @return Return true if the method's call back flag was changed to the requested value.
	 */
	public boolean setCallBack(boolean isCallBack) {
		// The return value reports whether the flag actually changed.
		if (m_is_call_back != isCallBack){
			m_is_call_back = isCallBack;
			return true;
		}
		return false;
	}

	/**
	 * Sets the write through value to a parsed argument.
	 */
	public boolean setWritesThrough(String param) throws BadMarkupException{
		m_writes_through = new Parameter(param);
		return true;
	}

	/**
	 * Returns the write throughs parameter.
	 * Returns null if the write through parameter was not set.
	 * @return
	 */
	public Parameter getWritesThrough() {
		return m_writes_through;
	}

	/**
	 * Sets the alias value to a parsed argument.
	 */
	public boolean setAlias(String parameter, boolean rtn) throws BadMarkupException{
		m_alias = new Alias(parameter, rtn);
		return true;
	}

	/**
	 * Returns the alias.
	 * Returns null if the alias was not set.
	 * @return
	 */
	public Alias getAlias() {
		return m_alias;
	}

	/**
	 * 
	 * @return Return the method's call back flag.
	 */
	public boolean isCallBack() {
		return m_is_call_back;
	}

	public boolean isLikeliHoodHigh() throws BadMarkupException{
		// Only the misc property list is searched, not mechanisms or technologies.
		if (getProperties().contains(new Property("Attribute.LikeliHood.High"))){
			return true;
		}
		return false;
	}

	public boolean isLikeliHoodLow() throws BadMarkupException{
		if (getProperties().contains(new Property("Attribute.LikeliHood.Low"))){
			return true;
		}
		return false;
	}

	/**
	 * Only markup and the argument cache are cleared. The signature, ids, rules, annotations,
	 * comments, writes-through and alias stay.
	 */
	@Override
	public void reset(){

		//when doing an update
		//we set all markup to null
		//then add markup
		m_args = null;
		m_is_call_back = false;
		m_all_aos = null;
		m_simple_aos = null;
		m_obt = null;
		m_sinkrules = null;
		m_sources = null;
		m_all_properties = null;
		m_properties = null;
		m_techs = null;
		m_mechs = null;
		m_taints = null;
	}

	public void addMethodAnnotation(VdbAnnotation a){
		if(m_method_annotations == null){
			m_method_annotations = new ArrayList<VdbAnnotation>();
		}

		m_method_annotations.add(a);
	}

	public List<VdbAnnotation> getMethodAnnotations(){
		if(m_method_annotations == null){
			m_method_annotations = new ArrayList<VdbAnnotation>();
		}

		return m_method_annotations;
	}

	public void setMethodAnnotation(List<VdbAnnotation> method_annotations){
		m_method_annotations = method_annotations;
	}

	public void addClassAnnotation(VdbAnnotation a){
		if(m_class_annotations == null){
			m_class_annotations = new ArrayList<VdbAnnotation>();
		}

		m_class_annotations.add(a);
	}

	public List<VdbAnnotation> getClassAnnotations(){
		if(m_class_annotations == null){
			m_class_annotations = new ArrayList<VdbAnnotation>();
		}

		return m_class_annotations;
	}

	public void setClassAnnotations(List<VdbAnnotation> class_annotations){
		m_class_annotations = class_annotations;
	}

	/**
	 * Returns true if arg exists in the method's arguments and the annotation was added.
	 * @param arg
	 * @param a
	 * @return
	 */
	public boolean addArgAnnotation(String arg, VdbAnnotation a){
		if(m_arg_annotations == null){
			m_arg_annotations = new HashMap<String, List<VdbAnnotation>> ();
		}

		// The argument must match an entry of getArgs exactly, with the full text such as "String
		// in", not just the name.
		if(getArgs().contains(arg)){
			if(!m_arg_annotations.containsKey(arg)){
				m_arg_annotations.put(arg, new ArrayList<VdbAnnotation>());
			}

			m_arg_annotations.get(arg).add(a);
			return true;
		}

		return false;
	}

	public HashMap<String, List<VdbAnnotation>> getArgAnnotations(){
		if(m_arg_annotations == null){
			m_arg_annotations = new HashMap<String, List<VdbAnnotation>>();
		}
		return m_arg_annotations;
	}

	public void setArgAnnotations(HashMap<String, List<VdbAnnotation>> arg_annotations){
		m_arg_annotations = arg_annotations;
	}


	@Override
	public void replace(VdbArtifact artifact)throws BadMarkupException{

		if(artifact instanceof Method){
			Method m = (Method) artifact;

			// Markup is reset first, so merge rebuilds it from the source alone. setSignature
			// validates against this object's pattern and may throw. A VdbArtifact that is not a
			// Method is ignored.
			reset();

			setSignature(m.getSignature());
			setPackageName(m.getPackageName());
			setFramework(m.getFramework());
			setClassName(m.getClassName());
			this.setLang(m.getLang());

			merge(m);
		}
	}


	@Override
	public boolean equals(Object o){
		// Two methods are equal when the signatures match and the taints, AOs and properties hold
		// the same elements, compared as sets.
		if(o instanceof Method){
			Method m = (Method) o;

			if(!getSignature().equals(m.getSignature())){

				return false;
			}

			//check for each element in the markup
			//if we cant find a complete match, reutrn false.
			if(!this.compareLists(getTaints(), m.getTaints())){
				return false;
			}

			if(!this.compareLists(getAllActionObjects(), m.getAllActionObjects())){
				return false;
			}

			if(!this.compareLists(getAllProperties(), m.getAllProperties())){
				return false;
			}

			if(isCallBack() && !m.isCallBack()){
				return false;
			}

			return true;
		}

		return super.equals(o);

	}

	/**
	 * @return true if every element of each list has an equal element in the other list
	 */
	private boolean compareLists(ArrayList<?> thisElem, ArrayList<?> targetElem){
		// Each element must have an equal element in the other list, checked both ways. Duplicates
		// count once, so [a, a] equals [a], and two empty lists are equal. Elements must be
		// VdbArtifact instances or the cast throws.
		boolean equal = true;
		for(Object e:thisElem){
			equal = false;
			VdbArtifact ee = (VdbArtifact)e;
			for(Object te:targetElem){
				VdbArtifact tee = (VdbArtifact)te;
				if(ee.equals(tee)){
					equal = true;
					break;
				}
			}
			if(!equal){
				return false;
			}
		}
		for(Object e:targetElem){
			equal = false;
			VdbArtifact ee = (VdbArtifact)e;
			for(Object te:thisElem){
				VdbArtifact tee = (VdbArtifact)te;
				if(ee.equals(tee)){
					equal = true;
					break;
				}
			}
			if(!equal){
				return false;
			}
		}
		return equal;
	}

	/**
	 * Returns true if the method is markup based on a set of predefined rules.
	 * For example, having rules does not qualify the
	 * method for processing as a source/sink, unless a dependent property exits
	 * as well.
	 * @return True if the method is markup and false otherwise.
	 * @see #getProperties()
	 */
	public boolean isMarkedUp(){
		// AOs, mechanisms, technologies, taints or the callback flag each make a method marked up
		// on their own. Misc properties count only in the special cases below.
		if(getAllActionObjects().size() > 0 || getMechanisms().size() > 0 || getTechnologies().size() > 0 || getTaints().size() > 0
				|| isCallBack()){
			return true;
		}
		if(getProperties().size() > 0){
			//special case: property ids 1883 and 1884 count as markup on their own,
			// property id 1099 only together with taints
			for(Property p:getProperties()){
				if(p.getPropertyId() == 1883){
					return true;
				}else if(p.getPropertyId() == 1884){
					return true;
				} 
				else if(p.getPropertyId() == 1099){
					if(getTaints().size() > 0){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Merges the passed in method into this method.
	 * ID, info ID, class, framework and package name are taken over from the passed in method.
	 * NOTE: THIS MUST BE MERGED BETWEEN METHODS WITH THE SAME SIGNATURE ONLY!! NO CHECKING FOR SIG...
	 * @param artifact
	 * @throws BadMarkupException 
	 */
	@Override
	public boolean merge(VdbArtifact artifact) throws BadMarkupException{
		// Id, info id, class, framework and package are copied even when the source has no markup.
		// Markup is copied only when the source counts as marked up. Copies go through the add
		// methods, so an equal AO already on this method makes addActionObject throw. Duplicate
		// properties and taints are skipped, since their add methods return false.
		if(artifact instanceof Method){
			Method m = (Method) artifact;

			setId(m.getId());
			setClassName(m.getClassName());
			setFramework(m.getFramework());
			setPackageName(m.getPackageName());
			setInfoId(m.getInfoId());
			//if we are merging something that is markup, add it to this method.

			//Make copies of the action objects, properties and taints rather than using the original objects.
			if(m.isMarkedUp()){
				for(ActionObject ao:m.getAllActionObjects()){
					addActionObject(new ActionObject(ao));
				}

				for(Property p :m.getAllProperties()){
					addProperty(new Property(p.getProperty()));
				}

				for(Taint t:m.getTaints())
				{
					addTaint(new Taint(t));
				}

				// The callback flag is taken over only inside this branch. A source that is not
				// marked up leaves this method's flag as it is.
				setCallBack(m.isCallBack());

				return true;

			}
		}

		return false;
	}

	@Override
	public int compareTo(Method o){

		// The comparison ignores case, so two signatures differing only in case compare as 0 even
		// though equals separates them.
		return this.getSignature().compareToIgnoreCase(o.getSignature());
	}

	/**
	 * Wrapper around method that all 'static' only methods can use to determine if this is a static method.
	 * @return True if the method is marked up with a static property or if the method is static and
	 * false otherwise.
	 */
	public boolean isStatic() {

		// A method is static if it has the static property in the misc list, or if its name holds
		// both '+' and ':'. If building the property throws, the result is false without the name
		// check.
		Property p;
		try {
			p = new Property("Attribute.Modifier.Static");

			if(getProperties().contains(p)){
				return true;
			}
		} catch (BadMarkupException e) {
			return false;
		}
		
		//if methodName contains both + and :
		if (getMethodName().contains("+") && getMethodName().contains(":")){
			return true;
		}

		return false;
	}
	
	/**
	 * Used by access method since static is meant to be used in multiple locations where
	 * it becomes dificult to set the markup
	 * @param isStatic
	 */
	public void setStatic(boolean isStatic){
		// This adds straight to both lists, skipping addProperty's duplicate check and sort.
		try {
			Property p = new Property("Attribute.Modifier.Static");
			this.getAllProperties().add(p);
			this.getProperties().add(p);
		} catch (BadMarkupException e) {
			//do nothing, static is correct and wont throw again
		}
	}

	/**
	 * true if the Method is marked as a constructor.
	 * 
	 * <B>Child methods may override this to provide markup information.</B>
	 * @return 
	 */
	public boolean isConstructor(){
		//we allow the addition of this property using one of the below properties

		try {
			if (this.getProperties().contains(new Property("Attribute.Modifier.Constructor"))){
				return true;
			}
		} catch (BadMarkupException e) {
			//constructor property is well formed, fall through to the child check
		}

		return isConstructor_();
	}
	
	protected abstract boolean isConstructor_(); 
	
	/**
	 * true if the Method is marked as a getter.
	 * 
	 * <B>Child methods may override this to provide markup information.</B>
	 * @return 
	 */
	public boolean isGetter(){
		//we allow the addition of this property using one of the below properties
		if (isStatic()){
			return false;
		}
		if (getArgs(getArgString()).size() > 0){
			return false;
		}
		return isGetter_();
	}
	
	public boolean isDefined() throws BadMarkupException{
		Property p = new Property("Attribute.Modifier.Defined");
		if(this.getAllProperties().contains(p))
			return true;
		
		return false;
	}
	
	public boolean isMember() throws BadMarkupException{
		Property p = new Property("Attribute.Modifier.Member");
		if(this.getAllProperties().contains(p))
			return true;
		
		return false;
	}
	
	public void setMember()throws BadMarkupException{
		addProperty("Attribute.Modifier.Member");
	}
		
		

	/**
	 * true if the Method is marked as a getter.
	 * 
	 * <B>Child methods may override this to provide markup information.</B>
	 * @return 
	 */

	protected abstract boolean isGetter_();
	
	/**
	 * true if the Method is marked as a setter.
	 * 
	 * <B>Child methods may override this to provide markup information.</B>
	 * @return 
	 */
	public boolean isSetter(){
		//we allow the addition of this property using one of the below properties
		if (isStatic()){
			// Static methods are never setters.
			return false;
		}
		return isSetter_();
	}
	
	protected abstract boolean isSetter_();

	/**
	 * Returns true if this method is non code file, non class method.
	 * meaning, this is usually a configuration method in the form of some sort of 
	 * config file
	 * @return
	 */
	public boolean isNcf(){
		//if package or class is missing
		if ((getPackageName() == null || getPackageName().length() <= 0) ||
				(getClassName() == null || getClassName().length() <= 0)){
			return true;
		}
		return false;
	}

	public boolean isWebTechMech(){
		//check for basic signature details
		if (getSignature().toLowerCase().contains("servlet")){
			return true;
		}
		if (getSignature().toLowerCase().contains("http")){
			return true;
		}
		if (getSignature().toLowerCase().contains("html")){
			return true;
		}
		if (getSignature().toLowerCase().contains("web")){
			return true;
		}
		if (getMethodName().contains("GET")){
			return true;
		}
		if (getMethodName().contains("POST")){
			return true;
		}
		if (getMethodName().contains("SESSION")){
			return true;
		}
		if (getMethodName().contains("COOKIE")){
			return true;
		}

		for (Property p : getAllProperties()){
			if (p.getProperty().contains("Communications")){
				return true;
			}
			if (p.getProperty().contains("HTTP")){
				return true;
			}
			if (p.getProperty().contains("URL")){
				return true;
			}
			if (p.getProperty().contains("SSL")){
				return true;
			}
		}

		for (ActionObject ao : getAllActionObjects()){
			if (ao.getVulnerability().contains("Injection")){
				return true;
			}
			if (ao.getVulnerability().contains("CrossSite")){
				return true;
			}
			if (ao.getVulnerability().contains("Browser")){
				return true;
			}
			if (ao.getVulnerability().contains("Upload")){
				return true;
			}
			if (ao.getVulnerability().contains("JSON")){
				return true;
			}
			if (ao.getVulnerability().contains("URL")){
				return true;
			}
			if (ao.getVulnerability().contains("Socket")){
				return true;
			}
			if (ao.getVulnerability().contains("Stream")){
				return true;
			}
		}

		return false;
	}

	public boolean isFileTechMech(){
		if (getMethodName().contains("FILE")){
			return true;
		}

		for (Property p : getAllProperties()){
			if (p.getProperty().contains("FileSystem")){
				return true;
			}
			if (p.getProperty().contains("IO")){
				return true;
			}
			if (p.getProperty().contains("Storage")){
				return true;
			}

			if (isDbTechMech()){
				return true;
			}
		}

		for (ActionObject ao : getAllActionObjects()){
			if (ao.getVulnerability().contains("File")){
				return true;
			}
			if (ao.getVulnerability().contains("Path")){
				return true;
			}
		}

		return false;
	}

	public boolean isDbTechMech(){
		//check for basic signature details
		if (getSignature().toLowerCase().contains("sql")){
			return true;
		}
		if (getSignature().toLowerCase().contains("db")){
			return true;
		}
		if (getSignature().toLowerCase().contains("database")){
			return true;
		}
		if (getMethodName().contains("DataRow")){
			return true;
		}

		for (Property p : getAllProperties()){
			if (p.getProperty().contains("DataBase")){
				return true;
			}
		}

		for (ActionObject ao : getAllActionObjects()){
			if (ao.getVulnerability().contains("DB")){
				return true;
			}
			if (ao.getVulnerability().contains("SQL")){
				return true;
			}
			if (ao.getVulnerability().contains("SecondOrder")){
				return true;
			}
		}

		return false;
	}
	
	public boolean isDbExecute(){
		// Any occurrence anywhere in the lowercased signature counts.
		if (getSignature().toLowerCase().contains("execute")){
			return true;
		}
		if (getSignature().toLowerCase().contains("prepare")){
			return true;
		}
		return false;
	}

	public void setId(String id){
		m_id = id;
	}

	public String getId(){
		return m_id;
	}

	public void setInfoId(String id){
		m_info_id = id;
	}

	public String getInfoId(){
		return m_info_id;
	}

	public void addClassHierachyChain(String classHierachyChain)
	{
		this.getClassHierachyChain().add(classHierachyChain);
	}
	
	public ArrayList<String> getClassHierachyChain() 
	{
		if (m_ClasHierachyChain == null){
			m_ClasHierachyChain = new ArrayList<String>();
		}
		return m_ClasHierachyChain;
	}
	
	public void addClassInterfaces(String classInterfaces)
	{
		this.getClassInterfaces().add(classInterfaces);
	}
	
	public ArrayList<String> getClassInterfaces() 
	{
		if (m_classInterfaces == null){
			m_classInterfaces = new ArrayList<String>();
		}
		return m_classInterfaces;
	}
	

	/**
	 * This method will return the value of the package name for this method.
	 * <br/>
	 * If the package is null then the class name will be return. If the class is also null
	 * then "nonClassFuncs" is returned.
	 * @return The package or class that this method lives in.
	 */
	public String getMethodId(){
		// Fallback order: package, then class, then the fixed "nonClassFuncs" when both are null
		// or empty.
		if(getPackageName() == null || getPackageName().length() <= 0){
			if(getClassName() == null || getClassName().length() <= 0){
				return "nonClassFuncs";
			}
			else{
				return getClassName();
			}
		}
		else{
			return getPackageName();
		}
	}

	/**
	 * A method counts as stored only when its id is non-null.
	 */
	public boolean isInDB() {
		if (getId() == null){
			return false;
		} 

		return true;
	}
	
	public boolean isPrivate() throws BadMarkupException{
		if(getAllProperties().contains(new Property("Attribute.Modifier.Private"))){
			return true;
		}
		
		return false;
	}

	/**
	 * @param target method signature to get the data from.
	 * @throws BadMarkupException 
	 */
	public void updateIds(Method target) throws BadMarkupException{

		//setting reset to true allows us to reset all ids if the target is null
		boolean reset = ((target == null) ? true : false);
			
		if(reset){//reset the ids
			setId(null);
			setInfoId(null);	
		}
		else{
			setId(target.getId());
			setInfoId(target.getInfoId());
		}

		updateActionObjects(target, reset);
	}
	/**
	 * @param target
	 * @param reset
	 * @throws BadMarkupException 
	 */
	private void updateActionObjects(Method target, boolean reset) throws BadMarkupException {
		// Each AO takes the id of the first equal AO in the target. AOs without a match keep their
		// current id.
		for(ActionObject ao:getAllActionObjects()){
			if(!reset){
				for(ActionObject tao:target.getAllActionObjects()){
					if(ao.equals(tao)){
						ao.setId(tao.getId());
						break;
					}
				}
			}
			else{
				ao.setId(null);
			}
		}
	}
	
	public boolean isReturn() {
		// Any return text containing "void" counts as no return, including "void*".
		if(getReturn().toLowerCase().contains("void")){
			return false;
		}
		return true;
	}
	
	public boolean isReturnNumber(){
		// This is a suffix test on the lowercased return type. "java.lang.Long" and "uint" both
		// count as numbers.
		if(getReturn().toLowerCase().endsWith("int")){
			return true;
		}
		if(getReturn().toLowerCase().endsWith("long")){
			return true;
		}
		return false;
	}
	
	public boolean isReturnBoolean(){
		if(getReturn().toLowerCase().endsWith("boolean")){
			return true;
		}
		return false;
	}

	/**
	 * Clears any signature context data from the method that does not have markup worth keeping.
	 */
	private void clearRules(){
		//by defenition rules are markup
		//if there is nothing left to record, we must not keep rules 
		if(!isMarkedUp()){
			getRules().clear();
		}

		//if there is nothing worth saving for tech and mech, we must not keep info id
		if(getTechnologies().size() == 0 && getMechanisms().size() == 0){
			setInfoId(null);
		}
	}
	

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append(getSignature());
		// The platform line separator is used, so the output differs between systems.
		str.append(System.getProperty("line.separator"));
		str.append("\tid:" + getId());
		str.append(System.getProperty("line.separator"));
		str.append("\tPackage:" + getPackageName());
		str.append(System.getProperty("line.separator"));
		str.append("\tClass:" + getClassName());
		str.append(System.getProperty("line.separator"));
		str.append("\tArgs:" + getArgString());
		str.append(System.getProperty("line.separator"));
				
		for (Taint t : this.getTaints()) {
			str.append("\tTaint: " + t.toString());
			str.append(System.getProperty("line.separator"));
		}
		for (ActionObject ao : this.getAllActionObjects()) {
			str.append("\t: AO:" + ao.toString());
			str.append(System.getProperty("line.separator"));
		}
		for (Property p : this.getAllProperties()) {
			str.append("\tProp:" + p.getProperty());
			str.append(System.getProperty("line.separator"));
		}

		str.append(System.getProperty("line.separator"));
		for (String comment : getComments()) {
			str.append(comment);
			str.append(System.getProperty("line.separator"));
		}

		if(getWritesThrough() != null){
			str.append("\tWrites Through:" + getWritesThrough().toString());
			str.append(System.getProperty("line.separator"));
		}

		if(getAlias() != null){
			str.append(System.getProperty("line.separator"));
			str.append("\tStores Writeable Alias:" + 
					getAlias().getParameter().toString() +
					", return:" + (getAlias().isReturn() ? "true" : "false"));
			str.append(System.getProperty("line.separator"));
		}

		if(getClassAnnotations().size() > 0){
			str.append("\tClass Annotations:");
			str.append(System.getProperty("line.separator"));
			addAnnotationDetail(getClassAnnotations(), str);
		}

		if(getMethodAnnotations().size() > 0){
			str.append("\tMethod Annotations:");
			str.append(System.getProperty("line.separator"));
			addAnnotationDetail(getMethodAnnotations(), str);
		}

		if(getArgAnnotations().keySet().size() > 0){
			for(String key:getArgAnnotations().keySet()){
				str.append("\tArg Annotations for ");
				str.append(key);
				str.append(":");
				str.append(System.getProperty("line.separator"));
				addAnnotationDetail(getArgAnnotations().get(key), str);
			}
		}

		if (getComments().size() > 0){
			str.append("\tComments:");
			str.append(System.getProperty("line.separator"));
			for (String c : getComments()){
				str.append(c);
				str.append(System.getProperty("line.separator"));
			}
		}


		return str.toString();
	}

	/**
	 * @param annotations
	 * @param str
	 */
	private void addAnnotationDetail(List<VdbAnnotation> annotations,
			StringBuffer str) {

		for(VdbAnnotation a:annotations){
			str.append("\t\t" + a.getName());
			str.append(System.getProperty("line.separator"));
			for(String key:a.getArgs().keySet()){
				str.append("\t\t\t" + key + ":" + a.getArgs().get(key));
				str.append(System.getProperty("line.separator"));
			}
		}
	}

	public void addComment(String comment) {
		getComments().add(comment);
	}

	public ArrayList<String> getComments() {
		if (m_comments == null){
			m_comments = new ArrayList<String>();
		}
		return m_comments;
	}
}
