/*
 * Drives one IScan through its stages. discover adds the targets found under a path. validate has
 * every target find its scan files and then saves. transform validates what is left, saves, runs
 * IRGenerator and marks the scan transformed. load rebuilds a saved scan from the files in its
 * work location. Target search in discover and load feeds a growing list through a collector, so
 * targets found inside found targets are searched too. The log and config directories take effect
 * in transform only if they are set before it is called.
 */
package com.ibm.appscan.config;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.logging.LogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetCollector;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.model.validation.MissingDependency;
import com.ibm.appscan.common.model.xml.IModelXMLConstants;
import com.ibm.appscan.common.model.xml.TargetInfoReader;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.common.utils.PackageUtil;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.config.IRGenerator;
import com.ibm.appscan.internal.discovery.dir.DirectoryStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Configures a scan: discovers the targets under a path, validates them (finds their scan files),
 * transforms the scan into its intermediate representation with the IR engine, and loads a saved
 * scan. The scan file itself is packed from the work location when the scan is closed.
 */
public class Configurator implements IModelXMLConstants {

	private IScan m_scan;
	/**
	 * When this is null, transform zips no logs and zipLogs puts the zip beside the scan file.
	 */
	private File m_logDir = null;
	/**
	 * Passed to IRGenerator as it is, null included.
	 */
	private File m_configDir = null;

	/**
	 * @param scan the scan to configure.
	 */
	public Configurator(IScan scan) {
		m_scan = scan;
	}

	/**
	 * @param logDir the directory that also receives the zipped logs, or null.
	 */
	public void setLogDir(File logDir) {
		m_logDir = logDir;
	}

	/**
	 * @param configDir the directory of the configuration file, handed to the IR engine, or null.
	 */
	public void setConfigDir(File configDir) {
		m_configDir = configDir;
	}

	/**
	 * Discovers the targets of a file or directory into the scan: its strategy comes from the
	 * registry (a plain directory gets a DirectoryStrategy), then the targets found in it, and in
	 * them, are added. A plain directory in which nothing was found is not added.
	 * 
	 * @param file the file or directory.
	 * @param outputsOnly whether only build outputs are looked for.
	 * @param progress the progress to report on, or null.
	 * @return the number of targets added to the scan.
	 */
	public int discover(File file, boolean outputsOnly, IProgress progress) {
		if (progress == null)
			progress = new NullProgress();
		DiscoveryCore.loadUniqueTargets(m_scan);
		ScanTargetStrategy strategy = new DiscoveryCore(outputsOnly, true).getStrategy(file.getAbsoluteFile());
		// With no strategy for the file nothing can be searched, so the scan is unchanged and 0 is
		// returned.
		if (strategy == null)
			return 0;

		final List<IScanTarget> found = new ArrayList<IScanTarget>();
		// The collector only records targets; the code below decides which of them join the scan,
		// after each one has been searched.
		IScanTargetCollector collector = new IScanTargetCollector() {
			public void add(IScanTarget target) {
				found.add(target);
			}
		};
		int count = 0;
		IScanTarget root = m_scan.newScanTarget(strategy);
		if (root.findScanTargets(collector, progress)) {
			boolean directory = strategy instanceof DirectoryStrategy;
			// A directory root also needs scan files of its own. Without them it is left out,
			// while the targets found in it are still handled below.
			if (!directory || ((DirectoryStrategy) strategy).hasScanFiles()) {
				root.setIsDirectoryTarget(directory);
				// count grows only when the scan accepts the target. A root and two parentless
				// targets that are all accepted give 3.
				if (m_scan.addScanTarget(root))
					count++;
			}
		}
		// Targets made by a container strategy have no parent and join the scan at the top; the
		// others are children already. Both are searched for targets in turn.
		for (int i = 0; i < found.size(); i++) {
			// The loop indexes found and rereads its size each pass, because searching a target
			// can add more targets through the collector. A for-each would fail with
			// ConcurrentModificationException, and targets found late would not be searched.
			IScanTarget target = found.get(i);
			// The search runs even for a target that has a parent, so targets nested deeper are
			// still reached.
			boolean needsOwnTarget = target.findScanTargets(collector, progress);
			if (target.getParent() == null && needsOwnTarget && m_scan.addScanTarget(target))
				count++;
		}
		return count;
	}

