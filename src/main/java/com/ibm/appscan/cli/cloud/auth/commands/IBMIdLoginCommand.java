/*
 * Adds the scx_login command in the cloud auth namespace, which sends the parsed credentials and
 * connection settings to the handler's IBM ID login; createCommand builds a new instance bound to
 * the given arguments.
 */
package com.ibm.appscan.cli.cloud.auth.commands;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.common.components.Command;

public class IBMIdLoginCommand extends LoginCommand {

	public IBMIdLoginCommand() {
		super();
	}

	public IBMIdLoginCommand(String[] args) {
		super(args);
	}
	
	public void configure() {
		setNamespace(Messages.getMessage("command.cloud.auth.namespace")); //$NON-NLS-1$
		setName("scx_login"); //$NON-NLS-1$
		setDescription(Messages.getMessage("command.login.scx.description")); //$NON-NLS-1$
		setOptions(buildOptions(), false);		
	}

	@Override
	public Command createCommand(String[] args) {
		return new IBMIdLoginCommand(args);
	}
	
	@Override
	protected void execute(String username, char[] password, boolean persist, boolean acceptssl, String service_url){
		m_handler.loginWithIBMID(username, password, persist, acceptssl, service_url);
	}

}
