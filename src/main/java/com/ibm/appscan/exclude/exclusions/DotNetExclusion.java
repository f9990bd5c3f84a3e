package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.Language.LANGUAGE;

/**
 * Binds BaseExclusion to .NET with package lists only. Packages are merged from the file or VDB
 * plus the manual lists, while the loaded class and method lists stay empty.
 */
public class DotNetExclusion extends BaseExclusion {
	public DotNetExclusion() throws ExclusionException {
	}

	@Override
	public LANGUAGE getExclusionLanguage() {
		return LANGUAGE.DOT_NET;
	}

	@Override
	public boolean hasPackages() {
		return true;
	}

	@Override
	public boolean hasClasses() {
		return false;
	}

	@Override
	public boolean hasMethods() {
		return false;
	}
}
