/*
 * Defines the global help command: configure sets its name, description and one optional argument
 * with no options, createCommand builds an instance for given arguments, and execute passes each
 * argument to HelpHandler or prints general help when none is given.
 */
package com.ibm.appscan.cli.common.commands;

import com.ibm.appscan.cli.common.CLIConstants;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.cli.common.handlers.HelpHandler;
import com.ibm.appscan.common.utils.SystemUtil;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class HelpCommand extends Command implements CLIConstants
{

	private HelpHandler m_handler;
	
	public HelpCommand() {
		super();
	}
	
	public HelpCommand(String[] args) {
		super(args);
	}
	
	@Override
	public void configure() {
		setNamespace(Messages.getMessage("namespace.global"));
		setName(COMMAND_HELP);
		setDescription(Messages.getMessage("command.help.description"));
		hasOptionalArg(true);
		setOptionalArgName("command");
		setOptions(new Options(), false);
	}

	@Override
	public Command createCommand(String[] args) {
		return new HelpCommand(args);
	}

	@Override
	public void execute() {
		CommandLine cmd = getCommandLine();
		
		if (cmd == null) {
			return;
		}
		
		// The handler is created on the first execute and kept for later calls on this instance.
		if (m_handler == null) {
			m_handler = new HelpHandler();
		}
		
		String[] commands = cmd.getArgs();

		if (commands.length > 0) {
			for (int i = 0; i < commands.length; i++) {
				m_handler.printHelp(commands[i]);
			}

			return;
		}
		
		m_handler.printHelp();
	}
	
	@Override
	protected Options buildOptions() {
		return null;
	}
	
	public static boolean isHelpAlias(String command) {
		if (command != null) {
			// Matching ignores case and surrounding spaces, so " -HELP " counts on non-Windows
			// systems; on Windows only /? and /h match, and a null command never does.
			command = command.trim().toLowerCase();
			if (SystemUtil.isWindows()) {
				if (!"/?".equals(command) && !"/h".equals(command)) {
					return false;
				}
			} else {
				if (!"-h".equals(command) && !"-help".equals(command) && !"--help".equals(command)) {
					return false;
				}
			}
			return true;
		}
		
		return false;
	}
}
