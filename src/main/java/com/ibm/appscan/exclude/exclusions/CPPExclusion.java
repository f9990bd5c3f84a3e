package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.Language.LANGUAGE;

/**
 * Binds BaseExclusion to C++ with method lists only. The loaded package and class lists stay
 * empty, while non-class functions are always loaded.
 */
public class CPPExclusion extends BaseExclusion {
	public CPPExclusion() throws ExclusionException {
	}

	@Override
	public LANGUAGE getExclusionLanguage() {
		return LANGUAGE.C_PLUS_PLUS;
	}

	@Override
	public boolean hasPackages() {
		return false;
	}

	@Override
	public boolean hasClasses() {
		return false;
	}

	@Override
	public boolean hasMethods() {
		return true;
	}
}
