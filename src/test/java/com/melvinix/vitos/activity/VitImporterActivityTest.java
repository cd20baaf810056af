package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J22 USB import: the stick and its partitions from usb=all, a start refused for its code, the
 * partition choice, the progress of the import and its stop.
 */
public class VitImporterActivityTest extends UsbTest {
    @Test
    public void importsFromTheChosenPartitionAndStops() throws Exception {
        VitImporterActivity importer = Robolectric.buildActivity(VitImporterActivity.class).setup().get();
        Idle.until("the stick", () -> "Source: SanDisk Ultra".equals(text(importer, R.id.vit_importer_source)));
        // Partition 1 is chosen first: 0.10 GB, with 0.08 GB shown as its size.
        assertEquals("Partition 1: DOCS (0.10 GB)", text(importer, R.id.vit_importer_partition));
        assertEquals("0.08 GB", text(importer, R.id.vit_importer_size));
        assertEquals("Status: Ready", text(importer, R.id.vit_importer_status));

        // Partition 1 holds no music: the device refuses with 803
        assertEquals("No music files were found on the USB drive. (code 803)", refusedStart(importer));

        // Index 1 in the choice is the second partition.
        choosePartition(importer.findViewById(R.id.vit_importer_partition_layout), 1);
        assertEquals("Partition 2: MUSIC (16.00 GB)", text(importer, R.id.vit_importer_partition));
        // The start button can come on later than the label changes, so the test waits for it.
        Idle.until("the start button", () -> importer.findViewById(R.id.vit_importer_btn).isEnabled());

        importer.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the import", () -> text(importer, R.id.vit_importer_status).startsWith("Importing: "));
        assertTrue(text(importer, R.id.vit_importer_last).startsWith("Current file: Album/"));
        assertEquals("Stop import", text(importer, R.id.vit_importer_btn));
        // A failed progress poll is tried again.
        failOnePoll();

        stop(importer.findViewById(R.id.vit_importer_btn));
        // After the stop, the button reads Start import again and the last import shows Cancelled.
        Idle.until("the stop", () -> "Last import: Cancelled".equals(text(importer, R.id.vit_importer_last)));
        assertEquals("Start import", text(importer, R.id.vit_importer_btn));
        assertEquals("Last import details", text(importer, R.id.vit_importer_details));
    }
}
