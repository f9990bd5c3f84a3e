/*
 * Binds BaseExclusion to ASP with method lists only. The loaded package and class lists stay
 * empty, while non-class functions are always loaded.
 */
package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.Language.LANGUAGE;

public class AspExclusion extends BaseExclusion {
	public AspExclusion() throws ExclusionException {
	}

	@Override
	public LANGUAGE getExclusionLanguage() {
		return LANGUAGE.ASP;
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
