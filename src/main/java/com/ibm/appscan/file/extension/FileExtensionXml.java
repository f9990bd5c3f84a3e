package com.ibm.appscan.file.extension;

/**
 * Element and attribute names of the file extensions file (file_extensions.xml):
 * <pre>
 * &lt;FileExtensions&gt;
 *   &lt;ExtensionGroup name="cobol" display_name="COBOL"&gt;
 *     &lt;Extension ext="cbl" pbsa="true" assess="true"/&gt;
 *   &lt;/ExtensionGroup&gt;
 * &lt;/FileExtensions&gt;
 * </pre>
 */
public interface FileExtensionXml {
	/** The root element. */
	String FILE_EXTENSIONS = "FileExtensions"; //$NON-NLS-1$
	/** A named group of extensions. */
	String EXTENSION_GROUP = "ExtensionGroup"; //$NON-NLS-1$
	/** The name of a group. */
	String NAME = "name"; //$NON-NLS-1$
	/** The display name of a group. */
	String DISPLAY_NAME = "display_name"; //$NON-NLS-1$
	/** One extension of a group. */
	String EXTENSION = "Extension"; //$NON-NLS-1$
	/** The extension, without its dot. */
	String EXTENSION_ATT = "ext"; //$NON-NLS-1$
	/** Whether files with the extension go to the static analysis. */
	String PBSA = "pbsa"; //$NON-NLS-1$
	/** Whether files with the extension are assessed. */
	String ASSESS = "assess"; //$NON-NLS-1$
}
