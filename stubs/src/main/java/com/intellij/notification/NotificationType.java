// Stands in for the IntelliJ platform's com.intellij.notification.NotificationType (not served): the
// kinds of notification.
package com.intellij.notification;

/**
 * A kind of notification.
 */
public enum NotificationType {
	/** Information. */
	INFORMATION,
	/** A warning. */
	WARNING,
	/** An error. */
	ERROR
}
