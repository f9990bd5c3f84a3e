package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.exception.BadMarkupException;

/**
 * This class holds property names associated with sink data that are of type
 * string. These are the names of the properties.
 * 
 */
public class DescriptorSinkProperty extends DescriptorPropertyBase
{
   /**
    * Creates an empty sink property.
    */
   public DescriptorSinkProperty()
   {
   }

   /**
    * Resolves the name through the property provider; an unknown name throws BadMarkupException.
    */
   public DescriptorSinkProperty(String property)
         throws BadMarkupException
   {
      setProperty(property);
   }
   
   /**
    * Creates a copy of the given sink property.
    * 
    * @see Object#clone()
    */
   public DescriptorSinkProperty(DescriptorSinkProperty s)
         throws BadMarkupException
   {
      // The copy resolves the name through the provider again.
      replace(s);
   }

}
