/*
 * Describes PHP scanning to an inherited file-collector strategy: type, language and extension
 * group are all "php", builds get one fixed category, and staging is always requested.
 */
package com.ibm.appscan.internal.discovery.php;

import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;
import com.ibm.appscan.discovery.php.IPHPConstants;

import java.io.File;
import java.util.Set;

public class PHPStrategy extends CustomFileCollectorStrategy implements IPHPConstants {

	public PHPStrategy() {
		super();
	}

	/**
	 * Hands dir, wrapped as a File, and the caller's file set to the inherited init, with null as
	 * its second argument.
	 */
	public PHPStrategy(String dir, Set<IScanFile> files) {
		init(new File(dir), null, files);
	}

	@Override
	public String getType() {
		return "php";
	}

	@Override
	public String getLanguageType(){
		return "php";
	}	
	
	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] {"category.php"};  //$NON-NLS-1$
	}

	@Override
	protected String getExtensionGroup() {
		return "php";
	}

	@Override
	protected boolean stagingRequired(ScanTargetStrategy strategy){
		return 	true;
	}

}
