/*
 * Runs the main screen against the device. The first test covers the overview fields and how they
 * follow each minute-long poll, the storage refresh, removing the stick, moving to a new IP or a
 * recover request when the new IP does not answer, and the rows that open other screens. Other
 * tests cover a start by another app through a VIEW intent with ip, mac and skip, an error dialog
 * shown twice, a device without backup, a model refused by its licence, and the audio panel. open
 * saves the device and waits for the version, and tap drains earlier intents so it returns the one
 * its click started.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;
import com.melvinix.vitos.device.StorageArea;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * J7-J9, J33: the main screen against the stand-in device - overview, polling and new-ip hand-over,
 * the licence refusal of a gated model, the audio (DAC) panel, and the start by another app.
 */
@DeviceTest.NotSaved
public class VitMainActivityTest extends DeviceTest {
    /**
     * Saves the device before building the screen, so the screen connects without going through
     * the list. It then waits until the version line matches, which shows that the first overview
     * reply is on screen.
     */
    private VitMainActivity open() {
        Phone.saveDevice(device);
        VitMainActivity main = Robolectric.buildActivity(VitMainActivity.class).setup().get();
        Idle.until("the overview", () -> device.version.equals(text(main, R.id.vit_main_version)));
        return main;
    }

    /** Lets the minute of the screen's device=all and versions=1 polls pass. */
    private static void nextPoll() {
        // Idling 60 seconds runs the pending poll and its handlers. A shorter step would leave the
        // poll still waiting.
        shadowMainLooper().idleFor(Duration.ofSeconds(60));
    }

    /**
     * True if any logged request contains both parts. An empty part2 matches every request, so the
     * call then only checks part1.
     */
    private boolean requested(String part1, String part2) {
        return device.getRequests().stream().anyMatch(r -> r.contains(part1) && r.contains(part2));
    }

