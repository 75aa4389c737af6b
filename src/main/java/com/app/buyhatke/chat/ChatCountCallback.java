/*
 * Callback the chat receiver invokes on the visible web view screen after notifying.
 */
package com.app.buyhatke.chat;

public interface ChatCountCallback {
    void methodChatCountCallback();
}
