package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.Language.LANGUAGE;

/**
 * Binds BaseExclusion to PHP with class and method lists. The loaded package list stays empty, so
 * only user package prefixes can exclude a package.
 */
public class PhpExclusion extends BaseExclusion {
	public PhpExclusion() throws ExclusionException {
	}

	@Override
	public LANGUAGE getExclusionLanguage() {
		return LANGUAGE.PHP;
	}

	@Override
	public boolean hasPackages() {
		return false;
	}

	@Override
	public boolean hasClasses() {
		return true;
	}

	@Override
	public boolean hasMethods() {
		return true;
	}
}
