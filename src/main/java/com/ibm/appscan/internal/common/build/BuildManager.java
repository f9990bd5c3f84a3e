/*
 * Keeps a registry of builder types found through ServiceLoader and a name-keyed map of builder
 * definitions, read from ".builder" files in the config "builders" directory or registered at
 * runtime. The constructor loads the types first and then calls reload, which clears the
 * definitions and passes each file in the directory through load. load parses a file with a
 * BuilderReader that is handed this manager. A name lookup that finds no definition asks each
 * builder type to auto-create one. load, reload and getBuilder synchronize on the definition map.
 */
package com.ibm.appscan.internal.common.build;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.build.BuilderDefinition;
import com.ibm.appscan.common.build.BuilderType;
import com.ibm.appscan.common.build.IBuildManager;
import com.ibm.appscan.common.logging.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.ServiceLoader;

import javax.xml.stream.XMLStreamException;

/**
 * Class for loading, managing and storing the builders.
 *
 */
public class BuildManager implements IBuildManager{
	
	/**
	 * Builder types keyed by getID(); filled only in the constructor and only read afterwards.
	 */
	private Map<String, BuilderType<? extends BuilderDefinition>> m_builderTypes = new Hashtable<String, BuilderType<? extends BuilderDefinition>>();
	/**
	 * Definitions keyed by name; a later file or registration with the same name replaces the
	 * earlier entry.
	 */
	private Map<String, BuilderDefinition> m_builders = new Hashtable<String, BuilderDefinition>();
	
	
	/**
	 * Constructor.  Loads builder types and builder definitions.
	 */
	public BuildManager(){
		// Types are loaded before reload so that the manager handed to each BuilderReader already
		// holds every discovered type; if two services share an ID, the one loaded last wins.
		for (BuilderType<?> type : ServiceLoader.load(BuilderType.class)){
			m_builderTypes.put(type.getID(), type);
		}
		reload();
	}
	
	@Override
	public void load(File file){
		// Null, a directory, or a file without the extension is skipped silently, with nothing
		// logged.
		if (file == null || file.isDirectory())
			return;
		
		String filename = file.getName();
		// The lower-case comparison also accepts names such as "X.BUILDER".
		if (!filename.toLowerCase().endsWith(".builder")) //$NON-NLS-1$
			return;

		// When called from reload, the lock on the map is already held, and Java monitors are
		// reentrant.
		synchronized (m_builders){
			BuilderReader reader = new BuilderReader(file, this);
			try {
				reader.read();
				BuilderDefinition builder = reader.getBuilder();
				if (builder != null){
					m_builders.put(builder.getName(), builder);
					// Returning here means the warning below is logged only on failure: a null
					// builder or either exception falls through, so a failed parse logs the
					// exception and then the warning.
					return;
				}
			} catch (FileNotFoundException e){
				CommonCore.getLogManager().log(new Message(e));
			} catch (XMLStreamException e){
				CommonCore.getLogManager().log(new Message(e));
			}
			// reached when no builder could be read from the file
			CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.builder", filename))); //$NON-NLS-1$
		}
		
	}
	
	@Override
	public void reload(){
		synchronized (m_builders){
			// Clearing first drops definitions from deleted files and any added through register.
			m_builders.clear();
			
			File config = new File(CommonCore.getDirectoryLocator().getConfig(), "builders"); //$NON-NLS-1$
			// listFiles returns null if the directory is missing or unreadable, which leaves the
			// manager with no definitions.
			File[] files = config.listFiles();
			
			if (files == null)
				return;
			
			for (File file : files)
				load(file);
		}
	}
	
	@Override
	public boolean register(String builderName, BuilderDefinition builder, Map<String,String> properties){
		// The definition is stored under the given builderName, not builder.getName(), and only if
		// init succeeds.
		if (!builder.init(builderName, properties))
			return false;
		m_builders.put(builderName, builder);
		return true;
	}
	
	@Override
	public Collection<BuilderDefinition> getBuilders(){
		// A read-only view backed by the live map, so it reflects later loads and registrations.
		return Collections.unmodifiableCollection(m_builders.values());
	}
	
	@Override
	public boolean hasBuilder(String builderName){
		return m_builders.containsKey(builderName);
	}
	
	@Override
	public BuilderDefinition getBuilder(String name){
		synchronized (m_builders){
			// Auto-created definitions are returned but never cached, so each miss asks the types
			// again. The first type in the Hashtable's unspecified order that returns non-null
			// wins. If none does, the get below returns null.
			if (!m_builders.containsKey(name)){
				// check dynamic builders
				for (BuilderType<? extends BuilderDefinition> builderType : m_builderTypes.values()){
					BuilderDefinition def = builderType.autoCreate(name);
					if (def != null)
						return def;
				}
			}
			return m_builders.get(name);
		}
	}
	
	@Override
	public Collection<BuilderType<? extends BuilderDefinition>> getBuilderTypes(){
		return Collections.unmodifiableCollection(m_builderTypes.values());
	}
	
	@Override
	public boolean hasBuilderType(String builderTypeId){
		return m_builderTypes.containsKey(builderTypeId);
	}
	
	@Override
	public BuilderType<? extends BuilderDefinition> getBuilderType(String builderTypeId){
		return m_builderTypes.get(builderTypeId);
	}
}
