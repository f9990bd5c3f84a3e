/*
 * Turns a Java scan target into a stage folder. stageFileForLanguage sorts each input by extension
 * into class file, archive or JSP. Archive contents come back through StageEventManager, which
 * calls the handle methods on this stager as its registered listener. A user class is written by
 * package and recorded with its source. A class that is refused goes into a lazily made
 * loose_classes.jar, which finalizeStaging closes and records. Counters and shared memory stats
 * feed the stager stats.
 */
package com.hcl.irx.stage.java;

import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.JavaStageListener;
import com.hcl.irx.stage.StageEventManager;
import com.hcl.irx.stage.Stager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.discovery.util.PackageNameUtil;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Stages Java targets: class files, archives (with nested archives), JSPs and their smap and tld
 * files. User classes are written under the stage directory by package; classes that are not user
 * code (excluded packages, classes of 3rd party jars) are packed into a dependency jar; jars
 * without user code are recorded as dependencies where they are.
 */
public class JavaStager extends Stager implements JavaStageListener {

	/**
	 * Shared with every FileJarAnalyzer, so their memory figures end up under memory.mb in the
	 * stats.
	 */
	private JSONObject m_memory_stats = new JSONObject();
	/**
	 * Made on the first loose class and closed by finalizeStaging; null before that and after it.
	 */
	private Jar m_loose_classes;
	/**
	 * The work folder under the output base path where nested archives are extracted; it is made
	 * on first need.
	 */
	private File m_nested_dir;
	/**
	 * Sorted and free of duplicates, so each package of a user class counts once.
	 */
	private Set<String> m_packages = new TreeSet<String>();
	private int m_class_count;
	private int m_loose_class_count;
	private int m_jsp_count;
	private int m_archive_count;

	/**
	 * @param output_base_path The folder under which this stager's numbered folder is made.
	 * @param proxy The target, or null.
	 * @param progress The progress, or null.
	 * @param includes The user includes, or null.
	 * @param excludes The user excludes.
	 */
	public JavaStager(File output_base_path, IScanTargetMinProxy proxy, IProgress progress,
			Set<StringPattern> includes, Set<StringPattern> excludes) {
		super(output_base_path, proxy, progress, includes, excludes);
	}

	/** @return Whether the name is a class file. */
	public static boolean isJavaClass(String name) {
		// Matching ignores case, so A.CLASS counts too; a null name matches nothing.
		return lower(name).endsWith(".class"); //$NON-NLS-1$
	}

	/** @return Whether the name is a jar. */
	public static boolean isJavaJar(String name) {
		return lower(name).endsWith(".jar"); //$NON-NLS-1$
	}

	/** @return Whether the name is a web archive. */
	public static boolean isJavaWebArchive(String name) {
		return lower(name).endsWith(".war"); //$NON-NLS-1$
	}

