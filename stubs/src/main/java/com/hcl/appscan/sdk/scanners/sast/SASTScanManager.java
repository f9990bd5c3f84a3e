// Stand-in for the static-analysis scan manager of the scanning SDK that the IDE plug-ins (041, 050)
// and the Visual Studio helper (064) call. The SDK cannot be had. Its prepare hands on to the
// project's own scan manager (038 DefaultScanManager) and configurator (017 Configurator): targets
// that the project's discovery recognizes are discovered; .NET and C/C++ targets, for which the
// project has no discovery, are added with a strategy of their own here whose files are the
// assemblies or the sources. The scan is saved, transformed and packed into <irxDir>/<ScanName>.irx.
// Its report goes through the project's report engine (020 ReportGenerator) from the scan's result.
package com.hcl.appscan.sdk.scanners.sast;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scan.IScanManager;
import com.hcl.appscan.sdk.scan.ITarget;
import com.hcl.appscan.sdk.scanners.sast.targets.CppTarget;
import com.hcl.appscan.sdk.scanners.sast.targets.DefaultTarget;
import com.hcl.appscan.sdk.scanners.sast.targets.DotNetTarget;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.plugin.managers.DefaultScanManager;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.reporting.DefaultReportConfig;
import com.ibm.appscan.reporting.ReportGenerator;
import com.ibm.appscan.result.model.AnalysisResultModelFactory;
import com.ibm.appscan.result.model.IAnalysisResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Prepares a static-analysis scan of its targets in a directory and writes reports of its results.
 */
public class SASTScanManager implements IScanManager {

	private static final String SCAN_NAME = "ScanName"; //$NON-NLS-1$
	private static final String IRX_DIR = "irxDir"; //$NON-NLS-1$
	private static final String IRX = ".irx"; //$NON-NLS-1$

	private String m_directory;
	private List<ITarget> m_targets = new ArrayList<ITarget>();
	private File m_scanFile;

	/**
	 * @param directory the directory of the scan file (and of its results).
	 */
	public SASTScanManager(String directory) {
		m_directory = directory;
	}

	@Override
	public void addScanTarget(ITarget target) {
		m_targets.add(target);
	}

