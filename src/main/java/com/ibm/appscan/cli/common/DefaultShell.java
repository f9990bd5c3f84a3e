/*
 * Runs CLI commands either from an interactive loop or from a single argument array. Both paths
 * split input into a command key and arguments, resolve them through the shared command manager
 * with help as the fallback, record the text in history, log it, and execute the command if it
 * says it can, printing any exception instead of ending the shell. run repeats prompt and read
 * until the console returns no more input.
 */
package com.ibm.appscan.cli.common;

import com.ibm.appscan.cli.common.commands.HelpCommand;
import com.ibm.appscan.cli.common.components.BaseShell;
import com.ibm.appscan.cli.common.model.ICommand;
import com.ibm.appscan.cli.common.model.ICommandManager;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.cli.common.model.IPrompt;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultShell extends BaseShell
{

	private ILogManager m_logManager = null;
	private ICommandManager m_commandManager = null;
	private IConsole m_console = null;
	private IPrompt m_prompt = null;
	private List<String> m_history = null;
	
	public DefaultShell()
	{
		m_logManager = CommonCLICore.getLogManager();
		m_commandManager = CommonCLICore.getCommandManager();
		m_console = CommonCLICore.getIOConsole();
		m_prompt = CommonCLICore.getPrompt();
		m_history = new ArrayList<String>();
	}
	
	/**
	 * The streams are set on the console shared through CommonCLICore, so they also redirect
	 * output for every other user of that console.
	 */
	public DefaultShell(InputStream in, OutputStream out, OutputStream err) {
		this();
		m_console.setInputSource(in);
		m_console.setOutputTarget(out);
		m_console.setErrorTarget(err);
	}
	
	public IPrompt getPrompt()
	{
		return m_prompt;
	}
	
	public ICommandManager getCommandManager()
	{
		return m_commandManager;
	}
	
	public ILogManager getLogger()
	{
		return m_logManager;
	}
	
	public void prompt()
	{
		m_prompt.prompt();
	}
	
	private boolean process()
	{
		String input = m_console.readInput();
		
		// End of input ends the loop; an empty line is skipped.
		if (input == null)
		{
			return false;
		}
		if (input.isEmpty())
		{
			return true;
		}
		
		// Runs of whitespace collapse to one space before the split, so "  ls   -a  x " gives [ls,
		// -a, x]; a line of only spaces becomes [""] and is then treated as an unknown command.
		String[] inputArr = input.replaceAll("\\s+", " ").trim().split(" ");
		
		// This is the key (command name) and the remaining args.  Get the command instance.
		ICommand cmd = parseCommand(inputArr);
		
		m_logManager.log(new Message(Message.INFO, Messages.getMessage("command.issuing", inputArr[0])));
		m_history.add(input);
		
		// A null command, or one whose canExecute is false, is skipped with no message, though it
		// was already logged and added to history.
		if (cmd != null && cmd.canExecute())
		{
			// execute command
			try {
				cmd.execute();
      } catch (Exception e) {
        m_logManager.log(new Message(e));
        m_console.println(e.toString());
        m_console.println(Messages.getMessage("command.execute.err", input));
      }
		} 

		return true;
		
	}
	
	private boolean process(String[] input)
	{	
		if (input == null || input.length < 1)
		{
			return true;
		}
		
		// This is the name (command name) and the remaining args.  Get the command instance.
		ICommand cmd = parseCommand(input);
		
		// full set of input, including command name
		StringBuilder builder = new StringBuilder();
		// Rejoins the arguments with single spaces for the history entry, e.g. [list, -a] becomes
		// "list -a".
		for (int i = 0; i < input.length; i++) {
			if (i > 0) {
				builder.append(" ");
			}
			builder.append(input[i]);
		}
		String inputString = builder.toString();
		
		m_logManager.log(new Message(Message.INFO, Messages.getMessage("command.issuing", input[0])));
		m_history.add(inputString);
		
		if (cmd != null && cmd.canExecute())
		{
			// execute command
			try {
				cmd.execute();
			} catch (Exception e) {
				Message message = new Message(e);
				m_logManager.log(message);
				m_console.println(message);
			}
		} 

		return true;
	}
	
	private ICommand parseCommand(String[] input)
	{
			
		// Callers guarantee at least one element: process(String[]) returns early on an empty
		// array and a split always yields one.
		String commandKey = input[0];
		
		if (!m_commandManager.hasCommand(commandKey))
		{
			// An unknown key becomes help and the remaining words go to it as arguments, so "foo
			// bar" prints the invalid-command message and then help for bar; -h or /? gives help
			// without that message.
			if (!HelpCommand.isHelpAlias(commandKey)) {
				m_console.println(Messages.getMessage("command.invalid", commandKey));
			}
			// make sure user gets useful feedback
			commandKey = "help";
		}

		// likely a valid command; build it from the current input
		String[] inputArr = Arrays.copyOfRange(input, 1, input.length);
		
		ICommand cmd = m_commandManager.createCommand(commandKey, inputArr);
		
		return cmd;
	}

	public int run() {

		m_console.println(Messages.getMessage("welcome.default", CLIConstants.COMMAND_HELP)); 
		
		boolean loopRunning = true;
		
		while (loopRunning)
		{
			prompt(); // prompt for command
			loopRunning = process();
		}

		return loopRunning ? 0 : 1;
	}

	public boolean exec(String[] args) {
		return process(args);
	}

}
