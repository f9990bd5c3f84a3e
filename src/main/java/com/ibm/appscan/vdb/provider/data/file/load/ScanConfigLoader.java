/*
 * Collects the name attribute of each RuleProperty element into a list while the base XML reader
 * walks a file, and returns false at the closing RuleProperties element and true for every other
 * element.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.xml.XMLFileReader;

import java.io.File;
import java.util.ArrayList;

import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class ScanConfigLoader extends XMLFileReader
{
  //Fields
  private ArrayList<String> m_rule_properties = new ArrayList<String>();
  
  //Constructors
  public ScanConfigLoader(File file)
  {
    super(file);
  }

  //Protected methods
  protected boolean process(StartElement element)
  {
    if(element.getName().getLocalPart().equals("RuleProperty"))
      m_rule_properties.add(getAttribute(element, "name"));
    return true;
  }
  
  protected boolean process(EndElement element)
  {
    // Only the closing RuleProperties tag returns false; any other closing tag, including a
    // closing RuleProperty, returns true.
    if(element.getName().getLocalPart().equals("RuleProperties"))
      return false;
    return true;
  }
  
  //Public Methods
  public ArrayList<String> getRuleProperties()
  {
    // Returns the live list these callbacks fill, not a copy.
    return m_rule_properties;
  }
}
