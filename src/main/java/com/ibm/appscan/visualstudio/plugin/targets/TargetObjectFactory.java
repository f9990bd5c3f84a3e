package com.ibm.appscan.visualstudio.plugin.targets;

import com.hcl.appscan.sdk.logging.DefaultProgress;
import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.visualstudio.plugin.Messages;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.json.JSON;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Target factory which creates target(s) from the properties of a target.
 * 
 *
 */
public class TargetObjectFactory {

	private static IProgress m_progress = new DefaultProgress();
	/**
	 * Shared by all calls; getProjectAssemblies replaces the list and addAssemblyToList appends to
	 * it, so calls must not overlap.
	 */
	static Set<IScanFile> m_files = new LinkedHashSet<IScanFile>();
	private static List<String> m_projectAssemblies;
	
	/**
	 * Get the ISASTTargets described by the given properties.
	 * @param props The target properties
	 * @return The created targets
	 */
	public static List<ISASTTarget> getTargetObjects(Properties props)
	{
		String output = null;
		String projectFile = null;
		List<ISASTTarget> targetObjects = new ArrayList<ISASTTarget>();
		
		// remove takes the key out of props so it isn't passed on as a target property; "output"
		// wins when both keys are present, and with neither the list stays empty.
		if((output = (String) props.remove("output")) != null){
			targetObjects = createDotNetTarget(new File(output), props);
		} else if((projectFile = (String) props.remove("project_file")) != null){
			targetObjects = createCppTarget(new File(projectFile), props);
		}
		
		return targetObjects;
	}