    private static Intent tap(Activity activity, View view) {
        // Drains the intents left from earlier clicks, so the returned intent is the one this
        // click started, or null if it started none.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // earlier screens
        }
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void overviewFollowsTheDeviceAndRowsOpenTheirScreens() {
        VitMainActivity main = open();
        assertEquals(device.name, text(main, R.id.title));
        assertEquals(device.ip, text(main, R.id.vit_main_ip));
        assertEquals(device.mac, text(main, R.id.vit_main_mac));
        assertEquals(device.serial, text(main, R.id.vit_main_serial));
        assertEquals(device.memory, text(main, R.id.vit_main_memory));
        // The running time reported by the device is shown split into days, hours and minutes.
        assertEquals("Running time: 1 days 2 hours 3 minutes", text(main, R.id.vit_main_running));
        assertEquals("Music storage: 2 TB", text(main, R.id.vit_main_storage_sdb));
        assertEquals("1.2 TB available", text(main, R.id.vit_main_storage_sdb_available));
        assertEquals("Stopped", text(main, R.id.vit_apps_mpd_status));
        assertEquals("Not installed", text(main, R.id.vit_apps_qobuz_connect_status));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vit_settings_text0).getVisibility());
        assertEquals("Ready to import. Source: SanDisk Ultra", text(main, R.id.vit_importer_text0));
        assertEquals("Ready to back up", text(main, R.id.vit_backup_text0));

        // The device's replies change before the next poll, and the screen has to pick up each
        // field without being reopened.
        device.name = "Living Room";
        device.version = "VitOS-1.3.6";
        device.app("mpd").status = 0;
        device.firmwareStatus = 1;
        nextPoll();
        Idle.until("the new name", () -> "Living Room".equals(text(main, R.id.title)));
        assertEquals("VitOS-1.3.6", text(main, R.id.vit_main_version));
        assertEquals("Running", text(main, R.id.vit_apps_mpd_status));
        // Once firmwareStatus becomes 1, the next poll adds the notice with the offered version.
        Idle.until("the firmware notice", () -> "New firmware available: VitOS-1.4.0".equals(text(main, R.id.vit_settings_text1)));

        device.sdb.available = "0.9 TB";
        // The refresh button asks for storage right away instead of waiting for the next poll.
        main.findViewById(R.id.vit_main_storage_refresh).performClick();
        Idle.until("the storage refresh", () -> "0.9 TB available".equals(text(main, R.id.vit_main_storage_sdb_available)));
        // The removed stick shows only after the next poll, which also updates the backup row.
        device.area(StorageArea.class).stick = null;
        nextPoll();
        Idle.until("the pulled stick", () -> "Connect a USB drive to import music".equals(text(main, R.id.vit_importer_text0)));
        assertEquals("Connect a USB drive to back up your music", text(main, R.id.vit_backup_text0));

        // The device moves to an address that answers: the saved ip follows it.
        String moved = device.getAddress() + ":" + device.getHttpPort();
        // The moved value keeps the device's HTTP port on the same host, so the new address
        // answers and the saved IP moves to it.
        device.newIp = moved;
        nextPoll();
        Idle.until("the saved ip to move", () -> moved.equals(ToolSave.getInfoDevice().getIp()));
        assertEquals(moved, device.ip);
        // A new address where nothing answers: the device is told to recover.
        device.newIp = device.getAddress() + ":9";
        nextPoll();
        Idle.until("set_recover", () -> requested("network_manage=set_recover", ""));
        // After the recover request the device clears newIp, and the saved IP stays at the last
        // address that answered.
        assertNull(device.newIp);
        assertEquals(moved, ToolSave.getInfoDevice().getIp());

        // Each row id is paired with the activity that its tap must start.
        Object[][] rows = {
                {R.id.vit_apps_airplay_layout, VitAirplayActivity.class},
                {R.id.vit_apps_spotify_layout, VitSpotifyActivity.class},
                {R.id.vit_apps_qobuz_connect_layout, VitQobuzConnectActivity.class},
                {R.id.vit_apps_roon_layout, VitRoonActivity.class},
                {R.id.vit_apps_player_layout, VitPlayerActivity.class},
                {R.id.vit_apps_naa_layout, VitNaaActivity.class},
                {R.id.vit_apps_mpd_layout, VitMpdActivity.class},
                {R.id.vit_apps_minimserver_layout, VitMinimserverActivity.class},
                {R.id.vit_importer_layout, VitImporterActivity.class},
                {R.id.vit_backup_layout, VitBackupActivity.class},
                {R.id.vit_main_storage, VitStorageActivity.class}};
        for (Object[] row : rows) {
            Intent next = tap(main, main.findViewById((Integer) row[0]));
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
        }
        // The vit_apps_minidlna_layout row is checked by the isMinidlna extra on its intent rather
        // than by a class name.
        Intent minidlna = tap(main, main.findViewById(R.id.vit_apps_minidlna_layout));
        assertTrue(minidlna.getBooleanExtra("isMinidlna", false));
        // The settings tap goes to the parent of the first settings text. The started intent also
        // carries the device model.
        Intent settings = tap(main, (View) main.findViewById(R.id.vit_settings_text0).getParent());
        assertEquals(VitSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(device.model, settings.getStringExtra("deviceModel"));

        // The first back press leaves the screen open, and only the second one finishes it.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherAppStartsMainForItsDeviceAndSkipsToThePlayer() throws PackageManager.NameNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The screen can be started by another app only if it is exported.
        assertTrue(context.getPackageManager().getActivityInfo(new ComponentName(context, VitMainActivity.class), 0).exported);
        // The encoded query carries ip, mac and skip=player. The screen saves the device from it
        // and starts the player screen at once.
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder().encodedQuery("ip=" + device.ip + "&mac=" + device.mac + "&skip=player").build());
        VitMainActivity main = Robolectric.buildActivity(VitMainActivity.class, intent).setup().get();
        assertEquals(device.ip, ToolSave.getInfoDevice().getIp());
        assertEquals(device.mac, ToolSave.getInfoDevice().getMac());
        // The player screen is started before the overview loads, and the wait below then checks
        // that the overview still arrives.
        assertEquals(VitPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Idle.until("the overview", () -> device.version.equals(text(main, R.id.vit_main_version)));
    }

    @Test
    public void anotherAppsStartWaitsForTheDeviceToAnswer() throws Exception {
        // With the device stopped, a start from another app first fails and shows a dialog.
        device.stop();
        Intent intent = new Intent(Intent.ACTION_VIEW, new Uri.Builder().encodedQuery("ip=" + device.ip + "&mac=" + device.mac).build());
        VitMainActivity main = Robolectric.buildActivity(VitMainActivity.class, intent).setup().get();
        Idle.until("the failure", () -> ShadowDialog.getLatestDialog() != null);
        // No DAC users to choose from before the device answered
        main.findViewById(R.id.vit_view_audio_change).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.vit_audio_user_closed));

        // After the device starts again, the screen recovers on its own and hides its progress
        // view without a new intent.
        device.start();
        Idle.until("the overview", () -> main.findViewById(R.id.vit_progress).getVisibility() == View.GONE);
        assertEquals(device.version, text(main, R.id.vit_main_version));
    }

    @Test
    public void errorDialogRunsTheListenerOfItsLatestCall() {
        VitMainActivity main = open();
        // A one-element array lets the lambda set a flag that the test can read afterwards.
        boolean[] ran = {false};
        main.showErrorDialog("first");
        // The second call's listener replaces the first one, so tapping the dialog's button must
        // run it.
        main.showErrorDialog("second", v -> ran[0] = true);
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_error_btn).performClick();
        assertTrue(ran[0]);
    }

    @Test
    public void storageRefreshKeepsTheBackupRowHiddenForADeviceWithoutBackup() {
        // With backup set to null, the backup row is hidden from the start while the importer row
        // stays visible.
        device.backup = null;
        VitMainActivity main = open();
        View backup = main.findViewById(R.id.vit_backup_layout);
        assertEquals(View.GONE, backup.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.vit_importer_layout).getVisibility());

        // A storage refresh must not bring the backup row back. The wait ends once the refresh
        // button is enabled and the status text is empty.
        main.findViewById(R.id.vit_main_storage_refresh).performClick();
        Idle.until("the storage refresh", () -> main.findViewById(R.id.vit_main_storage_refresh).isEnabled()
                && text(main, R.id.vit_main_storage_status).isEmpty());
        assertEquals(View.GONE, backup.getVisibility());
    }

    @Test
    public void gatedModelShowsTheRefusalAndItsButtonForgetsTheDevice() {
        // For this model the screen queries license/status.cgi and shows a refusal dialog with the
        // device's serial, MAC, IP and the refusal code.
        device.model = "Z1-PLUS";
        VitMainActivity main = open();
        // The wait is for the dialog that has an error_code view, because another dialog may be
        // the latest one first.
        Idle.until("the licence dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_code) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.serial, text(dialog, R.id.vit_about_device_serial));
        assertEquals(device.mac, text(dialog, R.id.vit_about_device_mac));
        assertEquals(device.ip, text(dialog, R.id.vit_about_device_ip));
        assertEquals(String.valueOf(StandInDevice.LICENSE_REFUSED), text(dialog, R.id.error_code));
        assertTrue(device.getRequests().contains("license/status.cgi"));

        // The dialog's button closes it, clears the saved device and starts the device list.
        Intent next = tap(main, dialog.findViewById(R.id.vit_dialog_error_btn));
        assertFalse(dialog.isShowing());
        assertEquals(VitDevicesActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ToolSave.getInfoDevice());
        // The screen finishes in a later main-looper task, so the looper is idled before the
        // check.
        shadowMainLooper().idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void audioPanelShowsTheDacAndChangesItsUser() {
        VitMainActivity main = open();
        assertEquals(device.dacName, text(main, R.id.vit_view_audio_name));
        // The user line shows a display name rather than the raw user id, as the mpd-to-MPD change
        // below also shows.
        assertEquals("Roon Server", text(main, R.id.vit_view_audio_using));

        device.dacName = "Topping D90";
        device.dacUser = "mpd";
        // The refresh reads the DAC name and user again from the device instead of waiting for a
        // poll.
        main.findViewById(R.id.vit_view_audio_refresh).performClick();
        Idle.until("the refreshed DAC", () -> "Topping D90".equals(text(main, R.id.vit_view_audio_name)));
        assertEquals("MPD", text(main, R.id.vit_view_audio_using));

        main.findViewById(R.id.vit_view_audio_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The details load asynchronously, and their layout becomes visible only once they have
        // arrived.
        Idle.until("the DAC details", () -> details.findViewById(R.id.vit_audio_details_layout).getVisibility() == View.VISIBLE);
        assertEquals("Topping D90", text(details, R.id.vit_audio_details_name));
        assertEquals(device.dacVendorName, text(details, R.id.vit_audio_details_vendor_name));
        assertEquals(device.dacProductName, text(details, R.id.vit_audio_details_product_name));
        assertEquals(device.dacVendorId, text(details, R.id.vit_audio_details_vendor_id));
        assertEquals(device.dacProductId, text(details, R.id.vit_audio_details_product_id));
        assertEquals(device.dacSerial, text(details, R.id.vit_audio_details_serial));
        details.findViewById(R.id.vit_audio_details_btn).performClick();
        assertFalse(details.isShowing());

        main.findViewById(R.id.vit_view_audio_change).performClick();
        Dialog users = ShadowDialog.getLatestDialog();
        // Picking the first app row closes the dialog. The device then receives that app's id as
        // app_id and becomes its DAC user, and the panel shows the app's display name.
        users.findViewById(R.id.vit_audio_user_app1).performClick();
        assertFalse(users.isShowing());
        Idle.until("the new user", () -> "Spotify Connect".equals(text(main, R.id.vit_view_audio_using)));
        assertEquals("spotify-connect", device.dacUser);
        assertTrue(requested("manage=dac_user", "app_id=spotify-connect"));
    }
}
