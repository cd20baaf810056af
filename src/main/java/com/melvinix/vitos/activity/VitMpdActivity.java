/*
 * Reuses VitApps2Activity, with initParameter returning "mpd".
 */
package com.melvinix.vitos.activity;

public class VitMpdActivity extends VitApps2Activity {
    @Override
    String initParameter() {
        return "mpd";
    }
}
