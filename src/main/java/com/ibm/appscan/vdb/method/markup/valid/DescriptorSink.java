package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.exception.BadMarkupException;

/**
 * This class holds information describing a sink for the descriptor. Sinks are
 * data output routes. They have to follow a set signature like the one
 * below:
 *    
 * <pre>
 *    void java.io.FileDescriptor.writePipe(char[],int,int)
 * </pre>
 *
 */
public class DescriptorSink extends DescriptorSignatureBase
{
   /**
    * Creates the Sinks with nothing in it.
    */
   public DescriptorSink()
   {
   }

   /**
    * Creates the sink with the signature.
    * 
    * @param signature
    * @throws BadMarkupException
    */
   public DescriptorSink(String signature) throws BadMarkupException
   {
      // Throws BadMarkupException if the signature does not match SIGNATURE_PATTERN.
      setSignature(signature);
   }

   /**
    * Creates a copy of the given sink.
    * 
    * @see Object#clone()
    */
   public DescriptorSink(DescriptorSink s) throws BadMarkupException
   {
      // Copies the signature through setSignature, so it is validated again.
      replace(s);
   }
}
