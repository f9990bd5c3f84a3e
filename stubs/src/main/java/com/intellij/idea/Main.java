// Stands in for the IntelliJ platform's launcher com.intellij.idea.Main (not served): started as
// "idea <command> args...", it runs the plug-in application starter (extension "appStarter") whose
// command name is the first argument, with all arguments, as the IDE does for headless commands.
// stubs/idea/bin/idea starts it.
package com.intellij.idea;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.application.ApplicationStarter;

/**
 * The IDE's command-line launcher.
 */
public class Main {

	/**
	 * @param args the command name, then its arguments.
	 * @throws Exception if the starter cannot be made.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: idea <command> [args...]"); //$NON-NLS-1$
			System.exit(1);
		}
		for (IdeaPluginDescriptor plugin : PluginManager.getPlugins()) {
			for (String implementation : plugin.getExtensions("appStarter")) { //$NON-NLS-1$
				ApplicationStarter starter = (ApplicationStarter) Class.forName(implementation, true, plugin.getClassLoader()).getConstructor().newInstance();
				if (args[0].equals(starter.getCommandName())) {
					starter.premain(args);
					starter.main(args);
					return;
				}
			}
		}
		System.err.println("No application starter for the command " + args[0]); //$NON-NLS-1$
		System.exit(1);
	}
}
