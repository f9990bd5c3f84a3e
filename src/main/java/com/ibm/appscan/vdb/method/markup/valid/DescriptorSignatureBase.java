package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.method.markup.MarkupBase;
import com.ibm.appscan.vdb.misc.VDBConstants;

import java.util.regex.Matcher;

/**
 * Abstract class for all Descriptor child elements that register signature.
 * These descriptor objects ({@link DescriptorSource} or {@link DescriptorSink})
 * follow the signature format for registration.
 * <p>
 * The signature follows one of the two formats:
 * 
 * <pre>
 * Basic signature format without paramaters:
 *    return SIGNATURE
 * 
 * Complex signature format with parameters:
 *    return SIGNATURE(ARGUMENTS)
 * </pre>
 * 
 * Example:
 * 
 * <pre>
 * 
 *    void java.io.FileDescriptor.writePipe(char[],int,int)
 * 
 * </pre>
 * 
 */
public abstract class DescriptorSignatureBase extends MarkupBase
      implements Comparable<DescriptorSignatureBase>
{
   /**
    * Used to verify descriptor signatures.
    */
   private Matcher m_matcher;

   /**
    * @see #getSignature()
    */
   private String m_signature;

   /**
    * Sets the descriptor source or sink signature.
    * 
    * @param sig
    * @throws BadMarkupException
    */
   public void setSignature(String sig) throws BadMarkupException
   {
      // matches() requires the whole string to fit the pattern, not just a prefix.
      m_matcher = VDBConstants.SIGNATURE_PATTERN.matcher(sig);

      // On mismatch the previous signature is kept, since m_signature is assigned only after the
      // check.
      if (!m_matcher.matches())
         throw new BadMarkupException(
               "The signaturefor the descriptor sink must follow the " + //$NON-NLS-1$
                     "format sig(args):return"); //$NON-NLS-1$

      m_signature = sig;
   }

   /**
    * Returns the signature.
    * 
    * @return The signature.
    */
   public String getSignature()
   {
      return m_signature;
   }

   /**
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#reset()
    */
   @Override
   public void reset()
   {
      // After this, getSignature returns null until setSignature succeeds again.
      m_signature = null;
   }

   /**
    * Sets the signature to the signature that was passed in.
    * 
    * @param artifact
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#replace(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public void replace(VdbArtifact artifact) throws BadMarkupException
   {
      if (artifact instanceof DescriptorSignatureBase)
      {
         DescriptorSignatureBase s = (DescriptorSignatureBase) artifact;
         // Copying goes through setSignature, so the copied signature is validated again.
         setSignature(s.getSignature());
      }
   }

   /**
    * Returns the validity of the signature.
    * 
    * @return If the signature is valid.
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#isValid()
    */
   @Override
   public boolean isValid() throws BadMarkupException
   {
      // Unlike setSignature, a mismatch here is reported as false instead of an exception.
      if (getSignature() == null) return false;

      m_matcher = VDBConstants.SIGNATURE_PATTERN.matcher(getSignature());

      if (!m_matcher.matches()) return false;

      return true;
   }

   /**
    * Compares the signatures.
    * 
    * @param o
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   public int compareTo(DescriptorSignatureBase o)
   {
      // Case-insensitive, so equals, list contains and the Descriptor's sorting treat signatures
      // differing only in case as one.
      return getSignature().compareToIgnoreCase(o.getSignature());
   }

   /**
    * Compared the signature.
    * 
    * @param obj
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      DescriptorSignatureBase s = (DescriptorSignatureBase) obj;

      if (compareTo(s) != 0) return false;

      return true;
   }

   /**
    * There is no extra information to be merged in.
    * 
    * @param artifact
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#merge(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public boolean merge(VdbArtifact artifact) throws BadMarkupException
   {
      // Nothing to merge here
      return false;
   }

}
