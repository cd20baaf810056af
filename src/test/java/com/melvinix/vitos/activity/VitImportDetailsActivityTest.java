package com.melvinix.vitos.activity;

import static com.melvinix.vitos.activity.VitImporterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J23 Import details: the running import's figures from usb=details, its stop, and the failed
 * files paged by usb=failed&page=N.
 */
@RunWith(RobolectricTestRunner.class)
public class VitImportDetailsActivityTest {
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

    /**
     * Opens the failed-files dialog with `button`, scrolls past the first page of 20 and returns
     * the last rows shown: the last files with their reasons, then the footer (empty at the end).
     */
    static List<String> failedRowsAtTheEnd(View button, int rows) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.vit_dialog_import_failed_recycler);
        Idle.until("page 1", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        Idle.until("page 2", () -> list.getAdapter().getItemCount() == rows + 1);
        list.scrollToPosition(rows);
        Idle.until("the end of the list", () -> list.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView file = row.findViewById(R.id.vit_list_import_failed_file);
            shown.add(file != null ? file.getText() + " " + text(row, R.id.vit_list_import_failed_reason)
                    : "foot:" + text(row, R.id.vit_list_import_failed_foot));
        }
        return shown.subList(Math.max(0, shown.size() - 3), shown.size());
    }

    @Test
    public void followsAndStopsTheImportThenPagesItsFailedFiles() {
        List<String> files = new ArrayList<>();
        for (int i = 1; i <= 22; i++) files.add("Docs/page" + i + ".pdf");
        for (int i = 1; i <= 8; i++) files.add("Album/0" + i + " Song.flac");
        device.area(StorageArea.class).stick = new StorageArea.Stick("sdc", "SanDisk Ultra", "4C530001230918",
                new StorageArea.Partition(1, "MIXED", "exfat", 8, files.toArray(new String[0])));

        ActivityController<VitImporterActivity> importer = Robolectric.buildActivity(VitImporterActivity.class).setup();
        View start = importer.get().findViewById(R.id.vit_importer_btn);
        Idle.until("the stick", () -> "Status: Ready".equals(text(start.getRootView(), R.id.vit_importer_status)));
        start.performClick();
        View detailsButton = importer.get().findViewById(R.id.vit_importer_details);
        Idle.until("the import", () -> "Details".contentEquals(((TextView) detailsButton).getText()) && detailsButton.isEnabled());
        detailsButton.performClick();
        Intent intent = shadowOf(importer.get()).getNextStartedActivity();
        importer.pause().stop();

        VitImportDetailsActivity details = Robolectric.buildActivity(VitImportDetailsActivity.class, intent).setup().get();
        View screen = details.getWindow().getDecorView();
        Idle.until("22 failed files", () -> "22".equals(text(screen, R.id.vit_import_details_failed)));
        assertEquals("Importing: 80%", text(screen, R.id.vit_import_details_status));
        assertEquals("Source: SanDisk Ultra", text(screen, R.id.vit_import_details_source));
        assertEquals("Partition 1: MIXED (8.00 GB)", text(screen, R.id.vit_import_details_partition));
        assertEquals("/music/USB/MIXED", text(screen, R.id.vit_import_details_folder));
        assertEquals("Album/02 Song.flac", text(screen, R.id.vit_import_details_last));

        details.findViewById(R.id.vit_import_details_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_importer_stop_ok).performClick();
        Idle.until("the stop", () -> "Cancelled".equals(text(screen, R.id.vit_import_details_status)));
        assertEquals(View.GONE, details.findViewById(R.id.vit_import_details_btn).getVisibility());
        assertEquals("28 MB/s", text(screen, R.id.vit_import_details_speed));
        assertEquals("2", text(screen, R.id.vit_import_details_copied));
        assertEquals("22", text(screen, R.id.vit_import_details_failed));
        assertEquals("30", text(screen, R.id.vit_import_details_copy));

        assertEquals(List.of("File: Docs/page21.pdf Reason: The file format is not supported",
                        "File: Docs/page22.pdf Reason: The file format is not supported", "foot:"),
                failedRowsAtTheEnd(details.findViewById(R.id.vit_import_details_failed_btn), 22));
    }
}
