package com.ibm.appscan.vdb.method.markup;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.VdbProvider;

/**
 * Markup that can refer to properties so that the actual property used 
 * can be looked up when needed
 */
@SuppressWarnings("serial")
public class Property extends MarkupBase implements Comparable<Property> {
	/**
	 * 0 means no property. setProperty() never leaves a 0 id after a successful lookup.
	 */
	private int m_property_id = 0;

	public Property () {
		super();
	}
	
	public Property(String prop) throws BadMarkupException {
		setProperty(prop);
	}
	
	public Property(int id) throws BadMarkupException {
		// The id is passed to the same lookup as a name, so an id the provider does not know is
		// rejected.
		setProperty(Integer.toString(id));
	}
	
	public void setProperty(String value) throws BadMarkupException {
		try {
			m_property_id = VdbProvider.getPropertyProvider().getPropertyId(value);
		} catch (VDBGeneralException e) {
			throw new BadMarkupException(e);
		}
		// The provider's 0 result means the name was not found.
		if (m_property_id == 0)
			throw new BadMarkupException("Invalid property used:" + value);
	}
	
	public String getProperty() {
		try {
			// Returns null when the lookup fails; the failure is only logged.
			return VdbProvider.getPropertyProvider().getPropertyFqn(m_property_id);
		} catch (VDBGeneralException e) {
			e.logException();
			return null;
		}
	}
	
	public int getPropertyId() {
		return m_property_id;
	}
	
	/**
	 * @return True if the property provider reports this property as a mechanism
	 * @throws VDBGeneralException 
	 */
	public boolean isMech() throws VDBGeneralException{
	    return VdbProvider.getPropertyProvider().isMechanism(this.m_property_id); 
	}
	
	
	/**
	 * @return True if the property provider reports this property as a technology
	 * @throws VDBGeneralException 
	 */
	public boolean isTech() throws VDBGeneralException
	{
        return VdbProvider.getPropertyProvider().isTechnology(this.m_property_id); 
    }
	
	 /**
     * @return True if the property provider reports this property
     *         as a vulnerability
     * @throws VDBGeneralException 
     */
	public boolean isVulnerability() throws VDBGeneralException
    {
	    return VdbProvider.getPropertyProvider().isVulnerability(this.m_property_id); 
    }
    
	 /**
     * @return True if the property provider reports this property
     *         as a plain property
     * @throws VDBGeneralException 
     */
	public boolean isProperty() throws VDBGeneralException
    {
	    return VdbProvider.getPropertyProvider().isProperty(this.m_property_id); 
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	if (!(obj instanceof Property))
    		return false;
    	Property other = (Property)obj;
    	if (compareTo(other)!=0)
    		return false;
    	else
    		return true;
    }

    @Override
    public int hashCode()
    {
    	return m_property_id;
    }
	
	/**
	 * Orders properties by their property id
	 * 
	 * @return Negative, zero or positive as this id is lower, equal or higher
	 */
	public int compareTo(Property other) {
		// A null other ranks lower, so this compares as greater.
		if (other == null)
			return 1;
		if (this.getPropertyId() > other.getPropertyId())
			return 1;
		else if (this.getPropertyId() < other.getPropertyId())
			return -1;
		else
			return 0;
	}

	/**
	 * Always true. A failed lookup is logged by getProperty() and does not make the property
	 * invalid.
	 */
	@Override
	public boolean isValid() throws BadMarkupException
	{
		// Look up the property; lookup failures are logged
		getProperty();
		return true;
	}

	@Override
	public boolean merge(VdbArtifact artifact) throws BadMarkupException
	{
		//No such thing as a merge between two properties
		return false;
	}

	@Override
	public void reset()
	{
		// Back to 0, the unset id that setProperty() never accepts.
		m_property_id = 0;
	}

	@Override
	public void replace(VdbArtifact artifact) throws BadMarkupException
	{
		// Looks the property up again by its fully qualified name. Non-Property artifacts are
		// ignored.
		if (artifact instanceof Property)
		{
			Property property = (Property)artifact;
			this.setProperty(property.getProperty());
		}
	}
}
