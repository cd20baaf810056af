package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
 * J22 USB import: the stick and its partitions from usb=all, a start refused for its code, the
 * partition choice, the progress of the import and its stop.
 */
@RunWith(RobolectricTestRunner.class)
public class VitImporterActivityTest {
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps row `position` of the partition dialog that `opener` opens. */
    static void choosePartition(View opener, int position) {
        opener.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.vit_dialog_import_partition_list);
        Idle.until("the partition rows", () -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void importsFromTheChosenPartitionAndStops() {
        VitImporterActivity importer = Robolectric.buildActivity(VitImporterActivity.class).setup().get();
        View screen = importer.getWindow().getDecorView();
        Idle.until("the stick", () -> "Source: SanDisk Ultra".equals(text(screen, R.id.vit_importer_source)));
        assertEquals("Partition 1: DOCS (0.10 GB)", text(screen, R.id.vit_importer_partition));
        assertEquals("0.08 GB", text(screen, R.id.vit_importer_size));
        assertEquals("Status: Ready", text(screen, R.id.vit_importer_status));

        // Partition 1 holds no music: the device refuses with 803
        importer.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("No music files were found on the USB drive. (code 803)", text(error.getWindow().getDecorView(), R.id.vit_dialog_error_text));
        error.findViewById(R.id.vit_dialog_error_btn).performClick();

        choosePartition(importer.findViewById(R.id.vit_importer_partition_layout), 1);
        Idle.until("partition 2", () -> device.getRequests().stream().anyMatch(r -> r.contains("choose_id=2")));
        assertEquals("Partition 2: MUSIC (16.00 GB)", text(screen, R.id.vit_importer_partition));
        Idle.until("the start button", () -> importer.findViewById(R.id.vit_importer_btn).isEnabled());

        importer.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the import", () -> text(screen, R.id.vit_importer_status).startsWith("Importing: "));
        assertTrue(text(screen, R.id.vit_importer_last).startsWith("Current file: Album/"));
        assertEquals("Stop import", text(screen, R.id.vit_importer_btn));

        importer.findViewById(R.id.vit_importer_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_importer_stop_ok).performClick();
        Idle.until("the stop", () -> "Last import: Cancelled".equals(text(screen, R.id.vit_importer_last)));
        assertEquals("Start import", text(screen, R.id.vit_importer_btn));
        assertEquals("Last import details", text(screen, R.id.vit_importer_details));
    }
}
