/*
 * Writes a complete Vdb as an indented XML document. The constructor builds a DocumentBuilder and
 * a Transformer, then creates a DOMWriter over the given stream. writeVdb emits the root element,
 * a Header, and an api_info element holding packages, classes and non-class functions, then
 * transforms the tree and closes the stream. The package, class and method writers are created
 * lazily and bound to whichever DOMWriter is current at that moment, so setDomWriterFile has to be
 * called before writeVdb for them to target the file.
 */
package com.ibm.appscan.vdb.provider.data.file.save;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.xml.DOMWriter;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.data.VdbClass;
import com.ibm.appscan.vdb.data.VdbPackage;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.security.annotation.SuppressSecurityTrace;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

public class VdbWriter
{

   /**
    * The current document target; setDomWriterFile replaces it.
    */
   private DOMWriter m_writer;
   private DocumentBuilder m_builder;
   private Transformer m_transformer;
   /**
    * Kept so writeVdb can close it after output; it is closed whenever it is non-null, even after
    * setDomWriterFile has redirected the writer.
    */
   private OutputStream m_stream;

   private PackageWriter m_package_writer;
   private ClassWriter m_class_writer;
   private MethodWriter m_method_writer;

   public VdbWriter(OutputStream stream) throws VDBGeneralException
   {
      m_stream = stream;
      // Must run first because the DOMWriter built next needs m_builder.
      init();
      m_writer = new DOMWriter(m_stream, m_builder);
   }

   protected DOMWriter getDomWriter()
   {
      return m_writer;
   }

   /**
    * Builds a new writer from the file's parent directory and name, reusing the same builder; an
    * IOException is rethrown wrapped in VDBGeneralException.
    */
   public void setDomWriterFile(File f) throws VDBGeneralException
   {
      try
      {
         m_writer = new DOMWriter(f.getParentFile(), f.getName(), m_builder);
      }
      catch(IOException e)
      {
         throw new VDBGeneralException(e);
      }
   }

   private PackageWriter getPackageWriter()
   {
      // Created once on first use; later calls return the same instance even if m_writer has been
      // replaced since.
      if(m_package_writer == null)
         m_package_writer = new PackageWriter(m_writer);
      return m_package_writer;
   }

   private ClassWriter getClassWriter()
   {
      if(m_class_writer == null)
         m_class_writer = new ClassWriter(m_writer);
      return m_class_writer;
   }

   private MethodWriter getMethodWriter()
   {
      if(m_method_writer == null)
         m_method_writer = new MethodWriter(m_writer);
      return m_method_writer;
   }

   /**
    * Configures output with indentation, a two-space indent width and standalone="yes"; parser and
    * transformer setup failures both surface as VDBGeneralException carrying the localized
    * message.
    */
   private void init() throws VDBGeneralException
   {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      try
      {
         m_builder = factory.newDocumentBuilder();
         // Use a Transformer for output
         TransformerFactory transform_factory = TransformerFactory.newInstance();
         m_transformer = transform_factory.newTransformer();
         m_transformer.setOutputProperty(OutputKeys.INDENT, "yes");
         m_transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "2");
         m_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
      }
      catch(ParserConfigurationException e)
      {
         throw new VDBGeneralException(
               "Issue initializing document writer {0}", e
                     .getLocalizedMessage());
      }
      catch(TransformerConfigurationException tce)
      {
         throw new VDBGeneralException(
               "Issue configuring the transformer: {0}", tce
                     .getLocalizedMessage());
      }
   }

   @SuppressSecurityTrace
   public boolean writeVdb(Vdb vdb) throws VDBGeneralException
   {
      // Every element is added to the tree first; nothing reaches the output until the write call
      // below.
      m_writer.beginElement("LanguageDependentDB");

      addHeader(vdb);

      // begin enclosing API_INFO tag
      m_writer.beginElement("api_info");

      // Packages, then classes, then non-class functions, each group in its map's iteration order.
      writePackages(vdb);
      writeClasses(vdb);
      writeNonClassFuncs(vdb);

      // Closes api_info; the next endElement closes the root.
      m_writer.endElement();

      m_writer.endElement();

      // finish doc
      try
      {
         m_writer.write(m_transformer);
      }
      catch(TransformerException e)
      {
         throw new VDBGeneralException(e);
      }
      // A failure while closing is logged, not thrown, so the method still returns true; the only
      // non-true outcome is an exception.
      if(m_stream != null)
      {
         try
         {
            m_stream.close();
         }
         catch(IOException e)
         {
            CommonCore.getLogManager().log(new Message(e));
         }
      }
      return true;
   }

   private boolean writeClasses(Vdb vdb) throws VDBGeneralException
   {

      for(VdbClass vdbClass : vdb.getClassMap().values())
      {
         getClassWriter().writeClass(vdbClass);
      }
      return true;
   }

   private boolean writePackages(Vdb vdb) throws VDBGeneralException
   {
      for(VdbPackage pkg : vdb.getPackageMap().values())
      {
         getPackageWriter().writePackage(pkg);
      }
      return true;
   }

   private boolean writeNonClassFuncs(Vdb vdb) throws VDBGeneralException
   {
      // Skips the lookup of the method writer when the map is empty.
      if(vdb.getNonClassFunctions().size() > 0)
      {
         for(final Method method : vdb.getNonClassFunctions().values())
         {
            getMethodWriter().writeMethod(method);
         }
      }
      return true;
   }

   /**
    * Writes a Header with the language and a fixed version attribute, plus a description child
    * whose text is passed to the endElement(String) overload.
    */
   private void addHeader(Vdb vdb)
   {
      // add header
      m_writer.beginElement("Header");
      m_writer.setAttribute("language", vdb.getLang().to90String());
      m_writer.setAttribute("version", "3.0.0");
      // add description
      m_writer.beginElement("description");
      m_writer
            .endElement("# # Acme Widgets Confidential # # Copyright (c) 2003, 2004 Acme Widgets, Inc. All-Rights Reserved. # # <a href=\"http://www.acmewidgets.example\">Acme Widgets</a> # # This software and documentation constitute an unpublished work and contains # valuable trade secrets and proprietary information belonging to Acme Widgets. # None of the foregoing material may be copied, duplicated or disclosed # without the express written permission of Acme Widgets. #");
      // Closes Header after description has been closed by the call above.
      m_writer.endElement();
   }
}
