// Example host for the IntelliJ plug-in (050) on the platform stand-in (com.intellij.*): it does the
// IDE's part and no more. It opens the user's project when <work dir> holds one (.idea), else writes a
// small project under it (one Java module whose output folder holds the classes compiled from one
// source), installs the plug-in folder (<plugins>/<plugin id>, with <work>/plugins for the small
// project and a new temporary folder for the user's: a copy of the install root given by
// appscan.install.dir, else ./dist, with lib/wlp linked to the stand-in application server,
// wlp.install.dir, else ./stubs/wlp), loads the project, makes its project
// component (the plug-in's Activator, as the IDE does when it loads a project) and runs the plug-in's
// PrepareTask, which writes <project>/.scans/<project>/<project>.irx. With --analyze it runs the
// AnalysisTask instead, which prepares the scan and submits it to the local scan service.
// Run: java -cp "target/classes:target/lib/*" stubs.idea.PrepareExample <work dir> [--analyze]
package stubs.idea;

import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.tasks.AnalysisTask;
import com.ibm.appscan.intellij.plugin.tasks.PrepareTask;
import com.ibm.appscan.intellij.plugin.tasks.StaticAnalyzerTask;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

/**
 * Prepares a scan of the user's project, or of a small project, with the IntelliJ plug-in.
 */
public class PrepareExample {

	/** The plug-in id (plugin.xml). */
	public static final String PLUGIN_ID = "com.ibm.appscan.intellij.plugin"; //$NON-NLS-1$

	/**
	 * @param args the work folder (the user's project, or where the small project is written), then
	 *            --analyze to submit the scan too.
	 * @throws Exception if a step fails.
	 */
	public static void main(String[] args) throws Exception {
		File work = new File(args.length > 0 ? args[0] : "example-idea").getAbsoluteFile(); //$NON-NLS-1$
		boolean analyze = args.length > 1 && "--analyze".equals(args[1]); //$NON-NLS-1$
		boolean own = new File(work, ".idea").isDirectory(); //$NON-NLS-1$
		File project = own ? work : writeProject(new File(work, "demo")); //$NON-NLS-1$
		installPlugin(own ? Files.createTempDirectory("idea-plugins").toFile() : new File(work, "plugins")); //$NON-NLS-1$ //$NON-NLS-2$
		File scanFile = prepare(project, analyze);
		System.out.println((scanFile.isFile() ? "Scan file: " : "No scan file: ") + scanFile); //$NON-NLS-1$ //$NON-NLS-2$
		System.exit(scanFile.isFile() ? 0 : 1);
	}

	/**
	 * Loads the project, makes its plug-in component and runs the plug-in's task on it.
	 * @param projectDir the project folder.
	 * @param analyze true to run the AnalysisTask (prepare and submit), else the PrepareTask.
	 * @return the scan file the task was to write.
	 * @throws IOException if the project cannot be loaded.
	 */
	public static File prepare(File projectDir, boolean analyze) throws IOException {
		Project project = ProjectManagerEx.getInstanceEx().loadProject(projectDir.getPath());
		project.getComponent(Activator.class);
		File scanFile = new File(new File(new File(project.getBasePath(), Activator.SCANS_DIR), project.getName()), project.getName() + ".irx"); //$NON-NLS-1$
		scanFile.getParentFile().mkdirs();
		StaticAnalyzerTask task = analyze ? new AnalysisTask(project, true) : new PrepareTask(project);
		task.setSaveLocation(scanFile);
		ProgressManager.getInstance().run(task);
		return scanFile;
	}

