/*
 * Binds BaseExclusion to Java with package lists only. Packages come from the file or VDB plus the
 * manual lists, while the loaded class and method lists stay empty.
 */
package com.ibm.appscan.exclude.exclusions;

import com.ibm.appscan.common.Language.LANGUAGE;

public class JavaExclusion extends BaseExclusion {
	public JavaExclusion() throws ExclusionException {
	}

	@Override
	public LANGUAGE getExclusionLanguage() {
		return LANGUAGE.JAVA;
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
