package com.ibm.appscan.visualstudio.plugin.actions;

import com.ibm.appscan.cli.cloud.auth.handlers.LoginHandler;
import com.ibm.appscan.cli.cloud.auth.handlers.LoginType;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.visualstudio.plugin.Messages;

/**
 * LoginAction in order to login
 * 
 *
 */
public class LoginAction implements IAction {

	private String m_user;
	private char[] m_pwd;
	private boolean m_persist = false;
	private LoginType m_loginType;
	
	public LoginAction(String[] args) {
		parseArgs(args);
	}
	
	@Override
	public boolean execute() {
		// Without a user or a password (missing -u or -p, or no value after them) the usage is
		// printed instead of logging in.
		if(m_user == null || m_pwd == null) {
			System.err.println(Messages.getMessage("invalid.args"));
			return false;
		}
		return new LoginHandler().login(m_user, m_pwd, SystemUtil.isDevelopment(), m_persist, m_loginType);
	}

	/**
	 * Flags may come in any order; a flag with no value after it is ignored, unknown tokens are
	 * skipped, and -t must name a LoginType constant exactly or valueOf throws.
	 */
	private void parseArgs(String[] args) {
		for(int i = 0; i < args.length; i++) {
			switch(args[i].trim()) {
				case "-u":
					if(i < args.length-1)
						m_user = args[++i];
					break;
				case "-p":
					if(i < args.length-1)
						m_pwd = args[++i].toCharArray();
					break;
				case "-t":
					if(i < args.length-1)
						m_loginType = LoginType.valueOf(args[++i]);
					break;
				case "--persist":
					m_persist = true;
					break;
			}
		}
	}
	
}
