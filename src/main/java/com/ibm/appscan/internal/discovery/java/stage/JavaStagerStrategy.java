package com.ibm.appscan.internal.discovery.java.stage;

import com.hcl.irx.slice.JavaStagerForSlicing;
import com.hcl.irx.stage.java.JavaStager;
import com.hcl.irx.stage.java.JavaTargetValidator;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.FileCollectorStrategy;
import com.ibm.appscan.discovery.java.IJavaStagerConstants;
import com.ibm.appscan.exclude.exclusions.ExclusionException;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class JavaStagerStrategy extends FileCollectorStrategy implements IJavaStagerConstants {

	private File m_crawl_root;
	
	private JavaStager m_stager;
	
	/**
	 * Default constructor for reflection: a target reloaded by class name gets its crawl root from
	 * init and builds its stager lazily.
	 */
	public JavaStagerStrategy() {
	}

	@Override
	public void init(File crawl_root, IStrategyFactoryRegistry registry) {
		super.init(crawl_root, registry);
		m_crawl_root = crawl_root;
	}

	/**
	 * A null stager is allowed; one is then built lazily from the proxy.
	 */
	public JavaStagerStrategy(File crawl_root, JavaStager stager){
		init (crawl_root, null);
		m_crawl_root = crawl_root;
		m_stager = stager;	
	}
	
	
	@Override
	public String getType() {
		return "bytecode";
	}
	
	/**
	 * Returns a set of the Java scan file objects that we found in the directory.
	 * 
	 * @return Set<IScanFile> The Java scan files we found.
	 */
	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy,
			IProgress progress) {
		JavaStager stager = getStager(proxy, progress);
		Set<IScanFile> files = stager.getStagedScanFiles();
		// share the namespaces of the current target (Set implementor)
		proxy.getNameSpaces().addAll(stager.getAnalysisPackagesTrimmed());
		return files;
	}
		
	@Override
	public boolean buildScanTarget(IScanTargetMinProxy proxy, IProgress progress) {
		// These inherited build settings are cleared and the JSP compiler is fixed to a default,
		// so nothing from a parent target leaks in. This always reports success.
		proxy.inheritedSetBuildInfo("additional_classpath", null);
		proxy.inheritedSetBuildInfo("web_content_dir", null);
		proxy.inheritedSetBuildInfo("jsp_compiler_args", null);
		proxy.inheritedSetBuildInfo("classpath", null);
		proxy.inheritedSetBuildInfo("bootstrap_classpath", null);
		proxy.inheritedSetBuildInfo("extension_jars", null);
		proxy.inheritedSetBuildInfo("src_root", null);
		proxy.inheritedSetBuildInfo("jsp_compiler", "Default Tomcat JSP Compiler");
		return true;
	}
	
	/**
	 * If the crawl root is a file, or a directory whose files no collector staged (a web root
	 * folder), stage it.
	 */
	@Override
	public boolean stageScanTarget(IScanTargetMinProxy proxy, IProgress progress) {
		// A directory root given with the stager of the collector that crawled it is staged already.
		if(m_crawl_root.isFile() || m_stager == null){
			try {
				getStager(proxy, progress).stageFileOrDirectory(m_crawl_root);
			} catch (IOException e) {
				proxy.getLogManager().log(e);
			} catch (ExclusionException e) {
				proxy.getLogManager().log(e);
			}			
		}
		// This returns true even when staging failed, because errors are only logged.
		return true;
	}

	@Override
	public String getLanguageType() {
		return "Java";
	}
	
	@Override
	public String getName(){
		return getClass().getName();
	}
	
	
	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] { "category.java.stager" };
	}
	
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy proxy) {
		return m_crawl_root;
	}

	protected void validateScanTarget(IScanTargetMinProxy proxy, IProgress progress, Set<IScanFile> files) {
		// Issues are appended to the proxy's list and never replace it.
		proxy.getValidationIssues().addAll(new JavaTargetValidator(files, proxy).validate(progress));
	}

	/**
	 * Only one stager is built here, chosen by the slicing flag. The progress of the first caller
	 * is kept.
	 */
	private JavaStager getStager(IScanTargetMinProxy proxy, IProgress progress){
		if(m_stager == null){
			File stage = new File(proxy.getScanHome(), "stage");
			JavaStagerCollector.setJDKProperties(proxy);
			if (SystemUtil.useSlicerForJavaFiles()) {
				m_stager = new JavaStagerForSlicing(stage, proxy, progress, proxy.getIncludes(), proxy.getExcludes());
			} else {
				m_stager = new JavaStager(stage, proxy, progress, proxy.getIncludes(), proxy.getExcludes());
			}
		}
		return m_stager;		
	}
	
	protected boolean acceptFile(File file) {
		// No file filtering happens at this level.
		return true;
	}


	@Override
	protected String getExtensionGroup() {
		return "java";
	}

}
