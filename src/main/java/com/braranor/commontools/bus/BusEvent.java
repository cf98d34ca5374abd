package com.braranor.commontools.bus;

/**
 * An event on the app bus: a code, and the data that goes with it.
 */
public class BusEvent {
    public final int code;
    public final Object data;

    public BusEvent(int code) {
        this(code, null);
    }

    public BusEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