	/**
	 * Writes <irxDir>/<ScanName>.irx from the added targets; irxDir defaults to the manager's
	 * directory. The targets stay with the manager.
	 */
	@Override
	public void prepare(IProgress progress, Map<String, String> properties) throws AppScanException {
		String name = properties.get(SCAN_NAME);
		String dir = properties.get(IRX_DIR) != null ? properties.get(IRX_DIR) : m_directory;
		File scanFile = new File(dir, name + IRX).getAbsoluteFile();
		if (properties.get(SystemUtil.APPSCAN_IRGEN_CLIENT) != null)
			SystemUtil.setIRGenClient(properties.get(SystemUtil.APPSCAN_IRGEN_CLIENT));

		DefaultScanManager manager = new DefaultScanManager(scanFile);
		int added = 0;
		for (ITarget target : m_targets) {
			if (target instanceof DotNetTarget || target instanceof CppTarget) {
				if (addOwnTarget(manager, (DefaultTarget) target))
					added++;
			} else {
				PluginTarget pluginTarget = new PluginTarget(target);
				if (manager.addScanTarget(pluginTarget, false)) {
					manager.addBuildInfo(pluginTarget);
					added++;
				}
			}
		}
		if (added == 0)
			throw new AppScanException("No target could be added to the scan."); //$NON-NLS-1$

		manager.getScan().getLogManager().log(new com.ibm.appscan.common.logging.Message(1, "Client: " + SystemUtil.getIRGenClient())); //$NON-NLS-1$
		boolean complete;
		try {
			scanFile.getParentFile().mkdirs();
			complete = manager.generateIR(new ProgressAdapter(progress));
		} catch (Exception e) {
			throw new AppScanException(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
		}
		if (!scanFile.isFile())
			throw new AppScanException("The scan file " + scanFile + " was not written."); //$NON-NLS-1$ //$NON-NLS-2$
		if (!complete)
			progress.setStatus(new Message(Message.WARNING, "Some targets miss dependencies; the scan is incomplete.")); //$NON-NLS-1$
		progress.setStatus(new Message(Message.INFO, "Wrote " + scanFile)); //$NON-NLS-1$
		m_scanFile = scanFile;
	}

	/**
	 * Adds a .NET or C/C++ target with its own strategy, its properties as build infos and its
	 * patterns as the target's includes and excludes.
	 */
	private boolean addOwnTarget(DefaultScanManager manager, DefaultTarget target) {
		File file = target.getTargetFile().getAbsoluteFile();
		if (!file.exists())
			return false;
		Strategy strategy = target instanceof DotNetTarget ? new DotNetStrategy() : new CppStrategy();
		strategy.init(file, null);
		com.ibm.appscan.common.model.CustomTargetInfo info = manager.getScan().getCustomTargetInfo(strategy.getPath());
		for (String pattern : target.getInclusionPatterns())
			info.getIncludes().add(new StringPattern(pattern));
		for (String pattern : target.getExclusionPatterns())
			info.getExcludes().add(new StringPattern(pattern));
		return manager.addScanTarget(strategy, target.getProperties());
	}

	/**
	 * Writes a report of the scan's result (the result file of the project's scan manager,
	 * <work location>/results/<name>.xml) with the report engine and copies it to the destination.
	 * The scan is the one this manager prepared, else the scan in its directory whose result is the
	 * newest. Only "html" is written.
	 */
	@Override
	public void getScanResults(File destination, String format) throws AppScanException {
		if (!"html".equalsIgnoreCase(format)) //$NON-NLS-1$
			throw new AppScanException("The report format " + format + " is not supported."); //$NON-NLS-1$ //$NON-NLS-2$
		File result = m_scanFile != null ? getResultFile(m_scanFile) : findResultFile();
		if (result == null || !result.isFile())
			throw new AppScanException("No scan result was found in " + new File(m_directory).getAbsolutePath() + "."); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			IAnalysisResult analysis = AnalysisResultModelFactory.newAnalysisResult(result);
			String name = result.getName().substring(0, result.getName().lastIndexOf('.'));
			DefaultReportConfig config = new DefaultReportConfig(name, name + IRX, new Date(), analysis);
			new ReportGenerator(config).generate(null);
			File html = new File(result.getParentFile(), config.getBaseName() + "-final.html"); //$NON-NLS-1$
			if (!html.isFile())
				throw new AppScanException("The report generator wrote no report."); //$NON-NLS-1$
			File parent = destination.getAbsoluteFile().getParentFile();
			if (parent != null)
				parent.mkdirs();
			Files.copy(html.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (AppScanException e) {
			throw e;
		} catch (Exception e) {
			throw new AppScanException(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
		}
	}

	private static File getResultFile(File scanFile) {
		DefaultScanManager manager = new DefaultScanManager(scanFile);
		manager.getScan().setSaveLocation(new SaveLocation(scanFile));
		return manager.getScanResult();
	}

	private File findResultFile() {
		File newest = null;
		File[] scans = new File(m_directory).listFiles();
		if (scans == null)
			return null;
		for (File scan : scans) {
			if (!scan.getName().endsWith(IRX))
				continue;
			File result = getResultFile(scan);
			if (result.isFile() && (newest == null || result.lastModified() > newest.lastModified()))
				newest = result;
		}
		return newest;
	}

	/**
	 * A target of the plug-ins for the project's scan manager: its file and properties.
	 */
	private static class PluginTarget implements com.ibm.appscan.common.plugin.target.ITarget {

		private ITarget m_target;

		PluginTarget(ITarget target) {
			m_target = target;
		}

		@Override
		public File getTargetFile() {
			return m_target.getTargetFile();
		}

		@Override
		public Map<String, String> getBuildInfos() {
			Map<String, String> infos = new java.util.HashMap<String, String>();
			for (Map.Entry<String, String> entry : m_target.getProperties().entrySet())
				if (entry.getValue() != null)
					infos.put(entry.getKey(), entry.getValue());
			return infos;
		}
	}

	/**
	 * Hands the project's statuses to the SDK progress: errors and warnings as such, the rest as
	 * information; trace messages are left out.
	 */
	private static class ProgressAdapter implements com.ibm.appscan.common.IProgress {

		private IProgress m_progress;

		ProgressAdapter(IProgress progress) {
			m_progress = progress;
		}

		@Override
		public void setStatus(com.ibm.appscan.common.logging.Message status) {
			int severity = status.getSeverity();
			if (severity == com.ibm.appscan.common.logging.Message.TRACE)
				return;
			Message message = new Message(severity == com.ibm.appscan.common.logging.Message.ERROR ? Message.ERROR
					: severity == com.ibm.appscan.common.logging.Message.WARNING ? Message.WARNING : Message.INFO, status.getText());
			if (status.getThrowable() != null)
				m_progress.setStatus(message, status.getThrowable());
			else
				m_progress.setStatus(message);
		}

		@Override
		public void resetStatus() {
		}

		@Override
		public boolean isCanceled() {
			return false;
		}
	}

	/**
	 * The strategy of a target that the project's discovery does not recognize: its files are the
	 * kept files of the target (see getCandidates) that the target's includes and excludes let
	 * through. Saved by class name and reloaded with init, like the project's strategies.
	 */
	public abstract static class OwnStrategy extends Strategy {

		/**
		 * @param proxy the proxy of the target.
		 * @return the files that may belong to the target.
		 */
		protected abstract List<File> getCandidates(IScanTargetMinProxy proxy);

		@Override
		public String getType() {
			return getLanguageType();
		}

		@Override
		public void findScanTargets(IScanTargetProxy target, com.ibm.appscan.common.IProgress progress) {
		}

		@Override
		protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, com.ibm.appscan.common.IProgress progress) {
			Set<IScanFile> files = new LinkedHashSet<IScanFile>();
			for (File file : getCandidates(proxy))
				if (file.isFile() && !matches(file, proxy.getExcludes()) && (proxy.getIncludes().isEmpty() || matches(file, proxy.getIncludes())))
					files.add(ScanModelFactory.newScanFile(file.getAbsoluteFile()));
			return files;
		}

		private static boolean matches(File file, Set<StringPattern> patterns) {
			for (StringPattern pattern : patterns)
				if (pattern.matches(file.getAbsolutePath()))
					return true;
			return false;
		}
	}

	/**
	 * A .NET assembly (.dll, .exe) or the assemblies directly in a folder.
	 */
	public static class DotNetStrategy extends OwnStrategy {

		@Override
		public String getLanguageType() {
			return Language.LANGUAGE.DOT_NET.toString();
		}

		@Override
		protected List<File> getCandidates(IScanTargetMinProxy proxy) {
			List<File> candidates = new ArrayList<File>();
			File root = getRoot();
			File[] children = root.isDirectory() ? root.listFiles() : new File[] { root };
			if (children != null) {
				java.util.Arrays.sort(children);
				for (File child : children) {
					String lower = child.getName().toLowerCase();
					if (lower.endsWith(".dll") || lower.endsWith(".exe")) //$NON-NLS-1$ //$NON-NLS-2$
						candidates.add(child);
				}
			}
			return candidates;
		}
	}

	/**
	 * A C/C++ project: its files are the sources of its "sources" build info (';'-separated,
	 * relative to the project file's folder or absolute).
	 */
	public static class CppStrategy extends OwnStrategy {

		@Override
		public String getLanguageType() {
			return Language.LANGUAGE.C_PLUS_PLUS.toString();
		}

		@Override
		protected List<File> getCandidates(IScanTargetMinProxy proxy) {
			List<File> candidates = new ArrayList<File>();
			String sources = proxy.getBuildInfo().getProperty(CppTarget.SOURCES);
			if (sources == null)
				return candidates;
			for (String source : sources.split(";")) { //$NON-NLS-1$
				if (source.trim().isEmpty())
					continue;
				File file = new File(source.trim());
				candidates.add(file.isAbsolute() ? file : new File(getRoot().getAbsoluteFile().getParentFile(), source.trim()));
			}
			return candidates;
		}
	}
}
