// Stands in for the IntelliJ platform's com.intellij.notification.Notifications (not served): posts
// notifications. The stand-in writes them to the IDE log (java.util.logging, category
// "#com.intellij.notification").
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Notifications.
 */
public interface Notifications {

	/**
	 * The bus notifications are posted on.
	 */
	class Bus {

		/**
		 * @param notification the notification to show.
		 * @param project its project, or null for all.
		 */
		public static void notify(Notification notification, Project project) {
			// The project is unused: every notification goes to the one log, while the platform
			// shows it in that project's frame.
			Level level = notification.getType() == NotificationType.ERROR ? Level.SEVERE
					: notification.getType() == NotificationType.WARNING ? Level.WARNING : Level.INFO;
			Logger.getLogger("#com.intellij.notification").log(level, "[" + notification.getGroupId() + "] " + notification.getTitle() + ": " + notification.getContent()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
