// Stands in for the IntelliJ platform's com.intellij.notification.NotificationListener (not served):
// gets the clicks on links of a notification.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;

/**
 * Listens to the links of a notification.
 */
public interface NotificationListener {

	/**
	 * @param notification the notification.
	 * @param event the link event.
	 */
	void hyperlinkUpdate(Notification notification, HyperlinkEvent event);

	/**
	 * Hands on only activated links.
	 */
	abstract class Adapter implements NotificationListener {

		@Override
		public final void hyperlinkUpdate(Notification notification, HyperlinkEvent event) {
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				hyperlinkActivated(notification, event);
		}

		/**
		 * @param notification the notification.
		 * @param event the activated link.
		 */
		protected abstract void hyperlinkActivated(Notification notification, HyperlinkEvent event);
	}
}
