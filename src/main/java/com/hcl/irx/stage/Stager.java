/*
 * Abstract base for a language-specific stager that copies scan input into a numbered output
 * directory holding analyze, wafl and dependency folders. As a StageListener it writes staged
 * streams under the analyze folder, rejecting relative paths that escape it, and records
 * dependencies. Subclasses supply the language, per-file staging, finalization and extra stats.
 * getStagedScanFiles finalizes once and turns the staged files map into scan files marked by the
 * proxy's include and exclude patterns.
 */
package com.hcl.irx.stage;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.exclude.ExclusionProvider;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public abstract class Stager implements StageListener
{

	private File m_staged_dependency_root;
	private BaseExclusion m_excluder;
	private File m_stage_analysis_path;
	private File m_stage_waflgen_path;
	private File m_base_path;
	private HashSet<File> m_user_code = new HashSet<File>();
	private HashSet<File> m_dependencies;
	private Set<StringPattern> m_includes;
	private Set<StringPattern> m_excludes;
	private JSONObject m_stats = new JSONObject();
	/**
	 * Maps staged names to source paths; getStagedScanFiles turns each key into a scan file and
	 * rewrites the value with that file's source path.
	 */
	private HashMap<String, String> m_staged_files_map = new HashMap<String, String>();
	/**
	 * May be null; stats are then not written, build-info filters are not applied and no file is
	 * user-excluded.
	 */
	private IScanTargetMinProxy m_proxy;
	private IProgress m_progress;
	private HashSet<IScanFile> m_scan_files;
	/**
	 * Chain of enclosing archive names joined by "/", empty when staging outside any archive.
	 */
	private String m_current_parent = "";

	/**
	 * Shared by all Stager instances; incrementAndGet gives each constructor a distinct number
	 * starting at 1, even under concurrent construction.
	 */
	private static AtomicInteger STAGER_INSTANCE_COUNT = new AtomicInteger();

	public Stager(File output_base_path, IScanTargetMinProxy proxy, IProgress progress,
			Set<StringPattern> includes, Set<StringPattern> excludes)
	{
		//each instance stages into its own numbered sub-directory
		m_base_path = new File (output_base_path, Integer.toString(STAGER_INSTANCE_COUNT.incrementAndGet()));
		// getLanguage runs before any subclass constructor body, so overrides must not rely on
		// subclass fields. Example: base /out for the first instance yields
		// /out/1/<language>/analyze, wafl and dependency.
		m_stage_analysis_path = Paths.get(m_base_path.getAbsolutePath(), getLanguage().toString(),
				"analyze").toFile();
		m_stage_analysis_path.mkdirs();
		m_stage_waflgen_path = Paths.get(m_base_path.getAbsolutePath(), getLanguage().toString(),
				"wafl").toFile();
		m_stage_waflgen_path.mkdirs();
		m_staged_dependency_root = Paths.get(m_base_path.getAbsolutePath(),
				getLanguage().toString(), "dependency").toFile();
		m_staged_dependency_root.mkdirs();
		m_proxy = proxy;
		m_progress = progress;
		m_includes = includes;
		m_excludes = excludes;
	}

	protected IScanTargetMinProxy getProxy()
	{
		return m_proxy;
	}

	protected String getCurrentParent()
	{
		return m_current_parent;
	}

	/**
	 * Starts a new chain whose single entry is formatted by appendParent's first-segment rule.
	 */
	protected void resetCurrentParent(String parent)
	{
		m_current_parent = "";
		appendParent(parent);
	}

	/**
	 * Pops the last segment only when the chain ends with "/" plus the name: "P/a.jar/b.jar" with
	 * "b.jar" becomes "P/a.jar"; any other name leaves it unchanged.
	 */
	protected void removeParent(String parent)
	{
		if (m_current_parent.endsWith("/" + parent))
		{
			m_current_parent = m_current_parent.substring(0, m_current_parent.lastIndexOf("/"));
		}
	}

	/**
	 * The first segment goes through the parent.compressed message with the language and name;
	 * later ones are appended after "/".
	 */
	protected void appendParent(String parent)
	{
		m_current_parent = m_current_parent.length() > 0 ? m_current_parent + "/" + parent
				: Messages.getMessage("parent.compressed", getLanguage().toString(), parent);
	}

	protected IProgress getProgress()
	{
		if (m_progress == null)
		{
			m_progress = new NullProgress();
		}
		return m_progress;
	}

	

	protected abstract Language.LANGUAGE getStagerLanguage();

	public Map<String, String> getStagedFilesMap()
	{
		return m_staged_files_map;
	}

	protected JSONObject getStagerStats()
	{
		return m_stats;
	}

	public File getWaflGenPath()
	{
		return m_stage_waflgen_path;
	}

	/**
	 * Null includes exclude nothing, even by excludes; otherwise a path is excluded when includes
	 * is non-empty and none match, or when any exclude matches.
	 */
	protected boolean isUserExcluded(String path)
	{
		if (m_includes == null)
		{
			return false;
		}
		return ((!m_includes.isEmpty()) && !isUserIncluded(path))
				|| matchFound(path, m_excludes);
	}

	protected boolean isUserIncluded(String path)
	{
		if (m_includes == null)
		{
			return false;
		}
		return matchFound(path, m_includes);
	}

	/**
	 * Subclass stats are added first, and a JSONException is rethrown wrapped in IOException;
	 * logs/stage.stats.json under the scan home is written only when a proxy exists.
	 */
	protected void saveStageStats() throws IOException
	{
		try
		{
			addStagerSpecificStats();
		}
		catch (JSONException e)
		{
			throw new IOException(e);
		}
		if (getProxy() != null)
		{
			File log = Paths.get(getProxy().getScanHome().getAbsolutePath(), "logs",
					"stage.stats.json").toFile();
			log.getParentFile().mkdirs();
			IOUtil.write(getStagerStats().toString(true), log);
		}
	}

	protected abstract void addStagerSpecificStats() throws JSONException;

	protected abstract void setupStaging() throws IOException, ExclusionException;

	public abstract void finalizeStaging() throws IOException, ExclusionException;

	public File getStagedDependencyRoot()
	{
		return m_staged_dependency_root;
	}

	public File getOutputBasePath()
	{
		return m_base_path;
	}

	public File getStageDirectory()
	{
		return m_stage_analysis_path;
	}

	public HashSet<File> getUserCodeFiles()
	{
		return m_user_code;
	}

	public HashSet<File> getDependencies()
	{
		if (m_dependencies == null)
		{
			m_dependencies = new HashSet<File>();
		}
		return m_dependencies;
	}

	protected void saveFileData(File path, byte[] data) throws IOException
	{
		//Ensure directory structure is created
		if (path.getParentFile() != null)
		{
			path.getParentFile().mkdirs();
		}

		IOUtil.write(new ByteArrayInputStream(data), path);
	}

	/**
	 * Fetched once per instance; build-info filters are added right after assignment, because
	 * updateIncludesAndExcludes writes into m_excluder.
	 */
	protected BaseExclusion getExcluder() throws ExclusionException
	{
		if (m_excluder == null)
		{
			m_excluder = ExclusionProvider.getExclusion(getLanguage());
			updateIncludesAndExcludes();
		}

		return m_excluder;
	}

	/**
	 * Recurses depth-first; children are visited in listFiles order, which the platform does not
	 * guarantee, and only non-directories reach stageFileForLanguage.
	 */
	public void stageFileOrDirectory(File file_or_dir_to_stage) throws IOException,
			ExclusionException
	{
		if (file_or_dir_to_stage.isDirectory())
		{
			for (File f : file_or_dir_to_stage.listFiles())
			{
				stageFileOrDirectory(f);
			}
		}
		else
		{
			stageFileForLanguage(file_or_dir_to_stage);
		}
	}

	protected abstract void stageFileForLanguage(File file_or_dir_to_stage) throws IOException,
			ExclusionException;

	protected abstract com.ibm.appscan.common.Language.LANGUAGE getLanguage();

	@Override
	public void handleStageFile(File path, InputStream in) throws IOException
	{
		File out_file = new File(getStageDirectory().getAbsolutePath(), path.getPath());

		// Absolute paths are written as given without the containment check; relative ones are
		// resolved under the analyze folder and rejected when, for example, "../x" leads out of
		// it.
		if (path.isAbsolute())
		{
			out_file = path;
		}
		else if (!isInsideDirectory(getStageDirectory(), out_file))
		{
			throw new IOException("Path is outside the stage directory: " + path.getPath());
		}

		//if a file already occupies the parent directory's name, use a suffixed directory instead
		if (out_file.getParentFile() != null)
		{
			if (out_file.getParentFile().exists() && out_file.getParentFile().isFile())
			{

				// Example: writing a/b/c.txt when a/b is a file places it at a/b_1/c.txt.
				out_file = new File(
						getUniqueNameForParent(out_file.getParentFile(), 0),
						out_file.getName());
			}
			out_file.getParentFile().mkdirs();
		}

		IOUtil.write(in, out_file);

		// The file is registered with the current parent under both its absolute path and its path
		// relative to the analyze folder.
		DiscoveryCore.addScanFileParent(out_file, getCurrentParent());

		DiscoveryCore.addScanFileParent(Paths.get(getStageDirectory().getAbsolutePath())
				.relativize(Paths.get(out_file.getAbsolutePath())).toFile(), getCurrentParent());
	}

	/**
	 * Canonical forms resolve ".." and symlinks, and Path.startsWith compares whole name elements,
	 * so /stage2/x is not inside /stage.
	 */
	private static boolean isInsideDirectory(File base, File file) throws IOException
	{
		return file.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath());
	}

	/**
	 * Tests only the given name: a file yields name_<index+1> without checking that candidate;
	 * anything else is returned unchanged.
	 */
	private File getUniqueNameForParent(File parent, int index)
	{
		if (parent.exists() && parent.isFile())
		{
			index++;
			parent = new File(parent.getAbsolutePath() + "_" + Integer.toString(index));
		}
		return parent;
	}

	/**
	 * A relative path is placed under the dependency root, checked, then written by firing a file
	 * event to every StageListener with the absolute path; an absolute path is only recorded.
	 */
	@Override
	public void handleStageDependency(String path, InputStream in) throws IOException
	{
		File depend = new File(path);
		if (!depend.isAbsolute())
		{
			depend = new File(getStagedDependencyRoot().getAbsolutePath(), path);
			if (!isInsideDirectory(getStagedDependencyRoot(), depend))
			{
				throw new IOException("Path is outside the dependency directory: " + path);
			}
			StageEventManager.fireStageFileEvent(depend, in);
		}
		getDependencies().add(depend);
	}

	@Override
	public void handleAddDependencyFileReference(File path)
	{
		getDependencies().add(path.getAbsoluteFile());
	}

	/**
	 * Only the first call finalizes, saves stats and builds the set. A finalize failure is logged
	 * and skips saveStageStats, but scan files are still built.
	 */
	public Set<IScanFile> getStagedScanFiles()
	{
		if (m_scan_files == null)
		{
			m_scan_files = new HashSet<IScanFile>();
			try
			{
				finalizeStaging();
				saveStageStats();
			}
			catch (IOException e)
			{
				getProxy().getLogManager().log(e);
			}
			catch (ExclusionException e)
			{
				getProxy().getLogManager().log(e);
			}

			for (String f : getStagedFilesMap().keySet())
			{
				IScanFile scanFile = ScanModelFactory.newScanFile(f);
				// Looks up by the scan file's analysis path; when absent, exclusion is not set and
				// the map value becomes whatever source path the new scan file reports.
				String real_path = getStagedFilesMap().get(scanFile.getAnalysisPath());
				if (real_path != null)
				{
					scanFile.setExcluded(isFileUserExcluded(real_path));
					scanFile.setSourcePath(real_path);
				}
				m_staged_files_map.put(f, scanFile.getSourcePath());
				m_scan_files.add(scanFile);

			}
		}
		return m_scan_files;
	}

	/**
	 * Uses the proxy's include and exclude patterns, not the constructor's; empty includes admit
	 * every path.
	 */
	private boolean isFileUserExcluded(String path)
	{
		if (getProxy() == null)
		{
			return false;
		}
		if (!getProxy().getIncludes().isEmpty() && !matchFound(path, getProxy().getIncludes()))
		{
			return true;
		}

		if (matchFound(path, getProxy().getExcludes()))
		{
			return true;
		}

		return false;
	}

	private boolean matchFound(String path, Set<StringPattern> set)
	{
		for (StringPattern pattern : set)
		{
			if (pattern.matches(path))
			{

				return true;
			}
		}
		return false;
	}

	public abstract void validateScanFiles(IScanTargetMinProxy proxy,
			IProgress progress, Set<IScanFile> scan_files);

	/**
	 * Update includes and excludes lists
	 * @throws ExclusionException
	 */
	private void updateIncludesAndExcludes() throws ExclusionException
	{

		// Without a proxy no build-info filters are added.
		if (m_proxy == null)
		{
			return;
		}

		// Example: "a;b;" splits to [a, b] since String.split drops trailing empty strings, while
		// ";a" gives ["", a].
		String splitter = ";";

		//Add custom package includes 
		if (m_proxy.getBuildInfo().containsKey("package_includes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] packageIncludes = m_proxy.getBuildInfo().getProperty("package_includes") //$NON-NLS-1$
					.split(splitter);
			//Add as package includes
			m_excluder.addPackageIncludes(Arrays.asList(packageIncludes));
		}

		//Add custom package excludes 
		if (m_proxy.getBuildInfo().containsKey("package_excludes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] packageExcludes = m_proxy.getBuildInfo().getProperty("package_excludes").split(splitter); //$NON-NLS-1$ //$NON-NLS-2$
			//Add as package excludes
			m_excluder.addPackageExcludes(Arrays.asList(packageExcludes));
		}

		//Add custom class includes 
		if (m_proxy.getBuildInfo().containsKey("class_includes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] classIncludes = m_proxy.getBuildInfo().getProperty("class_includes").split(splitter); //$NON-NLS-1$ //$NON-NLS-2$
			//Add as class includes
			m_excluder.addClassIncludes(Arrays.asList(classIncludes));
		}

		//Add custom class excludes 
		if (m_proxy.getBuildInfo().containsKey("class_excludes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] classExcludes = m_proxy.getBuildInfo().getProperty("class_excludes").split(splitter); //$NON-NLS-1$ //$NON-NLS-2$
			//Add as class excludes
			m_excluder.addClassExcludes(Arrays.asList(classExcludes));
		}

		//Add custom method includes 
		if (m_proxy.getBuildInfo().containsKey("method_includes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] methodIncludes = m_proxy.getBuildInfo().getProperty("method_includes").split(splitter); //$NON-NLS-1$ //$NON-NLS-2$
			//Add as method includes
			m_excluder.addMethodIncludes(Arrays.asList(methodIncludes));
		}

		//Add custom method excludes 
		if (m_proxy.getBuildInfo().containsKey("method_excludes")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String[] methodExcludes = m_proxy.getBuildInfo().getProperty("method_excludes").split(splitter); //$NON-NLS-1$ //$NON-NLS-2$
			//Add as method excludes
			m_excluder.addMethodExcludes(Arrays.asList(methodExcludes));
		}
	}
}
