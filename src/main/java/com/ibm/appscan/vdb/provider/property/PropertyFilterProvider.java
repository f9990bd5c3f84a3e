package com.ibm.appscan.vdb.provider.property;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.vdb.Messages;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.provider.data.file.load.ScanConfigLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

/**
 * This acts as filter to apply scan rule filtering on VDB. It iterates over all methods
 * in the VDB, and deletes any which do not pass the scan rules filter
 */
public class PropertyFilterProvider 
{
	private ArrayList<String> m_rule_properties = new ArrayList<String>();

	/**
	 * Creates a Property provider for a multi property scan
	 * @param scan_rules_file xml file of type scanRules
	 * @throws VDBGeneralException if the file is missing or cannot be parsed
	 */
	public PropertyFilterProvider(File scan_rules_file) throws VDBGeneralException
	{
		ScanConfigLoader loader = new ScanConfigLoader(scan_rules_file);
		
		try 
		{
			loader.read();
			m_rule_properties = loader.getRuleProperties();
		}
		catch (FileNotFoundException e)
		{
			// Both load failures become VDBGeneralException, keeping only the localized message.
			throw new VDBGeneralException("File not found: " + e.getLocalizedMessage());
		}
		catch (XMLStreamException xmle) 
		{			
			throw new VDBGeneralException("Xml parse exception: " + xmle.getLocalizedMessage());
		}
	
	}
	
	/**
	 * Get the list of target properties for this multi property provider
	 * @return the rule property names
	 * @throws VDBGeneralException
	 */
	public ArrayList<String> getRuleProperties() throws VDBGeneralException
	{
		return m_rule_properties;
	}
	
	
	/**
	 * applies the property filter to the vdb
	 * Methods that are not applicable to the filter are deleted
	 * @param v the vdb to filter
	 * @return the same vdb, filtered
	 * @throws AppScanException
	 */
	public Vdb apply(Vdb v) throws AppScanException
	{
	    for(Method m : v.getMethods())
	    {
	    	if (! isAllowed(m))
	    	{
	    		v.deleteMethod(m);
	    	}
	    }
	    
		// The caller's instance is changed in place and returned, not a copy.
		return v;
	}

	/**
	 * checks the method against the filter. 
	 * Returns true if the method should be left intact in the vdb
	 * Returns false if the method should be deleted
	 * @param m the method to check
	 * @return whether the method is kept
	 */
	private boolean isAllowed(Method m)
	{
		// Methods with no sources are always kept, before any rule is consulted.
		if (m.getSources().size() == 0)		// no sources, this is OK
		{
			return true;
		}
		
		// An empty rule property list keeps every method, so the scan rules then filter nothing.
		if (m_rule_properties.isEmpty())	// works if the scan config xml contains no properties
		{
			return true;
		}
		
		// Methods whose signature contains "automatic_callback_source" are kept whatever their
		// properties.
		if (m.getSignature().contains("automatic_callback_source"))	
		{
			return true;
		}
		
		// check that a property received by the method matches one of the properties requested in the xml
		for (String rule_name : m_rule_properties)
		{
			try {
				// A rule name that cannot be made into a Property is logged and skipped, so if no
				// other rule matches, the method is deleted.
				Property p = new Property(rule_name);
				if (m.getAllProperties().contains(p))	
					// the method has some property from the list, let it in 
					return true;			
			} catch (BadMarkupException e) {
				// log we can't create this property
				CommonCore.getLogManager().log(new Message(Message.INFO, Messages.getMessage("unknown.scan.rule", rule_name)));
				continue;
			}	
		}
		
		
		// Reached only for a method that has sources and matches none of the rule properties.
		return false;
	}

}
