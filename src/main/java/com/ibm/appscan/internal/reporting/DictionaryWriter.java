/*
 * Serializes a ResourceBundle as a dictionary element of item entries keyed by id, after an
 * optional XML comment taken from the bundle's COMMENT key.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.xml.stream.XMLStreamException;

public class DictionaryWriter
{
   private static final String COMMENT = "COMMENT"; //$NON-NLS-1$
   
   // elements
   private static final String E_DICTIONARY = "dictionary";
   private static final String E_ITEM = "item";
   
   // attributes
   private static final String A_ID = "id";

   public static void write(StAXWriter writer, ResourceBundle dictionary) throws XMLStreamException
   {
      if (dictionary.containsKey(COMMENT))
         writer.insertComment(dictionary.getString(COMMENT));
      writer.beginElement(E_DICTIONARY);
      
      // Keys are copied and sorted so item order is alphabetical and independent of the order the
      // bundle returns them. The COMMENT key is skipped because it was already emitted as an XML
      // comment.
      List<String> s = new ArrayList<String>(dictionary.keySet());
      Collections.sort(s);
      for (String key : s)
      {
         if (!(COMMENT.equals(key)))
         {
            writer.beginElement(E_ITEM);
            writer.setAttribute(A_ID, key);
            writer.endElement(dictionary.getString(key));
         }
      }
      writer.endElement();
      writer.flush();
   }
}
