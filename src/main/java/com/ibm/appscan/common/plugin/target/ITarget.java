/*
 * A target file plus string build properties, copied into matching scan targets.
 */
package com.ibm.appscan.common.plugin.target;

import java.io.File;
import java.util.Map;

public interface ITarget {

	public abstract File getTargetFile();

	public abstract Map<String, String> getBuildInfos();

}
