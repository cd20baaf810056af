package com.melvinix.vitos.activity;

import static com.melvinix.vitos.activity.VitImportDetailsActivityTest.failedRowsAtTheEnd;
import static com.melvinix.vitos.activity.VitImporterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;
import com.melvinix.vitos.device.StorageArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * J25 Backup details: the backup followed to its end by usb=backup_details, its figures, and the
 * failed files paged by usb=backup_failed&page=N.
 */
@RunWith(RobolectricTestRunner.class)
public class VitBackupDetailsActivityTest {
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
    public void followsTheBackupToItsEndThenPagesItsFailedFiles() {
        StorageArea storage = device.area(StorageArea.class);
        // FAT refuses "?" in names: these 22 of the library's 26 files fail
        for (int i = 1; i <= 22; i++) storage.library.add("Live/Take " + i + "?.flac");
        storage.stick = new StorageArea.Stick("sdc", "SanDisk Ultra", "4C530001230918",
                new StorageArea.Partition(1, "BACKUP", "vfat", 32));

        ActivityController<VitBackupActivity> backup = Robolectric.buildActivity(VitBackupActivity.class).setup();
        View start = backup.get().findViewById(R.id.vit_importer_btn);
        Idle.until("the stick", () -> "Status: Ready".equals(text(start.getRootView(), R.id.vit_importer_status)));
        start.performClick();
        View detailsButton = backup.get().findViewById(R.id.vit_importer_details);
        Idle.until("the backup", () -> "Details".contentEquals(((TextView) detailsButton).getText()) && detailsButton.isEnabled());
        detailsButton.performClick();
        Intent intent = shadowOf(backup.get()).getNextStartedActivity();
        backup.pause().stop();

        VitBackupDetailsActivity details = Robolectric.buildActivity(VitBackupDetailsActivity.class, intent).setup().get();
        View screen = details.getWindow().getDecorView();
        Idle.until("the end of the backup", () -> "Last backup: 22 file(s) failed".equals(text(screen, R.id.vit_import_details_status)));
        assertEquals("Source: SanDisk Ultra", text(screen, R.id.vit_backup_details_source));
        assertEquals("Partition 1: BACKUP (32.00 GB)", text(screen, R.id.vit_backup_details_partition));
        assertEquals("Free space: 32.00 GB", text(screen, R.id.vit_backup_details_size));
        assertEquals("Folder: /BACKUP/VitOS-Backup", text(screen, R.id.vit_backup_details_folder));
        assertEquals("4", text(screen, R.id.vit_import_details_copied));
        assertEquals("22", text(screen, R.id.vit_import_details_failed));
        assertEquals("26", text(screen, R.id.vit_import_details_copy));
        assertEquals(View.GONE, details.findViewById(R.id.vit_import_details_btn).getVisibility());

        assertEquals(List.of("File: Live/Take 21?.flac Reason: The file name is not valid",
                        "File: Live/Take 22?.flac Reason: The file name is not valid", "foot:"),
                failedRowsAtTheEnd(details.findViewById(R.id.vit_import_details_failed_btn), 22));
    }
}
