package com.ibm.appscan.intellij.plugin.browser;

import com.ibm.appscan.intellij.plugin.browser.functions.AnnotateFunction;
import com.ibm.appscan.intellij.plugin.browser.functions.IsFixedFunction;
import com.ibm.appscan.intellij.plugin.browser.functions.OpenFileFunction;
import com.intellij.openapi.project.Project;

/*
 *  Exposes Java functions to the JavaScript in the page.
 */
public final class Bridge {
	/**
	 * Each call builds a fresh function object for this project, so no state is kept between
	 * JavaScript calls.
	 */
	private Project m_project;
	
	public Bridge(Project project){
		m_project = project;
	}

   /**
    * Opens a file in the editor
    * 
    * @param file the path to the file to open
    * @param line the line number to navigate to
    */
   public void openFile(Object file, Object line){
	   // Arguments arrive as untyped JavaScript values; conversion is left to the function
	   // objects.
	   OpenFileFunction openFile = new OpenFileFunction(m_project);   
	   openFile.runFunction(file, line);
   }

   /**
    * Determines whether an issue has been fixed
    * 
    * @param path the path to the file
    * @param api the name of the api
    * @return true if the issue has been fixed
    */
   public boolean isFixed(Object path, Object api) {
	   IsFixedFunction isFixed = new IsFixedFunction(m_project);	   
	   return isFixed.runFunction(path, api);
   }

   /**
    * Adds or removes a fixed annotation to a file
    * 
    * @param path the path
    * @param api the API
    * @param fix a flag indicating whether or not to add the annotation
    * @return whether or not the operation was successful
    */
   public boolean annotate(Object path, Object api, Object fix) {
	   AnnotateFunction annotate = new AnnotateFunction(m_project);	  
	   return annotate.runFunction(path, api, fix);
   }
}
