package com.ibm.appscan.cli.common.model;

/**
 * A command of the command-line program, built with its arguments.
 */
public interface ICommand {

	/**
	 * Runs the command.
	 */
	void execute();

	/**
	 * @return true when the command was built with arguments and can run
	 */
	boolean canExecute();

	/**
	 * Prints the command's usage.
	 */
	void printHelp();
}
