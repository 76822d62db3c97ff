/*
 * Plain bean the JSON parser fills; code is an int and data stays an untyped Object, so callers
 * convert or cast it themselves.
 */
package com.torteren.location.model.response;

/**
 * The envelope of every backend reply: code 1 is success, data is what the caller parses.
 */
public class ResData {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
