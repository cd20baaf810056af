/*
 * Holds the list of failed import entries plus a failed_end counter. The list is created and kept
 * on first read, and failed_end starts at 1 unless the data or a setter changes it.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoImportFailed;

import java.util.ArrayList;

public class JsonImportFailedItem {
    private ArrayList<InfoImportFailed> failed;
    private int failed_end = 1;

    public ArrayList<InfoImportFailed> getFailed() {
        // Stores the new list, so entries a caller adds stay in this object.
        return failed == null ? failed = new ArrayList<>() : failed;
    }

    public void setFailed(ArrayList<InfoImportFailed> failed) {
        this.failed = failed;
    }

    public int getFailed_end() {
        return failed_end;
    }

    public void setFailed_end(int failed_end) {
        this.failed_end = failed_end;
    }
}
