package com.ibm.appscan.cli.common.model;

import java.util.Collection;

/**
 * Knows the commands of the program and builds them by name.
 */
public interface ICommandManager {

	/**
	 * @param name a command's name or alias
	 * @return true when a command answers to it
	 */
	boolean hasCommand(String name);

	/**
	 * @param name a command's name or alias
	 * @param args the command's arguments, or null to build it for its help only
	 * @return the command, or null when none answers to the name
	 */
	ICommand createCommand(String name, String[] args);

	/**
	 * @return one instance of every registered command
	 */
	Collection<ICommand> getRegisteredCommands();
}
