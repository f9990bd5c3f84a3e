// Stands in for the IntelliJ platform's com.intellij.openapi.util.IconLoader (not served): loads icons
// from the class path.
package com.intellij.openapi.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons.
 */
public class IconLoader {

	/**
	 * @param path the resource path of an image ("/AppScan_16.gif").
	 * @return the icon, or null if there is no such resource.
	 */
	public static Icon getIcon(String path) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader == null ? null : loader.getResource(path.startsWith("/") ? path.substring(1) : path); //$NON-NLS-1$
		if (url == null)
			url = IconLoader.class.getResource(path.startsWith("/") ? path : "/" + path); //$NON-NLS-1$ //$NON-NLS-2$
		return url == null ? null : new ImageIcon(url);
	}
}