	/** @return Whether the name is a Java archive: jar, war, ear or rar. */
	public static boolean isJavaCompressedFile(String name) {
		String n = lower(name);
		return n.endsWith(".jar") || n.endsWith(".war") || n.endsWith(".ear") || n.endsWith(".rar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** @return Whether the name is a JSP. */
	public static boolean isJsp(String name) {
		String n = lower(name);
		return n.endsWith(".jsp") || n.endsWith(".jspx") || n.endsWith(".jspf"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** @return Whether the name is an smap (JSP source map) file. */
	public static boolean isSmapFile(String name) {
		return lower(name).endsWith(".smap"); //$NON-NLS-1$
	}

	/** @return Whether the name is a tag library descriptor. */
	public static boolean isTld(String name) {
		return lower(name).endsWith(".tld"); //$NON-NLS-1$
	}

	private static String lower(String name) {
		return name == null ? "" : name.toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
	}

	/**
	 * @param in A stream, read to its end (not closed).
	 * @return Its bytes.
	 * @throws IOException If it cannot be read.
	 */
	public static byte[] getDataFromStream(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/**
	 * @return The packages of the staged user classes, trimmed to their leading segments.
	 */
	public Set<String> getAnalysisPackagesTrimmed() {
		// Trimming can map several packages to one name, and the set keeps each name once.
		Set<String> ret = new TreeSet<String>();
		for (String p : m_packages)
			ret.add(PackageNameUtil.trimPackageName(p));
		return ret;
	}

	@Override
	protected Language.LANGUAGE getLanguage() {
		return Language.LANGUAGE.JAVA;
	}

	@Override
	protected Language.LANGUAGE getStagerLanguage() {
		return Language.LANGUAGE.JAVA;
	}

	/**
	 * Makes this stager the one that receives the staging events.
	 */
	@Override
	protected void setupStaging() throws IOException, ExclusionException {
		// All listeners are cleared first, so only this stager gets the events even if another
		// stager registered earlier.
		StageEventManager.removeAllListeners();
		StageEventManager.addStageListener(this);
		StageEventManager.addJavaStageListener(this);
	}

	/**
	 * Closes the dependency jar of loose classes (kept as a dependency when it holds any) and takes
	 * this stager off the event bus.
	 */
	@Override
	public void finalizeStaging() throws IOException, ExclusionException {
		// The jar is added to the dependencies only when closeJar returns true; the field is
		// cleared either way, so a second call does nothing to it.
		if (m_loose_classes != null) {
			if (m_loose_classes.closeJar())
				getDependencies().add(m_loose_classes.getFile());
			m_loose_classes = null;
		}
		StageEventManager.removeStageListener(this);
		StageEventManager.removeJavaStageListener(this);
	}

	@Override
	protected void stageFileForLanguage(File file) throws IOException, ExclusionException {
		// Registration is renewed for each file, so the events raised below reach this stager.
		setupStaging();
		// The file name becomes the current parent, which sourceOf puts in front of archive
		// entries.
		resetCurrentParent(file.getName());
		String name = file.getName();
		if (isJavaClass(name)) {
			ClassInfo ci = new ClassInfo(file);
			// A user-excluded path skips the user event; when the event comes back false, as
			// handleStageClassFile returns for an excluder match, the class goes to the loose jar.
			if (isUserExcluded(file.getPath()) || !StageEventManager.fireStageClassInfoEvent(ci))
				StageEventManager.fireStageLooseClassInfoEvent(ci);
		} else if (isJavaCompressedFile(name)) {
			m_archive_count++;
			// The archive is counted before analysis, so it still counts if the analysis throws.
			new FileJarAnalyzer(file, m_memory_stats).processJarFile(isUserExcluded(file.getPath()));
		} else if (isJsp(name) && !isUserExcluded(file.getPath())) {
			try (InputStream in = new FileInputStream(file)) {
				stageJsp(file.getName(), file.getAbsolutePath(), in);
			}
		}
	}

	/**
	 * Stages a user class under the stage directory by package; excluded classes are refused.
	 */
	@Override
	public boolean handleStageClassFile(ClassInfo classInfo) throws IOException, ExclusionException {
		// The excluder checks the dotted class name; returning false lets the caller send the
		// class to the loose jar.
		if (getExcluder().isExcluded(classInfo.getClassName()))
			return false;
		// Class a.b.C$1 is written to a/b/C$1.class under the stage directory.
		File out = new File(getStageDirectory(), classInfo.getClassName().replace('.', File.separatorChar) + ".class"); //$NON-NLS-1$
		saveFileData(out, classInfo.getData());
		getUserCodeFiles().add(out);
		// The key is the staged absolute path and the value is the source that sourceOf gives.
		getStagedFilesMap().put(out.getAbsolutePath(), sourceOf(classInfo.getOriginalFileLocation()));
		m_packages.add(classInfo.getPackageName());
		m_class_count++;
		return true;
	}

	/**
	 * Packs a class that is not user code into the dependency jar.
	 */
	@Override
	public void handleStageLooseClassFile(ClassInfo classInfo) throws IOException, ExclusionException {
		// The jar sits under the staged dependency root and is created only when the first loose
		// class arrives.
		if (m_loose_classes == null)
			m_loose_classes = new Jar(new File(getStagedDependencyRoot(), "loose_classes.jar"), getProgress()); //$NON-NLS-1$
		m_loose_classes.addClassToJar(classInfo);
		m_loose_class_count++;
	}

	/**
	 * Stages an extra file (a tld, a resource) of an archive under the stage directory.
	 */
	@Override
	public void handleStageExtraFile(String parent, String old_path, InputStream in) throws IOException {
		File rel = new File(old_path);
		handleStageFile(rel, in);
		// The staged path is the stage directory plus old_path, and its source is parent/old_path,
		// e.g. app.war/WEB-INF/x.tld.
		getStagedFilesMap().put(new File(getStageDirectory(), old_path).getAbsolutePath(), parent + "/" + old_path); //$NON-NLS-1$
	}

	@Override
	public void handleStageJspFile(String parent, String old_path, InputStream in) throws IOException {
		// An archive JSP's source is its parent chain plus its entry path; a top-level JSP from
		// stageFileForLanguage uses its absolute path instead.
		stageJsp(old_path, parent + "/" + old_path, in); //$NON-NLS-1$
	}

	private void stageJsp(String rel_path, String source, InputStream in) throws IOException {
		handleStageFile(new File(rel_path), in);
		getStagedFilesMap().put(new File(getStageDirectory(), rel_path).getAbsolutePath(), source);
		m_jsp_count++;
	}

	@Override
	public void handleStageSmapFile(File path, InputStream in) throws IOException {
		// Only the file name is used, so the smap is staged without its folders.
		handleStageFile(new File(path.getName()), in);
	}

	/**
	 * Extracts a nested archive to a work folder and stages it like a top-level one.
	 */
	@Override
	public void handleStageInternalJavaCompressedFile(String parent, ZipEntry entry, InputStream in)
			throws IOException, ExclusionException {
		if (m_nested_dir == null)
			m_nested_dir = new File(getOutputBasePath(), "nested"); //$NON-NLS-1$
		// For a parent of app.ear.child/lib/x.jar, the archive is extracted to
		// nested/app.ear_/lib/x.jar.
		File out = new File(m_nested_dir, parent.replace(".child/", "_/")); //$NON-NLS-1$ //$NON-NLS-2$
		// Canonical paths resolve .. segments, so a parent that climbs out of the nested folder is
		// refused before anything is written.
		if (!out.getCanonicalPath().startsWith(m_nested_dir.getCanonicalPath()))
			throw new IOException("Path is outside the nested directory: " + parent); //$NON-NLS-1$
		out.getParentFile().mkdirs();
		Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		m_archive_count++;
		String name = new File(entry.getName()).getName();
		// The entry name is pushed onto the parent chain for the nested analysis and popped in
		// finally, so the chain is restored even when the analysis throws.
		appendParent(name);
		try {
			new FileJarAnalyzer(parent, m_memory_stats, out).processJarFile(isUserExcluded(parent));
		} finally {
			removeParent(name);
		}
	}

	private String sourceOf(File original) {
		// a class read from an archive is named by the archive chain it came from
		if (original.isAbsolute())
			return original.getPath();
		return getCurrentParent() + "/" + original.getPath(); //$NON-NLS-1$
	}

	@Override
	protected void addStagerSpecificStats() throws JSONException {
		JSONObject stats = getStagerStats();
		stats.put("user.classes", m_class_count); //$NON-NLS-1$
		stats.put("loose.classes", m_loose_class_count); //$NON-NLS-1$
		stats.put("jsps", m_jsp_count); //$NON-NLS-1$
		stats.put("archives", m_archive_count); //$NON-NLS-1$
		stats.put("dependencies", getDependencies().size()); //$NON-NLS-1$
		stats.put("memory.mb", m_memory_stats); //$NON-NLS-1$
	}

	/**
	 * Validates the staged classes against the target's classpaths and the dependencies found while
	 * staging; the issues go to the target.
	 */
	@Override
	public void validateScanFiles(IScanTargetMinProxy proxy, IProgress progress, Set<IScanFile> scan_files) {
		// The validator's issues are appended to those the target already holds.
		proxy.getValidationIssues().addAll(new JavaTargetValidator(scan_files, proxy).validate(progress));
	}
}
