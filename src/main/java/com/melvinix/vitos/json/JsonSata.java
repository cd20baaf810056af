/*
 * SATA reply with a disk object and a list of drive items. getSata falls back to a new, unstored
 * InfoSata, but getE1 may return null.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoSata;
import com.melvinix.vitos.info.InfoSataItem;

import java.util.List;

public class JsonSata extends JsonBase {
    private InfoSata sata;
    private List<InfoSataItem> e1;

    public InfoSata getSata() {
        return sata == null ? new InfoSata() : sata;
    }

    public void setSata(InfoSata sata) {
        this.sata = sata;
    }

    public List<InfoSataItem> getE1() {
        // Unlike JsonDevice.getE1, this getter has no empty-list fallback, so callers must check
        // for null.
        return e1;
    }

    public void setE1(List<InfoSataItem> e1) {
        this.e1 = e1;
    }
}
