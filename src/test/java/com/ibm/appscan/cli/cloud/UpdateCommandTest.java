/*
 * Checks the version check and the self-update of the client against a CloudServiceStub that
 * offers 1.1.0. Each command runs in a child JVM built by run, with the install copied to a temp
 * folder, user.home set to that folder and the stub as the server. checkUpdate must announce
 * 1.1.0. update must first refuse a copy without bin/appscan.sh. Once that script exists, update
 * must download and unpack the newer client, whose version.info under user.home's
 * .appscan/temp/SAClientUtil must name 1.1.0.
 */
package com.ibm.appscan.cli.cloud;

import static org.junit.Assert.assertTrue;

import com.ibm.appscan.cli.common.Main;
import com.ibm.appscan.cli.common.Messages;
import com.ibm.appscan.common.CommonCore;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import stubs.cloud.CloudServiceStub;

/**
 * update and checkUpdate, each run as its own program (update ends the process), against a stand-in
 * that offers tools version 1.1.0 to an installed 1.0.0.
 */
public class UpdateCommandTest {

	@Test
	public void updateDownloadsAndUnpacksTheNewerClient() throws Exception {
		File dir = Files.createTempDirectory("update").toFile();
		// Port 0 picks a free port, and the last argument is the version the stub offers.
		CloudServiceStub stub = CloudServiceStub.start(0, Map.of("key", "secret"), "1.1.0");
		try {
			File dist = new File(dir, "dist");
			FileUtils.copyDirectory(new File(System.getProperty("appscan.install.dir")), dist);
			File script = new File(dist, "bin/appscan.sh");

			String text = run(dir, stub, "checkUpdate");
			assertTrue(text, text.contains(Messages.getMessage("command.update.available", "1.1.0")));

			text = run(dir, stub, "update");
			// The copied install has no bin/appscan.sh, so update refuses it as an install
			// directory.
			assertTrue("not an installed client: " + text, text.contains("Invalid install directory"));

			script.getParentFile().mkdirs();
			// Writing even a bare shell script at that path is enough for update to go ahead.
			Files.writeString(script.toPath(), "#!/bin/sh\n");
			text = run(dir, stub, "update");
			assertTrue(text, text.contains(Messages.getMessage("command.update.extracting")));
			Path info = dir.toPath().resolve(".appscan/temp/SAClientUtil/version.info");
			assertTrue(Files.readString(info).contains("version=1.1.0"));
		} finally {
			stub.stop();
			FileUtils.deleteDirectory(dir);
		}
	}

	/**
	 * Runs the program with the classes of CommonCore's package in a jar marked as version 1.0.0,
	 * as in the built client, so that the installed version is known.
	 */
	private static String run(File dir, CloudServiceStub stub, String command) throws Exception {
		// The jar is built once per temp folder and reused by later calls.
		File jar = new File(dir, "version.jar");
		if (!jar.isFile()) {
			Manifest manifest = new Manifest();
			manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
			manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "1.0.0");
			String pkg = CommonCore.class.getPackage().getName().replace('.', '/');
			// Locates the folder of CommonCore's package classes from where CommonCore was loaded.
			// This only works when those classes come from a directory and not a jar.
			File classes = new File(new File(CommonCore.class.getProtectionDomain().getCodeSource().getLocation().toURI()), pkg);
			try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
				for (File file : classes.listFiles(f -> f.getName().endsWith(".class"))) {
					out.putNextEntry(new JarEntry(pkg + "/" + file.getName()));
					out.write(Files.readAllBytes(file.toPath()));
				}
			}
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The jar comes first on the classpath, so classes of that package load from it and carry
		// the jar's manifest.
		ProcessBuilder pb = new ProcessBuilder(java, "-cp", jar.getPath() + File.pathSeparator + System.getProperty("java.class.path"),
				"-Dappscan.install.dir=" + new File(dir, "dist"), "-Duser.home=" + dir, "-DBLUEMIX_SERVER=" + stub.getUrl(),
				Main.class.getName(), command);
		// Errors are merged into the output so that messages on either stream are returned.
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// All output is read before waitFor, which keeps the child from blocking on a full pipe.
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return text;
	}
}
