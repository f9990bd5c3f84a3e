/*
 * Finds command prototypes through ServiceLoader, keeps those that opt in, and resolves names or
 * aliases to them. Building a runnable command is left to the prototype's createCommand.
 */
package com.ibm.appscan.cli.common.components;

import com.ibm.appscan.cli.common.model.ICommand;
import com.ibm.appscan.cli.common.model.ICommandManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Holds one prototype of each command listed in
 * META-INF/services/com.ibm.appscan.cli.common.components.Command, and builds commands from them.
 */
public class CommandManager implements ICommandManager {

	private List<ICommand> m_commands = new ArrayList<ICommand>();

	/**
	 * Registers every listed command whose shouldRegister() is true.
	 */
	public CommandManager() {
		// ServiceLoader builds each provider with its public no-argument constructor, which is why
		// every command has one. This class's own loader is used, not the thread's.
		for (Command command : ServiceLoader.load(Command.class, CommandManager.class.getClassLoader())) {
			if (command.shouldRegister())
				m_commands.add(command);
		}
	}

	private Command find(String name) {
		if (name == null)
			return null;
		for (ICommand cmd : m_commands) {
			Command command = (Command) cmd;
			// The first match in load order wins, so a duplicate name or alias hides any later
			// command.
			if (name.equals(command.getName()) || name.equals(command.getAlias()))
				return command;
		}
		return null;
	}

	@Override
	public boolean hasCommand(String name) {
		return find(name) != null;
	}

	@Override
	public ICommand createCommand(String name, String[] args) {
		Command prototype = find(name);
		return prototype == null ? null : prototype.createCommand(args);
	}

	@Override
	public Collection<ICommand> getRegisteredCommands() {
		// The live list is returned, not a copy.
		return m_commands;
	}
}
