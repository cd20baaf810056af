/*
 * Extends JsonAudio, so one parsed reply carries the status, message and DAC fields plus a detail
 * object for each of nine audio services. Every field is an InfoAppsDetails that stays null when
 * its key is missing, and each getter returns it as is with no default. One field is bound through
 * an annotation because its JSON key has a hyphen and can't be a Java field name.
 */
package com.melvinix.vitos.json;

import com.google.gson.annotations.SerializedName;
import com.melvinix.vitos.info.InfoAppsDetails;

public class JsonApps extends JsonAudio{
    /**
     * There is one field per service key in the reply, and each may be null independently of the
     * others.
     */
    private InfoAppsDetails roon, spotify, airplay, minimserver, minidlna, mpd, vitos_player, networkaudio;
    /**
     * Maps the hyphenated JSON key onto a camel-case field. Renaming the annotation value would
     * leave this field null after parsing.
     */
    @SerializedName("qobuz-connect")
    private InfoAppsDetails qobuzConnect;

    public InfoAppsDetails getRoon() {
        return roon;
    }

    public void setRoon(InfoAppsDetails roon) {
        this.roon = roon;
    }

    public InfoAppsDetails getQobuzConnect() {
        return qobuzConnect;
    }

    public void setQobuzConnect(InfoAppsDetails qobuzConnect) {
        this.qobuzConnect = qobuzConnect;
    }

    public InfoAppsDetails getSpotify() {
        return spotify;
    }

    public void setSpotify(InfoAppsDetails spotify) {
        this.spotify = spotify;
    }

    public InfoAppsDetails getAirplay() {
        return airplay;
    }

    public void setAirplay(InfoAppsDetails airplay) {
        this.airplay = airplay;
    }

    public InfoAppsDetails getMinimserver() {
        return minimserver;
    }

    public void setMinimserver(InfoAppsDetails minimserver) {
        this.minimserver = minimserver;
    }

    public InfoAppsDetails getMinidlna() {
        return minidlna;
    }

    public void setMinidlna(InfoAppsDetails minidlna) {
        this.minidlna = minidlna;
    }

    public InfoAppsDetails getMpd() {
        return mpd;
    }

    public void setMpd(InfoAppsDetails mpd) {
        this.mpd = mpd;
    }

    public InfoAppsDetails getVitos_player() {
        return vitos_player;
    }

    public void setVitos_player(InfoAppsDetails vitos_player) {
        this.vitos_player = vitos_player;
    }

    public InfoAppsDetails getNetworkaudio() {
        return networkaudio;
    }

    public void setNetworkaudio(InfoAppsDetails networkaudio) {
        this.networkaudio = networkaudio;
    }
}
