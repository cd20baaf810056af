package com.melvinix.vitos.activity;

import static com.melvinix.vitos.activity.VitImporterActivityTest.choosePartition;
import static com.melvinix.vitos.activity.VitImporterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * J24 USB backup: the stick from usb=backup, a start refused for its code, the partition choice,
 * the progress of the backup and its stop.
 */
@RunWith(RobolectricTestRunner.class)
public class VitBackupActivityTest {
    private StandInDevice device;

    @Before
    public void setUp() throws Exception {
        device = Phone.startDevice();
        Phone.saveDevice(device);
        Phone.wifiOn();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    @Test
    public void backsUpToTheChosenPartitionAndStops() {
        VitBackupActivity backup = Robolectric.buildActivity(VitBackupActivity.class).setup().get();
        View screen = backup.getWindow().getDecorView();
        Idle.until("the stick", () -> "Backup drive: SanDisk Ultra".equals(text(screen, R.id.vit_backup_source)));
        assertEquals("Partition 1: DOCS (0.10 GB)", text(screen, R.id.vit_backup_partition));
        assertEquals("Free space: 0.02 GB", text(screen, R.id.vit_backup_size));

        // The library does not fit on partition 1: the device refuses with 803
        backup.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Not enough space on the USB drive. (code 803)", text(error.getWindow().getDecorView(), R.id.vit_dialog_error_text));
        error.findViewById(R.id.vit_dialog_error_btn).performClick();

        choosePartition(backup.findViewById(R.id.vit_backup_partition_btn), 1);
        Idle.until("partition 2", () -> device.getRequests().stream().anyMatch(r -> r.contains("choose_id=2")));
        assertEquals("Partition 2: MUSIC (16.00 GB)", text(screen, R.id.vit_backup_partition));
        assertEquals("Free space: 15.84 GB", text(screen, R.id.vit_backup_size));
        Idle.until("the start button", () -> backup.findViewById(R.id.vit_importer_btn).isEnabled());

        backup.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the backup", () -> text(screen, R.id.vit_importer_status).startsWith("Backing up: "));
        assertTrue(text(screen, R.id.vit_importer_last).startsWith("Current file: "));
        assertEquals("Stop backup", text(screen, R.id.vit_importer_btn));

        backup.findViewById(R.id.vit_importer_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_importer_stop_ok).performClick();
        Idle.until("the stop", () -> text(screen, R.id.vit_importer_last).startsWith("Last backup: Cancelled ("));
        assertEquals("Start backup", text(screen, R.id.vit_importer_btn));
        assertEquals("Last backup details", text(screen, R.id.vit_importer_details));
    }
}
