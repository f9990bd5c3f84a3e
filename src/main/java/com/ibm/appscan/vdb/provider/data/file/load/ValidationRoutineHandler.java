/*
 * Builds validation data from an XML stream: descriptors declared by Descriptor elements with
 * their source, sink and property entries, and validation routines keyed by method signature that
 * point back to those descriptors by type. The handler installs itself as the event filter of a
 * StAX reader, so events pass through it while parse() drives the base class's read loop. A
 * descriptor is stored only when its closing tag is seen, and associated_methods blocks look
 * descriptors up by type, so each Descriptor must come before the blocks that name it. Construct,
 * call parse() once, then read the two maps.
 */
package com.ibm.appscan.vdb.provider.data.file.load;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.ValidationRoutine;
import com.ibm.appscan.vdb.method.markup.valid.Descriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

public class ValidationRoutineHandler extends BaseXmlStreamReader
{
  //Fields
  private XMLEventReader m_xmlReader;
  
  /**
   * Finished descriptors keyed by descriptor name; a later Descriptor with the same name replaces
   * the earlier entry.
   */
  private HashMap<String,Descriptor> m_descriptors = new HashMap<String, Descriptor>();
  /**
   * Holds one routine per signature; a repeated signature reuses the existing routine.
   */
  private HashMap<String, ValidationRoutine> m_routines = new HashMap<String, ValidationRoutine>();
  private Language.LANGUAGE m_lang = Language.LANGUAGE.JAVA;
  
  /**
   * The descriptor that nested elements add to, set by a Descriptor element or by an
   * associated_methods lookup; that lookup gives null for a type that has not been stored.
   */
  private Descriptor m_current_descriptor;
  
  //Constructors (input stream and file)
  /**
   * Constructs a ValidationRoutineHandler for the given xml file.
   * 
   * @param validation_xml - the file containing validation routine xml
   * @throws VDBGeneralException - for unexpected issues
   * @throws FileNotFoundException - if the file name given does not match any file
   */
  public ValidationRoutineHandler(File validation_xml, Language.LANGUAGE lang) throws
  VDBGeneralException, FileNotFoundException
  {
    this(new FileInputStream(validation_xml), lang);
  }
  
  /**
   * Constructs a ValidationRoutineHandler for the given stream.
   * 
   * @param validation_in - the input stream containing validation routine xml
   * @throws VDBGeneralException - for unexpected issues
   */
  public ValidationRoutineHandler(InputStream validation_in, Language.LANGUAGE lang) 
    throws VDBGeneralException
  {
    // Both constructors end here, so the JAVA default on the field is always replaced by this
    // argument.
    m_lang = lang;
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // With DTD support and external entities turned off, the parser neither processes document
    // type declarations nor resolves external entity references.
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    try
    {
      // This handler is passed as the filter on the raw event reader, so events read from
      // m_xmlReader are filtered by it.
      m_xmlReader = factory.createFilteredReader(
        factory.createXMLEventReader(validation_in), this);
    }
    catch (XMLStreamException e)
    {
      throw new VDBGeneralException(e);
    }
  }
  
  //Public Methods
  /**
   * Executes parsing of this validation routine xml
   * 
   * @throws VDBGeneralException
   */
  public boolean parse() 
    throws VDBGeneralException
  {
    try
    {
      read(m_xmlReader);
      return true;
    }
    catch (XMLStreamException e)
    {
      //Errors mentioning START_ELEMENT still count as a successful parse
      if(e.getLocalizedMessage().contains("START_ELEMENT"))
        return true;
      throw new VDBGeneralException(e);
    }
    finally
    {
      // The finally block also runs after the START_ELEMENT case returns; if close fails, its
      // exception replaces that result.
      if(m_xmlReader != null)
      {
        try
        {
          m_xmlReader.close();
        }
        catch (XMLStreamException e)
        {
          throw new VDBGeneralException(e);
        }
      }
    }
  }
  
  //Protected methods
  @Override
  protected boolean process(StartElement element)
  {
    String local_name;
    try
    {
      local_name = element.getName().getLocalPart();
      
      if(local_name.equals("Descriptor"))
      {
        m_current_descriptor = new Descriptor(getAttribute(element,"type"));
      }
      else if(local_name.equals("SourceProperty"))
      {
        // Source, sink and property elements add to m_current_descriptor, so a Descriptor or
        // associated_methods element must have set it first.
        m_current_descriptor.addSourceProperty(getAttribute(element,
          "property"));
      }
      else if(local_name.equals("SinkProperty"))
      {
        m_current_descriptor.addSinkProperty(getAttribute(element,
          "property"));
      }
      else if(local_name.equals("Source"))
      {
        m_current_descriptor.addSource(getAttribute(element,
          "sig"));
      }
      else if(local_name.equals("Sink"))
      {
        m_current_descriptor.addSink(getAttribute(element,
          "sig"));
      }
      else if(local_name.equals("associated_methods"))
      {
        // Switches the current descriptor to one already stored, so later descriptor_method
        // elements attach to it.
        m_current_descriptor = m_descriptors.get(getAttribute(element,"type"));
      }      
      else if(local_name.equals("descriptor_method"))
      {
        // For example, associated_methods blocks of types A and B that both list signature s
        // produce one routine for s that holds both descriptors.
        if(!m_routines.containsKey(getAttribute(element,"signature")))
          m_routines.put(getAttribute(element,"signature"), new
            ValidationRoutine(getAttribute(element,
            "signature"),m_lang));
        m_routines.get(getAttribute(element,"signature")).addDescriptor
          (m_current_descriptor);
      }
    }
    catch (BadMarkupException e)
    {
      // Markup errors are logged rather than thrown, so parsing goes on and the element is still
      // handed to the base class.
      CommonCore.getLogManager().log(e);
    }
    return super.process(element);
  }
  
  @Override
  protected boolean process(EndElement element)
  {
    String local_name = element.getName().getLocalPart();
    // Because storing happens at the closing tag, a descriptor can be found by associated_methods
    // only after its whole body has been read; the current descriptor is not cleared here.
    if(local_name.equals("Descriptor") && m_current_descriptor != null)
      m_descriptors.put(m_current_descriptor.getDescriptorName(), m_current_descriptor);
    return super.process(element);
  }
  
  //Public Methods
  public HashMap<String, Descriptor> getDescriptors() {return m_descriptors;}
  /**
   * Returns the live map filled during parse(), as getDescriptors does.
   */
  public HashMap<String, ValidationRoutine> getValidationRoutines()
    {return m_routines;}
}
