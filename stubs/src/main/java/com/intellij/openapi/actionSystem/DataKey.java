// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.DataKey (not served): a typed
// data id.
package com.intellij.openapi.actionSystem;

/**
 * A typed data id.
 * @param <T> the data type.
 */
public final class DataKey<T> {

	private String m_name;

	private DataKey(String name) {
		m_name = name;
	}

	/**
	 * @param name the data id.
	 * @return a key for it.
	 */
	public static <T> DataKey<T> create(String name) {
		// A new key is made on each call, where the platform reuses one key per name; lookups
		// still go by the name.
		return new DataKey<T>(name);
	}

	/**
	 * @param context a data context.
	 * @return the data of this key in the context, or null.
	 */
	@SuppressWarnings("unchecked")
	public T getData(DataContext context) {
		return (T) context.getData(m_name);
	}
}
