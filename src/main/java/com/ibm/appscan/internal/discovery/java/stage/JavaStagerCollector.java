package com.ibm.appscan.internal.discovery.java.stage;

import com.hcl.appscan.discovery.java.utils.JDKHelper;
import com.hcl.irx.slice.JavaStagerForSlicing;
import com.hcl.irx.stage.java.JavaStager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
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
	 * before process. With slicing enabled, the slicing stager is made instead of the plain one.
	 */
	private JavaStager getStager(){
		if(m_stager == null){
			File stage = new File(m_proxy.getScanHome(), "stage");
			setJDKProperties(m_proxy);
			if (SystemUtil.useSlicerForJavaFiles()) {
				m_stager = new JavaStagerForSlicing(stage, m_proxy, m_progress, m_proxy.getIncludes(), m_proxy.getExcludes());
			} else {
				m_stager = new JavaStager(stage, m_proxy, m_progress, m_proxy.getIncludes(), m_proxy.getExcludes());
			}
		}
		return m_stager;
	}
	
	/**
	 * Stores the bootstrap classpath and extension jars of the target's JDK, which the slicer's
	 * scope and the validation of the staged classes read; a failure is reported under jdk_path.
	 * 
	 * @param proxy The target.
	 */
	static void setJDKProperties(IScanTargetMinProxy proxy) {
		try {
			JDKHelper.setJDKProperties(proxy);
		} catch (IOException e) {
			proxy.getErrorManager().reportError(e.getMessage(), "jdk_path", null, 0, e); //$NON-NLS-1$
		}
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

	/**
	 * No target when no file was staged. With slicing the staged files are withheld (the slices take
	 * their place), so the target is made when user code was staged, even without scan files.
	 */
	@Override
	public boolean createScanTarget(IScanTargetProxy proxy, ScanTargetStrategy parentStrategy) {
		if (m_stager == null || (getScanFiles().isEmpty() && m_stager.getUserCodeFiles().isEmpty()))
			return false;
		return proxy.newScanTarget(getScanTargetStrategy(parentStrategy));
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
