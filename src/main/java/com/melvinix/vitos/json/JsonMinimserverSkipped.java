/*
 * Wraps the skipped-files result and hands back an empty InfoMinimserverSkipped, not stored, when
 * none was sent.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoMinimserverSkipped;

public class JsonMinimserverSkipped extends JsonBase {
    private InfoMinimserverSkipped skipped_list;
    public InfoMinimserverSkipped getSkipped_list() {
        // The default is new on each call, so changes to it are not kept.
        return skipped_list == null ? new InfoMinimserverSkipped() : skipped_list;
    }
    public void setSkipped_list(InfoMinimserverSkipped skippedList) {
        this.skipped_list = skippedList;
    }
}
