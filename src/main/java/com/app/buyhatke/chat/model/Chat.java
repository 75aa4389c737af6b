/*
 * Holds one chat message: its text, sender, type, status, shared image, time, key and read status.
 * sender is public, while the other fields are private with getters. Only status and key can
 * change after construction, through their setters; the full constructor fixes the rest.
 */
package com.app.buyhatke.chat.model;

/**
 * One chat message, stored under admin/<appId>/messages/<key> and messageQueue/<key>. Messages
 * from support have sender "admin"; status "1" marks a message the user has been notified of.
 */
public class Chat {

    public String sender;
    private String message;
    private String type;
    private String status;
    private String sharedImageUri;
    private String time_msg;
    private String key;
    private String readStatus;

    /**
     * Needed by mappers that create the object with no arguments and fill its fields afterwards.
     */
    public Chat() {
    }

    /**
     * The parameter order differs from the field order: message comes before sender.
     */
    public Chat(String message, String sender, String type, String status, String sharedImageUri,
                String time_msg, String key, String readStatus) {
        this.message = message;
        this.sender = sender;
        this.type = type;
        this.status = status;
        this.sharedImageUri = sharedImageUri;
        this.time_msg = time_msg;
        this.key = key;
        this.readStatus = readStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getSharedImageUri() {
        return sharedImageUri;
    }

    public String getTime_msg() {
        return time_msg;
    }

    public String getKey() {
        return key;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The key can be set after creation, so a message can receive its storage key once that key
     * exists.
     */
    public void setKey(String key) {
        this.key = key;
    }
}
