package com.ibm.appscan.internal.discovery.php;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.php.IPHPConstants;

import java.io.File;

public class PHPStrategy extends CrawlingStrategy implements IPHPConstants {

	private File m_crawlRoot;
	
	/**
	 * This constructor skips init and leaves the crawl root null, so getCrawlRoot returns null.
	 */
	public PHPStrategy() {
	}
	
	/**
	 * Constructor.
	 * @param directory the top directory of the target type
	 */
	public PHPStrategy(File directory) {
		m_crawlRoot = directory;
		init(directory, null);
	}
	
	public String getType() {
		return PHP;
	}

	public String getLanguageType() {
		return PHP;
	}
	
	public String getStrategyClass() {
		return getClass().getName();
	}
	
	/**
	 * Names are compared ignoring case and at any depth. A directory such as "Vendor" nested
	 * anywhere is skipped along with its whole subtree.
	 */
	protected boolean shouldVisit(File directory) {
		// These directories and their subdirectories are not searched
		if (!directory.getName().equalsIgnoreCase("data") &&                   // PHP: /data                           //$NON-NLS-1$
				!directory.getName().equalsIgnoreCase("library") &&            // PHP: /library                        //$NON-NLS-1$
				!directory.getName().equalsIgnoreCase("scripts") &&            // PHP: /scripts                        //$NON-NLS-1$
				!directory.getName().equalsIgnoreCase("temp") &&               // PHP: /temp                           //$NON-NLS-1$
				!directory.getName().equalsIgnoreCase("tests") &&              // PHP: /tests                          //$NON-NLS-1$
				!directory.getName().equalsIgnoreCase("vendor")) {             // PHP: /vendor                         //$NON-NLS-1$
			return true;
		}
		return false;
	}

	protected String[] getCategories(IBuildInfo buildInfo) {
		// Client-side JavaScript is collected along with the PHP files.
		return new String[]{CATEGORY_PHP, "category.clientjs"}; //$NON-NLS-1$
	}

	/**
	 * The proxy argument is ignored. The root is the one set by the directory constructor.
	 */
	protected File getCrawlRoot(IScanTargetMinProxy minProxy) {
		return m_crawlRoot;
	}
}
