/*
 * Serves the property contract by forwarding each call to the vulnerability REST client obtained
 * from RestProvider, keeping no state of its own. Listings and additions go straight to the
 * server. The id-based category checks first resolve the id to a full name remotely, then reuse
 * the prefix tests of the base class. Each such check therefore costs one server call, and the
 * inherited isProperty(int) can make up to three.
 */
package com.ibm.appscan.vdb.provider.property;

import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.rest.RestProvider;

import java.util.ArrayList;

public class RestPropertyProvider extends BasePropertyProvider
{
	public RestPropertyProvider() throws VDBGeneralException
	{
		super();
	}

	/**
	 * Whether a duplicate name yields false is decided by the server client, not here.
	 */
	@Override
	public boolean addProperty( String property ) throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().addProperty( property );
	}
	
	@Override
	public ArrayList<String> getVulnerabilities() throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().getVulnerabilities();
	}
	
	@Override
	public ArrayList<String> getAllVulnerabilities() throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().getAllVulnerabilities();
	}

	@Override
	public ArrayList<String> getMechanisms() throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().getMechanisms();
	}

	@Override
	public ArrayList<String> getTechnologies() throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().getTechnologies();
	}

	@Override
	public ArrayList<String> getProperties() throws VDBGeneralException
	{
		return RestProvider.getVulnerabilityRestClient().getProperties();
	}

	@Override
	public int getPropertyId( String fqn ) throws VDBGeneralException
	{
		// Ids of every category are resolved through the vulnerability id endpoint, not only
		// vulnerability ids.
		return RestProvider.getVulnerabilityRestClient().getVulnerabilityId( fqn );
	}

	@Override
	public String getPropertyFqn( int id ) throws VDBGeneralException
	{
		// Like getPropertyId, this uses the vulnerability endpoint for any property.
		return RestProvider.getVulnerabilityRestClient().getVulnerabilityFqn( id );
	}

	@Override
	public boolean isMechanism( int id ) throws VDBGeneralException
	{
		// The id is turned into a full name on the server, then matched against the "Mechanism"
		// prefix locally.
		return isMechanism(RestProvider.getVulnerabilityRestClient().getVulnerabilityFqn(id));
	}

	@Override
	public boolean isTechnology( int id ) throws VDBGeneralException
	{
		return isTechnology(RestProvider.getVulnerabilityRestClient().getVulnerabilityFqn(id));
	}

	@Override
	public boolean isVulnerability( int id ) throws VDBGeneralException
	{
		return isVulnerability(RestProvider.getVulnerabilityRestClient().getVulnerabilityFqn(id));
	}
}
