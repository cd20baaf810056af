/*
 * Holds two lists of InfoMinimserverSkippedFile entries, file and m3u, each with its own integer
 * count. The counts are stored as set, not derived from list sizes, so they can differ from
 * getFile().size() or getM3u().size(). Both list getters return a fresh empty list, not stored,
 * when the field is null.
 */
package com.melvinix.vitos.info;

import java.util.ArrayList;

public class InfoMinimserverSkipped {

    private ArrayList<InfoMinimserverSkippedFile> file;
    private int file_num;
    private ArrayList<InfoMinimserverSkippedFile> m3u;
    private int m3u_num;

    public ArrayList<InfoMinimserverSkippedFile> getFile() {

        return file == null ? new ArrayList<InfoMinimserverSkippedFile>() : file;

    }

    public void setFile(ArrayList<InfoMinimserverSkippedFile> file) {

        this.file = file;

    }

    public int getFile_num() {

        return file_num;

    }

    public void setFile_num(int file_num) {

        this.file_num = file_num;

    }

    public ArrayList<InfoMinimserverSkippedFile> getM3u() {

        return m3u == null ? new ArrayList<InfoMinimserverSkippedFile>() : m3u;

    }

    public void setM3u(ArrayList<InfoMinimserverSkippedFile> m3u) {

        this.m3u = m3u;

    }

    public int getM3u_num() {

        return m3u_num;

    }

    public void setM3u_num(int m3u_num) {

        this.m3u_num = m3u_num;

    }

}
