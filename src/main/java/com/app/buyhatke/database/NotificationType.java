/*
 * Holds one stored notification and does no checking of its own. It can be built empty and then
 * filled through the setters, or built from title, content, link and time. With the four-argument
 * constructor, id stays 0 until setId gives it the row's key. Each field is only stored and read
 * back, never parsed or changed.
 */
package com.app.buyhatke.database;

/**
 * One saved notification, a row of DbNotifications' NOTIFICATIONS table.
 */
public class NotificationType {

    private int id;
    private String title;
    private String content;
    private String link;
    private String notificationTime;

    public NotificationType() {
    }

    public NotificationType(String title, String content, String link, String notificationTime) {
        this.title = title;
        this.content = content;
        this.link = link;
        this.notificationTime = notificationTime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    public String getNotificationTime() {
        return notificationTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNotificationTime(String notificationTime) {
        this.notificationTime = notificationTime;
    }
}
