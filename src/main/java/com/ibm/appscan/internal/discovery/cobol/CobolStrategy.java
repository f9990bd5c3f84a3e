package com.ibm.appscan.internal.discovery.cobol;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.discovery.cobol.ICobolConstants;
import com.ibm.appscan.discovery.cobol.utils.CobolExtensionHelper;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.io.File;
import java.util.Set;

/**
 * Implementation of {@link ScanTargetStrategy} for Cobol files
 *
 * To use this class, pass the file system path to your source
 * to the constructor.
 * 
 * 
 * 
 */
public class CobolStrategy extends CustomFileCollectorStrategy implements ICobolConstants {
	
	private static final String COBOL_EXTGROUP = "cobol";
	/**
	 * Create new empty instance, for use when loading
	 */
    public CobolStrategy(){}
	
	/**
	 * Create a new instance
	 * @param path the file system path to the Cobol source files
	 * @param scanFiles the files to put in the {@link IScanTarget}
	 */
	public CobolStrategy(String path, Set<IScanFile> scanFiles){
		// path is either the crawl root or the parent's staging directory, as chosen in
		// CobolCollector.createScanTarget.
		init(new File(path),null,scanFiles);
	}
	
    /* (non-Javadoc)
     * @see com.ibm.appscan.common.model.ScanTargetStrategy#getType()
     */
    public String getType(){
        return COBOL;
    }
    
    public String getLanguageType()
    {
    	return COBOL;
    }

    /* (non-Javadoc)
     * @see com.ibm.appscan.common.model.ScanTargetStrategy#getStrategyClass()
     */
    public String getStrategyClass(){
    	// The no-arg constructor serves loading by this class name.
    	return getClass().getName();
    }

	/**
	 * Get the target categories
	 * @param buildInfo the {@link IBuildInfo}
	 * @return array with one entry - the Cobol category
	 */
	protected String[] getCategories(IBuildInfo buildInfo) {
		
		return new String[]{CATEGORY_COBOL};
	}
	
	private String[] m_extensions = null;

	protected boolean acceptScanFile(IScanFile scanFile) {
		try {
			// The group is re-read on every call and m_extensions is overwritten. A lookup failure
			// rejects the file after printing the trace.
			m_extensions = CobolExtensionHelper.getCobolFileExtensions(COBOL_EXTGROUP);
		} catch (FileExtensionException e) {
			e.printStackTrace();
			return false;
		}
		if (m_extensions == null)
			return false;
		
		String name = scanFile.getFile().getName().toLowerCase();
		for (String extention : m_extensions) {
			// Like the collector, this puts a dot before the key, so key cbl accepts prog.cbl
			// but not progcbl.
			if (name.endsWith("." + extention)) return true;
		}
		
		return false;

	}
	
}
