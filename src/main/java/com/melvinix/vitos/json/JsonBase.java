package com.melvinix.vitos.json;

/**
 * Base of every response; code 0 means success. Subclasses declare their own status and message.
 */
public class JsonBase {
    /**
     * An int field defaults to 0, so a response without code reads as success.
     */
    private int code;

    public int getCode() {
        return code;
    }
}
