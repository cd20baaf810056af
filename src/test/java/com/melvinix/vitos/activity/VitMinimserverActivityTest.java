package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.ApplicationArea;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J18 MinimServer / MiniDLNA: the screen shows the app, disk and database from the device, and
 * its commands change the device.
 */
@DeviceTest.NoWifi
public class VitMinimserverActivityTest extends DeviceTest {
    private ApplicationArea area;

    @Before
    public void findTheArea() {
        area = device.area(ApplicationArea.class);
    }

    @Test
    public void minimserverShowsTheDeviceAndStartAndRenameChangeIt() {
        // Without extras the screen opens as MinimServer.
        VitMinimserverActivity activity = Robolectric.buildActivity(VitMinimserverActivity.class).setup().get();
        Idle.until("stopped", () -> "Stopped".equals(text(activity, R.id.vit_apps_status)));
        assertEquals("Version: 2.2", text(activity, R.id.vit_apps_version));
        assertEquals("MinimServer[VitOS-Test]", text(activity, R.id.vit_apps_device));
        assertEquals("Status: Stopped", text(activity, R.id.vit_minimserver_server_status));
        assertEquals("Total: 2 TB", text(activity, R.id.vit_minimserver_disk_total));
        assertEquals("Capacity: 1.2 TB free (60%) of 2 TB", text(activity, R.id.vit_minimserver_disk_capacity));
        assertEquals("Capacity: 41 GB free (64%) of 64 GB", text(activity, R.id.vit_minimserver_database_capacity));
        assertEquals("PCM: Auto", text(activity, R.id.vit_minimserver_transcode_pcm));
        assertEquals("DFF: Convert", text(activity, R.id.vit_minimserver_transcode_dff));
        // Renaming is off while the server is stopped and is used below only after the start.
        assertFalse(activity.findViewById(R.id.vit_apps_device_edit).isEnabled());

        activity.findViewById(R.id.vit_apps_btn_start).performClick();
        Idle.until("server running", () -> "Status: Running".equals(text(activity, R.id.vit_minimserver_server_status)));
        assertEquals("Running", text(activity, R.id.vit_apps_status));
        assertEquals(0, device.app("minimserver").status);

        activity.findViewById(R.id.vit_apps_device_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.vit_dialog_apps_device_edit);
        assertEquals("VitOS-Test", edit.getText().toString());
        // The underscore is refused by the name check, and the dialog stays open.
        edit.setText("Den_1");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        assertEquals(activity.getString(R.string.vit_apps_device_name_failed_format),
                text(dialog, R.id.vit_dialog_apps_device_status));
        // The surrounding spaces are trimmed, and the device stores the name wrapped as
        // MinimServer[...].
        edit.setText(" Den 1 ");
        dialog.findViewById(R.id.vit_dialog_apps_device_ok).performClick();
        Idle.until("the dialog closes", () -> !dialog.isShowing());
        assertEquals("MinimServer[Den 1]", text(activity, R.id.vit_apps_device));
        assertEquals("MinimServer[Den 1]", area.servers.get("minimserver").deviceName);
    }

    @Test
    public void aFailedRefreshIsTriedAgainAndADiskThatComesBackShowsItsStatus() throws Exception {
        StandInDevice.Disk disk = device.sdb;
        // No music disk, and the device is down, so the first refresh fails.
        device.sdb = null;
        device.stop();
        VitMinimserverActivity activity = Robolectric.buildActivity(VitMinimserverActivity.class).setup().get();
        Idle.until("the failed refresh", () -> ShadowDialog.getLatestDialog() != null);
        // The screen tries again on its own; the overlay goes once a refresh succeeds.
        device.start();
        Idle.until("the overlay to go", () -> activity.findViewById(R.id.vit_progress).getVisibility() == View.GONE);
        View diskStatus = activity.findViewById(R.id.vit_minimserver_disk_status);
        // Without a disk the disk status stays hidden.
        assertEquals(View.GONE, diskStatus.getVisibility());

        // The disk comes back without reopening the screen; the refresh after the start command
        // shows its status again.
        device.sdb = disk;
        activity.findViewById(R.id.vit_apps_btn_start).performClick();
        Idle.until("server running", () -> "Status: Running".equals(text(activity, R.id.vit_minimserver_server_status)));
        assertEquals(View.VISIBLE, diskStatus.getVisibility());
    }

    @Test
    public void minidlnaOpensWithItsExtrasInstallsAndSetsAUsbPartition() {
        // Disk status 1 is shown as "Needs formatting".
        device.sdb.status = 1;
        device.sdb.size_show = "1.8 TB";
        ApplicationArea.Usb usb = new ApplicationArea.Usb("0000A1B2", "SanDisk Ultra", "pt-1");
        ApplicationArea.Partition partition = new ApplicationArea.Partition(1, "uuid-1", "MUSIC", "64 GB");
        usb.children.add(partition);
        // Added before the screen opens, so the first load lists this partition.
        area.servers.get("minidlna").usb.add(usb);
        // as the main screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitMinimserverActivity.class)
                .putExtra("isMinidlna", true).putExtra("isZ1Plus", true);
        VitMinimserverActivity activity = Robolectric.buildActivity(VitMinimserverActivity.class, intent).setup().get();
        assertEquals("MiniDLNA", text(activity, R.id.title));
        Idle.until("not installed", () -> "Install".equals(text(activity, R.id.vit_apps_not_btn)));
        assertEquals("Not installed", text(activity, R.id.vit_apps_not_status_title));

        activity.findViewById(R.id.vit_apps_not_btn).performClick();
        Idle.until("running", () -> "Running".equals(text(activity, R.id.vit_apps_status)));
        assertTrue(device.app("minidlna").install);
        assertEquals(View.GONE, activity.findViewById(R.id.vit_apps_not).getVisibility());
        assertEquals("Total: 1.8 TB", text(activity, R.id.vit_minimserver_disk_total));
        assertEquals("Needs formatting", text(activity, R.id.vit_minimserver_disk_status));
        assertEquals("DSD: Off", text(activity, R.id.vit_minimserver_transcode_dsf));
        // In MiniDLNA mode there is a DSD line and the DFF line is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.vit_minimserver_transcode_dff).getVisibility());

        activity.findViewById(R.id.vit_minimserver_disk_format).performClick();
        assertEquals(VitFormatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The partition row is bound after the USB list loads, so it may not exist yet.
        Idle.until("the partition row", () -> activity.findViewById(R.id.vit_list_apps_usb_children1) != null);
        assertEquals("Partition 1: MUSIC (64 GB)", text(activity, R.id.vit_list_apps_usb_children1));
        assertEquals("Not used", text(activity, R.id.vit_list_apps_usb_children2));
        activity.findViewById(R.id.vit_list_apps_usb_children_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Setting 2 is sent as partition status 3 and shown as "Used for music and database".
        dialog.findViewById(R.id.vit_minimserver_usb_setting2).performClick();
        dialog.findViewById(R.id.vit_apps_usb_ok).performClick();
        Idle.until("the dialog closes", () -> !dialog.isShowing());
        assertEquals(3, partition.status);
        Idle.until("the new setting", () -> "Used for music and database".equals(text(activity, R.id.vit_list_apps_usb_children2)));
    }
}
