/*
 * Holds an agent's settings as a map from property name to AgentProperty, where each property is a
 * value with an updatable flag and a recorded type name. load runs the subclass's
 * migrateOldConfiguration and then parses a JSON file. A custom Jackson deserializer rebuilds each
 * property as a Boolean, a list of strings or a string. updateConfig merges a newer configuration
 * against the loaded one, keeping the old entry wherever the new one is not updatable, and writes
 * the result to config.json. The map is shared state: load or setAgentProperties sets it, and the
 * other methods read it.
 */
package com.ibm.appscan.saas.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.JsonUtil;
import com.ibm.android.analyzer.common.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AgentConfig {
	
	/**
	 * Relative path, so saveToFile writes into the process's current working directory.
	 */
	public static final String CONFIG_JSON = "config.json";

	public static final String WEB_SERVICE_HOST = "websrvicehost";
	public static final String BY_PASS_SSL = "byPassSSL";
	public static final String WEB_SERVICE_MANAGEMENT = "webServiceManagement";

	/**
	 * A single setting; equals and hashCode compare the type name, the updatable flag and the
	 * value together, so two properties with equal values but different flags are not equal.
	 */
	public static class AgentProperty<T> {

		protected boolean updatable;
		protected T value;
		protected String type;

		public AgentProperty() {
		}

		/**
		 * The value must be non-null, since its runtime class gives the stored type name; a
		 * Boolean true yields type java.lang.Boolean.
		 */
		public AgentProperty(final boolean updatable, final T value) {
			this.updatable = updatable;
			this.value = value;
			this.type = value.getClass().getCanonicalName();
		}

		public boolean isUpdatable() {
			return updatable;
		}
		
		@Override
		public String toString() {
			return String.valueOf(value);
		}

		public T getValue() {
			return value;
		}

		public void setValue(T value) {
			this.value = value;
		}

		public String getType() {
			return type;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			// Uses the same constants as Boolean.hashCode for true and false.
			result = prime * result + (updatable ? 1231 : 1237);
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			AgentProperty<T> other = (AgentProperty<T>) obj;
			if (type == null) {
				if (other.type != null)
					return false;
			} else if (!type.equals(other.type))
				return false;
			if (updatable != other.updatable)
				return false;
			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}
	}

	/**
	 * Non-static inner class so deserialize can call this instance's getAgentProperty, which
	 * subclasses may override.
	 */
	protected class AgentPropertyDeserializer extends
			JsonDeserializer<AgentProperty<?>> {
		@Override
		public AgentProperty<?> deserialize(JsonParser jp,
				DeserializationContext arg1) throws IOException,
				JsonProcessingException {
			// Reads the whole property object as a tree first, because getAgentProperty inspects
			// the type field and the shape of value before choosing how to read it.
			JsonNode node = jp.getCodec().readTree(jp);
			return getAgentProperty(node);
		}
	}

	// Log tag
	@JsonIgnore
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Null until load succeeds or setAgentProperties is called.
	 */
	protected Map<String, AgentProperty<?>> agentProperties;

	protected abstract void migrateOldConfiguration()
			throws FileNotFoundException, IOException;

	/*
	Migrates the old configuration first, then reads agentProperties
	from the given json config file.
	 */
	public  void load(final String configFile)
			throws FileNotFoundException, IOException {
		File configFilePath = new File(configFile);
		// Runs before parsing, and its exceptions reach the caller because it sits outside the try
		// block.
		migrateOldConfiguration();
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			SimpleModule module = new SimpleModule();
			// Registered for the raw AgentProperty class so every map value is built by
			// getAgentProperty.
			module.addDeserializer(AgentProperty.class,
					new AgentPropertyDeserializer());
			objectMapper.registerModule(module);

			TypeFactory typeFactory = objectMapper.getTypeFactory();
			MapType mapType = typeFactory.constructMapType(HashMap.class,
					String.class, AgentProperty.class);
			Map<String, AgentProperty<?>> agentProperties = objectMapper
					.readValue(configFilePath, mapType);

			setAgentProperties(agentProperties);
		} catch (IOException e) {
			Log.w(TAG,"Failed loading json config file",e);
		}
	}

	/**
	 * Needs "type", "updatable" and "value" fields. Boolean is rebuilt as Boolean and a list
	 * value as an ArrayList of strings. Every other type comes back as the node's text.
	 */
	protected AgentProperty<?> getAgentProperty(JsonNode node) {
		String type = node.get("type").asText();
		boolean updatable = node.get("updatable").asBoolean();
		// The Boolean branch is chosen by the type text, while the list branch is chosen by the
		// JSON shape of value.
		if (type.equals(Boolean.class.getCanonicalName())) {
			return new AgentProperty<Boolean>(updatable,
					node.get("value").asBoolean());
		} else if (node.get("value").isArray()) {
			ArrayList<String> values = new ArrayList<String>();
			for (JsonNode element : node.get("value")) {
				values.add(element.asText());
			}
			return new AgentProperty<ArrayList<String>>(updatable, values);
		} else {
			return new AgentProperty<String>(updatable,
					node.get("value").asText());
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getPropertyAsString(String propertyName) {
		String ret = "";
		AgentProperty<?> agentProperty = getAgentProperties().get(propertyName);
		// Lists are joined with single spaces, so a value of ["-a", "b"] yields "-a b"; any other
		// value goes through String.valueOf.
		if (agentProperty.getType().equals(ArrayList.class.getCanonicalName())) {
			ret = StringUtils.join((Iterable<String>)getAgentProperties().get(propertyName).getValue(), ' ');
		} else {
			ret = String.valueOf(getAgentProperties().get(propertyName).getValue());
		}
		return ret;
	}

	protected void saveToFile(Map<String, AgentProperty<?>> agentProperties)
			throws JsonGenerationException, JsonMappingException, IOException {
		JsonUtil.getObjectWriter().writeValue(new File(CONFIG_JSON),
				agentProperties);
	}

	/**
	 * Keys found only in the new configuration keep their new entry, keys found only here are
	 * dropped, and shared keys go through migrateEntry; if host is not updatable in the new file,
	 * the locally loaded host entry survives.
	 */
	public void updateConfig(AgentConfig newConfig) throws FileNotFoundException,
			IOException {
		for (Map.Entry<String, AgentProperty<?>> newEntry : newConfig.getAgentProperties()
				.entrySet()) {
			AgentProperty<?> oldEntry = getAgentProperties().get(
					newEntry.getKey());
			if (oldEntry == null) {
				continue;
			}
			migrateEntry(oldEntry, newEntry);
		}
		// Writes the new configuration's map, which migrateEntry has changed in place, not this
		// instance's map.
		saveToFile(newConfig.getAgentProperties());
	}

	protected void migrateEntry(AgentProperty<?> oldEntry,
			Map.Entry<String, AgentProperty<?>> newEntry) {
		// Swaps the old property into the new map entry, so a non-updatable setting keeps the
		// local value while an updatable one takes the new value.
		if (!newEntry.getValue().isUpdatable()) {
			newEntry.setValue(oldEntry);
		}
	}

	public Map<String, AgentProperty<?>> getAgentProperties() {
		return agentProperties;
	}	

	public void setAgentProperties(
			Map<String, AgentProperty<?>> agentProperties) {
		this.agentProperties = agentProperties;
	}
}
