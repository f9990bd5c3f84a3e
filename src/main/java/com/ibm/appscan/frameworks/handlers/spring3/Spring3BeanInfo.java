/*
 * Holds a Spring bean's class, scope, name and controller flags, and turns the bean into a
 * variable for a synthetic model. createCorrespondingWAFLVariable makes a named global for
 * request, session, global-session and singleton scopes, and a fresh local in the given synthetic
 * method for prototype scope. match tests whether an existing Global belongs to this bean by
 * rebuilding the same "<scope>.<name>" string. The IClass can be resolved lazily from the dotted
 * class name through F4FApp, and once resolved it is kept for later calls.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.appscan.frameworks.highlevelapi.F4FActions;
import com.ibm.appscan.frameworks.highlevelapi.F4FApp;
import com.ibm.appscan.frameworks.highlevelapi.Global;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.HighLevelSyntheticMethod;
import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Param;
import com.ibm.appscan.frameworks.util.FilePositionInfo;
import com.ibm.appscan.frameworks.util.Messages;
import com.ibm.appscan.taint.util.logging.TaintLogger;
import com.ibm.wala.classLoader.IClass;

/**
 * An instance is built either from a resolved class with its scope and controller flags, or by
 * wrapping an existing SpringBeanInfo. In the wrapped form, name and scope stay null and the
 * class is resolved lazily from the class attribute.
 */
public class Spring3BeanInfo extends SpringConfigFileInfo.SpringBeanInfo {
    private SpringBeanScope m_scope;
    private String          m_name;
    /**
     * The lookup key passed to app.getIClass: dotted and without the leading "L" in the
     * resolved-class form, or the raw class attribute in the wrapped form.
     */
    private String 			m_beanVdbClassName;
    private IClass			m_beanClass;
    private boolean			m_isController = false;
    private boolean			m_isRestController = false;
    private boolean 		m_isEntryPoint = false;
    private String 			m_controllerURL;
    /**
     * Only the wrapping constructor sets this to true.
     */
    private boolean 		m_isConvertedFromSpring25BeanInfo = false;
	private FilePositionInfo m_filePosInfo;
    
    public Spring3BeanInfo(String name, IClass beanClass , SpringBeanScope scope, 
    		boolean isController, boolean isRestController, boolean isEntryPoint, String controllerURL) 
    {
		// In this form every superclass field is null, so the parent's id, names, class attribute
		// and properties are not available.
		super(null, null, null, null, null);
        m_name = name;
        m_scope = scope;
        m_beanClass = beanClass;
        m_isController = isController;
        m_isRestController = isRestController;
        m_isEntryPoint = isEntryPoint;
        m_controllerURL = controllerURL;
        // E.g. a type name "Lpkg/sub/Foo" becomes "pkg.sub.Foo": slashes turn into dots and then
        // the leading "L" is removed.
        m_beanVdbClassName = m_beanClass.getName().toString();
        m_beanVdbClassName = m_beanVdbClassName.replace("/", ".");
    	// name start in "L"
    	if(m_beanVdbClassName.startsWith("L")){
    		m_beanVdbClassName = m_beanVdbClassName.substring(1, m_beanVdbClassName.length());
    	}
    	
        m_filePosInfo = Util.getClassPosition(m_beanClass);
        
        m_isConvertedFromSpring25BeanInfo = false;
    }
    
    public Spring3BeanInfo(SpringConfigFileInfo.SpringBeanInfo spring25BeanInfo) {
		super(spring25BeanInfo.getId(), spring25BeanInfo.getNames(), 
				spring25BeanInfo.getClassAttr(), spring25BeanInfo.getProperties(), spring25BeanInfo.getFilePosInfo());
		// Only the position, the class name and the conversion flag are set here. Scope and name
		// keep their null defaults.
		m_filePosInfo = spring25BeanInfo.getFilePosInfo();
		m_beanVdbClassName = spring25BeanInfo.getClassAttr();
		m_isConvertedFromSpring25BeanInfo = true;
	}

