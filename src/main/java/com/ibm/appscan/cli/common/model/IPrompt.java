package com.ibm.appscan.cli.common.model;

/**
 * The prompt of the interactive shell: a context and a suffix.
 */
public interface IPrompt {

	/**
	 * Prints the prompt.
	 */
	void prompt();

	/**
	 * Goes back to the default context and suffix.
	 */
	void reset();

	/**
	 * @param context the new context
	 * @param suffix the new suffix
	 */
	void update(String context, String suffix);

	/**
	 * @param context the new default context
	 * @param suffix the new default suffix
	 */
	void updateDefaults(String context, String suffix);
}