	/**
	 * Finds the scan files of every target, parents before children, then saves the scan if it has
	 * a save location.
	 * 
	 * @param progress the progress to report on, or null.
	 * @return whether every target is valid (found its files without errors).
	 * @throws IOException if the scan cannot be saved.
	 */
	public boolean validate(IProgress progress) throws IOException {
		if (progress == null)
			progress = new NullProgress();
		boolean valid = true;
		// &= does not short-circuit, so every target is still validated and gets its files after
		// one has failed.
		for (IScanTarget target : m_scan.getScanTargets())
			valid &= validate(target, progress);
		// Saving is skipped for an unsaved scan, so validate also works on a scan with no save
		// location, unlike transform.
		if (m_scan.getSaveLocation() != null)
			m_scan.save(progress);
		return valid;
	}

	private boolean validate(IScanTarget target, IProgress progress) {
		target.findScanFiles(progress);
		// Read after findScanFiles, so validity reflects the files just found.
		boolean valid = target.isValid();
		// Children are read after the parent's files, since a parent may add nested targets then.
		for (IScanTarget child : target.getChildren())
			valid &= validate(child, progress);
		return valid;
	}

	/**
	 * Transforms the scan: targets not validated yet find their files, the scan is saved, the IR
	 * engine writes the intermediate representation into the work location and the scan becomes
	 * transformed. With a log directory set, the logs are zipped into it.
	 * 
	 * @param progress the progress to report on, or null.
	 * @return whether the transform is complete (no target misses a dependency).
	 * @throws IOException if the scan has no save location, or cannot be saved or transformed.
	 */
	public boolean transform(IProgress progress) throws IOException {
		if (progress == null)
			progress = new NullProgress();
		SaveLocation location = m_scan.getSaveLocation();
		// Checked before any work, so a scan without a save location is left unchanged.
		if (location == null)
			throw new IOException(Messages.getMessage("no.save.location")); //$NON-NLS-1$
		// Only top-level targets that are not valid yet are searched again. Their children are all
		// revisited, while the children of a valid target are not.
		for (IScanTarget target : m_scan.getScanTargets())
			if (!target.isValid())
				validate(target, progress);
		m_scan.save(progress);
		// setTransformed comes after the generator returns, so if saving or generation throws, the
		// scan stays untransformed and no logs are zipped.
		new IRGenerator(location, m_configDir).run();
		m_scan.setTransformed(true);
		if (m_logDir != null)
			zipLogs();
		// The result rests on validation issues, not on the generator. One target missing two jars
		// gives one map entry and false.
		return getMissingDependencies().isEmpty();
	}

	/**
	 * @return the targets that miss dependencies, each with the paths of what it misses, once each.
	 */
	public Map<IScanTarget, List<String>> getMissingDependencies() {
		// LinkedHashMap keeps targets in visit order: each top-level target, then its children
		// depth-first.
		Map<IScanTarget, List<String>> missing = new LinkedHashMap<IScanTarget, List<String>>();
		for (IScanTarget target : m_scan.getScanTargets())
			addMissingDependencies(target, missing);
		return missing;
	}

	private void addMissingDependencies(IScanTarget target, Map<IScanTarget, List<String>> missing) {
		for (IValidationIssue issue : target.getValidationIssues()) {
			if (issue instanceof MissingDependency) {
				List<String> list = missing.get(target);
				// Only targets with at least one MissingDependency get an entry, so no target
				// appears with an empty list.
				if (list == null)
					missing.put(target, list = new ArrayList<String>());
				String missingReference = ((MissingDependency) issue).getMissingReference().getPath();
				// A path reported twice for one target is listed once, while the same path under
				// two targets appears under each.
				if (!list.contains(missingReference))
					list.add(missingReference);
			}
		}
		for (IScanTarget child : target.getChildren())
			addMissingDependencies(child, missing);
	}

	/**
	 * @return the log file of the scan, or null without a save location.
	 */
	public File getLogFile() {
		// Any other kind of log manager gives null.
		return m_scan.getLogManager() instanceof LogManager ? ((LogManager) m_scan.getLogManager()).getLogFile() : null;
	}

	/**
	 * Zips the scan's log folder into {name}_logs.zip, in the log directory if one is set, else
	 * beside the scan file. Nothing is written without a save location or a log folder.
	 * 
	 * @throws IOException if the zip cannot be written.
	 */
	public void zipLogs() throws IOException {
		SaveLocation location = m_scan.getSaveLocation();
		if (location == null)
			return;
		// The log manager is flushed first, so what it still holds reaches the log folder before
		// that folder is zipped.
		if (m_scan.getLogManager() instanceof LogManager)
			((LogManager) m_scan.getLogManager()).flush();
		File logs = new File(location.getWorkLocation(), IScan.LOG_DIR);
		if (!logs.isDirectory())
			return;
		// getAbsoluteFile gives a parent even for a bare file name. With no log directory,
		// "/work/my.scan" gives "/work/my_logs.zip".
		File dir = m_logDir != null ? m_logDir : location.getFile().getAbsoluteFile().getParentFile();
		// An existing zip of that name is overwritten, and the stream is closed even if zipping
		// fails.
		try (OutputStream out = new FileOutputStream(new File(dir, FileUtil.getBaseName(location.getFile()) + "_logs.zip"))) { //$NON-NLS-1$
			ArchiveUtil.zip(logs, out);
		}
	}

