package com.ibm.appscan.vdb.method.markup.valid;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.markup.MarkupBase;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * The Descriptor markup.
 * <p>
 * This element describes a user-defined Descriptor. This is a way of outlining
 * data input and output routes.
 * <p>
 * The descriptor element has the following pseudo format:
 * 
 * <pre>
 * ELEMENT: <descriptor name="Name">
 *                 <source signature="return io.FileInputStream.read(char[],int,int)"/> 
 *                 <source signature="return FileDescriptor.readPipe(char[],int,int)"/>
 *                 
 *                 <sink signature="return FileOutputStream.writePipe(char[],int,int)"/>
 *                 
 *                 <dsource property="DB_CONNECTION_INPUT_STREAM"/>
 *                 
 *                 <dsink property="DB_CONNECTION_OUTPUT_STREAM"/>
 *          </descriptor>
 * 
 *      ATTRIBUTE: Name="the_STR_FOR_DISPLAYING_DESCRIPTOR"
 *          
 *          <b>NOTE:</b> If no name is provided, the name UserType will be used
 *          
 *     ELEMENT: <source signature="return SIGNATURE_OF_FUNCTION_SOURCE">
 *     ELEMENT: <sink signature="return SIGNATURE_OF_FUNCTION_SINK">
 *     ELEMENT: <dsource property="PROPERTY">
 *     ELEMENT: <dsink property="PROPERTY">
 * </pre>
 * 
 * <p>
 * <b>NOTE: All attributes are required</b>
 * 
 */
public class Descriptor extends MarkupBase implements Comparable<Descriptor>
{

   /**
    * @see #getSinkProperties()
    */
   private ArrayList<DescriptorSinkProperty> m_sinkProps;

   /**
    * @see #getSourceProperties()
    */
   private ArrayList<DescriptorSourceProperty> m_sourceProps;

   /**
    * @see #getSources()
    */
   private ArrayList<DescriptorSource> m_sources;

   /**
    * @see #getSinks()
    */
   private ArrayList<DescriptorSink> m_sinks;

   /**
    * The descriptor name.
    * @see #getDescriptorName()
    */
   private String m_name;

   /**
    * Creates a minimal component without any sources or sinks.
    */
   public Descriptor()
   {
      // Same default that setDescriptorName applies to a null or empty name, so a new descriptor
      // always has a name.
      setDescriptorName("UserType");
   }

   /**
    * Creates a minimal component without any sources or sinks.
    * @param name The descriptor name.
    * @see #setDescriptorName(String) 
    */
   public Descriptor(String name)
   {
      // A null or empty name falls back to "UserType".
      setDescriptorName(name);
   }

   /**
    * Returns the name of the descriptor.
    * 
    * @return The name of the descriptor.
    */
   public String getDescriptorName()
   {
      return m_name;
   }

   /**
    * Set the name of the descriptor.
    * 
    * @param name
    */
   public void setDescriptorName(String name)
   {
      // Null and empty both map to the default; a name of only spaces is kept as given.
      if (name == null || name.length() == 0)
      {
         name = "UserType";
      }

      m_name = name;
   }

   /**
    * This method returns the current list of sink properties associated with
    * this <code>Descriptor</code>. The list is modifiable, so new sink
    * properties can be added and removed from this class. This array is never
    * null.
    * 
    * @return The array of sink properties associated with this
    *         <code>Descriptor</code>
    */
   public ArrayList<DescriptorSinkProperty> getSinkProperties()
   {
      // Created lazily so reset() can drop the list by nulling the field. Code reads the list
      // through this getter rather than the field, so it is never null there.
      if (m_sinkProps == null)
         m_sinkProps = new ArrayList<DescriptorSinkProperty>();

      return m_sinkProps;
   }

