/*
 * Checks the shell both as a command runner and as an interactive loop. exec runs one command and
 * writes to the given output stream, so help and an unknown command can be checked in the same
 * process. run reads commands from standard input, so it is tested in a child JVM started through
 * ShellDriver. The child runs once with a short script ending in exit and once with no input at
 * all.
 */
package com.ibm.appscan.cli.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DefaultShellTest {

	@Test
	public void helpListsCommandsAndUnknownCommandFallsBackToHelp() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultShell shell = new DefaultShell(new ByteArrayInputStream(new byte[0]), out, new ByteArrayOutputStream());

		shell.exec(new String[] { "help" });
		String help = out.toString(StandardCharsets.UTF_8);
		assertTrue(help, help.contains(Messages.getMessage("namespace.global")));
		assertTrue(help, help.contains("exit/quit"));

		out.reset();
		// An unknown command prints command.invalid first and then the help page.
		shell.exec(new String[] { "nosuch" });
		String text = out.toString(StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith(Messages.getMessage("command.invalid", "nosuch")));
		assertTrue(text, text.contains(Messages.getMessage("command.help.page.description")));
	}

	/** Runs the interactive shell in its own process, as a user at a terminal would. */
	@Test
	public void runReadsLinesUntilExit() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				"-Dappscan.install.dir=" + System.getProperty("appscan.install.dir"), ShellDriver.class.getName());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// The script holds help, a blank line, help for the help command itself, and exit.
		p.getOutputStream().write("help\n\nhelp help\nexit\n".getBytes(StandardCharsets.UTF_8));
		// Closing the child's input marks the end of input, so the shell cannot wait on it
		// forever.
		p.getOutputStream().close();
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(text, 0, p.waitFor());
		assertTrue(text, text.startsWith(Messages.getMessage("welcome.default", "help")));
		assertTrue(text, text.contains(Messages.getMessage("command.help.page.description")));
		assertTrue(text, text.contains(Messages.getMessage("command.help.description")));
		// Bye as the last output shows that exit ended the loop.
		assertTrue(text, text.trim().endsWith("Bye"));

		p = pb.start();
		// Here the input closes at once with no exit command. The shell must still stop at the end
		// of input, and the child must exit with 0.
		p.getOutputStream().close();
		p.getInputStream().readAllBytes();
		assertEquals(0, p.waitFor());
	}

	/** The program a user would start for the interactive shell. */
	public static class ShellDriver {
		public static void main(String[] args) {
			new DefaultShell(System.in, System.out, System.err).run();
			// Exits with 0 once run returns, which the test checks as the exit code.
			System.exit(0);
		}
	}
}
