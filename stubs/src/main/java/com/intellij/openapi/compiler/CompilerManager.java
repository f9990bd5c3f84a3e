// Stands in for the IntelliJ platform's com.intellij.openapi.compiler.CompilerManager (not served):
// builds the modules of a project with the JDK's compiler (javax.tools): each module's production
// sources into its output folder, on a class path of its libraries and of the outputs of the modules
// it depends on.
package com.intellij.openapi.compiler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.CompilerModuleExtension;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * Builds a project.
 */
public class CompilerManager {

	private Project m_project;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public CompilerManager(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return the project's compiler manager.
	 */
	public static CompilerManager getInstance(Project project) {
		return project.getService(CompilerManager.class);
	}

	/**
	 * @param project the project.
	 * @return a scope of all its modules.
	 */
	public CompileScope createProjectCompileScope(Project project) {
		final Module[] modules = ModuleManager.getInstance(project).getModules();
		return () -> modules;
	}

	/**
	 * @param scope a scope.
	 * @return true if every production source of its modules has a class file in the module output
	 *         that is not older than the source.
	 */
	public boolean isUpToDate(CompileScope scope) {
		for (Module module : scope.getAffectedModules()) {
			String output = CompilerModuleExtension.getInstance(module).getCompilerOutputPathString();
			for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(false)) {
				for (Path source : sources(root)) {
					String relative = root.toNioPath().relativize(source).toString();
					// File timestamps decide here, not the platform's build state: root src and
					// source src/a/B.java give a/B.java, minus the five characters of .java, so
					// output/a/B.class is checked; a class whose package differs from its folder
					// never counts as built.
					File classFile = output == null ? null : new File(output, relative.substring(0, relative.length() - 5) + ".class"); //$NON-NLS-1$
					if (classFile == null || !classFile.isFile() || classFile.lastModified() < source.toFile().lastModified())
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Builds the scope on a thread of its own and tells the notification on the event thread.
	 * @param scope the scope.
	 * @param notification told when the build ends.
	 */
	public void make(final CompileScope scope, final CompileStatusNotification notification) {
		Thread thread = new Thread(() -> {
			final List<String> errors = new ArrayList<String>();
			final int[] warnings = new int[1];
			// Modules are built in the order given, not by dependency as in the platform, so a
			// module built before one it needs compiles against that one's older output; test
			// roots are never built.
			for (Module module : scope.getAffectedModules())
				build(module, errors, warnings);
			final CompileContext context = () -> errors;
			// There is no way to stop the build here, so aborted is always false.
			EventQueue.invokeLater(() -> notification.finished(false, errors.size(), warnings[0], context));
		}, "make " + m_project.getName()); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	private void build(Module module, List<String> errors, int[] warnings) {
		String output = CompilerModuleExtension.getInstance(module).getCompilerOutputPathString();
		List<File> files = new ArrayList<File>();
		for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(false))
			for (Path source : sources(root))
				files.add(source.toFile());
		if (files.isEmpty() || output == null)
			return;
		List<String> classpath = new ArrayList<String>();
		ModuleRootManager.getInstance(module).orderEntries().forEachLibrary(library -> {
			for (VirtualFile file : library.getFiles(OrderRootType.CLASSES)) {
				VirtualFile jar = JarFileSystem.getInstance().getVirtualFileForJar(file);
				classpath.add((jar != null ? jar : file).getPath());
			}
			return true;
		});
		ModuleRootManager.getInstance(module).orderEntries().forEachModule(dependency -> {
			String path = CompilerModuleExtension.getInstance(dependency).getCompilerOutputPathString();
			if (path != null)
				classpath.add(path);
			return true;
		});
		new File(output).mkdirs();
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		try (StandardJavaFileManager manager = compiler.getStandardFileManager(diagnostics, null, null)) {
			List<String> options = new ArrayList<String>(Arrays.asList("-d", output, "-g")); //$NON-NLS-1$ //$NON-NLS-2$
			if (!classpath.isEmpty())
				options.addAll(Arrays.asList("-cp", String.join(File.pathSeparator, classpath))); //$NON-NLS-1$
			// Every source is compiled again on each make and resources are not copied to the
			// output, unlike the platform's incremental build.
			compiler.getTask(null, manager, diagnostics, options, null, manager.getJavaFileObjectsFromFiles(files)).call();
		} catch (IOException e) {
			errors.add(module.getName() + ": " + e.getMessage()); //$NON-NLS-1$
		}
		for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
			if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
				errors.add(diagnostic.toString());
			else if (diagnostic.getKind() == Diagnostic.Kind.WARNING || diagnostic.getKind() == Diagnostic.Kind.MANDATORY_WARNING)
				warnings[0]++;
		}
	}

	private static List<Path> sources(VirtualFile root) {
		try (Stream<Path> walk = Files.walk(root.toNioPath())) {
			return walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()); //$NON-NLS-1$
		} catch (IOException e) {
			return new ArrayList<Path>();
		}
	}
}
