/*
 * Lays out an npm package folder with a nested dependency under node_modules, and a folder whose
 * package.json breaks off mid-object, then discovers the first folder with Configurator. After
 * validation, the npm target's scan files are reduced to sorted base names and compared as a
 * string. The broken folder is handed straight to NPMStrategyFactory.
 */
package com.ibm.appscan.internal.discovery.nodejs.npm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A folder with a valid package.json becomes an npm target holding its JavaScript and HTML files,
 * without node_modules; a folder whose package.json does not parse is no npm package.
 */
public class NPMDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void packageFolderIsAnNPMTarget() throws Exception {
		File pkg = m_temp.newFolder("pkg");
		write(pkg, "package.json", "{\"name\":\"demo\",\"version\":\"1.0.0\"}");
		write(pkg, "index.js", "module.exports = 1;");
		write(pkg, "lib/page.html", "<html></html>");
		// The dependency has its own valid package.json, yet its files must not join the parent
		// target.
		write(pkg, "node_modules/dep/package.json", "{\"name\":\"dep\",\"version\":\"1.0.0\"}");
		write(pkg, "node_modules/dep/dep.js", "module.exports = 2;");
		File broken = m_temp.newFolder("broken");
		// Truncated JSON: the value after name is missing.
		write(broken, "package.json", "{\"name\": ");

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(pkg, false, null));
		configurator.validate(null);

		IScanTarget npm = null;
		// Targets are matched by strategy class name, which also passes over the scan's
		// open-source target.
		for (IScanTarget target : scan.getScanTargets())
			if (target.getStrategyClass().equals(NPMStrategy.class.getName()))
				npm = target;
		Set<String> names = new TreeSet<String>();
		for (IScanFile file : npm.getScanFiles())
			names.add(file.getFile().getName());
		// TreeSet sorts the names, so the string is stable: index.js before page.html, with no
		// dep.js and no package.json.
		assertEquals("[index.js, page.html]", names.toString()); //$NON-NLS-1$

		// The factory is called directly with null as its second argument; a broken package.json
		// must yield something other than an NPMStrategy.
		assertFalse(new NPMStrategyFactory().createStrategy(broken, null) instanceof NPMStrategy);
	}

	private static void write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		// Parent folders are made first for nested paths such as node_modules/dep/dep.js.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}
}
