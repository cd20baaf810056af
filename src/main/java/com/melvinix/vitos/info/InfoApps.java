package com.melvinix.vitos.info;

/**
 * One app on the device: its id, run status with message, and whether it is installed.
 */
public class InfoApps {

    private String id;
    private int status;
    private String message;
    private boolean install;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isInstall() {
        return install;
    }

}
