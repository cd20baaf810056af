/*
 * Follows a running import from the importer screen into its details screen, stops it, and then
 * pages through its failed files. The stick holds 22 PDF files and 8 FLAC tracks on one partition.
 * The PDFs fail as an unsupported format, so 22 failures show while tracks are still copying.
 * After the stop the figures stay fixed at 2 copied, 22 failed and 30 in total.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StorageArea;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * J23 Import details: the running import's figures from usb=details, its stop, and the failed
 * files paged by usb=failed&page=N.
 */
public class VitImportDetailsActivityTest extends UsbTest {
    @Test
    public void followsAndStopsTheImportThenPagesItsFailedFiles() {
        List<String> files = new ArrayList<>();
        // Twenty-two documents that the import rejects with the unsupported-format reason shown
        // below.
        for (int i = 1; i <= 22; i++) files.add("Docs/page" + i + ".pdf");
        // Eight tracks named 01 to 08. The "0" prefix makes the names match the "Album/02
        // Song.flac" last file checked below.
        for (int i = 1; i <= 8; i++) files.add("Album/0" + i + " Song.flac");
        device.area(StorageArea.class).stick = new StorageArea.Stick("sdc", "SanDisk Ultra", "4C530001230918",
                new StorageArea.Partition(1, "MIXED", "exfat", 8, files.toArray(new String[0])));

        VitImportDetailsActivity details = startAndOpenDetails(VitImporterActivity.class, "the import", VitImportDetailsActivity.class);
        // Waiting on the failure count rather than the status means all 22 documents have been
        // processed before the other figures are read.
        Idle.until("22 failed files", () -> "22".equals(text(details, R.id.vit_import_details_failed)));
        // 80% matches 24 of the 30 files handled: 22 failed plus the 2 tracks copied so far.
        assertEquals("Importing: 80%", text(details, R.id.vit_import_details_status));
        assertEquals("Source: SanDisk Ultra", text(details, R.id.vit_import_details_source));
        assertEquals("Partition 1: MIXED (8.00 GB)", text(details, R.id.vit_import_details_partition));
        assertEquals("/music/USB/MIXED", text(details, R.id.vit_import_details_folder));
        assertEquals("Album/02 Song.flac", text(details, R.id.vit_import_details_last));

        stop(details.findViewById(R.id.vit_import_details_btn));
        Idle.until("the stop", () -> "Cancelled".equals(text(details, R.id.vit_import_details_status)));
        // The stop button hides once the import is cancelled.
        assertEquals(View.GONE, details.findViewById(R.id.vit_import_details_btn).getVisibility());
        assertEquals("28 MB/s", text(details, R.id.vit_import_details_speed));
        assertEquals("2", text(details, R.id.vit_import_details_copied));
        assertEquals("22", text(details, R.id.vit_import_details_failed));
        // 30 is the total file count, so 2 copied plus 22 failed leaves 6 tracks that the stop
        // left unhandled.
        assertEquals("30", text(details, R.id.vit_import_details_copy));

        // The last page holds rows 21 and 22 and then the list footer.
        assertEquals(List.of("File: Docs/page21.pdf Reason: The file format is not supported",
                        "File: Docs/page22.pdf Reason: The file format is not supported", "foot:"),
                failedRowsAtTheEnd(details.findViewById(R.id.vit_import_details_failed_btn), 22));
    }
}
