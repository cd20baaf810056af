/*
 * Reply holding one network object on top of JsonBase, and its getter may return null.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoNetwork;

public class JsonNetwork extends JsonBase {
    private InfoNetwork network;


    public InfoNetwork getNetwork() {
        return network;
    }

    public void setNetwork(InfoNetwork network) {
        this.network = network;
    }
}
