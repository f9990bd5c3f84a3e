package com.ibm.appscan.cli.common;

public class Main
{

	/**
	 * Runs the command named by the arguments.
	 * @param args the command name and its arguments
	 */
	public static void main(String[] args)
	{
		new Main().start(args);
	}

	public void start(String[] args)
	{
		DefaultShell defaultShell = new DefaultShell();

		// Exits 1 only when a RuntimeException escapes. With no arguments it exits 0 at once.
		try {
			if (args.length > 0) {
				defaultShell.exec(args);
			} 
		} catch (RuntimeException e) {
			System.exit(1);
		}
		System.exit(0);
	}

}
