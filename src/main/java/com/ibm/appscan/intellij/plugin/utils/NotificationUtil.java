/*
 * Wraps the IntelliJ notification bus. The three show methods each build a Notification of one
 * type (information, warning or error) and post it to the given project. appendAction adds an HTML
 * link to message text, and a listener passed to a show method can react when that link is
 * clicked. These methods keep no state, so they can be called in any order.
 */
package com.ibm.appscan.intellij.plugin.utils;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.project.Project;

public class NotificationUtil {

    // Append an action to a message which should be displayed in a notification.
    public static String appendAction(String message, String actionName, String actionUrl) {
        // A missing URL becomes "#", so the anchor always has an href and a click reaches only the
        // listener.
        if (actionUrl == null) {
            actionUrl = "#";
        }

        // For example, appendAction("Scan done", "Open", null) gives: Scan done (<a
        // href="#">Open</a>).
        return String.format("%s (<a href=\"%s\">%s</a>)", message, actionUrl, actionName);
    }


    // Show information on notification panel.
    public static void showInformation(Project project, String groupId, String title, String content, NotificationListener listener) {
        Notification notification = new Notification(groupId, title, content, NotificationType.INFORMATION, listener);
        // The project chooses which IDE frame shows the notification, and the groupId ties it to
        // that group's display settings.
        Notifications.Bus.notify(notification, project);
    }


    // Show warning on notification panel.
    public static void showWarning(Project project, String groupId, String title, String content, NotificationListener listener) {
        Notification notification = new Notification(groupId, title, content, NotificationType.WARNING, listener);
        Notifications.Bus.notify(notification, project);
    }


    // Show error on notification panel.
    public static void showError(Project project, String groupId, String title, String content, NotificationListener listener) {
        Notification notification = new Notification(groupId, title, content, NotificationType.ERROR, listener);
        Notifications.Bus.notify(notification, project);
    }
}
