/*
 * Helpers used by the triage pages to classify divergent nodes, build display names for fixes and
 * vulnerability types, normalize paths, and find a finding by its ID. A finding's ID is the
 * decimal text of its hashCode; findFinding matches against it, and TraceServlet and CSSUtil use
 * it for lookups.
 */
package com.ibm.appscan.triage.utils;

import com.ibm.appscan.internal.reporting.util.DisplayUtil;
import com.ibm.appscan.result.model.IDivergentNode;
import com.ibm.appscan.result.model.ISite;
import com.ibm.appscan.result.model.IVulnerabilityFinding;
import com.ibm.appscan.result.model.IVulnerabilityFindingProvider;
import com.ibm.appscan.result.model.IVulnerabilityType;
import com.ibm.appscan.triage.Messages;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Utility class for AppScan Triage.
 */
public class TriageUtil
{
  /**
   * Whether or not a divergent node is for API usage.
   * 
   * @param node the divergent node
   * @return true = yes
   */
  public static boolean isUsage(IDivergentNode node)
  {
    // '{' ==> "API Usage"
    return node.getSignature().indexOf('{') > -1;
  }
  
  /**
   * Whether or not a divergent node is OpenSource vulnerabilities
   * 
   * @param node the divergent node
   * @return true if its first finding is of the OpenSource vulnerability type
   */
  public static boolean isOpenSource(IDivergentNode node)
  {
	Collection<IVulnerabilityFinding> findings = node.getVulnerabilityFindings();
	Iterator<IVulnerabilityFinding> i = findings.iterator();
	// Only the first finding in iteration order is checked, and a node with no findings returns
	// false.
	return i.hasNext() && i.next().getVulnerabilityType().getName().equals("Vulnerability.OpenSource");
  }
  
  /**
   * Format the name of the fix for the divergent node.
   * This is either "Use of" or "Implementation of" the shortened signature,
   * or the ungrouped label for ungrouped nodes.
   * 
   * @param node the divergent node
   * @param isUsage whether the node is for API usage
   * @param locale the locale for the formatted string
   * @return the formatted name of the fix for the divergent node
   */
  public static String formatFixName(IDivergentNode node, boolean isUsage, Locale locale)
  {
    String signature = node.getSignature();
    
    // Ungrouped nodes get the localized ungrouped label without any finding being looked at.
    if (signature.startsWith("Unique_")) // ungrouped key
      return Messages.get(locale).UNGROUPED;
    
    // The first finding is used as the site for shortening, so a grouped node must have at least
    // one finding, or iterator().next() throws NoSuchElementException; the cast also requires that
    // finding to be an ISite.
    signature = DisplayUtil.shortenSignature((ISite) node.getVulnerabilityFindings().iterator().next(), node.getSignature());

    return Messages.bind(isUsage ? Messages.get(locale).USE_OF : Messages.get(locale).IMPL_OF, signature);
  }

  /**
   * Format the name of a vulnerability type.
   * This name strips away the string before the first '.'
   * and for 'Vulnerability.Info' returns null.
   * 
   * @param name the vulnerability name
   * @return the leaf name of the vulnerability
   */
  public static String formatTypeName(String name)
  {
    // The comparison is case-insensitive, so VULNERABILITY.INFO also yields null, and callers must
    // handle that null.
    if ("Vulnerability.Info".equalsIgnoreCase(name))
      return null;

    // Only the part before the first dot is removed, so "Vulnerability.OpenSource" becomes
    // "OpenSource" and "A.B.C" gives "B.C"; with no dot, indexOf gives -1 and the whole name is
    // kept.
    return name.substring(name.indexOf('.') + 1);
  }
  
  /**
   * Format the name of a vulnerability type.
   * This name strips away the string before the first '.'
   * and for 'Vulnerability.Info' returns null.
   * 
   * @param type the vulnerability type
   * @return the leaf name of the vulnerability
   */
  public static String formatTypeName(IVulnerabilityType type)
  {
    return formatTypeName(type.getName());
  }
  
  /**
   * Replace backslashes in a path with forward slashes.
   * 
   * @param path the path
   * @return the path with forward slashes
   */
  public static String fixPath(String path)
  {
    // Only the separator characters are swapped; drive letters and doubled slashes stay as they
    // are.
    return path.replace('\\', '/');
  }
  
  /**
   * Searches the vulnerability finding that matches the id
   * @param provider the provider of the findings
   * @param id the hash code of the finding
   * @return the vulnerability finding or null
   */
  public static IVulnerabilityFinding findFinding(IVulnerabilityFindingProvider provider, String id)
  {
    for (IVulnerabilityFinding finding : provider.getVulnerabilityFindings())
    {
      // This is a linear scan comparing the hash code text, so a null id never matches, and when
      // two findings share a hash code, the first in iteration order is returned.
      if ((finding.hashCode()+"").equals(id))
        return finding;
    }
    
    return null;
  }
}
