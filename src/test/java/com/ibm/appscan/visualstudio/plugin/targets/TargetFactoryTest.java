/*
 * Feeds three target blocks on standard input to TargetFactory.createTargets, with System.in
 * swapped in and restored in finally. Of the three blocks, the factory keeps two. The test sorts
 * them by class and checks the .NET target's folder, patterns and references property and the C++
 * target's project file and sources.
 */
package com.ibm.appscan.visualstudio.plugin.targets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hcl.appscan.sdk.scan.ITarget;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reads the targets of a Visual Studio build from standard input: a folder of assemblies becomes a
 * .NET target that includes the project's assemblies and excludes references and framework
 * assemblies; a C++ project becomes a C++ target; a project of a newer toolset is skipped.
 */
public class TargetFactoryTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void standardInputGivesTargets() throws Exception {
		File bin = m_temp.newFolder("bin"); //$NON-NLS-1$
		// The files are empty, since only their names matter to the patterns.
		for (String name : new String[] { "App.dll", "Lib.dll", "System.Net.dll", "App.PrecompiledViews.dll" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new File(bin, name).createNewFile();
		File project = m_temp.newFile("Calc.vcxproj"); //$NON-NLS-1$
		// The file name in the references path, Lib.dll, is what moves the local Lib.dll from
		// inclusion to exclusion.
		String input = "target=web\noutput=" + bin + "\nreferences=C:/packages/Lib.dll\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "target=calc\nproject_file=" + project + "\nvs_version=14.0\nsources=main.cpp\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "target=new\nproject_file=" + project + "\nvs_version=15.0\nsources=x.cpp\nEOF\n"; //$NON-NLS-1$ //$NON-NLS-2$

		InputStream in = System.in;
		TargetFactory factory = new TargetFactory();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
			factory.createTargets();
		} finally {
			System.setIn(in);
		}

		List<ITarget> targets = factory.getTargets();
		assertEquals(2, targets.size());
		DotNetAssemblyTarget net = null;
		CPlusPlusTarget cpp = null;
		for (ITarget target : targets) {
			// Any target that is not .NET is cast to CPlusPlusTarget, so a target of another type
			// fails the test with a ClassCastException.
			if (target instanceof DotNetAssemblyTarget)
				net = (DotNetAssemblyTarget) target;
			else
				cpp = (CPlusPlusTarget) target;
		}
		assertEquals(bin, net.getTargetFile());
		assertTrue(net.getInclusionPatterns().contains("App.dll")); //$NON-NLS-1$
		assertTrue(net.getInclusionPatterns().contains("App.PrecompiledViews.dll")); //$NON-NLS-1$
		assertFalse(net.getInclusionPatterns().contains("Lib.dll")); //$NON-NLS-1$
		assertTrue(net.getExclusionPatterns().contains("Lib.dll")); //$NON-NLS-1$
		// System.Net.dll is left out through the System.* pattern, not by its own name.
		assertTrue(net.getExclusionPatterns().contains("System.*")); //$NON-NLS-1$
		// The references line is kept verbatim as a property of the .NET target.
		assertEquals("C:/packages/Lib.dll", net.getProperties().get("references")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(project, cpp.getTargetFile());
		// getSourceFiles returns the sources line as a single string.
		assertEquals("main.cpp", cpp.getSourceFiles()); //$NON-NLS-1$
	}
}
