/*
 * Checks directory discovery with the crypto switch on. The test discovers a temporary folder,
 * finds the CryptoStrategy target among the scan's targets, validates, and counts that target's
 * files.
 */
package com.hcl.appscan.internal.discovery.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * With crypto enabled, the sources of the "crypto" extension group in a directory become one crypto
 * target.
 */
public class CryptoDiscoveryTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void cryptoSourcesAreACryptoTarget() throws Exception {
		// The property is set JVM-wide and never cleared, so later tests in the same JVM also run
		// with crypto enabled.
		System.setProperty("enableCrypto", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		File app = m_temp.newFolder("enc");
		// The Java file references a cipher class and the C file includes a crypto header, and
		// both are expected in the target.
		Files.write(new File(app, "Enc.java").toPath(), "class Enc { javax.crypto.Cipher c; }\n".getBytes());
		Files.write(new File(app, "digest.c").toPath(), "#include <openssl/md5.h>\n".getBytes());
		// A plain text file outside the crypto sources, which must not be counted.
		Files.write(new File(app, "notes.txt").toPath(), "text\n".getBytes());

		IScan scan = ScanModelFactory.newScan();
		Configurator configurator = new Configurator(scan);
		// The folder must yield exactly one target.
		assertEquals(1, configurator.discover(app, false, null));
		// The scan's open-source target is there too; the one made for the directory is picked.
		IScanTarget target = null;
		// If several targets matched the strategy, the last one found would be kept.
		for (IScanTarget t : scan.getScanTargets())
			if (CryptoStrategy.class.getName().equals(t.getStrategyClass()))
				target = t;
		assertNotNull(target);

		// The target's files are counted only after validate. A count of 2 means the text file was
		// left out.
		configurator.validate(null);
		assertEquals(2, target.getScanFiles().size());
	}
}