   /**
    * Returns the specified sink in this <code>Descriptor</code> if it exists.
    * If the sink does not exist, <code>null</code> is returned.
    * 
    * @param property
    *           The name of the sink property to retrieve.
    * @throws BadMarkupException
    * @return The specified sink property if it exists, <code>null</code>
    *         otherwise.
    */
   public DescriptorSinkProperty getSinkProperty(String property)
         throws BadMarkupException
   {
      // An empty list returns null without asking the provider. Otherwise the name is resolved to
      // an id once per element, and matching is by id, not by the name text.
      for (DescriptorSinkProperty s : getSinkProperties())
      {
         try
         {
            if (s.getPropertyId() == VdbProvider.getPropertyProvider()
                  .getPropertyId(property))
               return s;
         }
         catch (VDBGeneralException e)
         {
            // A name the provider cannot resolve becomes a BadMarkupException instead of a null
            // result.
            throw new BadMarkupException(e);
         }
      }

      return null;
   }

   /**
    * Adds a sink property to the current sink property list, which is kept
    * sorted. The property must be of type string and the property must be
    * specified in a valid format. If the sink property does not exist, 'true'
    * is returned. If the element already exists, 'false' is returned.
    * 
    * @param property
    *           The property to add to this <code>Descriptor</code>.
    * @return 'true' if the sink property is added; 'false' otherwise
    * @throws BadMarkupException
    */
   public boolean addSinkProperty(String property) throws BadMarkupException
   {
      // Constructing the property resolves the name through the provider first, so an unknown name
      // throws before the duplicate check.
      DescriptorSinkProperty prop = new DescriptorSinkProperty(property);

      // contains uses equals, which compares names ignoring case, so names differing only in case
      // count as the same property.
      if (getSinkProperties().contains(prop))
         return false;

      getSinkProperties().add(prop);
      // Sorted after every insert because compareChildren compares lists position by position. Two
      // descriptors holding the same items added in a different order then still line up.
      Collections.sort(this.getSinkProperties());
      return true;
   }

   /**
    * Deletes the specified sink property, if it exists in this
    * <code>Descriptor</code>. If the sink property exists in this
    * <code>Descriptor</code>, 'true' is returned. If the sink property does not
    * exist, 'false' is returned.
    * 
    * @param property
    *           The name of the sink property to delete from this
    *           <code>Descriptor</code>.
    * @return 'true' if the sink property exists and is deleted; 'false'
    *         otherwise
    */
   public boolean deleteSinkProperty(String property)
         throws BadMarkupException
   {
      // A missing property yields null here. Since the add methods never insert null, contains
      // then returns false.
      DescriptorSinkProperty s = this.getSinkProperty(property);

      if (getSinkProperties().contains(s))
      {
         getSinkProperties().remove(s);
         return true;
      }

      return false;
   }

   /**
    * Deletes all the sink properties that exist in this
    * <code>Descriptor</code>. If the sink properties list exists and is deleted
    * from this <code>Descriptor</code>, 'true' is returned. If the sink
    * properties list does not exist, 'false' is returned.
    * 
    * @return 'true' if the sink properties list exists and is deleted; 'false'
    *         otherwise
    */
   public boolean deleteAllSinkProperties()
   {
      // Returns false for an already empty list so callers can tell whether anything changed.
      if (getSinkProperties().size() > 0)
      {
         getSinkProperties().clear();
         return true;
      }

      return false;
   }

   /**
    * This method returns the current list of source properties associated with
    * this <code>Descriptor</code>. The list is modifiable, so new source
    * properties can be added and removed from this <code>Descriptor</code>.
    * This array is never null.
    * 
    * @return The array of source properties associated with this
    *         <code>Descriptor</code>
    */
   public ArrayList<DescriptorSourceProperty> getSourceProperties()
   {
      // Lazily created for the same reason as the sink property list.
      if (m_sourceProps == null)
         m_sourceProps = new ArrayList<DescriptorSourceProperty>();

      return m_sourceProps;
   }

