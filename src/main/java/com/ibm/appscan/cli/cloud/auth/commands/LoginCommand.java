package com.ibm.appscan.cli.cloud.auth.commands;

import com.ibm.appscan.cli.cloud.auth.Messages;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginHandler;
import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.components.Command;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.utils.SystemUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;

/**
 * This class provide common functionality to support the login commands, and it will be invoked when running commands like "login", "api_login".
 * <p>
 * Custom 'login'/'api_login' logic can be implemented for specific scenarios.
 * 
 * <p>
 * <b>Usage</b>: <i>[login|api_login] [options]</i> 
 * <pre>
 * 		-u <i>key/user</i>
 * 		-P <i>secret/password</i>
 * 		[-service_url <i>service_url</i>]
 * </pre>
 * 
 * <b>Where</b>:
 * <ul>
 * <li><b>key</b> is the API key to use for your session or the username (required). See {@link #getUsernameName()},{@link #getUsernameDesc()}.
 * <li><b>secret</b> is the API key secret or the password to use for authentication (required). See {@link #getPasswordName()},{@link #getPasswordDesc()}
 * <li><b>service_url</b> is the service that you want to use for your session (optional). See {@link #getServiceUrlName()},{@link #getServiceUrlDesc()}.
 * </ul>
 * 
 */
public abstract class LoginCommand extends Command{ 
	
	/**
	 * Each command instance gets its own handler. The handler picks up the shared
	 * AuthenticationProvider when it is built.
	 */
	protected LoginHandler m_handler = new LoginHandler();
	
	private static final String HTTPS = "https://"; //$NON-NLS-1$
	private static final String HTTP = "http://"; //$NON-NLS-1$
	
	public LoginCommand() {
		super();
	}

	public LoginCommand(String[] arguments) {
		super(arguments);
	}
	
	/**
	 * This method will be executed when running the login/api_login command. There are some different implementation on how to authenticate the user in different login commands/scenarios.  
	 * @param username
	 * @param password
	 * @param persist
	 * @param acceptssl
	 * @param service_url
	 */
	protected abstract void execute(String username, char[] password, boolean persist, boolean acceptssl, String service_url);

	@Override
	public void execute() {
		CommandLine cl = getCommandLine();
		// When no command line was parsed, nothing happens and no login is tried.
		if (cl == null)
			return;
		String username = null;
		String service_url = null;
		char[] password = null;
		boolean acceptssl = false;
		boolean persist = false;
		
		if (cl.hasOption("u")){ //$NON-NLS-1$
			username = cl.getOptionValue("u"); //$NON-NLS-1$
		}
		if (cl.hasOption(("P"))){ //$NON-NLS-1$
			// The secret is copied into a char array so the handler can overwrite it once login
			// finishes. The String taken from the command line itself is not cleared.
			password = cl.getOptionValue("P").toCharArray(); //$NON-NLS-1$
		}
		if(cl.hasOption("service_url")){ //$NON-NLS-1$
			service_url = cl.getOptionValue("service_url"); //$NON-NLS-1$
			try {
				service_url = checkServiceURLProtocol(service_url);
				// check if service_url is valid
				new URL(service_url);
			} catch (MalformedURLException e1) {
				CommonCLICore.getIOConsole().print(new Message(Message.ERROR,Messages.getMessage("invalid.service.url"))); //$NON-NLS-1$
                // A service URL that cannot be parsed ends the whole process with status -1; it
                // does not just return.
                System.exit(-1);
			}
		}
		// This option is only registered in development builds (see buildOptions), so elsewhere
		// acceptssl stays false.
		if (cl.hasOption("acceptssl")) //$NON-NLS-1$
			acceptssl = true;
		if (cl.hasOption("persist")) //$NON-NLS-1$
			persist = true;
		
		this.execute(username, password, persist, acceptssl, service_url);
	}
	
	private String checkServiceURLProtocol(String service_url) {
		if (!service_url.toLowerCase().startsWith(HTTPS) && !service_url.toLowerCase().startsWith(HTTP))
			service_url = HTTPS + service_url;
		return service_url;
	}

	protected Options buildOptions() {
		// OptionBuilder keeps its settings in static state until create() is called. Each
		// withArgName/hasArg/... group must end in create() before the next option starts, or the
		// settings leak into the next option.
		Options opts = new Options();
		OptionBuilder.withArgName(getUsernameName());
		OptionBuilder.hasArg();
		// Because -u and -P are required, parsing fails before execute() when either one is
		// missing.
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(getUsernameDesc());
		opts.addOption(OptionBuilder.create("u")); //$NON-NLS-1$

		OptionBuilder.withArgName(getPasswordName());
		OptionBuilder.hasArg();
		OptionBuilder.isRequired();
		OptionBuilder.withDescription(getPasswordDesc());
		opts.addOption(OptionBuilder.create("P")); //$NON-NLS-1$

		OptionBuilder.withArgName(getServiceUrlName());
		OptionBuilder.hasArg();
		OptionBuilder.withDescription(getServiceUrlDesc());
		opts.addOption(OptionBuilder.create("service_url")); //$NON-NLS-1$
		
		OptionBuilder.withDescription(Messages.getMessage("command.login.persist.description")); //$NON-NLS-1$
		opts.addOption(OptionBuilder.create("persist")); //$NON-NLS-1$

		// The SSL bypass switch is only offered in development builds.
		if (SystemUtil.isDevelopment()) {
			OptionBuilder.withDescription(Messages.getMessage("command.login.acceptssl.description")); //$NON-NLS-1$
			opts.addOption(OptionBuilder.create("acceptssl")); //$NON-NLS-1$
		}
		return opts; 
	}
	
	/**
	 * This method will be used to define the 'username' option name.
	 * @return
	 */
	protected String getUsernameName(){
		return Messages.getMessage("command.login.username.name");
	}
	
	/**
	 * This method will be used to define the 'username' option description.
	 * @return
	 */
	protected String getUsernameDesc(){
		return Messages.getMessage("command.login.username.description");
	}
	
	/**
	 * This method will be used to define the 'password' option name.
	 * @return
	 */
	protected String getPasswordName(){
		return Messages.getMessage("command.login.password.name");
	}
	
	/**
	 * This method will be used to define the 'password' option description.
	 * @return
	 */
	protected String getPasswordDesc(){
		return Messages.getMessage("command.login.password.description");
	}
	
	/**
	 * This method will be used to define the 'service_url' option name.
	 * @return
	 */
	protected String getServiceUrlName(){
		return Messages.getMessage("command.login.serviceurl.name");
	}
	
	/**
	 * This method will be used to define the 'service_url' option description.
	 * @return
	 */
	protected String getServiceUrlDesc(){
		return Messages.getMessage("command.login.serviceurl.description");
	}
}
