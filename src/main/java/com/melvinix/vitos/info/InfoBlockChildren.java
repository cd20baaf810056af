/*
 * Plain record of one child entry of a block, holding mount point, path, label and three size
 * figures, each with a getter and setter that store and return the value unchanged.
 */
package com.melvinix.vitos.info;

@SuppressWarnings({"unused"})
public class InfoBlockChildren {

    /*
     * info of block children
     * */

    private String mountpoint;
    private String path;
    private String label;
    // The size, available and used figures stay as the strings supplied, with no parsing or unit
    // handling, so callers must convert them before comparing or summing.
    private String fssize;
    private String fsavail;
    private String fsused;

    public String getMountpoint() {

        return mountpoint;

    }

    public void setMountpoint(String mountpoint) {

        this.mountpoint = mountpoint;

    }

    public String getPath() {

        return path;

    }

    public void setPath(String path) {

        this.path = path;

    }

    public String getLabel() {

        return label;

    }

    public void setLabel(String label) {

        this.label = label;

    }

    public String getFssize() {

        return fssize;

    }

    public void setFssize(String fssize) {

        this.fssize = fssize;

    }

    public String getFsavail() {

        return fsavail;

    }

    public void setFsavail(String fsavail) {

        this.fsavail = fsavail;

    }

    public String getFsused() {

        return fsused;

    }

    public void setFsused(String fsused) {

        this.fsused = fsused;

    }

}
