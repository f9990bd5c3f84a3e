/*
 * Declares the lookup contract for named properties (vulnerabilities, technologies, mechanisms and
 * plain properties), by full name or by numeric id. Names are classified by prefix in the
 * string-based checks here, while the id-based checks, listings and id/name conversions are left
 * to subclasses. getProperties(type) picks the category getter, and isProperty combines the three
 * id checks.
 */
package com.ibm.appscan.vdb.provider.property;

import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.misc.VDBEnums;

import java.util.ArrayList;

public abstract class BasePropertyProvider 
{
	public abstract boolean addProperty( String property ) throws VDBGeneralException;
	
	/**
	 * Any type other than the three named ones, null included since == is used, falls through to
	 * the plain property list.
	 */
	public ArrayList<String> getProperties( VDBEnums.PROPERTY_TYPE type ) throws VDBGeneralException
	{
		if (type == VDBEnums.PROPERTY_TYPE.TECHNOLOGY)
			return getTechnologies();
		if (type == VDBEnums.PROPERTY_TYPE.MECHANISM)
			return getMechanisms();
		if (type == VDBEnums.PROPERTY_TYPE.VULNERABILITY)
			return getVulnerabilities();

		return getProperties();
	}

	public abstract ArrayList<String> getVulnerabilities() throws VDBGeneralException;
	public abstract ArrayList<String> getAllVulnerabilities() throws VDBGeneralException;
	public abstract ArrayList<String> getMechanisms() throws VDBGeneralException;
	public abstract ArrayList<String> getTechnologies() throws VDBGeneralException;
	public abstract ArrayList<String> getProperties() throws VDBGeneralException;
	
	public abstract int getPropertyId( String fqn ) throws VDBGeneralException;
	public abstract String getPropertyFqn( int id ) throws VDBGeneralException;
	
	public abstract boolean isMechanism( int id ) throws VDBGeneralException;
	/**
	 * The prefix test is case-sensitive and throws NullPointerException on a null name.
	 */
	public boolean isMechanism( String fqn )
	{
		return fqn.startsWith("Mechanism");
	}
	
	public abstract boolean isTechnology( int id ) throws VDBGeneralException;
	public boolean isTechnology( String fqn )
	{
		return fqn.startsWith("Technology");
	}
	
	/**
	 * A plain property is anything outside the three categories; evaluation stops at the first
	 * true check, so for a vulnerability id only isVulnerability runs.
	 */
	public boolean isProperty( int id) throws VDBGeneralException
	{
		return !(isVulnerability(id) || isTechnology(id) || isMechanism(id));
	}
	
	public abstract boolean isVulnerability( int id ) throws VDBGeneralException;
	public boolean isVulnerability( String fqn )
	{
		return fqn.startsWith("Vulnerability");
	}
}
