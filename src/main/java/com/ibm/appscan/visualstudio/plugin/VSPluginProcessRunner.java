package com.ibm.appscan.visualstudio.plugin;

import com.ibm.appscan.visualstudio.plugin.actions.AnalyzeAction;
import com.ibm.appscan.visualstudio.plugin.actions.CheckJavaAction;
import com.ibm.appscan.visualstudio.plugin.actions.GenerateReportAction;
import com.ibm.appscan.visualstudio.plugin.actions.IAction;
import com.ibm.appscan.visualstudio.plugin.actions.LoginAction;
import com.ibm.appscan.visualstudio.plugin.actions.PrepareAction;

import java.io.File;
import java.util.Arrays;

/**
 * Main class used to perform Visual Studio build/debug post-processing
 */
public class VSPluginProcessRunner {

	/**
	 * Exits with 0 only when an action was built and its execute returned true; every other path
	 * exits with -1.
	 */
	public static void main(String[] args) {
		if(args.length < 1) {
			System.err.println(Messages.getMessage("invalid.args"));
			System.exit(-1);
		}
		
		IAction action = parseArgs(args);
		if(action == null)
			System.err.println(Messages.getMessage("invalid.args"));
		
		if(action != null && action.execute())
			System.exit(0);
		System.exit(-1);

	}
	
	/**
	 * Parses arguments and returns an appropriate IAction object
	 * @param args Command line arguments
	 * @return An IAction object, or null if invalid arguments were specified
	 */
	private static IAction parseArgs(String[] args) {
		// Action names match in any case; prepare and analyze need args[1], report needs args[1]
		// and args[2] (with fewer arguments they give null), and login receives every argument
		// after the name.
		if(args[0].equalsIgnoreCase("prepare") && args.length > 1) {
			return new PrepareAction(new File(args[1]));
		} else if(args[0].equalsIgnoreCase("analyze") && args.length > 1) {
			return new AnalyzeAction(new File(args[1]));
		} else if(args[0].equalsIgnoreCase("report") && args.length > 2) {
			return new GenerateReportAction(new File(args[1]), new File(args[2]));
		} else if(args[0].equalsIgnoreCase("login")) {
			return new LoginAction(Arrays.copyOfRange(args, 1, args.length));
		} else if(args[0].equalsIgnoreCase("checkjava")) {
			return new CheckJavaAction();
		}
		
		// An unknown action name or missing arguments give null, which main turns into the usage
		// and exit code -1.
		return null;
	}

}
