/*
 * Crawling strategy for a web application packaged as a WAR file or laid out as a directory. The
 * framework steps share fields. Staging unzips or adopts the root as m_crawlRoot, builds the
 * classpath and fills in web_content_dir. Building runs the configured JSP compiler and sets
 * m_categories. findScanFiles adds WEB-INF/classes and starts the crawl, during which handle
 * gathers base packages from class files and sorts each jar under WEB-INF/lib. A jar is judged
 * against only the packages gathered from class files visited before it in the same crawl.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.hcl.appscan.discovery.java.classpathManager.ClasspathManager;
import com.hcl.appscan.discovery.java.utils.IJavaStrategy;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.build.BuilderDefinition;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.ClasspathBuilder;
import com.ibm.appscan.common.utils.ClasspathUtil;
import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.jee.Messages;
import com.ibm.appscan.discovery.jsp.compilers.BaseJSPCompiler;
import com.ibm.appscan.discovery.jsp.compilers.JSPCompilerClasspathContributor;
import com.ibm.appscan.exclude.ExclusionProvider;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class WARStrategy extends CrawlingStrategy {
	/**
	 * Compared with startsWith against the relative path, so the trailing slash is part of the
	 * match.
	 */
	private static final String WEB_INF_LIB = "WEB-INF/lib/"; //$NON-NLS-1$
	private static final String WEB_INF_CLASSES = "classes"; //$NON-NLS-1$

	/**
	 * Set by stageScanTarget and read by later steps, so staging must come first.
	 */
	private File m_crawlRoot;
	/**
	 * Reset on each buildScanTarget call and returned as is by getCategories.
	 */
	private String[] m_categories = {"category.java", "category.jsp", "category.clientjs"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Two-segment package prefixes such as com.example, collected from class files during the
	 * crawl.
	 */
	private Set<String> m_userBasePackages;
	/**
	 * Java exclusion rules, loaded on first use by getExcluder.
	 */
	private BaseExclusion m_excluder;

	public WARStrategy() {
	}

	public WARStrategy(File root, IStrategyFactoryRegistry registrar) {
		init(root, registrar);
	}
	
	@Override
	public void init(File root, IStrategyFactoryRegistry registrar) {
		// Every init starts with an empty package set before the superclass init runs.
		m_userBasePackages = new HashSet<String>();
		super.init(root, registrar);
	}

	@Override
	public String getType() {
		return "bytecode"; //$NON-NLS-1$
	}
	
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}
	
	@Override
	public String getLanguageType() {
		return "Java"; //$NON-NLS-1$
	}
	
	@Override
	protected boolean stageScanTarget(IScanTargetMinProxy st, IProgress progressMonitor) {
		st.inheritedSetBuildInfo("additional_classpath", null); //$NON-NLS-1$
		st.inheritedSetBuildInfo("jsp_compiler", "Default Tomcat JSP Compiler"); //$NON-NLS-1$ //$NON-NLS-2$
		File root = getRoot(st);
		// Taken before staging, so it is the parent of the original file or directory, not of the
		// staging copy.
		String crawlParent = root.getParent();
		
		if(root.isFile())
		{
			m_crawlRoot = getStagingDirectory(true, root.getName());
	
			try {
				// Each unzip message is tagged with the target path and logged; an I/O or AppScan
				// failure is reported and ends staging with false.
				for(Message i : ArchiveUtil.unzip(root, m_crawlRoot, new String[0]))
				{
					i.setMessageSource(i.new MessageSource(st.getPath(), null));
					st.getLogManager().log(i);
				}
			} catch (IOException | AppScanException e) {
				st.getErrorManager().reportError(e.getMessage(), e);
				return false;
			}
		}
		else
			m_crawlRoot = root;
		
		// Appends the crawl root with its original parent, then the parent classpath, and commit
		// applies them to the target.
		ClasspathBuilder builder = new ClasspathBuilder(st);
		builder.appendToClasspath(m_crawlRoot, crawlParent);
		
		builder.appendToClasspath(ClasspathManager.getParentClasspath(st));
		builder.commit();
		
		//Find web_content_dir if not already set.
		String value = st.getBuildInfo().getProperty("web_content_dir"); //$NON-NLS-1$
		// A web_content_dir the user already set is kept; otherwise the crawl root is made
		// relative to scan home and working directory.
		if(value == null)
		{
			value = PathUtil.makeRelative(st.getScanHome(), st.getWorkingDirectory(), m_crawlRoot).getPath();
		}
		st.getBuildInfo().setProperty("web_content_dir", value); //$NON-NLS-1$

		return true;
	}
	
	@Override
	protected boolean buildScanTarget(IScanTargetMinProxy st,
			IProgress progressMonitor) {
		
		// Reset first so a later build does not keep the list without JSP from an earlier NONE
		// setting.
		m_categories = new String[]{"category.java", "category.jsp", "category.clientjs"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String compilerName = st.getBuildInfo().getProperty("jsp_compiler"); //$NON-NLS-1$
		
		//No compiler specified -> nothing to do. All up to date.
		if(compilerName == null)
			return true;
		else if(compilerName.equals("NONE")) //$NON-NLS-1$
		{
			m_categories = new String[]{"category.java", "category.clientjs"}; //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}

		// An unknown compiler name, or a builder that is not a BaseJSPCompiler, falls through to
		// the error report and returns false.
		BuilderDefinition def = CommonCore.getBuildManager().getBuilder(compilerName);

		if(def != null) {
			Object builder = def.newBuilder();
			if (builder instanceof BaseJSPCompiler) {
				BaseJSPCompiler p = (BaseJSPCompiler)builder;

				// Need a location for output.
				File output = new File(getStagingDirectory(true).getParentFile(), "p"); //$NON-NLS-1$

				// Add the output directory to the classpath.
				ClasspathUtil.appendToClasspath(output.getPath(), st, true);

				// The compiler reads from the crawl root and writes to the output directory
				// already on the classpath; the instance goes into the target properties and its
				// server type into the build info.
				p.init(st, m_crawlRoot, output);

				p.exec(progressMonitor);
				st.getProperties().put("jsp_compiler", p); //$NON-NLS-1$
				st.getBuildInfo().setProperty("web_server_type", p.getServerType()); //$NON-NLS-1$
				return true;
			}
		}
		
		st.getErrorManager().reportError(Messages.getMessage("err.jsp.compiler", compilerName), "jsp_compiler"); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}

	@Override
	protected java.util.Set<IScanFile> findScanFiles(IScanTargetMinProxy st,
			IProgress progressMonitor) {
		// Compiled classes of the web app join the classpath before the superclass crawl begins.
		ClasspathUtil.appendToClasspath(new File(m_crawlRoot, "WEB-INF/classes").getPath(), st, true); //$NON-NLS-1$

		return super.findScanFiles(st, progressMonitor);
	}
	
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy st){
		return m_crawlRoot;
	}
	
	/**
	 * Java, JSP and client JavaScript until buildScanTarget has run; then without JSP when the
	 * compiler is NONE.
	 */
	@Override
	protected String[] getCategories(IBuildInfo bi) {
		return m_categories;
	}
	
	/**
	 * For each crawled file, class files add their base package. A jar under WEB-INF/lib goes on
	 * the classpath and returns false when it looks like user code, matches the user's includes,
	 * or in a dry run. Other jars return true, and every non-jar returns false.
	 */
	@Override
	protected boolean handle(File root, String relative, IScanTargetMinProxy st) {

		
		// getting class file paths in order to determine user's base packages
		if(root.getName().toLowerCase().endsWith(".class")) {
			handleClassFile(relative);
		}
		
		if (relative.toLowerCase().endsWith(".jar")) { //$NON-NLS-1$
			if(relative.startsWith(WEB_INF_LIB)) {
				ClasspathUtil.appendToClasspath(root.getAbsolutePath(), st, true);
				// Checked in order with short-circuit: package match, then include patterns, then
				// dry run.
				if (isUserJar(root, st) || isJarUserIncluded(root, st) || SystemUtil.isDryRun())
					return false;
			}
			return true;
		}
		else
			return false;
		
	}

	/**
	 * True if the jar is not excluded by the user and matches one of the user's includes.
	 */
	private boolean isJarUserIncluded(File jarFile, IScanTargetMinProxy st) {

		// Patterns are tested against the File's path as given, which handle passes as the crawled
		// file.
		String relativeJarFile = jarFile.getPath();
		Set<StringPattern> userExcluded = st.getExcludes();
		Set<StringPattern> userIncluded = st.getIncludes();

		// An excluded jar, or an empty include set, gives false even when the jar is otherwise
		// unmatched.
		if (!matchFound(relativeJarFile, userExcluded) && !userIncluded.isEmpty())
			return (matchFound(relativeJarFile, userIncluded)) ? true : false;
		return false;
	}

	/**
	 * Stops at the first matching pattern; an empty set gives false.
	 */
	private boolean matchFound(String relativeJarFile, Set<StringPattern> jarFiles) {
		for (StringPattern jarFile : jarFiles) {
			if (jarFile.matches(relativeJarFile)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 
	 * @param relativeClass
	 * getting class file paths in order to determine user's base packages
	 */
	private void handleClassFile(String relativeClass) {
		// Example: WEB-INF/classes/com/example/web/Foo.class is cut after the last "classes" and
		// one separator to com/example/web/Foo.class, giving com.example. A class with no package
		// yields an empty string, which is not stored.
		if(relativeClass.endsWith(".class") && relativeClass.contains("classes")) { //$NON-NLS-1$ //$NON-NLS-2$
			String classWithFullyQualifiedPath = relativeClass.substring(relativeClass.lastIndexOf("classes") + "classes".length() + 1);
			String basePackage = getBasePackageFromClassWithFullyQualifiedPath(classWithFullyQualifiedPath);
			if(!basePackage.isEmpty()) {
				m_userBasePackages.add(basePackage);
			}
		}
	}
	
	/**
	 * @param classWithFullyQualifiedPath
	 * @return base package of given class containing fully qualified path
	 */
	private String getBasePackageFromClassWithFullyQualifiedPath(String classWithFullyQualifiedPath) {
		String basePackage = "";
		// Only forward slashes become dots.
		classWithFullyQualifiedPath = classWithFullyQualifiedPath.replaceAll("/", "\\.");
		if(classWithFullyQualifiedPath.endsWith(".class")) {
			// With .class removed, org/x/y/Z keeps its first two segments, org.x, and org/Z keeps
			// org; a name with no dot returns empty.
			classWithFullyQualifiedPath = classWithFullyQualifiedPath.substring(0, classWithFullyQualifiedPath.lastIndexOf("."));
			if(classWithFullyQualifiedPath.contains(".")) {
				if(classWithFullyQualifiedPath.substring(classWithFullyQualifiedPath.indexOf(".") + 1).contains(".")) {
					basePackage = classWithFullyQualifiedPath.substring(0, classWithFullyQualifiedPath.indexOf(".", classWithFullyQualifiedPath.indexOf(".") + 1));
				} else {
					basePackage = classWithFullyQualifiedPath.substring(0, classWithFullyQualifiedPath.indexOf("."));
				}
			}
		}
		return basePackage;
	}
	
	/**
	 * True as soon as one base package in the jar qualifies. With no user packages collected yet,
	 * it qualifies when the Java exclusions do not exclude it; otherwise it must be in
	 * m_userBasePackages. A read error is reported to the target and an exclusion error printed;
	 * both end in false.
	 */
	private boolean isUserJar(File jarFile, IScanTargetMinProxy st) {
		try {
			Set<String> basePackagesFromJar = getBasePackagesFromJar(jarFile);
			for (String jarBasePackage : basePackagesFromJar) {
				if(m_userBasePackages.isEmpty()) {
					//If current package is not within excluded packages
					if(!getExcluder().isClassExcluded(jarBasePackage)) {
						return true;
					}
				}
				else {
					if(m_userBasePackages.contains(jarBasePackage)) {
						return true;
					}
				}
			}
		} catch (IOException e) {
			st.getErrorManager().reportError(e.getMessage(), e);
		} catch (ExclusionException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * @param jarFile
	 * @return set of all base packages of given jar file
	 * @throws IOException
	 */
	private Set<String> getBasePackagesFromJar(File jarFile) throws IOException {
		Set<String> basePackagesFromJar = new HashSet<String>();
		// try-with-resources closes the jar stream, and the file stream under it, even when
		// reading fails.
		try (JarInputStream jarFileInputStream = new JarInputStream(new FileInputStream(jarFile))) {
			JarEntry jarEntry = jarFileInputStream.getNextJarEntry();
			while (jarEntry != null) {
				// Directory and resource entries give no package; only .class entries count.
				if(jarEntry.getName().endsWith(".class")) {
					String classWithFullyQualifiedPath = jarEntry.getName();
					String basePackage = getBasePackageFromClassWithFullyQualifiedPath(classWithFullyQualifiedPath);
					if(!basePackage.isEmpty()) {
						basePackagesFromJar.add(basePackage);
					}
				}
				jarEntry = jarFileInputStream.getNextJarEntry();
			}
		}
		return basePackagesFromJar;
	}
	
	@Override
	protected void createScanTarget(IScanTargetProxy st, ScanTargetStrategy strategy)
	{
		if(strategy instanceof IJavaStrategy)
		{
			// Absent or NONE in the child's build info adds no contributor.
			String js = st.getBuildInfo().getProperty("jsp_compiler"); //$NON-NLS-1$
			if(js != null && !"NONE".equals(js)) //$NON-NLS-1$
				((IJavaStrategy)strategy).addClasspathContributor(new JSPCompilerClasspathContributor(js));
		}
		
		super.createScanTarget(st, strategy);
	}

	/**
	 * A failed load throws before assignment, so the field stays null and the next call tries
	 * again.
	 */
	protected BaseExclusion getExcluder() throws ExclusionException {

		if (m_excluder == null) {
			m_excluder = ExclusionProvider.getExclusion("java");
		}
		return m_excluder;
	}

}
