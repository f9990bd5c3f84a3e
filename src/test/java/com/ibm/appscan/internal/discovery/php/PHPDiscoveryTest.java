/*
 * Writes a small PHP site, discovers it with Configurator and, after validation, compares the
 * sorted base names of the PHP target's scan files with the expected list.
 */
package com.ibm.appscan.internal.discovery.php;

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
 * A PHP site becomes a PHP target holding its PHP files and client-side JavaScript, without the
 * vendor folder.
 */
public class PHPDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void phpSiteIsAPHPTarget() throws Exception {
		File site = m_temp.newFolder("site");
		write(site, "public/index.php", "<?php echo 1; ?>");
		// .inc and .phps files count as PHP sources alongside .php.
		write(site, "lib.inc", "<?php ?>");
		write(site, "show.phps", "<?php ?>");
		// The JavaScript file is kept too, as client-side code of the site.
		write(site, "public/app.js", "var a = 1;");
		// vendor/dep/dep.php is a PHP file, but it must be left out along with its vendor folder.
		write(site, "vendor/dep/dep.php", "<?php ?>");

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		assertEquals(1, configurator.discover(site, false, null));
		configurator.validate(null);

		IScanTarget php = null;
		for (IScanTarget target : scan.getScanTargets())
			if (target.getStrategyClass().equals(PHPStrategy.class.getName()))
				php = target;
		Set<String> names = new TreeSet<String>();
		for (IScanFile file : php.getScanFiles())
			names.add(file.getFile().getName());
		// TreeSet ordering puts app.js first; dep.php is absent, so four names remain.
		assertEquals("[app.js, index.php, lib.inc, show.phps]", names.toString()); //$NON-NLS-1$
	}

	private static void write(File dir, String path, String text) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}
}
