/*
 * Stores PHP VDBs like its parent, except that each underscore in a package directory becomes a
 * path separator.
 */
package com.ibm.appscan.vdb.provider.data.file;

import com.ibm.appscan.common.Language.LANGUAGE;

import java.io.File;

public class PhpFileDataProvider extends FileDataProvider {

	public PhpFileDataProvider() {
		super(LANGUAGE.PHP);
	}

	@Override
	public String getPackageFileDir(String package_name) {
		return super.getPackageFileDir(package_name).replace('_', File.separatorChar);
	}

}
