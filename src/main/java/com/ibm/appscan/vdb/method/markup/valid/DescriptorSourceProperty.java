package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.exception.BadMarkupException;

/**
 * This class holds property names associated with source data that are of type
 * string. These are the names of the properties.
 * 
 */
public class DescriptorSourceProperty extends DescriptorPropertyBase
{

   /**
    * Creates an empty source property.
    */
   public DescriptorSourceProperty()
   {
   }

   /**
    * Constructs a new <code>DescriptorSourceProperty</code> from a string
    * value. The constructor will throw an exception if it fails to parse the
    * string properly into a <code>DescriptorSourceProperty</code>.
    * 
    * @param property
    *           The string containing the property for the source.
    * @throws BadMarkupException
    */
   public DescriptorSourceProperty(String property)
         throws BadMarkupException
   {
      // The name is resolved through the property provider; if that fails, the constructor throws
      // and no property is stored.
      setProperty(property);
   }

   /**
    * Creates a copy of the given source property.
    * 
    * @see Object#clone()
    */
   public DescriptorSourceProperty(DescriptorSourceProperty s)
         throws BadMarkupException
   {
      // Copies by name, so the provider resolves the name again for the copy.
      replace(s);
   }

}