	/**
	 * The input file can be either a .deps.json file, a assembly file or the output folder 
	 * @param file The .deps.json file, assembly file or output folder
	 * @param props The target properties
	 * @return The created targets
	 */
	private static List<ISASTTarget> createDotNetTarget(File file, Properties props)
	{
		ArrayList<ISASTTarget> targetObjects = new ArrayList<ISASTTarget>();
		
		// A .deps.json file marks a published .NET Core app, which is scanned from the folder that
		// contains it.
		if(file.isFile() && file.getName().endsWith(".deps.json"))
		{
			targetObjects.addAll(createPublishedCoreAppTarget(file.getParentFile(), props));
		}
		else if(file.isFile())
		{
			targetObjects.add(new DotNetAssemblyTarget(file, props));
		}
		else if(file.isDirectory())
		{
			DotNetAssemblyTarget dotNetAssemblyTarget = new DotNetAssemblyTarget(file, props);
			// System and Microsoft assemblies are excluded by pattern as well as by the file
			// filter below.
			dotNetAssemblyTarget.getExclusionPatterns().add("System.*");
			dotNetAssemblyTarget.getExclusionPatterns().add("Microsoft.*");
			
			// Get all .exe's and .dll's that are in the folder, excluding "System." and "Microsoft." assemblies and SecurityAttributes.dll
			File[] assemblies = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return (name.endsWith(".exe") || name.endsWith(".dll")) && !name.startsWith("System.") && !name.startsWith("Microsoft.") && !name.equalsIgnoreCase("SecurityAttributes.dll");
				}
			});
			
			// Get the list of references from the target properties
			String refs = props.getProperty("references", "");
			// references is a ';'-separated list of paths, and only file names are compared, e.g.
			// a path ending in Foo.dll matches Foo.dll. An empty value gives one empty name, which
			// matches no assembly.
			List<String> references = Arrays.asList(refs.split(";")); 
			HashMap<String,Integer> referenceMap = new HashMap<String,Integer>();
			for(String ref : references)
				referenceMap.put(new File(ref).getName(), 0);
			
			// For each assembly, check to see if it's in the list of references extracted above.  If it's a reference, exclude it
			// from the scan.  If it's not a reference, it's part of the project and should be included.
			for(File assembly : assemblies)
			{
				if(referenceMap.containsKey(assembly.getName()))
					dotNetAssemblyTarget.getExclusionPatterns().add(assembly.getName());
				else
					dotNetAssemblyTarget.getInclusionPatterns().add(assembly.getName());
			}
			
			// Files ending in .PrecompiledViews.dll are added to the inclusions without checking
			// the reference list.
			File[] files = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".PrecompiledViews.dll");
				}
			});
			if(files != null && files.length > 0){
				for(File f: files)
					dotNetAssemblyTarget.getInclusionPatterns().add(f.getName());
			}
			
			targetObjects.add(dotNetAssemblyTarget);
		}
		else
		{
			// Output that is neither a file nor a directory yields no target; the message points
			// to vs.log.
			m_progress.setStatus(new Message(1, Messages.getMessage("output.missing.error", file.getAbsolutePath(), "vs.log")));
		}
		
		return targetObjects;
	}
	
	/**
	 * Returns a C/C++ project target
	 * @param file The project file
	 * @param props The target properties
	 * @return The created targets
	 */
	private static List<ISASTTarget> createCppTarget(File file, Properties props)
	{
		ArrayList<ISASTTarget> targetObjects = new ArrayList<ISASTTarget>();
		String version = props.getProperty("vs_version");
		String sources = props.getProperty("sources");
		
		try
		{
			// Toolset versions 14.1 and later are not supported
			if(version != null && Double.parseDouble(version) >= 14.1)
				m_progress.setStatus(new Message(1, Messages.getMessage("cpp.project.not.supported", file.getName())));
			else if(sources == null || sources.trim().equals(""))
				m_progress.setStatus(new Message(1, Messages.getMessage("project.missing.sources")));
			else
				targetObjects.add(new CPlusPlusTarget(file, props));
		}
		catch(NumberFormatException e)
		{			
			// A version that isn't a number lands here; a blank version gets the unknown-toolset
			// message instead.
			if(version != null && !version.trim().equals(""))
				m_progress.setStatus(new Message(1, Messages.getMessage("toolset.not.supported", version, file.getName())));
			else
				m_progress.setStatus(new Message(1, Messages.getMessage("toolset.unknown", file.getName())));
		}
					
		return targetObjects;
	}

	/**
	 * Scan for a published .NET Core application to see if it should be wrapped by a DotNetAssemblyTarget
	 * @param directory The directory to scan for a .deps.json
	 * @return A List of targets
	 */
	public static List<ISASTTarget> createPublishedCoreAppTarget(File directory, Properties props) {
		List<ISASTTarget> targetObjects = new ArrayList<ISASTTarget>();
		List<String> referenceNames = new ArrayList<String>();
		
		// props may be null, in which case the reference list stays empty and every project
		// assembly is included.
		if(props != null) {
			String refs = props.getProperty("references", "");
			List<String> references = Arrays.asList(refs.split(";"));

			for (String reference : references) {
				referenceNames.add(new File(reference).getName());
			}
		}
		
		DotNetAssemblyTarget dotNetAssemblyTarget = new DotNetAssemblyTarget(directory, props);
		
		//look for all .deps.json files in the directory and add every assembly to the inclusion/exclusion patterns
		File[] depsJsons = directory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".deps.json");
			}
		});
		
		// A folder with no .deps.json gives an empty list rather than a target.
		if(depsJsons == null || depsJsons.length == 0)
			return targetObjects;
		
		// Assemblies from every .deps.json go into the one target; a file that can't be read or
		// parsed is skipped.
		for(File depsJson : depsJsons) {
			try {
				for(String assembly : getProjectAssemblies(depsJson)) {
					String name = new File(assembly).getName();
					if(referenceNames.contains(name))
						dotNetAssemblyTarget.getExclusionPatterns().add(name);
					else
						dotNetAssemblyTarget.getInclusionPatterns().add(name);
				}		
			} catch(JSONException|IOException e) {
				//skip .deps.json files that cannot be read or parsed
			}
		}
		
		File[] files = directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".PrecompiledViews.dll");
			}
		});
		if(files != null && files.length > 0){
			for(File f: files)
				dotNetAssemblyTarget.getInclusionPatterns().add(f.getName());
		}
		
		targetObjects.add(dotNetAssemblyTarget);
		
		return targetObjects;
	}
	
	/**
	 * Read the deps json for project assembly names
	 * @param depsJson The deps.json
	 * @return The .NET assemblies that are built for the project
	 * @throws IOException If the file cannot be parsed
	 * @throws JSONException If the json is invalid
	 */
	public static ArrayList<String> getProjectAssemblies(File depsJson)
			throws IOException, JSONException {
		
		// A file that fails this check leaves m_projectAssemblies as it was, and that list is
		// returned.
		if(depsJson.exists() && depsJson.getName().endsWith(".deps.json"))
		{
			FileReader reader = new FileReader(depsJson);
			// Each accepted file starts a new list, so results from earlier files don't carry
			// over.
			m_projectAssemblies = new ArrayList<String>();

			try {
				// libraries with "type" : "project" are the assemblies built for the project
				JSONObject json = (JSONObject) JSON.parse(reader);
				JSONObject libraries = (JSONObject)json.get("libraries");
	
				for(Object key : libraries.keySet()) {
					JSONObject lib = (JSONObject)libraries.get(key);
					// Only libraries whose type is "project" count; the key has the form
					// "Name/Version".
					if(lib.getString("type").equalsIgnoreCase("project")) {
						addAssemblyToList(depsJson, key.toString());
					}
				}
			} finally {
				// The reader is closed even when parsing or a cast fails.
				reader.close();
			}
		} else {
			m_progress.setStatus(new Message(1, Messages.getMessage("deps.json.invalid", depsJson.getAbsolutePath())));
		}
		
		return (ArrayList<String>)m_projectAssemblies; 
	}
	
	/**
	 * Add the name of the assembly to the project assembly list
	 * @param depsJson The deps.json file
	 * @param name The .NET assembly as called out in the deps.json
	 */
	private static void addAssemblyToList(File depsJson, String name) {
		//strip the version number off the name
		name = name.substring(0,name.indexOf("/"));
		// Example: the key "MyApp/1.0.0" gives "MyApp", which is looked up as MyApp.dll and then
		// MyApp.exe beside the .deps.json; if neither file exists, nothing is added.
		File assembly = new File(depsJson.getParentFile(), name + ".dll");
		if(assembly.isFile()) {
			m_projectAssemblies.add(assembly.getAbsolutePath());
		} else {
			assembly = new File(depsJson.getParentFile(), name + ".exe");
			if(assembly.isFile())
				m_projectAssemblies.add(assembly.getAbsolutePath());
		}
	}
}
