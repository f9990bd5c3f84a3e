/*
 * Checks that reading a WAFL file against a set of staged classes yields a map of dependencies per
 * class. Three classes are compiled from source and staged so the reader can resolve their names.
 * A WAFL file then pairs A with B through a property reference and leaves C on its own. The
 * resulting map must link A and B both ways and give C an empty set.
 */
package com.hcl.irx.slice.wafl;

import static org.junit.Assert.assertEquals;

import com.hcl.irx.stage.java.JavaStager;
import com.ibm.appscan.vdb.TestInstall;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Two staged classes that refer to each other and that one framework artefact of the WAFL names are
 * friends, which the slicer puts in one bucket; a class outside the artefact has no friends.
 */
public class WaflReaderTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void classesOfOneArtefactAreFriends() throws Exception {
		// Prepares an install folder before any stager or reader is built.
		TestInstall.create(m_tmp.newFolder("install"));
		File src = m_tmp.newFolder("src");
		File classes = m_tmp.newFolder("classes");
		Files.writeString(new File(src, "A.java").toPath(), "package com.acme; public class A { B b; }");
		Files.writeString(new File(src, "B.java").toPath(), "package com.acme; public class B { A a; }");
		Files.writeString(new File(src, "C.java").toPath(), "package com.acme; public class C { }");
		// The system compiler returns 0 only on success. A and B have to be compiled together
		// because each names the other.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
				new File(src, "A.java").getPath(), new File(src, "B.java").getPath(), new File(src, "C.java").getPath()));

		JavaStager stager = new JavaStager(m_tmp.newFolder("stage"), null, null, null, new HashSet<>());
		stager.stageFileOrDirectory(classes);
		// finalizeStaging runs before the reader is built, so the reader sees the full staged set.
		stager.finalizeStaging();
		File wafl = m_tmp.newFile("frameworks.wafl");
		Files.writeString(wafl.toPath(), "<wafl><bean class=\"com.acme.A\"><property ref=\"com.acme.B\"/></bean><bean class=\"com.acme.C\"/></wafl>");

		WaflReader reader = new WaflReader(wafl, stager);
		// A gets B as a friend through the ref, and B gets A in turn. The relation comes out
		// symmetric although the file names it only once.
		assertEquals(Collections.singleton("com.acme.B"), reader.getDependencies().get("com.acme.A"));
		assertEquals(Collections.singleton("com.acme.A"), reader.getDependencies().get("com.acme.B"));
		// C has an entry holding an empty set rather than no entry, so get returns an empty set
		// and not null.
		assertEquals(Collections.emptySet(), reader.getDependencies().get("com.acme.C"));
	}
}
