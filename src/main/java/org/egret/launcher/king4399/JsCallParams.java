package org.egret.launcher.king4399;

/**
 * A bridge message: the call's type and data, the game's callback id, and the error text.
 */
public class JsCallParams {

    /**
     * Every field is null until its setter runs.
     */
    private String type;
    /**
     * data may be any object; callers cast it themselves.
     */
    private Object data;
    private String callbackId;
    private String err;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
