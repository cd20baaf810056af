package com.melvinix.vitos.json;

/**
 * Result of a command: a status and a message whose meaning depends on the command.
 */
public class JsonManage extends JsonBase {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    /**
     * The setters let a result be filled in by code as well as parsed.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
