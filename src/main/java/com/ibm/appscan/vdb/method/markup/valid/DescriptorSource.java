package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.exception.BadMarkupException;

/**
 * This class holds information describing a source for the descriptor. Sources
 * are data input routes. They have to follow a set signature like the one
 * below:
 *    
 * <pre>
 *    void java.io.FileDescriptor.readPipe(char[],int,int)
 * </pre>
 *
 */
public class DescriptorSource extends DescriptorSignatureBase
{

   /**
    * Creates an empty source.
    */
   public DescriptorSource()
   {
   }

   /**
    * Constructs a new <code>DescriptorSource</code> from a string value. The
    * constructor will throw an exception if it fails to parse the string
    * properly into a <code>DescriptorSource</code>.
    * 
    * @param signature
    *           The string containing the signature for the source.
    * @throws BadMarkupException
    */
   public DescriptorSource(String signature) throws BadMarkupException
   {
      // Validation happens in setSignature; no source object escapes with a signature that failed
      // the pattern.
      setSignature(signature);
   }

   /**
    * Creates a copy of the given source.
    * 
    * @see Object#clone()
    */
   public DescriptorSource(DescriptorSource s) throws BadMarkupException
   {
      // Copies the signature through setSignature, so the copy is validated against the pattern
      // again.
      replace(s);
   }

}
