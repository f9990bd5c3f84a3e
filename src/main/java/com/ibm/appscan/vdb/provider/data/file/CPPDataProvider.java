/*
 * Builds one C++ Vdb for a bucket by walking the bucket's base directory tree and copying into it
 * the methods of each file whose path ends in "vdb".
 */
package com.ibm.appscan.vdb.provider.data.file;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.method.Method;
import com.ibm.appscan.vdb.misc.VDBEnums;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;

/**
 * A CPP data provider that uses non-classed function info files
 * to create a VDB.
 */
public class CPPDataProvider extends FileDataProvider {

	public CPPDataProvider() {
		super(Language.LANGUAGE.C_PLUS_PLUS);
	}

	@Override
	public Vdb getNonClassFuncsVdb(VDBEnums.BUCKET b) throws VDBGeneralException {
		Vdb ret = new Vdb(getLanguage());
		File dir = new File(getBaseDir(b));
		try {
			processDirectory(ret,dir);
		}catch(BadMarkupException e) {
			// A markup error in any nested file stops the whole build and is rethrown as a general
			// exception.
			throw new VDBGeneralException(e);
		}
		return ret;
	}
	
	private void processDirectory(Vdb vdb, File dir) throws BadMarkupException {
		if(dir.isDirectory()) {
			for(File f:dir.listFiles()) {
				processDirectory(vdb,f);
			}
		}else {
			// Other files are skipped silently; only the last three characters are checked, so a
			// dot is not required.
			if(dir.getPath().endsWith("vdb")) {
				Vdb fileVdb = VdbProvider.getVdb(dir);
				// An unreadable file gives null and adds nothing.
				if(fileVdb == null) return;
				for(Method m:fileVdb.getMethods()) {
					vdb.addMethod(m);
				}
			}
		}
	}
}
