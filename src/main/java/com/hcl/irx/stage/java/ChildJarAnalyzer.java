/*
 * Runs JarAnalyzer's shared entry scan on a nested archive; its teardown is empty, so no
 * extraction pass or dependency report follows.
 */
package com.hcl.irx.stage.java;

import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.json.JSONObject;

public class ChildJarAnalyzer extends JarAnalyzer 
{

	
	public ChildJarAnalyzer(String name, JSONObject memory_stats, File file) throws IOException, ExclusionException
	{
		super(name, memory_stats, file);
	}

	
	@Override
	protected void tearDownProcess() 
	{
		//do nothing
	}

}