   /**
    * Returns the specified source in this <code>Descriptor</code> if it exists.
    * If the source does not exist, <code>null</code> is returned.
    * 
    * @param property
    *           The name of the property to retrieve.
    * @throws BadMarkupException
    * @return The specified property if it exists, <code>null</code> otherwise.
    */
   public DescriptorSourceProperty getSourceProperty(String property)
         throws BadMarkupException
   {
      // Same lookup by resolved id as getSinkProperty; an empty list returns null without touching
      // the provider.
      for (DescriptorSourceProperty s : getSourceProperties())
      {
         try
         {
            if (s.getPropertyId() == VdbProvider.getPropertyProvider()
                  .getPropertyId(property))
               return s;
         }
         catch (VDBGeneralException e)
         {
            throw new BadMarkupException(e);
         }
      }

      return null;
   }

   /**
    * Adds a source property to the current source property list, which is kept
    * sorted. The property must be of type string and the property must be
    * specified in a valid format. If the source property does not exist, 'true'
    * is returned. If it already exists, 'false' is returned.
    * 
    * @param property
    *           The property to add to this <code>Descriptor</code>.
    * @return 'true' if the source property is added; 'false' otherwise
    * @throws BadMarkupException
    */
   public boolean addSourceProperty(String property)
         throws BadMarkupException
   {
      // An unknown property name throws here, before the duplicate check.
      DescriptorSourceProperty sp = new DescriptorSourceProperty(property);

      if (getSourceProperties().contains(sp))
         return false;

      getSourceProperties().add(sp);

      // Kept sorted so compareChildren can pair elements by position.
      Collections.sort(this.getSourceProperties());
      return true;
   }

   /**
    * Deletes the specified source property, if it exists in this
    * <code>Descriptor</code>. If the source property exists in this
    * <code>Descriptor</code>, 'true' is returned. If the source property does
    * not exist, 'false' is returned.
    * 
    * @param property
    *           The name of the source property to delete from this
    *           <code>Descriptor</code>.
    * @return 'true' if the source property exists and is deleted; 'false'
    *         otherwise
    */
   public boolean deleteSourceProperty(String property)
         throws BadMarkupException
   {
      // A missing property gives null, and contains(null) is false because the add methods never
      // insert null.
      DescriptorSourceProperty s = this.getSourceProperty(property);

      if (getSourceProperties().contains(s))
      {
         getSourceProperties().remove(s);
         return true;
      }

      return false;
   }

   /**
    * Deletes all the source properties that exist in this
    * <code>Descriptor</code>. If the source properties list exists and is
    * deleted from this <code>Descriptor</code>, 'true' is returned. If the
    * source properties list does not exist, 'false' is returned.
    * 
    * @return 'true' if the source properties list exists and is deleted; 'false'
    *         otherwise
    */
   public boolean deleteAllSourceProperties()
   {
      if (getSourceProperties().size() > 0)
      {
         getSourceProperties().clear();
         return true;
      }

      return false;
   }

   /**
    * This method returns the current list of sources associated with this
    * <code>Descriptor</code>. The list is modifiable, so new sources can be
    * added and removed from this class. This array is never null.
    * 
    * @return The array of sources associated with this <code>Descriptor</code>.
    */
   public ArrayList<DescriptorSource> getSources()
   {
      if (m_sources == null)
         m_sources = new ArrayList<DescriptorSource>();

      return m_sources;
   }

   /**
    * Returns the specified source in this <code>Descriptor</code> if it exists.
    * If the source does not exist, <code>null</code> is returned.
    * 
    * @param sig
    *           The source to retrieve.
    * @throws VDBGeneralException
    * @return The specified source signature if it exists, <code>null</code>
    *         otherwise.
    */
   public DescriptorSource getSource(String sig)
         throws VDBGeneralException, BadMarkupException
   {
      // Matches the signature exactly, case included, while addSource and deleteSource treat
      // signatures that differ only in case as equal.
      for (DescriptorSource s : getSources())
         if (s.getSignature().equals(sig))
            return s;

      return null;
   }