	/**
	 * Writes the project "demo": module "app" with src/com/example/Greeter.java, compiled into
	 * app/out, in the IDE's directory-based format (.idea/modules.xml, .idea/misc.xml, app/app.iml).
	 * @param dir the project folder.
	 * @return the project folder.
	 * @throws IOException if a file cannot be written.
	 */
	public static File writeProject(File dir) throws IOException {
		File source = new File(dir, "app/src/com/example/Greeter.java"); //$NON-NLS-1$
		write(source, "package com.example;\n\npublic class Greeter {\n\tpublic String greet(String name) {\n\t\treturn \"Hello, \" + name;\n\t}\n\n" //$NON-NLS-1$
				+ "\tpublic static void main(String[] args) throws Exception {\n\t\tjava.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));\n" //$NON-NLS-1$
				+ "\t\tRuntime.getRuntime().exec(new Greeter().greet(in.readLine()));\n\t}\n}\n"); //$NON-NLS-1$
		File out = new File(dir, "app/out"); //$NON-NLS-1$
		out.mkdirs();
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-g", "-d", out.getPath(), source.getPath()) != 0) //$NON-NLS-1$ //$NON-NLS-2$
			throw new IOException("Cannot compile " + source); //$NON-NLS-1$
		String jdk = System.getProperty("java.specification.version"); //$NON-NLS-1$
		write(new File(dir, ".idea/misc.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project version=\"4\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "  <component name=\"ProjectRootManager\" version=\"2\" project-jdk-name=\"" + jdk + "\" project-jdk-type=\"JavaSDK\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "    <output url=\"file://$PROJECT_DIR$/out\" />\n  </component>\n</project>\n"); //$NON-NLS-1$
		write(new File(dir, ".idea/modules.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project version=\"4\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "  <component name=\"ProjectModuleManager\">\n    <modules>\n" //$NON-NLS-1$
				+ "      <module fileurl=\"file://$PROJECT_DIR$/app/app.iml\" filepath=\"$PROJECT_DIR$/app/app.iml\" />\n" //$NON-NLS-1$
				+ "    </modules>\n  </component>\n</project>\n"); //$NON-NLS-1$
		write(new File(dir, "app/app.iml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<module type=\"JAVA_MODULE\" version=\"4\">\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "  <component name=\"NewModuleRootManager\" inherit-compiler-output=\"false\">\n" //$NON-NLS-1$
				+ "    <output url=\"file://$MODULE_DIR$/out\" />\n" //$NON-NLS-1$
				+ "    <content url=\"file://$MODULE_DIR$\">\n      <sourceFolder url=\"file://$MODULE_DIR$/src\" isTestSource=\"false\" />\n    </content>\n" //$NON-NLS-1$
				+ "    <orderEntry type=\"inheritedJdk\" />\n    <orderEntry type=\"sourceFolder\" forTests=\"false\" />\n" //$NON-NLS-1$
				+ "  </component>\n</module>\n"); //$NON-NLS-1$
		return dir;
	}

	/**
	 * Installs the plug-in folder as the IDE would (<plugins>/<plugin id>: the install root of the
	 * product with its config and lib folders) and points idea.plugins.path at it.
	 * @param plugins the plug-ins folder.
	 * @throws IOException if the install root cannot be copied.
	 */
	public static void installPlugin(File plugins) throws IOException {
		File from = new File(System.getProperty("appscan.install.dir", "dist")).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
		Path to = new File(plugins, PLUGIN_ID).toPath();
		if (!Files.isDirectory(to)) {
			try (Stream<Path> walk = Files.walk(from.toPath())) {
				for (Path path : (Iterable<Path>) walk::iterator) {
					Path target = to.resolve(from.toPath().relativize(path).toString());
					if (Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS))
						Files.createDirectories(target);
					else
						Files.copy(path, target, LinkOption.NOFOLLOW_LINKS, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// the plug-in's application server (lib/wlp): the stand-in server of the repository
		File wlp = new File(System.getProperty("wlp.install.dir", "stubs/wlp")).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
		Path link = to.resolve("lib/wlp"); //$NON-NLS-1$
		if (wlp.isDirectory() && !Files.exists(link, LinkOption.NOFOLLOW_LINKS)) {
			Files.createDirectories(link.getParent());
			Files.createSymbolicLink(link, wlp.toPath());
		}
		System.setProperty("idea.plugins.path", plugins.getAbsolutePath()); //$NON-NLS-1$
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
