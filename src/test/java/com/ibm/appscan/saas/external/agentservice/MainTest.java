/*
 * Copies config.properties and hidden.properties from src/main/agentservice into a temporary
 * folder, then launches Main in a child JVM with that folder as its working directory and this
 * JVM's class path. The child's merged output is read to the end first, and then its exit code
 * must equal the ordinal of Main.ExitCode.KEY_MISSING. The output must also contain the
 * Main.MissingKey message.
 */
package com.ibm.appscan.saas.external.agentservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.appscan.saas.external.messages.Messages;

/**
 * Starts the agent service as its README line does, in a work folder holding its settings
 * but no presence key: it stops at the key check.
 */
public class MainTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void startWithoutKeyEndsWithKeyMissing() throws Exception {
		// one Bouncy Castle set: a second one beside bc-fips stops the service at its FIPS set-up
		assertFalse(System.getProperty("java.class.path").matches("(?s).*bc(prov|pg|util)-jdk.*")); //$NON-NLS-1$ //$NON-NLS-2$
		File work = m_tmp.getRoot();
		for (String name : new String[] { "config.properties", "hidden.properties" }) //$NON-NLS-1$ //$NON-NLS-2$
			Files.copy(new File("src/main/agentservice", name).toPath(), new File(work, name).toPath(), StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// SkipJavaCheck goes to the child as a system property, and the test's own class path lets
		// the child find Main and its libraries.
		ProcessBuilder pb = new ProcessBuilder(java, "-DSkipJavaCheck", "-cp", System.getProperty("java.class.path"), Main.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Merging standard error into standard output leaves one stream to drain; reading it fully
		// before waitFor keeps the child from blocking on a full pipe.
		pb.directory(work).redirectErrorStream(true);
		Process p = pb.start();
		String text = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output serves as the assertion message, so a wrong exit code shows what the child
		// printed; comparing by ordinal ties the check to the order of ExitCode's constants.
		assertEquals(text, Main.ExitCode.KEY_MISSING.ordinal(), p.waitFor());
		assertTrue(text, text.contains(Messages.getString("Main.MissingKey"))); //$NON-NLS-1$
	}
}
