/*
 * Writes the cause-group subtree: one item per advisory article with a non-empty cause, in the
 * sorted key order of Advisories. Each item has the cause text as content and an id from
 * RefHelper.getCauseRefID, which advisory items point to from their causes element.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.kb.Article;

import javax.xml.stream.XMLStreamException;

/**
 * Generator of cause-group subtree.
 */
public class CauseGroupWriter
{
   // elements
   private static final String E_CAUSE_GROUP = "cause-group";
   private static final String E_ITEM = "item";
   
   // attributes
   private static final String A_ID = "id";

   static void write(StAXWriter writer, Advisories advisories) throws XMLStreamException
   {
      writer.beginElement(E_CAUSE_GROUP);
      for (Article art : advisories.getArticles())
      {
         String cause = art.getCause();
         if (cause.isEmpty())
            continue;
         writer.beginElement(E_ITEM);
         writer.setAttribute(A_ID, RefHelper.getCauseRefID(art));
         writer.endElement(cause);
         writer.flush();
      }
      writer.endElement();
   }
}
