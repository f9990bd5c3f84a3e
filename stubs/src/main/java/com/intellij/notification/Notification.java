// Stands in for the IntelliJ platform's com.intellij.notification.Notification (not served): a message
// of a notification group, shown in the IDE's balloons and event log.
package com.intellij.notification;

/**
 * A notification.
 */
public class Notification {

	private String m_groupId;
	private String m_title;
	private String m_content;
	private NotificationType m_type;
	private NotificationListener m_listener;

	/**
	 * @param groupId the notification group.
	 * @param title the title.
	 * @param content the text (links allowed).
	 * @param type the kind.
	 */
	public Notification(String groupId, String title, String content, NotificationType type) {
		this(groupId, title, content, type, null);
	}

	/**
	 * @param groupId the notification group.
	 * @param title the title.
	 * @param content the text (links allowed).
	 * @param type the kind.
	 * @param listener gets the clicks on links, may be null.
	 */
	public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
		m_groupId = groupId;
		m_title = title;
		m_content = content;
		m_type = type;
		// The listener is kept but never given out or called, so link clicks reach nothing, unlike
		// in the platform, which passes activated links to it.
		m_listener = listener;
	}

	/**
	 * @return the notification group.
	 */
	public String getGroupId() {
		return m_groupId;
	}

	/**
	 * @return the title.
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * @return the text.
	 */
	public String getContent() {
		return m_content;
	}

	/**
	 * @return the kind.
	 */
	public NotificationType getType() {
		return m_type;
	}
}
