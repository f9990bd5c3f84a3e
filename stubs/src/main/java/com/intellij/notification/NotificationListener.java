// Stands in for the IntelliJ platform's com.intellij.notification.NotificationListener (not served):
// gets the clicks on links of a notification.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

/**
 * Listens to the links of a notification.
 */
public interface NotificationListener {

	/**
	 * Gets the activated links.
	 */
	abstract class Adapter implements NotificationListener {

		/**
		 * @param notification the notification.
		 * @param event the activated link.
		 */
		protected abstract void hyperlinkActivated(Notification notification, HyperlinkEvent event);
	}
}
