/*
 * Factory that picks the Finding subclass from the language of the FindingData's site. Java, .NET,
 * PHP, ASP, WS and C++ each get their own class, and any other language gets GenericFinding. The
 * field-based overloads build a FindingData and then funnel into the FindingData overload, so the
 * language check lives in one place.
 */
package com.ibm.appscan.assessment.model;

import com.ibm.appscan.assessment.model.finding.AspFinding;
import com.ibm.appscan.assessment.model.finding.CppFinding;
import com.ibm.appscan.assessment.model.finding.DotNetFinding;
import com.ibm.appscan.assessment.model.finding.GenericFinding;
import com.ibm.appscan.assessment.model.finding.JavaFinding;
import com.ibm.appscan.assessment.model.finding.PhpFinding;
import com.ibm.appscan.assessment.model.finding.WSFinding;
import com.ibm.appscan.assessment.processing.FindingData;
import com.ibm.appscan.common.Language;

/**
 * 
 * Finding factory
 */
public class FindingProvider
{

	public static Finding getFinding(Trace trace, String file, Site site, String note, String method, String ao, String confidence,
			String severity, String vuln_type, String propertyList, String custom, String project_name, String displayName, String publishDate, String description, String url, String score, String fixResolutionText)  {
			
		// The custom argument is not stored in this FindingData; it is only passed on to the
		// subclass constructor.
		FindingData fd = new FindingData(site, method, ao, confidence, severity, vuln_type, propertyList, project_name, displayName, publishDate, description, url, score, fixResolutionText);
		
		return getFinding(trace, file, note, custom, fd);
	}
	
	public static Finding getFinding(Trace trace, String file, Site site, String note, String method, String ao, String confidence,
			String severity, String vuln_type, String propertyList, String custom, String project_name)  {
		// Passes null for the six extended fields: display name, publish date, description, URL,
		// score and fix text.
		return getFinding(trace, file, site, note, method, ao, confidence, severity, vuln_type, propertyList, custom, project_name, null, null, null, null, null, null);
	}


	public static Finding getFinding(Trace trace, String file, String note, String custom, FindingData fd) {
		// fd and its site must be non-null, because the language is read from the site before any
		// branch.
		if(fd.getSite().getLanguage() == Language.LANGUAGE.JAVA)
		{
			// Get java finding
			return new JavaFinding(trace, file, note, custom, fd);
		}
		else if(fd.getSite().getLanguage() == Language.LANGUAGE.DOT_NET)
		{
			//Get .net finding
			return new DotNetFinding(trace, file, note, custom, fd);
		}
		else if(fd.getSite().getLanguage() == Language.LANGUAGE.PHP)
		{
			//Get PHP finding
			return new PhpFinding(trace, file, note, custom, fd);
		}
		else if(fd.getSite().getLanguage() == Language.LANGUAGE.ASP)
		{
			//Get Asp finding
			return new AspFinding(trace, file, note, custom, fd);
		}
		else if(fd.getSite().getLanguage() == Language.LANGUAGE.WS)
		{
			//Get ws finding type
			return new WSFinding(trace, file, note, custom, fd);
		}
		else if(fd.getSite().getLanguage() == Language.LANGUAGE.C_PLUS_PLUS)
		{
			//Get cpp finding type
			return new CppFinding(trace, file, note, custom, fd);
		}
		else
		{
			//Get generic finding type
			return new GenericFinding(trace, file, note, custom, fd);
		}
	}
	
	/**
	 * Passes f's own Trace and FindingData objects rather than copies. The exclusion flag and
	 * divergence id are not among the arguments.
	 */
	public static Finding getFinding(Finding f) {
		return getFinding(f.getTrace(), f.getFile(), f.getNote(), Boolean.toString(f.getData().isCustom()), f.getData());
	}
}
