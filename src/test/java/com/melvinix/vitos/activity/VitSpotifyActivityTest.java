/*
 * Checks that the Spotify Connect screen shows the app's running status, its version and Roon
 * Server as the app using the audio, and that its one button stops and then restarts the app.
 * While stopped the button reads Start, Restart is disabled and the device holds status 1; once
 * running again the status is 0 and the screen names Spotify Connect as the app using the audio.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J10 Spotify Connect: the screen shows the app's status from the device and stops and starts it.
 */
@DeviceTest.NoWifi
public class VitSpotifyActivityTest extends DeviceTest {
    @Test
    public void stopAndStart() {
        VitSpotifyActivity activity = Robolectric.buildActivity(VitSpotifyActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.vit_apps_status);
        TextView start = activity.findViewById(R.id.vit_apps_btn_start);
        Idle.until("running", () -> "Running".contentEquals(status.getText()));
        assertEquals("Version: 1.0.0", text(activity, R.id.vit_apps_version));
        // Before the stop, the app using the audio is Roon Server.
        assertEquals("Roon Server", text(activity, R.id.vit_view_audio_using));

        assertEquals("Stop", start.getText().toString());
        start.performClick();
        Idle.until("stopped", () -> "Stopped".contentEquals(status.getText()));
        // Stopping leaves the device's status at 1 and disables Restart; starting sets the status
        // back to 0.
        assertEquals(1, device.app("spotify-connect").status);
        assertEquals("Start", start.getText().toString());
        assertTrue(!activity.findViewById(R.id.vit_apps_btn_restart).isEnabled());

        start.performClick();
        Idle.until("running again", () -> "Running".contentEquals(status.getText()));
        assertEquals(0, device.app("spotify-connect").status);
        assertEquals("Spotify Connect", text(activity, R.id.vit_view_audio_using));
    }
}
