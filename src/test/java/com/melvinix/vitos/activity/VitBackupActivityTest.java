/*
 * Exercises the USB backup screen on the USB setup it inherits from UsbTest. The first test reads
 * the stick, sees a start refused on the small first partition, switches to the second partition,
 * starts a backup, lets one progress poll fail and then stops the backup. The second test removes
 * the stick and stops the device, then checks that the refresh button is enabled again even though
 * no reply comes. refusedStart, choosePartition, failOnePoll and stop are inherited helpers.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StorageArea;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J24 USB backup: the stick from usb=backup, a start refused for its code, the partition choice,
 * the progress of the backup and its stop.
 */
public class VitBackupActivityTest extends UsbTest {
    @Test
    public void backsUpToTheChosenPartitionAndStops() throws Exception {
        VitBackupActivity backup = Robolectric.buildActivity(VitBackupActivity.class).setup().get();
        Idle.until("the stick", () -> "Backup drive: SanDisk Ultra".equals(text(backup, R.id.vit_backup_source)));
        assertEquals("Partition 1: DOCS (0.10 GB)", text(backup, R.id.vit_backup_partition));
        // 0.02 GB free is too little for the library, which is why the start attempt below is
        // refused with code 803.
        assertEquals("Free space: 0.02 GB", text(backup, R.id.vit_backup_size));

        // The library does not fit on partition 1: the device refuses with 803
        assertEquals("Not enough space on the USB drive. (code 803)", refusedStart(backup));

        // Index 1 picks the second entry of the partition choice, which the next line shows as
        // partition 2.
        choosePartition(backup.findViewById(R.id.vit_backup_partition_btn), 1);
        assertEquals("Partition 2: MUSIC (16.00 GB)", text(backup, R.id.vit_backup_partition));
        assertEquals("Free space: 15.84 GB", text(backup, R.id.vit_backup_size));
        // The start button is enabled again only asynchronously after the partition change, so the
        // click waits for it.
        Idle.until("the start button", () -> backup.findViewById(R.id.vit_importer_btn).isEnabled());

        backup.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the backup", () -> text(backup, R.id.vit_importer_status).startsWith("Backing up: "));
        assertTrue(text(backup, R.id.vit_importer_last).startsWith("Current file: "));
        assertEquals("Stop backup", text(backup, R.id.vit_importer_btn));
        // A failed progress poll is tried again.
        failOnePoll();

        // After the stop, the last-backup line keeps a cancelled summary, the button returns to
        // its start label and the details row appears.
        stop(backup.findViewById(R.id.vit_importer_btn));
        Idle.until("the stop", () -> text(backup, R.id.vit_importer_last).startsWith("Last backup: Cancelled ("));
        assertEquals("Start backup", text(backup, R.id.vit_importer_btn));
        assertEquals("Last backup details", text(backup, R.id.vit_importer_details));
    }

    @Test
    public void aRefreshWithoutReplyGivesTheButtonBack() {
        // With the stick set to null, the screen shows its empty view with a refresh button
        // instead of the backup controls.
        device.area(StorageArea.class).stick = null;
        VitBackupActivity backup = Robolectric.buildActivity(VitBackupActivity.class).setup().get();
        View refresh = backup.findViewById(R.id.vit_importer_empty_refresh);
        Idle.until("no stick", () -> backup.findViewById(R.id.vit_importer_empty).getVisibility() == View.VISIBLE);
        // Stopping the device leaves the refresh request without a reply, and the button must
        // still come back enabled rather than stay disabled.
        device.stop();
        refresh.performClick();
        Idle.until("the refresh button", refresh::isEnabled);
    }
}
