package com.melvinix.vitos.info;

/**
 * One file or playlist skipped by the scan, by its path.
 */
public class InfoMinimserverSkippedFile {

    private String file;

    public String getFile() {
        return file;
    }

}
