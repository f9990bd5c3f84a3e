com.ibm.appscan.cli.common.commands.HelpCommand
com.ibm.appscan.cli.common.commands.ExitCommand
com.ibm.appscan.cli.config.commands.PackageCommand
