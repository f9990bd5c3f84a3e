// Stands in for the IntelliJ platform's com.intellij.openapi.fileChooser.PathChooserDialog (not
// served): a file chooser that hands its result to a callback.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import java.util.List;

/**
 * A path chooser.
 */
public interface PathChooserDialog {

	/**
	 * @param toSelect the file selected at first, may be null.
	 * @param callback gets the chosen files; not called when cancelled.
	 */
	void choose(VirtualFile toSelect, Consumer<List<VirtualFile>> callback);
}
