package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.markup.MarkupBase;
import com.ibm.appscan.vdb.method.markup.Property;
import com.ibm.appscan.vdb.provider.VdbProvider;

/**
 * This class holds the common methods for the Source Property and Sink Property
 * on the Descriptor object. One will be a property of a Source and the other a
 * property of a Sink.
 * 
 */
public abstract class DescriptorPropertyBase extends MarkupBase
      implements Comparable<DescriptorPropertyBase>
{
   /**
    * @see #getProperty()
    */
   private Property m_property;

   /**
    * Sets the property name that is used on the descriptor. This has to be a
    * valid property name.
    * 
    * @param property
    *           The actual name of the property, ie
    *           GUI.USER_SUPPLIED_INPUT_TO_DIALOG
    * @throws BadMarkupException
    */
   public void setProperty(String property) throws BadMarkupException
   {
      try
      {
         // Stores the id the provider returns; getProperty later reads the name back from that
         // Property, not from the argument.
         m_property = new Property(
               VdbProvider.getPropertyProvider().getPropertyId(
                     property));
      }
      catch (VDBGeneralException e)
      {
         // The provider threw before the assignment, so m_property keeps its previous value.
         throw new BadMarkupException(e);
      }
   }

   /**
    * Returns the set property.
    * 
    * @return The actual name of the property, ie
    *         GUI.USER_SUPPLIED_INPUT_TO_DIALOG
    */
   public String getProperty() throws BadMarkupException
   {
      // Requires a successful setProperty first; m_property is null before that and after reset().
      return m_property.getProperty();
   }

   /**
    * Returns the internal id associated with the property.
    * 
    * @return The property ID
    */
   public int getPropertyId()
   {
      return m_property.getPropertyId();
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      DescriptorPropertyBase s = (DescriptorPropertyBase)obj;
      
      if (compareTo(s) != 0)
         return false;
      
      return true;
   }
   
   /**
    * Compares the property of the two objects.
    * @param o 
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   public int compareTo(DescriptorPropertyBase o)
   {
      try
      {
         // Names compare ignoring case, so equals and list contains treat case variants as the
         // same property.
         return (this.getProperty().compareToIgnoreCase(o.getProperty())) ;
      }
      catch (BadMarkupException e)
      {
         return 0;
      }
   }

   /**
    * @return Always true.
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#isValid()
    */
   @Override
   public boolean isValid() throws BadMarkupException
   {
      // Called only so a BadMarkupException can propagate; its result is not used.
      getProperty();
      return true;
   }

   /**
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#reset()
    */
   @Override
   public void reset()
   {
      m_property = null ;
   }

   /**
    * Replaces all the values in the object with the values of the passed in object.
    * @param artifact 
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#replace(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public void replace(VdbArtifact artifact) throws BadMarkupException
   {
      if (artifact instanceof DescriptorPropertyBase)
      {
         DescriptorPropertyBase p = (DescriptorPropertyBase) artifact;
         
         // Copies by name, so the name is resolved through the provider again.
         setProperty(p.getProperty());
      }
   }
   
   /**
    * This api returns false. This object has no other elements that can be merged.
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#merge(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public boolean merge(VdbArtifact artifact) throws BadMarkupException
   {
      // There is nothing to merge here
      return false; 
   }

}
