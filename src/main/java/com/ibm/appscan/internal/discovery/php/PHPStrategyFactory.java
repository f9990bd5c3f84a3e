/*
 * Decides whether a directory is a PHP application root and, if so, returns a PHPStrategy rooted
 * there; plain files, directories without PHP markers and any directory on macOS yield null.
 */
package com.ibm.appscan.internal.discovery.php;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.php.IPHPConstants;

import java.io.File;
import java.io.FilenameFilter;

public class PHPStrategyFactory implements IStrategyFactory, IPHPConstants {
	
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry unused) {
		if(SystemUtil.isMac())
			return null;
		
		// check directory only
		if (fileOrDirectory.isDirectory()) {
				
			// Marker paths resolve against the candidate directory, so an existing regular file
			// at, for example, site/public/index.php is enough to qualify site.
			if (new File(fileOrDirectory, PUBLIC_INDEX_PHP).isFile() || new File(fileOrDirectory, PUBLIC_HTML_INDEX_PHP).isFile() ||
					new File(fileOrDirectory, BOOTSTRAP_PHP).isFile() || new File(fileOrDirectory, YII_INDEX_PHP).isFile()) {
				return new PHPStrategy(fileOrDirectory);
			}
			
			File [] php_files = fileOrDirectory.listFiles(new FilenameFilter(){

				public boolean accept(File dir, String name) {
					// This check is case-sensitive and covers only direct children, so "INDEX.PHP"
					// or a .php file in a subdirectory does not qualify.
					return name.endsWith(PHP_EXTENSION);
				}
			});
			
			if (php_files != null && php_files.length > 0) {
				return new PHPStrategy(fileOrDirectory);
			}
			
		}
		
		// not a PHP directory
		return null;
	}

	public boolean isBuildOutput() {
		return false;
	}

	public void loadUniqueTarget(IScan scan) {
	}
}
