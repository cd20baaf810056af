/*
 * Follows a backup from the backup screen into its details screen until the backup ends with
 * failures. It then checks the summary figures and pages through the failed files. The stick is
 * replaced by one with a single 32 GB vfat partition, so only the 22 names with "?" fail.
 * startAndOpenDetails and failedRowsAtTheEnd are inherited helpers.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StorageArea;

import org.junit.Test;

import java.util.List;

/**
 * J25 Backup details: the backup followed to its end by usb=backup_details, its figures, and the
 * failed files paged by usb=backup_failed&page=N.
 */
public class VitBackupDetailsActivityTest extends UsbTest {
    @Test
    public void followsTheBackupToItsEndThenPagesItsFailedFiles() {
        StorageArea storage = device.area(StorageArea.class);
        // FAT refuses "?" in names: these 22 of the library's 26 files fail
        for (int i = 1; i <= 22; i++) storage.library.add("Live/Take " + i + "?.flac");
        // A single empty 32 GB vfat partition: the partition, free-space and folder lines asserted
        // below all come from it.
        storage.stick = new StorageArea.Stick("sdc", "SanDisk Ultra", "4C530001230918",
                new StorageArea.Partition(1, "BACKUP", "vfat", 32));

        VitBackupDetailsActivity details = startAndOpenDetails(VitBackupActivity.class, "the backup", VitBackupDetailsActivity.class);
        Idle.until("the end of the backup", () -> "Last backup: 22 file(s) failed".equals(text(details, R.id.vit_import_details_status)));
        assertEquals("Source: SanDisk Ultra", text(details, R.id.vit_backup_details_source));
        assertEquals("Partition 1: BACKUP (32.00 GB)", text(details, R.id.vit_backup_details_partition));
        assertEquals("Free space: 32.00 GB", text(details, R.id.vit_backup_details_size));
        assertEquals("Folder: /BACKUP/VitOS-Backup", text(details, R.id.vit_backup_details_folder));
        // 4 copied plus 22 failed make the 26 files counted, so the library held 4 files before
        // the 22 were added.
        assertEquals("4", text(details, R.id.vit_import_details_copied));
        assertEquals("22", text(details, R.id.vit_import_details_failed));
        assertEquals("26", text(details, R.id.vit_import_details_copy));
        // The stop button is hidden because the backup has already ended.
        assertEquals(View.GONE, details.findViewById(R.id.vit_import_details_btn).getVisibility());

        // With 22 failures, the last page ends with rows 21 and 22 and then the list footer, which
        // the helper reports as "foot:".
        assertEquals(List.of("File: Live/Take 21?.flac Reason: The file name is not valid",
                        "File: Live/Take 22?.flac Reason: The file name is not valid", "foot:"),
                failedRowsAtTheEnd(details.findViewById(R.id.vit_import_details_failed_btn), 22));
    }
}
