/*
 * Holds one notification's text and image URL, plus an int id reached through getId and setId.
 */
package com.app.buyhatke.models;

//Messages that will be displayed as Notification messages
public class NotificationMessage {
    private int id;
    private String message;
    private String messageImageUrl;

    /**
     * Leaves id at 0 and both strings null until the setters fill them.
     */
    public NotificationMessage() {

    }


    public NotificationMessage(String message, String messageImageUrl) {
        this.id = id;
        this.message = message;
        this.messageImageUrl = messageImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageImageUrl() {
        return messageImageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageImageUrl(String messageImageUrl) {
        this.messageImageUrl = messageImageUrl;
    }
}