   /**
    * Adds the specified source signature to the current source list, which is
    * kept sorted. The signature must be a valid signature. If the source does
    * not exist in this <code>Descriptor</code>, 'true' is returned. If the
    * source exists in this <code>Descriptor</code>, 'false' is returned.
    * 
    * @param sig
    *           The signature to add to this <code>Descriptor</code>.
    * @return 'true' if the source is added; 'false' otherwise
    * @throws BadMarkupException
    */
   public boolean addSource(String sig) throws BadMarkupException
   {
      // The constructor checks sig against SIGNATURE_PATTERN, so a malformed signature throws
      // instead of returning false.
      DescriptorSource source = new DescriptorSource(sig);

      if (getSources().contains(source))
         return false;

      getSources().add(source);
      // Kept sorted so compareChildren can pair elements by position.
      Collections.sort(this.getSources());
      return true;
   }

   /**
    * Removes the specified source signature, if it exists in this
    * <code>Descriptor</code>. If the source signature exists in this
    * <code>Descriptor</code>, 'true' is returned. If the source signature does
    * not exist in this <code>Descriptor</code>, 'false' is returned.
    * 
    * @param sig
    *           The source to remove from this <code>Descriptor</code>.
    * @return 'true' if the source exists; 'false' otherwise
    */
   public boolean deleteSource(String sig) throws BadMarkupException
   {
      // Building a new source validates sig, so an ill-formed signature throws rather than
      // returning false. The match ignores case.
      DescriptorSource s = new DescriptorSource(sig);

      if (getSources().contains(s))
      {
         getSources().remove(s);
         return true;
      }

      return false;
   }

   /**
    * Deletes all the sources that exist in this <code>Descriptor</code>. If the
    * sources list exists and is deleted from this <code>Descriptor</code>,
    * 'true' is returned. If the sources list does not exist, 'false' is
    * returned.
    * 
    * @return 'true' if the sources list exists and is deleted; 'false'
    *         otherwise
    */
   public boolean deleteAllSources()
   {
      if (getSources().size() > 0)
      {
         getSources().clear();
         return true;
      }

      return false;
   }

   /**
    * This method returns the current list of sinks associated with this
    * <code>Descriptor</code>. The list is modifiable, so new sinks can be added
    * and removed from this class. This array is never null.
    * 
    * @return The array of sinks associated with this <code>Descriptor</code>.
    */
   public ArrayList<DescriptorSink> getSinks()
   {
      if (m_sinks == null)
         m_sinks = new ArrayList<DescriptorSink>();

      return m_sinks;
   }

   /**
    * Adds the specified sink signature to the current sink list, which is kept
    * sorted. The signature must be a valid signature. If the sink does not
    * exist in this <code>Descriptor</code>, 'true' is returned. If the sink
    * exists in this <code>Descriptor</code>, 'false' is returned.
    * 
    * @param sig
    *           The signature to add to this <code>Descriptor</code>.
    * @return 'true' if the sink is added; 'false' otherwise
    * @throws BadMarkupException
    */
   public boolean addSink(String sig) throws BadMarkupException
   {
      // A signature not matching SIGNATURE_PATTERN throws here; a case variant of an existing sink
      // is rejected as a duplicate.
      DescriptorSink sink = new DescriptorSink(sig);

      if (getSinks().contains(sink))
         return false;

      getSinks().add(sink);
      // Kept sorted so compareChildren can pair elements by position.
      Collections.sort(this.getSinks());
      return true;
   }

   /**
    * Returns the specified sink in this <code>Descriptor</code> if it exists.
    * If the sink does not exist, <code>null</code> is returned.
    * 
    * @param sig
    *           The sink to retrieve.
    * @return The specified sink if it exists, <code>null</code> otherwise.
    */
   public DescriptorSink getSink(String sig)
   {
      // Exact, case-sensitive match, unlike the case-insensitive match used by addSink and
      // deleteSink.
      for (DescriptorSink s : getSinks())
         if (s.getSignature().equals(sig))
            return s;

      return null;
   }

