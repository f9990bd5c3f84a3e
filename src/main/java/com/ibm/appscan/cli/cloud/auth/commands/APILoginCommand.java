/*
 * Defines the api_login command, which logs in with an API key and secret through the base login
 * command's option parsing, overriding only the -u and -P labels and help text and handing the
 * parsed values to the shared handler as a federated login.
 */
package com.ibm.appscan.cli.cloud.auth.commands;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginType;
import com.ibm.appscan.cli.common.components.Command;

/**
 * This class will be invoked when running an api_login command. Note that the API login command requires "-u" (key) and "-P" (secret).
 * See {@link LoginCommand} for more details.
 *
 */
public class APILoginCommand extends LoginCommand {
	public APILoginCommand() {
		super();
	}

	public APILoginCommand(String[] arguments) {
		super(arguments);
	}

	@Override
	public boolean shouldRegister() {
		return true;
	}

	@Override
	public void configure() {
		setNamespace(Messages.getMessage("command.cloud.auth.namespace"));
		setName("api_login");
		setDescription(Messages.getMessage("command.login.api.description"));
		setOptions(buildOptions(), false); 
	}

	@Override
	public Command createCommand(String[] arguments) {
		return new APILoginCommand(arguments);
	}

	@Override
	protected void execute(String username, char[] password, boolean persist, boolean acceptssl, String server) {
		// The handler takes acceptSSL before persist, the reverse of this method's parameters, so
		// they are passed swapped; a null server makes the handler resolve one from the key.
		m_handler.login(username, password, acceptssl, persist, LoginType.ASoC_Federated, null, server);
	}
	
	@Override
	protected String getUsernameName() {
		return Messages.getMessage("command.login.key.name");
	}
	
	@Override
	protected String getUsernameDesc() {
		return Messages.getMessage("command.login.key.description");
	}
	
	@Override
	protected String getPasswordName() {
		return Messages.getMessage("command.login.secret.name");
	}
	
	@Override
	protected String getPasswordDesc() {
		return Messages.getMessage("command.login.secret.description");
	}
}
