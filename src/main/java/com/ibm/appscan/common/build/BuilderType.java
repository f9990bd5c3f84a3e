/*
 * Describes one kind of builder and makes its definitions: autoCreate asks the subclass's
 * canHandle for properties, makes a blank definition with create, and initializes it with the path
 * as its name. A type is identified by its definition class's fully qualified name.
 */
package com.ibm.appscan.common.build;

import java.util.Map;

/**
 * A kind of builder. Builder files name it by its id, the class name of its definitions; it can
 * also make a definition on the fly from a path it recognizes.
 * @param <T> the definitions it makes
 */
public abstract class BuilderType<T extends BuilderDefinition> {

	private Class<T> m_definitionClass;

	/**
	 * @param displayName the name shown to users; not kept
	 * @param definitionClass the class of its definitions
	 */
	protected BuilderType(String displayName, Class<T> definitionClass) {
		// The display name is dropped, so getID is the only identity a type keeps.
		m_definitionClass = definitionClass;
	}

	/**
	 * @return the id: the class name of its definitions
	 */
	public String getID() {
		return m_definitionClass.getName();
	}

	/**
	 * @param path a builder name or path
	 * @return the properties of a definition for it, or null if this type does not handle it
	 */
	protected abstract Map<String, String> canHandle(String path);

	/**
	 * @return a new, unconfigured definition
	 */
	public abstract T create();

	/**
	 * Makes a definition for a name or path that this type recognizes.
	 * @param path a builder name or path
	 * @return the configured definition, or null
	 */
	public T autoCreate(String path) {
		// A null map means the path is not this type's; an empty map still goes on to create and
		// init.
		Map<String, String> properties = canHandle(path);
		if (properties == null)
			return null;
		T definition = create();
		// A definition whose init rejects the properties is discarded, and null is returned, the
		// same as for an unrecognized path.
		return definition.init(path, properties) ? definition : null;
	}
}