   /**
    * Removes the specified sink signature, if it exists in this
    * <code>Descriptor</code>. If the sink signature exists in this
    * <code>Descriptor</code>, 'true' is returned. If the sink signature does
    * not exist in this <code>Descriptor</code>, 'false' is returned.
    * 
    * @param sig
    *           The sink to remove from this <code>Descriptor</code>.
    * @return 'true' if the sink exists; 'false' otherwise
    */
   public boolean deleteSink(String sig) throws BadMarkupException
   {
      // Building a new sink validates sig, so an ill-formed signature throws rather than returning
      // false.
      DescriptorSink sink = new DescriptorSink(sig);

      if (getSinks().contains(sink))
      {
         getSinks().remove(sink);
         return true;
      }

      return false;
   }

   /**
    * Deletes all the sinks that exist in this <code>Descriptor</code>. If the
    * sinks list exists and is deleted from this <code>Descriptor</code>,
    * 'true' is returned. If the sinks list does not exist, 'false' is returned.
    * 
    * @return 'true' if the sinks list exists and is deleted; 'false' otherwise
    */
   public boolean deleteAllSinks()
   {
      if (getSinks().size() > 0)
      {
         getSinks().clear();
         return true;
      }

      return false;
   }

   /**
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   public int compareTo(Descriptor o)
   {
      // With names equal ignoring case, list sizes decide first, in the order sources, sinks,
      // source properties, sink properties. For example, 2 sources against 3 gives -1 whatever the
      // sinks hold. Only equal sizes go on to compareChildren.
      if (getDescriptorName().compareToIgnoreCase(o.getDescriptorName()) == 0)
      {
         // Check to see if the child lists are the same size
         if (getSources().size() > o.getSources().size()) return 1;
         else if (getSources().size() < o.getSources().size()) return -1;
         else if (getSinks().size() > o.getSinks().size()) return 1;
         else if (getSinks().size() < o.getSinks().size()) return -1;
         else if (getSourceProperties().size() > o.getSourceProperties()
               .size()) return 1;
         else if (getSourceProperties().size() < o.getSourceProperties()
               .size()) return -1;
         else if (getSinkProperties().size() > o.getSinkProperties().size())
            return 1;
         else if (getSinkProperties().size() < o.getSinkProperties().size())
            return -1;

         try
         {
            if (compareChildren(o) != 0) return compareChildren(o);
         }
         catch (BadMarkupException e)
         {
            return 0;
         }
      }
      
      // Different names are ordered by name alone; children only decide when names match.
      int nameCompare = getDescriptorName().compareToIgnoreCase(o.getDescriptorName());
      if (nameCompare != 0) return nameCompare;

      try
      {
         if (compareChildren(o) != 0) return compareChildren(o);
      }
      catch (BadMarkupException e)
      {
         return 0;
      }

      // Reached only when compareChildren returned 0.
      return getDescriptorName().compareToIgnoreCase(o.getDescriptorName());
   }

   /**
    * Compares the children of this descriptor with those of the provided
    * descriptor.
    * 
    * @param d
    * @return 0 if they are the same.
    * @throws BadMarkupException
    */
   private int compareChildren(Descriptor d) throws BadMarkupException
   {
      // Check to see if sources and sinks are the same
      for (int i = 0; i < getSources().size() && i < d.getSources().size(); i++)
      {
         // Pairs elements by index up to the shorter list and ignores the rest, which is why
         // compareTo checks sizes first. Signatures compare case-sensitively here, though the
         // lists are sorted ignoring case.
         if (getSources().get(i).getSignature().compareTo(
               d.getSources().get(i).getSignature()) != 0)
            return getSources().get(i).getSignature().compareTo(
                  d.getSources().get(i).getSignature());
      }

      for (int i = 0; i < getSinks().size() && i < d.getSinks().size(); i++)
      {
         if (getSinks().get(i).getSignature().compareTo(
               d.getSinks().get(i).getSignature()) != 0)
            return getSinks().get(i).getSignature().compareTo(
                  d.getSinks().get(i).getSignature());
      }

      // getProperty may throw BadMarkupException, which the caller handles.
      for (int i = 0; i < getSourceProperties().size()
            && i < d.getSourceProperties().size(); i++)
      {
         if (getSourceProperties().get(i).getProperty().compareTo(
               d.getSourceProperties().get(i).getProperty()) != 0)
            return getSourceProperties().get(i).getProperty().compareTo(
                  d.getSourceProperties().get(i).getProperty());
      }

      for (int i = 0; i < getSinkProperties().size()
            && i < d.getSinkProperties().size(); i++)
      {
         if (getSinkProperties().get(i).getProperty().compareTo(
               d.getSinkProperties().get(i).getProperty()) != 0)
            return getSinkProperties().get(i).getProperty().compareTo(
                  d.getSinkProperties().get(i).getProperty());
      }

      // Every paired element matched.
      return 0;
   }

