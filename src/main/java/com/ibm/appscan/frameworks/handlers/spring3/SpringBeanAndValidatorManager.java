/*
 * Holds two lookup tables that are filled while Spring configuration is read. Beans are keyed by
 * name or id. Validators are grouped in lists keyed by the type name of the class they check.
 * Spring 2.5 bean records are wrapped as Spring3BeanInfo before they are stored.
 */
package com.ibm.appscan.frameworks.handlers.spring3;

import com.ibm.appscan.frameworks.analyzers.spring.SpringConfigFileInfo;
import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.types.TypeReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/*
 * This class manages beans and validators found through the parsing of spring config files
 */
public class SpringBeanAndValidatorManager {
	
	/**
	 * One bean can sit under several keys, its id and each alias; a later bean with the same key
	 * replaces the earlier one.
	 */
	private Map<String, Spring3BeanInfo> beanMap;
	private Map<String, ArrayList<SpringValidator>> validatorMap;
	
	public SpringBeanAndValidatorManager() {
		super();
		beanMap = new HashMap<String, Spring3BeanInfo>();
		validatorMap = new HashMap<String, ArrayList<SpringValidator>>();
	}
	
	public void addBean(Spring3BeanInfo bean)
	{
		// Converted beans are registered under their id and every name; other beans only under
		// getName().
		if (bean.isConvertedFromSpring25BeanInfo())
		{
			if (bean.getId() != null)
				beanMap.put(bean.getId(), bean);
			
			if (bean.getNames() != null)
			{
				for(String name : bean.getNames())
					beanMap.put(name, bean);
			}
		}
		else
			beanMap.put(bean.getName(), bean);
	}
	
	public void addSpring25BeanInfoList(Set<SpringConfigFileInfo.SpringBeanInfo> spring25BeanList)
	{
		for(SpringConfigFileInfo.SpringBeanInfo bean : spring25BeanList)
			addBean(new Spring3BeanInfo(bean));
	}
	
	public Spring3BeanInfo findBean(String beanNameOrId)
	{
		return beanMap.get(beanNameOrId);
	}
	
	public Map<String, Spring3BeanInfo> getBeans()
	{
		return beanMap;
	}
	
	public void addValidator(SpringValidator validator)
	{
		// The key is the WALA type name as a string, the same form both getValidator overloads
		// build, so a TypeReference and an IClass for the same type find the same list. Lookups
		// return null when no validator was added.
		ArrayList<SpringValidator> validators4Clazz = validatorMap.get(validator.getClazzToBeValidate().getName().toString());
		if (validators4Clazz != null)
		{
			validators4Clazz.add(validator);
		}
		else
		{
			validators4Clazz = new ArrayList<SpringValidator>();
			validators4Clazz.add(validator);
			validatorMap.put(validator.getClazzToBeValidate().getName().toString(), validators4Clazz);
		}
		
	}
	
	public ArrayList<SpringValidator> getValidator(TypeReference classType)
	{
		return validatorMap.get(classType.getName().toString());
	}

	public ArrayList<SpringValidator> getValidator(IClass clazz)
	{
		return validatorMap.get(clazz.getName().toString());
	}
}
