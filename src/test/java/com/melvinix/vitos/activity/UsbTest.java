package com.melvinix.vitos.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tests of the USB import and backup screens, which share their layout and steps.
 */
abstract class UsbTest extends DeviceTest {
    /** Taps the start button of `screen`, which the device refuses; returns the error after its OK. */
    static String refusedStart(Activity screen) {
        // The latest dialog must be null before the tap, or an earlier dialog ends the wait at
        // once; a start the device accepts makes the wait time out.
        screen.findViewById(R.id.vit_importer_btn).performClick();
        Idle.until("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        String text = text(error, R.id.vit_dialog_error_text);
        // The text is read before OK is tapped, because OK closes the dialog.
        error.findViewById(R.id.vit_dialog_error_btn).performClick();
        return text;
    }

    /** Taps row `position` of the partition dialog that `opener` opens and waits for the device to take it. */
    void choosePartition(View opener, int position) {
        opener.performClick();
        // The dialog must be the latest one right after the click, with no wait, while its rows
        // load later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.vit_dialog_import_partition_list);
        // Rows are laid-out child views, so position must be among the rows on screen.
        Idle.until("the partition rows", () -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        // Choosing a row closes the dialog at once.
        assertTrue(!dialog.isShowing());
        // Rows count from 0 and partition ids from 1, so row 0 is sent as choose_id=1.
        int id = position + 1;
        Idle.until("partition " + id, () -> device.getRequests().stream().anyMatch(r -> r.contains("choose_id=" + id)));
    }

    /**
     * Stops the device until the next poll fails, then starts it and waits for the poll after.
     */
    void failOnePoll() throws Exception {
        // The next poll hits the stopped device and fails, which shows an error dialog.
        device.stop();
        // Runs what is already posted before waiting.
        ShadowLooper.shadowMainLooper().idle();
        // A dialog still showing from before would end this wait at once.
        Idle.until("the failed poll", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Counted after the failure, so the wait is for a poll that reaches the restarted device.
        int before = device.getRequests().size();
        device.start();
        Idle.until("the next poll", () -> device.getRequests().size() > before);
    }

    /** Taps the stop button and confirms. */
    static void stop(View button) {
        button.performClick();
        // The confirm dialog must be the latest one and already present right after the click.
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_importer_stop_ok).performClick();
    }

    /**
     * Starts the import or backup of `screen` once the stick is ready and, once it runs, opens
     * `details` as its Details button does.
     */
    static <T extends Activity> T startAndOpenDetails(Class<? extends Activity> screen, String run, Class<T> details) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        View start = controller.get().findViewById(R.id.vit_importer_btn);
        // The status text must read exactly "Status: Ready", which ties the test to these strings.
        Idle.until("the stick", () -> "Status: Ready".equals(text(start.getRootView(), R.id.vit_importer_status)));
        start.performClick();
        TextView detailsButton = controller.get().findViewById(R.id.vit_importer_details);
        // Waits for both the Details label and the enabled state of the same button.
        Idle.until(run, () -> "Details".contentEquals(detailsButton.getText()) && detailsButton.isEnabled());
        detailsButton.performClick();
        // The Details tap only records the start, and the details screen is built here from that
        // intent.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The source screen is paused and stopped but not destroyed.
        controller.pause().stop();
        return Robolectric.buildActivity(details, intent).setup().get();
    }

    /**
     * Opens the failed-files dialog with `button`, scrolls past the first page of 20 and returns
     * the last rows shown: the last files with their reasons, then the footer (empty at the end).
     */
    static List<String> failedRowsAtTheEnd(View button, int rows) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.vit_dialog_import_failed_recycler);
        // 21 items means 20 files plus the footer row.
        Idle.until("page 1", () -> list.getAdapter().getItemCount() == 21);
        // Scrolling to position 20, the footer, is what loads page 2.
        list.scrollToPosition(20);
        // The count is rows files plus the footer, so rows of 25 gives 26 items.
        Idle.until("page 2", () -> list.getAdapter().getItemCount() == rows + 1);
        list.scrollToPosition(rows);
        // Waits for the rows at the end to be laid out.
        Idle.until("the end of the list", () -> list.getChildCount() > 0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView file = row.findViewById(R.id.vit_list_import_failed_file);
            // Rows that have a file view are file rows, and any other row is the footer, marked
            // foot:.
            shown.add(file != null ? file.getText() + " " + text(row, R.id.vit_list_import_failed_reason)
                    : "foot:" + text(row, R.id.vit_list_import_failed_foot));
        }
        // Keeps the last three rows shown, or fewer if fewer are laid out; with rows of 25 that is
        // the last two files and the footer.
        return shown.subList(Math.max(0, shown.size() - 3), shown.size());
    }
}
