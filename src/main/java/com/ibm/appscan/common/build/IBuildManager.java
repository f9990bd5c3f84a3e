package com.ibm.appscan.common.build;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Holds the builder types and the builder definitions read from the builder files.
 */
public interface IBuildManager {

	/**
	 * Reads one builder file.
	 * @param file the file; other than *.builder files are skipped
	 */
	void load(File file);

	/**
	 * Drops the definitions and reads the builder files again.
	 */
	void reload();

	/**
	 * Adds a definition.
	 * @param builderName its name
	 * @param builder the definition
	 * @param properties its properties
	 * @return whether it accepted the properties and was added
	 */
	boolean register(String builderName, BuilderDefinition builder, Map<String, String> properties);

	/**
	 * @return the definitions
	 */
	Collection<BuilderDefinition> getBuilders();

	/**
	 * @param builderName a name
	 * @return whether a definition has this name
	 */
	boolean hasBuilder(String builderName);

	/**
	 * @param name a name, or a path that a builder type recognizes
	 * @return the definition, or null
	 */
	BuilderDefinition getBuilder(String name);

	/**
	 * @return the builder types
	 */
	Collection<BuilderType<? extends BuilderDefinition>> getBuilderTypes();

	/**
	 * @param builderTypeId an id
	 * @return whether a type has this id
	 */
	boolean hasBuilderType(String builderTypeId);

	/**
	 * @param builderTypeId an id
	 * @return the type, or null
	 */
	BuilderType<? extends BuilderDefinition> getBuilderType(String builderTypeId);
}
