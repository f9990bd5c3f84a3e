package com.ibm.appscan.internal.discovery.cobol;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.cobol.ICobolConstants;
import com.ibm.appscan.discovery.cobol.utils.CobolExtensionHelper;
import com.ibm.appscan.discovery.dir.FileCollectorStrategy;
import com.ibm.appscan.discovery.dir.ICustomCollector;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Implementation of {@link ICustomCollector} to find the Cobol
 * files to put in a {@link CobolStrategy}. 
 */
public class CobolCollector implements ICustomCollector, ICobolConstants {

	/**
	 * Set of Cobol files
	 */
	private Set<IScanFile> m_files = new LinkedHashSet<IScanFile>();
	
	/**
	 * Root directory crawled for files during collection
	 */
	private File m_crawlRoot;
	
	/**
	 * Create a new instance
	 * @param crawlRoot the root where the AppScan Enterprise client crawls for files during collection
	 */
	public CobolCollector(File crawlRoot) {
		
		m_crawlRoot = crawlRoot;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICustomCollector#createScanTarget(com.ibm.appscan.common.model.IScanTargetProxy, com.ibm.appscan.common.model.ScanTargetStrategy)
	 */
	public boolean createScanTarget(IScanTargetProxy proxy,ScanTargetStrategy parentStrategy) {
		
		//inspect the args
		String root = m_crawlRoot.getAbsolutePath();
		// Only a FileCollectorStrategy parent changes the root, to its staging directory. Any
		// other parent, or none, keeps the crawl root.
		if(parentStrategy!=null && parentStrategy instanceof FileCollectorStrategy){
			//use the staging directory of the parent strategy
			FileCollectorStrategy fcs = (FileCollectorStrategy)parentStrategy;
			root = fcs.getStagingDirectory().getAbsolutePath();
		}
		
		// With no COBOL file collected, the proxy is never called and false is returned.
		if(!m_files.isEmpty())
		{
		return proxy.newScanTarget(new CobolStrategy(root,m_files));
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.dir.ICustomCollector#process(java.io.File, java.lang.String, com.ibm.appscan.common.IProgress)
	 */
	public void process(File file, String path, IProgress progress) {
		//if this is a recognized file type, process it
		String name = file.getName().toLowerCase();
		
        String[] cobolFileExtensions;
		try {
			// The extension group is read again for every visited file. If it cannot be read, only
			// this file is skipped and the crawl goes on.
			cobolFileExtensions = CobolExtensionHelper.getCobolFileExtensions("cobol");
            for(String fileExt : cobolFileExtensions) {
            	// Matches the lower-cased name against the key with a dot before it, as
            	// CobolStrategy does. The LinkedHashSet keeps the order of discovery.
            	if(name.endsWith("." + fileExt)) {
            		m_files.add(ScanModelFactory.newScanFile(file));
            	}
            }
		} catch (FileExtensionException e) {
			//extensions unavailable; the file is skipped
		}
	
		
		
		
	}

	/**
	 * @return the Cobol IScanFiles found during collection
	 */
	public Set<IScanFile> getScanFiles(){
		
		// Returns the live set, so changes through it show in a later createScanTarget.
		return m_files;
	}
	
	public String getType(){
		
		return COBOL_COLLECTOR;
	}
}
