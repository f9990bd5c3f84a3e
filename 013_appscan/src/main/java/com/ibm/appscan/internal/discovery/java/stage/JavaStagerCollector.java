package com.ibm.appscan.internal.discovery.java.stage;

import com.hcl.irx.slice.JavaStagerForSlicing;
import com.hcl.irx.stage.java.JavaStager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.Messages;
import com.ibm.appscan.discovery.dir.BaseCustomCollector;
import com.ibm.appscan.discovery.java.IJavaStagerConstants;
import com.ibm.appscan.exclude.exclusions.ExclusionException;
import com.ibm.appscan.file.extension.ExtensionHelper;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class JavaStagerCollector extends BaseCustomCollector implements IJavaStagerConstants{

	private File m_root;
	
	private JavaStager m_stager;
	
	private IScanTargetProxy m_proxy;
	
	private IProgress m_progress;
	
	public JavaStagerCollector(File crawlRoot, IScanTargetProxy proxy) {
		super(crawlRoot, proxy.getIncludes(), proxy.getExcludes());
		m_root = crawlRoot;
		m_proxy = proxy;
	}
	
	protected File getRoot() {
		return m_root;
	}
	
	/**
	 * The stager is made once, on first use, under "stage" in the scan home. It keeps whatever
	 * m_progress held at that moment, so it is null if getScanFiles or getScanTargetStrategy runs
	 * before process. With slicing enabled, the slicing stager replaces the plain one.
	 */
	private JavaStager getStager(){
		if(m_stager == null){
			File stage = new File(m_proxy.getScanHome(), "stage");
			m_stager = new JavaStager(stage, m_proxy, m_progress, m_proxy.getIncludes(), m_proxy.getExcludes());
			if (SystemUtil.useSlicerForJavaFiles()) {
				m_stager = new JavaStagerForSlicing(stage, m_proxy, m_progress, m_proxy.getIncludes(), m_proxy.getExcludes());
			}
		}
		return m_stager;
	}
	
	@Override
	public void process(File file, String path, IProgress progress) {
		m_progress = progress;
		if (acceptFile(file)) {
			try {
				getStager().stageFileOrDirectory(file);
			} catch (IOException e) {
				// Failures are only logged, so one bad file does not stop the crawl.
				m_proxy.getLogManager().log(e);
			} catch (ExclusionException e) {
				m_proxy.getLogManager().log(e);
			}
		}
	}

	@Override
	protected Set<String> getFileExtensions() {
		HashSet<String> ret = new HashSet<String>();
		try {
			ret.addAll(ExtensionHelper.getFileExtensions("java")); //$NON-NLS-1$
		}catch(FileExtensionException e1) {
			// If reading the extensions fails, the set stays empty and no file matches by
			// extension.
			m_proxy.getLogManager().log(new Message(Messages.getMessage("err.read.file.extensions", new Object[]{"Java"}), e1)); //$NON-NLS-1$
		}
		// "java" is taken out, so .java source files are not staged by this collector.
		ret.remove("Java".toLowerCase());
		return ret;
	}
	
	@Override
	public Set<IScanFile> getScanFiles() {
		Set<IScanFile> files = getStager().getStagedScanFiles();
		// Every call adds the stager's trimmed packages to the proxy's namespaces again.
		m_proxy.getNameSpaces().addAll(getStager().getAnalysisPackagesTrimmed());
		return files;
	}

	public String getType() {
		return "category.java.stager";
	}

	@Override
	protected String getFileExtensionSetName() {
		return "java";
	}

	@Override
	protected ScanTargetStrategy getScanTargetStrategy(
			ScanTargetStrategy parentStrategy) {
		// The strategy shares this stager, so files staged during collection carry over.
		return new JavaStagerStrategy(m_root, getStager());
	}

}
