/*
 * Emits the content element, a fixed sequence of flag children, each set to "1" or "0", telling
 * the report which sections to render. Some flags mirror ReportConfig switches through translate,
 * while others are hard-coded regardless of configuration.
 */
package com.ibm.appscan.internal.reporting;

import com.ibm.appscan.common.xml.StAXWriter;
import com.ibm.appscan.reporting.ReportConfig;

import javax.xml.stream.XMLStreamException;

public class ContentWriter
{
   // elements
   private static final String E_CONTENT = "content";
   private static final String E_EXEC_SUMMARY = "executive-summary";
   private static final String E_ISSUES = "issues";
   private static final String E_TOC = "table-of-content";
   private static final String E_INTRO = "introduction";
   private static final String E_BY_URL = "by-url";
   private static final String E_RECOMMENDATIONS = "fix-recommendations";
   private static final String E_VARIANTS = "variants";
   private static final String E_REQ_RESP = "request-response";
   private static final String E_DIFF = "differences";
   private static final String E_ADVISORIES = "advisories";
   private static final String E_C_ISSUE_TYPES = "coverage-issue-types";
   private static final String E_C_ACTIVITIES = "coverage-activities";
   private static final String E_ISSUE_INFO = "issue-information";
   private static final String E_PAGE_BREAK = "page-break-after-each-issue-url";
   private static final String E_COVER_PAGE = "cover-page";
   private static final String E_PREFACE = "preface";
   
   /**
    * Maps a config switch to the flag text the report expects, so true becomes "1" and false
    * becomes "0".
    */
   private static String translate(boolean value)
   {
      return value ? "1" : "0";
   }

   /**
    * Eight of the sixteen flags come from ReportConfig and the other eight are constant. So
    * configuration cannot turn on by-url, request-response, differences, coverage or page-break
    * output, nor turn off variants or issue-information.
    */
   static void write(StAXWriter writer, ReportConfig config) throws XMLStreamException
   {
      writer.beginElement(E_CONTENT);
      
      writer.beginElement(E_EXEC_SUMMARY);
      writer.endElement(translate(config.includeExecutiveSummary()));
      
      writer.beginElement(E_ISSUES);
      writer.endElement(translate(config.includeIssues()));
      
      writer.beginElement(E_TOC);
      writer.endElement(translate(config.includeTableOfContents()));
      
      writer.beginElement(E_INTRO);
      writer.endElement(translate(config.includeIntroduction()));
      
      writer.beginElement(E_BY_URL);
      writer.endElement("0"); // Always disabled
      
      writer.beginElement(E_RECOMMENDATIONS);
      writer.endElement(translate(config.includeFixRecommendations()));
      
      writer.beginElement(E_VARIANTS);
      writer.endElement("1"); // Always enabled
      
      writer.beginElement(E_REQ_RESP);
      writer.endElement("0"); // Always disabled
      
      writer.beginElement(E_DIFF);
      writer.endElement("0"); // Always disabled
      
      writer.beginElement(E_ADVISORIES);
      writer.endElement(translate(config.includeAdvisories()));
      
      writer.beginElement(E_C_ISSUE_TYPES);
      writer.endElement("0");
      
      writer.beginElement(E_C_ACTIVITIES);
      writer.endElement("0");
      
      writer.beginElement(E_ISSUE_INFO);
      writer.endElement("1"); // Always enabled
      
      writer.beginElement(E_PAGE_BREAK);
      writer.endElement("0"); // Always disabled
      
      writer.beginElement(E_COVER_PAGE);
      writer.endElement(translate(config.includeCoverPage()));
      
      // The preface flag follows includeSample, matching the preface element that
      // FinalXMLGenerator fills from SampleWriter; it is not tied to includeIntroduction.
      writer.beginElement(E_PREFACE);
      writer.endElement(translate(config.includeSample()));
      
      // Closes content and flushes, so everything written so far is pushed to the writer's output
      // before the next subtree starts.
      writer.endElement();
      writer.flush();
   }
}
