/*
 * Callback contract for general staging events: staging a file, staging a dependency stream, and
 * recording a dependency file reference.
 */
package com.hcl.irx.stage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface StageListener
{
	public void handleStageFile(File path, InputStream in) throws IOException;

	public void handleStageDependency(String path, InputStream in) throws IOException;

	public void handleAddDependencyFileReference(File path);
}