	public String getVdbClassName(){
    	return m_beanVdbClassName;
    }
    
	/**
	 * A null lookup result is not remembered as a failure, so the next call asks the app again.
	 */
	public IClass getClassType(F4FApp app){
		// resolve the class lazily if it was not known before
		if(m_beanClass == null)
		{
			m_beanClass = app.getIClass(m_beanVdbClassName);
		}
		return m_beanClass;
	}
    
    public SpringBeanScope getScope(){
    	return m_scope;
    }
    
    public String getName(){
    	return m_name;
    }
	
	@Override
	public FilePositionInfo getFilePosInfo(){
		return m_filePosInfo;
	}
	
	public boolean isController(){
		return m_isController;
	}
	
	public boolean isEntryPoint(){
		return m_isEntryPoint;
	}
	
	public boolean isRestController(){
		return m_isRestController;
	}
	
	public boolean isConvertedFromSpring25BeanInfo(){
		return m_isConvertedFromSpring25BeanInfo;
	}
	
	public String getControllerURL(){
		return m_controllerURL;
	}


	/**
	 * Returns null when the class cannot be resolved, when the scope is null, or when the scope
	 * reaches the default branch and leaves result unset.
	 */
	public Param createCorrespondingWAFLVariable(F4FApp app, F4FActions actions, HighLevelSyntheticMethod synMethod) {
		Object result = null;
		
		// resolve the class lazily if it was not known before
		if(m_beanClass == null){
			m_beanClass = app.getIClass(m_beanVdbClassName);
		}
		
		if(m_beanClass == null)
		{
			TaintLogger.i().getLogger().warn(Messages.getString("framework.unknown.class", m_beanVdbClassName));
			TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.variable", m_name));
			return null;
		}
		
		// A wrapped bean has no scope, so no variable is made for it.
		if(m_scope == null)
		{
			TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.variable", m_name));
			return null;
		}
		
		// Global names join the scope constant and the bean name; Session scope with name "cart"
		// gives "Session.cart". Only Request passes true to createGlobal, and what that flag means
		// is decided by createGlobal.
		switch(m_scope){
			case Request:
			{
				String globalVariableName = m_scope.name() + "." + m_name;
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.global", globalVariableName));
				result = actions.createGlobal(globalVariableName, m_beanClass, true);
				break;
			}
			case Session:
			{
				String globalVariableName = m_scope.name() + "." + m_name;
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.global", globalVariableName));
				result = actions.createGlobal(globalVariableName, m_beanClass, false);
				break;
			}
			case GlobalSession:
			case Singleton:
			{
				String globalVariableName = m_scope.name() + "." + m_name;
				TaintLogger.i().getLogger().info(Messages.getString("framework.generate.global", globalVariableName));
				result = actions.createGlobal(globalVariableName, m_beanClass, false);
				break;
			}
			case Prototype:
			{
				// A new local is made on every call, so prototype beans share no variable across
				// calls.
				result = synMethod.newLocal(m_beanClass);
				break;
			}
			default:
			{		
				TaintLogger.i().getLogger().warn(Messages.getString("framework.unknown.scope", m_scope.toString()));
				TaintLogger.i().getLogger().warn(Messages.getString("framework.failure.variable", m_name));
				break;
			}
		}
		// The result is whatever createGlobal or newLocal returned, cast to Param.
		return (Param) result;
	}


	/**
	 * Only scopes whose isGlobal() is true can match. The comparison is exact and case-sensitive,
	 * so a Singleton bean named "svc" matches only a Global named "Singleton.svc"; wrapped beans,
	 * which have no scope, never match.
	 */
	public boolean match(Global global) {
		if(m_scope != null && m_scope.isGlobal()){
			String fullName = global.getName();
			return fullName.equals(m_scope.name()+"."+m_name);
		}
		return false;
	}
}
