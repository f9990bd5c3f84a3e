/*
 * Fills a caller-supplied map, keyed by target path, with CustomTargetInfo objects parsed as each
 * XML start element arrives. A Target element with a path attribute starts a new entry. The
 * BuildInfo, Include and Exclude elements that follow add to that entry. A Target without a path
 * makes later children be ignored until the next Target that has one.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.xml.XMLFileReader;
import com.ibm.appscan.common.xml.XMLStreamReader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;

/**
 * XML reader for custom target information.
 *
 */
public class CustomTargetInfoReader extends XMLFileReader implements IModelXMLConstants{
	private Map<String, CustomTargetInfo> m_map;
	/**
	 * The entry that child elements apply to; null before the first Target and after a Target
	 * without a path.
	 */
	private CustomTargetInfo m_current = null;
	
	CustomTargetInfoReader(File file, Map<String, CustomTargetInfo> map) {
		super(file);
		m_map = map;
	}
	
	@Override
	protected boolean process(StartElement element, XMLStreamReader.ElementValue value) throws XMLStreamException {
		String name = element.getName().getLocalPart();
		
		if ("Target".equals(name)){ //$NON-NLS-1$
			String path = getAttribute(element, "path"); //$NON-NLS-1$
			if (path != null){
				m_current = new CustomTargetInfo();
				// A repeated path replaces the earlier entry, discarding what was read into it.
				m_map.put(path, m_current);
			} else {
				m_current = null;
			}
			
		} else if (m_current != null){
			if ("BuildInfo".equals(name)){ //$NON-NLS-1$
				@SuppressWarnings("rawtypes")
				Iterator iter = element.getAttributes();
				while (iter.hasNext()){
					Attribute attribute = (Attribute)iter.next();
					// Each attribute becomes a build-info key and value; several BuildInfo
					// elements merge, and a later attribute with the same name overwrites an
					// earlier one.
					m_current.getBuildInfos().put(attribute.getName().getLocalPart(), attribute.getValue());
				}
				return true;
			}
			
			if ("Include".equals(name)){ //$NON-NLS-1$
				// The element's text becomes the pattern.
				m_current.getIncludes().add(new StringPattern(value.getText()));
				
			} else if ("Exclude".equals(name)){ //$NON-NLS-1$
				m_current.getExcludes().add(new StringPattern(value.getText()));
			}
		}
		return true;
	}
}
