/*
 * Holds a status report with status, message, an uninstall flag and four database figures as
 * get/set pairs. The uninstall flag is stored as an int but read as a boolean.
 */
package com.melvinix.vitos.info;

public class InfoRoon {

    private int status;
    private int uninstall;
    private String message;

    private int database_status;
    /**
     * Available and all are text while status and scale are integers, so callers parse the text
     * ones for any arithmetic.
     */
    private String database_available;
    private int database_scale;
    private String database_all;

    /**
     * True only for exactly 1: 0, 2 or -1 all read as false, so the stored int cannot be recovered
     * from this getter.
     */
    public boolean getUninstall() {

        return 1 == uninstall;

    }

    public void setUninstall(int uninstall) {

        this.uninstall = uninstall;

    }

    public int getStatus() {

        return status;

    }

    public void setStatus(int status) {

        this.status = status;

    }

    public String getMessage() {

        return message;

    }

    public void setMessage(String message) {

        this.message = message;

    }

    public int getDatabase_status() {

        return database_status;

    }

    public void setDatabase_status(int database_status) {

        this.database_status = database_status;

    }

    public String getDatabase_available() {

        return database_available;

    }

    public void setDatabase_available(String database_available) {

        this.database_available = database_available;

    }

    public int getDatabase_scale() {

        return database_scale;

    }

    public void setDatabase_scale(int database_scale) {

        this.database_scale = database_scale;

    }

    public String getDatabase_all() {

        return database_all;

    }

    public void setDatabase_all(String database_all) {

        this.database_all = database_all;

    }

}