   /**
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object obj)
   {
      // Equality follows compareTo, so it agrees with the ordering used for sorting.
      Descriptor d = (Descriptor) obj;

      if (compareTo(d) != 0) return false;

      return true;
   }

   /**
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#isValid()
    */
   @Override
   public boolean isValid()
   {
      // If all elements are empty then the descriptor state is invalid
      if (getSinkProperties().size() == 0 && getSourceProperties().size() == 0
            && getSinks().size() == 0 && getSources().size() == 0)
         return false;

      // The name is not checked; setDescriptorName never stores null or empty, but reset() can
      // leave it null.
      return true;
   }

   /**
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#reset()
    */
   @Override
   public void reset()
   {
      // The name is nulled directly, bypassing the default, so getDescriptorName returns null
      // until a name is set again. Nulled lists are recreated empty by their getters.
      m_name = null;
      m_sinks = null;
      m_sources = null;
      m_sinkProps = null;
      m_sourceProps = null;
   }

   /**
    * Calls {@link #reset()} and {@link #merge(VdbArtifact)}.
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#replace(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public void replace(VdbArtifact artifact) throws BadMarkupException
   {
      // Artifacts of other types leave this descriptor unchanged.
      if (artifact instanceof Descriptor)
      {
         // Reset first so merge starts from empty lists and the result holds only the elements of
         // d, with case-variant duplicates collapsed.
         reset();

         Descriptor d = (Descriptor) artifact;
         setDescriptorName(d.getDescriptorName());
         // merge re-adds through the add methods, so each element is validated again and every
         // list comes out sorted.
         merge(d);
      }
   }

   /**
    * @see com.ibm.appscan.vdb.method.markup.MarkupBase#merge(com.ibm.appscan.vdb.VdbArtifact)
    */
   @Override
   public boolean merge(VdbArtifact artifact) throws BadMarkupException
   {
      // True if at least one element was new. A non-Descriptor artifact, or one whose elements all
      // exist already, gives false.
      boolean _ret = false;
      if (artifact instanceof Descriptor)
      {
         Descriptor d = (Descriptor) artifact;

         // Each element is checked again as it is added. A BadMarkupException stops the merge
         // partway and keeps the elements added before it.
         for (DescriptorSource s : d.getSources())
            if (addSource(s.getSignature()))
               _ret = true;

         for (DescriptorSink s : d.getSinks())
            if (addSink(s.getSignature()))
               _ret = true;

         for (DescriptorSourceProperty s : d.getSourceProperties())
            if (addSourceProperty(s.getProperty()))
               _ret = true;

         for (DescriptorSinkProperty s : d.getSinkProperties())
            if (addSinkProperty(s.getProperty()))
               _ret = true;
      }

      return _ret;
   }
}
