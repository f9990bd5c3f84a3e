package com.ibm.appscan.vdb.provider.data.file;

import com.ibm.appscan.common.Language;
import com.ibm.appscan.vdb.method.DotNetMethod;

/**
 * A DotNet file data provider that normalizes signatures
 * and package names.
 */
public class DotNetFileDataProvider extends FileDataProvider {
	
	public DotNetFileDataProvider() {
		super(Language.LANGUAGE.DOT_NET);
	}
	
	@Override
	protected String getSig(String sig) {
		return DotNetMethod.getNormalizedSig(sig);
	}
	
	/**
	 * Drops the last segment and keeps at most two: "A.B.C.D" gives "A.B", "A.B" gives "A". A name
	 * without a dot is returned unchanged.
	 */
	@Override
	public String getPackageName(String package_name) {
		if(package_name.indexOf(".") != -1) {
			String pack = package_name;
			int i=0, pos=0, tpos=0;
			// keep at most the first two dot-separated segments
			while(i < 2) {
				pos = pack.indexOf(".");
				if(pos > -1) {
					pack = pack.substring(pos+1);
					tpos += (pos+1);
					i++;
				}
				if(pack.indexOf(".") == -1)
					break;
			}
			// tpos is one past the last consumed dot, so tpos-1 cuts before it.
			return package_name.substring(0,tpos-1);
		}
		return package_name;
	}
}
