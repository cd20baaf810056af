/*
 * Audio reply with a Roon block that is never null once read: a missing block is replaced by one
 * with status 4.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoRoon;

public class JsonRoon extends JsonAudio {
    private InfoRoon roon;


    public InfoRoon getRoon() {
        if (roon == null){
            // The new object is saved in the field, so the status 4 default and any later edits
            // persist.
            roon = new InfoRoon();
            roon.setStatus(4);
        }
        return roon;
    }

    public void setRoon(InfoRoon roon) {
        this.roon = roon;
    }
}
