/*
 * Holds the property catalogue in memory, loaded once from vdb_properties.xml in the config
 * directory when constructed. Two maps give id-to-name and name-to-id lookup, and lists hold names
 * by category. addProperty extends both maps and one list, assigning the next id above the highest
 * seen, and then asks the writer to save. The getters return the internal lists themselves, so
 * callers see later additions and share them.
 */
package com.ibm.appscan.vdb.provider.property;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.VdbProvider;
import com.ibm.appscan.vdb.provider.data.file.load.PropertyLoader;
import com.ibm.appscan.vdb.provider.data.file.save.PropertyWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;

public class VdbPropertyProvider extends BasePropertyProvider
{
	/**
	 * Replaced by the loader's map in the constructor; the reverse map below is rebuilt from it.
	 */
	private HashMap<Integer,String> m_prop_map = new HashMap<Integer, String>();
	private HashMap<String,Integer> m_prop_id_map = new HashMap<String,Integer>();
	
	private ArrayList<String> m_vulns = new ArrayList<String>();
	/**
	 * Every loaded vulnerability, whereas m_vulns omits those whose name contains "ABAP".
	 */
	private ArrayList<String> m_all_vulns = new ArrayList<String>();
	private ArrayList<String> m_techs = new ArrayList<String>();
	private ArrayList<String> m_mechs = new ArrayList<String>();
	private ArrayList<String> m_props = new ArrayList<String>();
	
	/**
	 * Largest id seen; addProperty uses one more than this, so an empty file gives first id 1.
	 */
	private int m_highest_id = 0;
	private PropertyWriter m_writer = new PropertyWriter();
	
	public VdbPropertyProvider() throws VDBGeneralException
	{
		PropertyLoader loader = new PropertyLoader(new File (CommonCore.getDirectoryLocator().getConfig(), "vdb_properties.xml"));
		try {
			loader.read();
			m_prop_map = loader.getPropertyMap();
			
			for( Integer id : m_prop_map.keySet() )
			{
				m_prop_id_map.put(m_prop_map.get(id), id);
				// Null ids still reach the reverse map above but never raise the maximum.
				if (id != null && id > m_highest_id)
					m_highest_id = id;
				
				// Category is decided by name prefix in the order vulnerability, technology,
				// mechanism; anything else is a plain property.
				if (isVulnerability(m_prop_map.get(id)))
				{
				    // ABAP vulnerabilities are kept out of the list returned to the user
				    if (!m_prop_map.get(id).contains("ABAP"))
				        {
					m_vulns.add(m_prop_map.get(id));
				        }
					m_all_vulns.add(m_prop_map.get(id));
				}
				else if (isTechnology(m_prop_map.get(id)))
					m_techs.add(m_prop_map.get(id));
				else if (isMechanism(m_prop_map.get(id)))
					m_mechs.add(m_prop_map.get(id));
				else
					m_props.add(m_prop_map.get(id));
			}
		}
		catch (FileNotFoundException e){
			// Missing or unparsable files abort construction, so no half-filled provider is
			// returned.
			throw new VDBGeneralException("File not found: " + e.getLocalizedMessage());
		}
		catch (XMLStreamException xmle) {
			throw new VDBGeneralException("Xml parse exception: " + xmle.getLocalizedMessage());
		}
	}
	
	@Override
	public boolean addProperty( String property ) throws VDBGeneralException
	{
		// A name already known returns false and changes nothing.
		if (!m_prop_id_map.keySet().contains(property))
		{
			m_highest_id++;
			m_prop_id_map.put(property, m_highest_id);
			m_prop_map.put(m_highest_id, property);
			if (isVulnerability(property))
				m_vulns.add(property);
			else if (isTechnology(property))
				m_techs.add(property);
			else if (isMechanism(property))
				m_mechs.add(property);
			else
				m_props.add(property);
			
			// The maps and list are updated before saving, so if the write fails the new entry
			// stays in memory.
			try {
				m_writer.write();
			} catch (BadMarkupException e) {
				throw new VDBGeneralException(e);
			}

			return true;
		}
		
		return false;
	}
	
	@Override
	public ArrayList<String> getVulnerabilities() throws VDBGeneralException
	{
		return m_vulns;
	}
	
	@Override
	public ArrayList<String> getAllVulnerabilities() throws VDBGeneralException
	{
		return m_all_vulns;
	}

	@Override
	public ArrayList<String> getMechanisms() throws VDBGeneralException
	{
		return m_mechs;
	}

	@Override
	public ArrayList<String> getTechnologies() throws VDBGeneralException
	{
		return m_techs;
	}

	@Override
	public ArrayList<String> getProperties() throws VDBGeneralException
	{
		return m_props;
	}

	@Override
	public int getPropertyId( String fqn ) throws VDBGeneralException
	{
		if (fqn == null || fqn.length() == 0)
			throw new VDBGeneralException("Id of a property cannot be null or an empty string");
		
		// A numeric string such as "42" is taken as the id itself when id 42 exists; for an
		// unknown number getPropertyFqn throws instead.
		if (VdbProvider.isNumeric(fqn) && getPropertyFqn(Integer.parseInt(fqn))!= null)
		{
			return Integer.parseInt(fqn);
		}
		if (m_prop_id_map.get(fqn) != null)
			return m_prop_id_map.get(fqn);
		
		// not found as given - try it as a vulnerability
		if (!fqn.startsWith("Vulnerability") && m_prop_id_map.get("Vulnerability." + fqn) != null)
			return m_prop_id_map.get("Vulnerability." + fqn);
		
		// 0 signals that no id matched.
		return 0;
	}

	@Override
	public String getPropertyFqn( int id ) throws VDBGeneralException
	{
		// Unlike getPropertyId, an unknown id throws rather than returning a marker value.
		if (!m_prop_map.containsKey(id))
			throw new VDBGeneralException("Property Map does not contain id:{0}", id);
		
		return m_prop_map.get(id);
	}

	@Override
	public boolean isMechanism( int id ) throws VDBGeneralException
	{
		// Unknown ids throw instead of returning false, so isProperty on such an id also throws.
		if (m_prop_map.get(id) == null)
			throw new VDBGeneralException("Invalid property {0}", id);
		
		return isMechanism(m_prop_map.get(id));
	}

	@Override
	public boolean isTechnology( int id ) throws VDBGeneralException
	{
		if (m_prop_map.get(id) == null)
			throw new VDBGeneralException("Invalid technology {0}", id);

		return isTechnology(m_prop_map.get(id));
	}

	@Override
	public boolean isVulnerability( int id ) throws VDBGeneralException
	{
		if (m_prop_map.get(id) == null)
			throw new VDBGeneralException("Invalid vulnerability {0}", id);

		return isVulnerability(m_prop_map.get(id));
	}
}
