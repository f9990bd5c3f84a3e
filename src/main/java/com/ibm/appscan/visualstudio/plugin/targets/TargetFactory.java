/*
 * Reads target descriptions from standard input and turns them into scan targets. Input is
 * key=value lines ended by a line reading EOF, and each target= line starts a new property group;
 * readData returns the groups keyed by that value. createTargets passes each group to
 * TargetObjectFactory and collects the resulting targets, so it must run before getTargets returns
 * anything.
 */
package com.ibm.appscan.visualstudio.plugin.targets;

import com.hcl.appscan.sdk.logging.DefaultProgress;
import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scan.ITarget;
import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.visualstudio.plugin.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This factory reads target data from standard input and creates targets that can be added to the Scanner
 *
 */
public class TargetFactory {
	
	private IProgress m_progress = new DefaultProgress();
	private List<ITarget> m_targets = new ArrayList<ITarget>();
	
	public List<ITarget> getTargets() {
		return m_targets;
	}
	
	/**
	 * Create the targets(s) base on the scenario
	 * 
	 */
	public void createTargets() {
		Map<String, Properties> targets = readData();
		
		if(targets == null)
		{
			return;
		}
		
		// The groups come from a HashMap, so targets are visited in no set order, and a repeated
		// target value keeps only its last group.
		for (String target : targets.keySet()) {
			Properties targetProps = targets.get(target);
			List<ISASTTarget> targetObjects = TargetObjectFactory.getTargetObjects(targetProps);
			
			for (ISASTTarget targetObject : targetObjects) {
				if(targetObject != null){
					File targetFile = targetObject.getTargetFile();
					m_progress.setStatus(new Message(0, Messages.getMessage("adding.target", targetFile.getName())));
					m_targets.add(targetObject);
				}
			}
		}
	}
	
	private Map<String, Properties> readData() {
		Map<String, Properties> targets = new HashMap<String, Properties>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		
		try {
			String target = null; 
			Properties properties = null;
			String line = null;
			
			// If input ends without an EOF line, readLine returns null and the call throws; the
			// catch keeps the groups already stored but drops the one in progress.
			while(!(line = reader.readLine()).equalsIgnoreCase("EOF")){
				// The limit of 2 keeps later '=' signs in the value, so macros=A=1 gives key
				// macros and value A=1.
				String[] prop = line.split("=", 2);
				String key = prop[0];
				String value = (prop.length == 2) ? prop[1] : "";
				
				if(key.equalsIgnoreCase("target"))
				{	
					if(target != null && properties != null)
					{
						targets.put(target, properties);
					}
					
					target = value;
					properties = new Properties();
				}
				else
				{
					properties.setProperty(key, value);
				}
			}
			
			if(target != null && properties != null)
			{
				targets.put(target, properties);
			}
		} catch (Exception e){
			m_progress.setStatus(new Exception(Messages.getMessage("error.vs.comm", e.getLocalizedMessage())));
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				//ignore
			}
		}
				
		return targets;
	}
}
