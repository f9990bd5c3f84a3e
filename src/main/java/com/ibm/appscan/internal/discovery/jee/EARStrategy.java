/*
 * Crawling strategy for an enterprise archive. Staging sets a default JSP compiler in the build
 * info, then unzips an archive file into a staging directory, or uses a directory as it is, and
 * records that location as the crawl root. The crawler reads this root through getCrawlRoot, so
 * staging must run first. When a child scan target is created for a Java strategy, a JSP compiler
 * classpath contributor is attached unless the compiler is absent or NONE.
 */
package com.ibm.appscan.internal.discovery.jee;

import com.hcl.appscan.discovery.java.utils.IJavaStrategy;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.utils.ArchiveUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.jsp.compilers.JSPCompilerClasspathContributor;

import java.io.File;
import java.io.IOException;

public class EARStrategy extends CrawlingStrategy {

	/**
	 * Null until stageScanTarget sets it.
	 */
	private File m_crawlRoot;

	public EARStrategy() {
	}

	/**
	 * Used by EARStrategyFactory to bind the archive and the registry through init.
	 */
	EARStrategy(File root, IStrategyFactoryRegistry registrar) {
		init(root, registrar);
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
		st.inheritedSetBuildInfo("jsp_compiler", "Default Tomcat JSP Compiler"); //$NON-NLS-1$ //$NON-NLS-2$
		File root = getRoot(st);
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
		
		return true;
	}
	
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy st){
		return m_crawlRoot;
	}
	
	@Override
	protected void createScanTarget(IScanTargetProxy st, ScanTargetStrategy strategy)
	{
		if(strategy instanceof IJavaStrategy)
		{
			// Compiler name comes from the child target's build info, which staging filled with
			// the default.
			String js = st.getBuildInfo().getProperty("jsp_compiler"); //$NON-NLS-1$
			if(js != null && !"NONE".equals(js)) //$NON-NLS-1$
				((IJavaStrategy)strategy).addClasspathContributor(new JSPCompilerClasspathContributor(js));
		}
		
		super.createScanTarget(st, strategy);
	}
}
