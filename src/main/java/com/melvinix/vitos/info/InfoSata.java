/*
 * Groups two InfoSataItem entries, sda and sdb.
 */
package com.melvinix.vitos.info;

public class InfoSata {

    private InfoSataItem sda;
    private InfoSataItem sdb;

    /**
     * A null sda yields a new InfoSataItem that is not stored, while getSdb returns null as is.
     */
    public InfoSataItem getSda() {
        return sda == null ? new InfoSataItem() : sda;
    }

    public void setSda(InfoSataItem sda) {
        this.sda = sda;
    }

    public InfoSataItem getSdb() {
        return sdb;
    }

    public void setSdb(InfoSataItem sdb) {
        this.sdb = sdb;
    }

}
