/*
 * Builds a small app tree in a temporary folder, runs discovery and then validation through
 * Configurator on a fresh scan, and picks out the target whose strategy class is RubyAppStrategy.
 * The sorted names of that target's files must be exactly the .rb and .erb files outside vendor,
 * so README.md and vendor/bundle/dep.rb must both be absent.
 */
package com.ibm.appscan.internal.discovery.ruby;

import static org.junit.Assert.assertEquals;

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
 * A folder with a Gemfile becomes a Ruby app target holding its .rb and .erb files, without the
 * vendor folder.
 */
public class RubyAppDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void gemfileFolderIsARubyAppTarget() throws Exception {
		File app = m_temp.newFolder("shop");
		write(app, "Gemfile", "source 'https://rubygems.org'\n");
		write(app, "app/main.rb", "puts 1\n");
		write(app, "app/views/index.html.erb", "<%= 1 %>\n");
		write(app, "README.md", "text\n");
		write(app, "vendor/bundle/dep.rb", "puts 2\n");

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		// discover must report 1 for this tree, and validate runs before the targets are read.
		assertEquals(1, configurator.discover(app, false, null));
		configurator.validate(null);

		IScanTarget ruby = null;
		for (IScanTarget target : scan.getScanTargets())
			if (target.getStrategyClass().equals(RubyAppStrategy.class.getName()))
				ruby = target;
		// A TreeSet sorts the names, so the expected string is alphabetical whatever order
		// getScanFiles returns; if no Ruby target was found, ruby stays null and the loop throws
		// NullPointerException.
		Set<String> names = new TreeSet<String>();
		for (IScanFile file : ruby.getScanFiles())
			names.add(file.getFile().getName());
		assertEquals("[index.html.erb, main.rb]", names.toString()); //$NON-NLS-1$
	}

	private static void write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		// mkdirs creates nested folders such as app/views, so callers can pass relative paths with
		// several levels.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}
}