	/**
	 * Loads a saved scan: its work location is unpacked from the scan file if needed, each saved
	 * top-level target is made again from its strategy class (no-argument constructor and init with
	 * the target's path), and the targets in them are found again.
	 * 
	 * @param scan a scan whose save location is set.
	 * @param progress the progress to report on, or null.
	 * @return a configurator of the scan.
	 * @throws IOException if the scan file cannot be unpacked or its target list read.
	 */
	public static Configurator load(IScan scan, IProgress progress) throws IOException {
		Configurator configurator = new Configurator(scan);
		SaveLocation location = scan.getSaveLocation();
		if (location == null)
			throw new IOException(Messages.getMessage("no.save.location")); //$NON-NLS-1$
		File work = location.getWorkLocation();
		// The scan file is unpacked only when the work location lacks its target list and the scan
		// file exists. A work location that already holds the list is used as it is, not
		// overwritten.
		if (!new File(work, DOT_TARGETS).isFile() && location.getFile().isFile())
			PackageUtil.unpack(location.getFile(), work);
		File targets = new File(work, DOT_TARGETS);
		// Without a target list nothing is added, and the transformed state is not read.
		if (!targets.isFile())
			return configurator;

		NodeList list;
		boolean transformed;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(targets);
			// getElementsByTagName returns matching elements at any depth in document order, so
			// targets are rebuilt in the order in which they are listed.
			list = document.getElementsByTagName(E_TARGET);
			// The state file is required as well: a missing or malformed one fails the whole load
			// through the catch below, even when the target list is fine.
			Document state = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(work, DOT_SCAN));
			transformed = TRANSFORMED_SCAN.equals(state.getDocumentElement().getAttribute(A_STATE));
		} catch (Exception e) {
			throw new IOException(e);
		}
		for (int i = 0; i < list.getLength(); i++) {
			Element element = (Element) list.item(i);
			String workingDirectory = element.getAttribute(A_WORKING_DIR);
			// Each target is rebuilt in its own try. A target whose info cannot be read, or whose
			// strategy cannot be made, is logged and skipped while the others still load.
			try {
				TargetInfoReader reader = new TargetInfoReader(new File(new File(work, workingDirectory), DOT_TARGET_INFO));
				reader.read();
				// The class named in the target info needs a no-argument constructor. A class that
				// is not a ScanTargetStrategy fails the cast and is logged like any other error.
				ScanTargetStrategy strategy = (ScanTargetStrategy) Class.forName(reader.getStrategy()).getDeclaredConstructor().newInstance();
				// Only Strategy subclasses get the saved path and a DiscoveryCore with both flags
				// false; other strategies are used as constructed.
				if (strategy instanceof Strategy)
					((Strategy) strategy).init(new File(reader.getPath()), new DiscoveryCore(false, false));
				IScanTarget target = scan.newScanTarget(strategy);
				target.setWorkingDirectoryName(workingDirectory);
				target.setIsDirectoryTarget(Boolean.parseBoolean(element.getAttribute(A_DIR)));
				// Nested targets are searched only under a target the scan accepted.
				if (scan.addScanTarget(target))
					configurator.findNestedTargets(target, progress);
			} catch (Exception e) {
				scan.getLogManager().log(new Message(e));
			}
		}
		// The scan is marked only after every target is added, and only if the saved state says
		// so.
		if (transformed)
			scan.setTransformed(true);
		return configurator;
	}

	/**
	 * This is the search of discover without counting. The given target is already in the scan, so
	 * the result of its own search is ignored, and only parentless targets found below it are
	 * added.
	 */
	private void findNestedTargets(IScanTarget target, IProgress progress) {
		final List<IScanTarget> found = new ArrayList<IScanTarget>();
		IScanTargetCollector collector = new IScanTargetCollector() {
			public void add(IScanTarget t) {
				found.add(t);
			}
		};
		target.findScanTargets(collector, progress == null ? new NullProgress() : progress);
		for (int i = 0; i < found.size(); i++) {
			IScanTarget t = found.get(i);
			// findScanTargets runs before the parent check, since && evaluates left first. Every
			// found target is therefore searched for more, even one that has a parent and is not
			// added.
			if (t.findScanTargets(collector, progress == null ? new NullProgress() : progress) && t.getParent() == null)
				m_scan.addScanTarget(t);
		}
	}
}
