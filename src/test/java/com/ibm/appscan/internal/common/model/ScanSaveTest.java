/*
 * Builds a scan in memory with one directory target whose strategy is an anonymous
 * ScanTargetStrategy, saves it, and reads the saved files back with TargetInfoReader and
 * CustomTargetInfoReader. Data enters by three paths. The strategy's findScanFiles writes a
 * classpath build property and returns one scan file. The target's build-info manager holds
 * jdk_path, and the scan's custom target info holds an exclude. The checks show that all three
 * reach the saved per-target .targetinfo and the scan-wide .customtargetinfo.
 */
package com.ibm.appscan.internal.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.xml.TargetInfoReader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves a scan with one target and reads the saved target back.
 */
public class ScanSaveTest {
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void savedScanReadsBack() throws Exception {
		final File app = m_temp.newFolder("app");
		final File source = new File(app, "A.class");
		source.createNewFile();
		
		IScan scan = ScanModelFactory.newScan();
		// Only findScanFiles does work; findScanTargets stays empty because the target is made
		// directly.
		IScanTarget target = scan.newScanTarget(new ScanTargetStrategy() {
			public String getName() { return "app"; }
			public String getType() { return "dir"; }
			public String getPath() { return app.getAbsolutePath(); }
			public String getStrategyClass() { return "test.DirStrategy"; }
			public void findScanTargets(IScanTargetProxy proxy, IProgress progress) { }
			// The build info written through the proxy here is where the saved classpath value
			// comes from.
			protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
				proxy.getBuildInfo().setProperty("classpath", "lib.jar");
				// c1 is a fixed checksum string that is checked again after saving.
				return Collections.singleton(ScanModelFactory.newScanFile(source, "c1"));
			}
		});
		assertTrue(scan.addScanTarget(target));
		scan.getCustomTargetInfo(app.getAbsolutePath()).getExcludes().add(new StringPattern("test/"));
		// The property is set and then committed; the test expects it in both the .targetinfo and
		// the .customtargetinfo.
		target.getBuildInfoManager().setProperty("jdk_path", "/jdk");
		target.getBuildInfoManager().commit(true);
		// Runs the strategy's findScanFiles through the target, which adds classpath and the
		// single scan file.
		target.findScanFiles(new NullProgress());
		target.setTransformed(true);
		
		SaveLocation location = new SaveLocation(new File(m_temp.getRoot(), "app.irx"));
		scan.setSaveLocation(location);
		// Saving writes under the location's work directory, and both readers are pointed there
		// next.
		scan.save(new NullProgress());
		
		File work = location.getWorkLocation();
		// Each target has its own working subdirectory, named by getWorkingDirectoryName.
		TargetInfoReader reader = new TargetInfoReader(new File(new File(work, target.getWorkingDirectoryName()), ".targetinfo"));
		reader.read();
		assertEquals(app.getAbsolutePath(), reader.getPath());
		assertEquals("test.DirStrategy", reader.getStrategy());
		assertEquals("lib.jar", reader.getBuildInfos().get("classpath"));
		assertEquals("/jdk", reader.getBuildInfos().get("jdk_path"));
		// Only one scan file was returned, so the first one is A.class.
		IScanFile file = reader.getScanFiles().iterator().next();
		assertEquals(source.getAbsolutePath(), file.getAnalysisPath());
		assertEquals("c1", file.getChecksum());
		
		Map<String, CustomTargetInfo> infos = new HashMap<String, CustomTargetInfo>();
		// The reader fills the given map keyed by target path, so the lookup uses the same
		// absolute path the scan used.
		new CustomTargetInfoReader(new File(work, ".customtargetinfo"), infos).read();
		CustomTargetInfo info = infos.get(app.getAbsolutePath());
		assertEquals("/jdk", info.getBuildInfos().get("jdk_path"));
		assertTrue(info.getExcludes().contains(new StringPattern("test/")));
	}
}
