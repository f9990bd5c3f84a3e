package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.result.model.Severity;

import java.util.HashSet;
import java.util.Set;

/**
 * Supplementary advisory data used during advisory-group generation, but not XML elements themselves (ex: count).
 */
public class ArticleData
{
   int m_count;                // number of issues referencing the advisory
   int m_info = 0;
   int m_low = 0;
   int m_medium = 0;
   int m_high = 0;
   Set<String> m_tags = new HashSet<String>();
   
   ArticleData(int count)
   {
      m_count = count;
   }
   
   /**
    * Severities other than the four listed reach default and are counted nowhere.
    */
   void updateSeverity(Severity findingSev)
   {
      switch(findingSev)
      {
      case Informational:
         m_info++;
         break;
      case Low:
         m_low++;
         break;
      case Medium:
         m_medium++;
         break;
      case High:
         m_high++;
         break;
      default:
         break;
      }
   }

}
