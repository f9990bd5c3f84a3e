// Stands in for the IntelliJ platform's com.intellij.openapi.application.ApplicationStarter (not
// served): a command the IDE runs instead of its window when started as "idea <command> args...".
package com.intellij.openapi.application;

/**
 * A command-line entry point of a plug-in (extension "appStarter").
 */
public interface ApplicationStarter {

	/**
	 * @return the command name, the first argument of the IDE's command line.
	 */
	String getCommandName();

	/**
	 * Called before the application is set up.
	 * @param args the whole command line, the command name first.
	 */
	void premain(String[] args);

	/**
	 * Runs the command.
	 * @param args the whole command line, the command name first.
	 */
	void main(String[] args);
}
