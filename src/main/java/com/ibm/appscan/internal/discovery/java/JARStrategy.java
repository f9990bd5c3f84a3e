/*
 * Crawling strategy for compiled Java targets, either an archive file or a directory of class
 * files. Staging runs first: it clears inherited classpath settings, then unzips a file target
 * into a staging directory or uses a directory target as it is. It then builds the target
 * classpath from the contributors, the crawl root and the parent classpath. getCrawlRoot returns
 * the root chosen during staging, so it is null until stageScanTarget has run. getNameSpaces
 * records the package names of collected class files. isThirdPartyExclusion asks the Java
 * exclusion provider about each file's dotted source path.
 */
package com.ibm.appscan.internal.discovery.java;

import com.hcl.appscan.discovery.java.classpathManager.ClasspathManager;
import com.hcl.appscan.discovery.java.utils.IClasspathContributor;
import com.hcl.appscan.discovery.java.utils.IJavaStrategy;
import com.hcl.clazz.info.ClassInfo;
import com.hcl.irx.stage.java.JavaTargetValidator;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.common.utils.ClasspathBuilder;
import com.ibm.appscan.common.utils.FileUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.util.PackageNameUtil;
import com.ibm.appscan.exclude.ExclusionProvider;
import com.ibm.appscan.exclude.exclusions.BaseExclusion;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class JARStrategy extends CrawlingStrategy implements IJavaStrategy{
		
	/**
	 * Classpath sources registered through addClasspathContributor; stageScanTarget puts their
	 * entries first on the classpath.
	 */
	private List<IClasspathContributor> m_contributors = new ArrayList<IClasspathContributor>();
	/**
	 * Cache of trimmed package names filled by getNameSpaces; once it is non-empty, later calls
	 * add nothing to the target.
	 */
	private Set<String> m_namespaces = new HashSet<String>();
	/**
	 * Set by stageScanTarget to the staging directory for an archive, or to the target itself for
	 * a directory.
	 */
	private File m_crawlRoot;
	
	public JARStrategy(){}
				
	/**
	 * Registry is null here; this form is used when the collector creates sub-targets for class
	 * roots.
	 */
	JARStrategy(File crawlRoot) {
		this(crawlRoot, null);
	}

	JARStrategy(File crawlRoot, final IStrategyFactoryRegistry registry){
		init(crawlRoot, registry);
	}
	
	public void init(File crawlRoot, final IStrategyFactoryRegistry registry){
		super.init(crawlRoot, registry);
	}

	public String getType() {
		return "bytecode"; //$NON-NLS-1$
	}
	
	public String getLanguageType() {
		return "Java"; //$NON-NLS-1$
	}
	
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] { "category.java" }; //$NON-NLS-1$
	}
	
	public void addClasspathContributor(IClasspathContributor contributor) {
		m_contributors.add(contributor);
	}
		
	protected boolean stageScanTarget(IScanTargetMinProxy scanTargetProxy, IProgress progress) {
		// Clears the inherited values so this target's classpath and source root are rebuilt here
		// rather than taken from a parent target.
		scanTargetProxy.inheritedSetBuildInfo("additional_classpath", null); //$NON-NLS-1$
		scanTargetProxy.inheritedSetBuildInfo("classpath", null); //$NON-NLS-1$
		scanTargetProxy.inheritedSetBuildInfo("src_root", null); //$NON-NLS-1$
		
		File crawlTarget = getRoot(scanTargetProxy);
		// Taken before the crawl root is chosen, so for an archive it names the folder holding the
		// archive; it is passed with the crawl root at the first classpath append below.
		String rootPath = crawlTarget.getParent();
		if (crawlTarget.isFile()) {			
			// The archive is unzipped into a staging directory named after it, and each unzip
			// message is logged against the target's path; an IO or AppScan failure is reported
			// and staging returns false.
			m_crawlRoot = getStagingDirectory(true, crawlTarget.getName());

			try {
				Message[] messages = ArchiveUtil.unzip(crawlTarget, m_crawlRoot);
				for(Message message : messages) {
					message.setMessageSource(message.new MessageSource(scanTargetProxy.getPath(), null));
					scanTargetProxy.getLogManager().log(message);
				}
			} catch (IOException e) {
				scanTargetProxy.getErrorManager().reportError(e.getMessage(), e);
				return false;
			} catch (AppScanException e) {
				scanTargetProxy.getErrorManager().reportError(e.getMessage(), e);
				return false;
			}
		} else {
			m_crawlRoot = crawlTarget;		
		}
		
		// Appends in order: contributor classpaths, the crawl root with the root path, the parent
		// classpath, then the crawl root path again, and commits once all entries are added.
		ClasspathBuilder cpBuilder = new ClasspathBuilder(scanTargetProxy);
		
		for (IClasspathContributor contributor : m_contributors) {
			cpBuilder.appendToClasspath(contributor.getClasspath());
		}

		cpBuilder.appendToClasspath(m_crawlRoot, rootPath);
		cpBuilder.appendToClasspath(ClasspathManager.getParentClasspath(scanTargetProxy));
		cpBuilder.appendToClasspath(m_crawlRoot.getPath());
		cpBuilder.commit();
		
		return true;
	}
	
	protected void validateScanTarget(IScanTargetMinProxy targetProxy, IProgress progress, Set<IScanFile> files){				
		targetProxy.getValidationIssues().addAll(new JavaTargetValidator(files, targetProxy).validate(progress));				
	}
	
	protected void getNameSpaces(IScanTargetMinProxy scanTargetProxy, Set<IScanFile> files){
		// The files are scanned only while the cache is empty; if no package name was found, a
		// later call scans again.
		if (m_namespaces.isEmpty()){
			Iterator<IScanFile> iter = files.iterator();
			while(iter.hasNext()){
				IScanFile file = iter.next();
				// Only non-excluded .class files are read; an unreadable class is reported and
				// skipped, and the loop goes on.
				if(FileUtil.getFileExtension(file.getFile()).equalsIgnoreCase("class") && !file.isExcluded()){ //$NON-NLS-1$
					try {
						m_namespaces.add(PackageNameUtil.trimPackageName(new ClassInfo(file.getFile()).getPackageName()));
					} catch (IOException e) {
						scanTargetProxy.getErrorManager().reportError(e.getMessage(), e);
					}
				}
			}
			
			scanTargetProxy.getNameSpaces().addAll(m_namespaces);
		}		
	}
	
	/**
	 * The argument is ignored; the root comes from the last staging.
	 */
	protected File getCrawlRoot(IScanTargetMinProxy targetProxy) {
		return m_crawlRoot;
	}
	
	protected boolean isThirdPartyExclusion(IScanFile file, IScanTargetMinProxy scanTargetProxy) {
		String relativePath = file.getSourcePath();
		// A single backslash and each slash become dots, e.g. "com/acme\Util.class" becomes
		// "com.acme.Util.class", the form passed to isClassExcluded.
		relativePath =  relativePath.replaceAll("\\\\", "."); //$NON-NLS-1$ //$NON-NLS-2$
		relativePath =  relativePath.replaceAll("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
		
		BaseExclusion exclusionProvider;

		try {
			exclusionProvider = ExclusionProvider.getExclusion(Language.LANGUAGE.JAVA);
			return exclusionProvider.isClassExcluded(relativePath);
		} catch (ExclusionException e) {
			scanTargetProxy.getErrorManager().reportError(e.getMessage(), e);
			return false;
		} 		
	}
}
