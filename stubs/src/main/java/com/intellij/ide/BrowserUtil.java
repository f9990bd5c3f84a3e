// Stands in for the IntelliJ platform's com.intellij.ide.BrowserUtil (not served): opens a link in the
// system's web browser.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens links.
 */
public class BrowserUtil {

	/**
	 * @param url the link to open; nothing happens where no desktop browser is available.
	 */
	public static void open(String url) {
		try {
			// Only the desktop's default browser is used, ignoring the browser chosen in the IDE
			// settings, which the platform honours.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				Logger.getLogger(BrowserUtil.class.getName()).info("No browser to open " + url); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getLogger(BrowserUtil.class.getName()).log(Level.WARNING, "Cannot open " + url, e); //$NON-NLS-1$
		}
	}
}
