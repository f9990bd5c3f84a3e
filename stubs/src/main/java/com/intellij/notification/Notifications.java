// Stands in for the IntelliJ platform's com.intellij.notification.Notifications (not served): posts
// notifications. The stand-in writes them to the IDE log (java.util.logging, category
// "#com.intellij.notification") and keeps them for the listeners the host adds.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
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

		private static final List<BiConsumer<Notification, Project>> s_listeners = new CopyOnWriteArrayList<BiConsumer<Notification, Project>>();

		/**
		 * @param notification the notification to show.
		 * @param project its project, or null for all.
		 */
		public static void notify(Notification notification, Project project) {
			Level level = notification.getType() == NotificationType.ERROR ? Level.SEVERE
					: notification.getType() == NotificationType.WARNING ? Level.WARNING : Level.INFO;
			Logger.getLogger("#com.intellij.notification").log(level, "[" + notification.getGroupId() + "] " + notification.getTitle() + ": " + notification.getContent()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			for (BiConsumer<Notification, Project> listener : s_listeners)
				listener.accept(notification, project);
		}

		/**
		 * @param listener gets every notification posted (the host's balloons).
		 */
		public static void addListener(BiConsumer<Notification, Project> listener) {
			s_listeners.add(listener);
		}
	}
}
