/*
 * Event that NetworkService posts with the untyped result of a successful AppRegister task.
 */
package com.app.buyhatke.utils.otto;

public class AppRegisterEvent {
    private Object data;

    public AppRegisterEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
