/*
 * Exercises the time screen. One test switches to manual and sets a date through the date picker,
 * a time through four wheels and a zone through the searchable zone list, each confirmed by the
 * status line and the values shown. Another stops the device before a change and checks that the
 * failure unlocks the controls and that status polling resumes once the device is back. A third
 * holds back the zone list until a search has been typed and cleared, then checks that every zone
 * is listed exactly once. openTime sets the time field that waitStatus and the tests read.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.time.ZoneId;

/**
 * J30: the device's date, time and time zone.
 */
public class VitTimeActivityTest extends DeviceTest {
    private VitTimeActivity time;

    /**
     * Polls until the status line holds exactly the given text, which also serves as the wait's
     * label.
     */
    private void waitStatus(String status) {
        Idle.until(status, () -> status.equals(text(time, R.id.vit_time_status)));
    }

    private void openTime() {
        time = open(VitTimeActivity.class, null);
        // The zone Europe/Berlin showing marks that the device's settings have loaded.
        Idle.until("the device's zone", () -> "Europe/Berlin".equals(text(time, R.id.vit_time_timezone_text)));
    }

    @Test
    public void manualDateTimeAndZoneReachTheDeviceAndComeBack() {
        openTime();
        assertTrue(text(time, R.id.vit_time_date_text).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(text(time, R.id.vit_time_time_text).matches("\\d\\d:\\d\\d:\\d\\d"));

        time.findViewById(R.id.vit_time_manual).performClick();
        waitStatus("Time mode changed");

        time.findViewById(R.id.vit_time_date_image).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2030, 0, 15 is shown as 2030-01-15.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStatus("Date set");
        assertEquals("2030-01-15", text(time, R.id.vit_time_date_text));

        time.findViewById(R.id.vit_time_time_image).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Index 2 of the hours 1-12, PM: 15 o'clock.
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time0)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time1)).setCurrentItem(30);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time2)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time3)).setCurrentItem(1);
        wheels.findViewById(R.id.vit_dialog_time_time_ok).performClick();
        waitStatus("Time set");
        // Seconds keep running on the device, so only 15:30:0 is fixed, which allows 15:30:00 to
        // 15:30:09; the text is used as the failure message.
        assertTrue(text(time, R.id.vit_time_time_text), text(time, R.id.vit_time_time_text).startsWith("15:30:0"));
        assertEquals("2030-01-15", text(time, R.id.vit_time_date_text));

        time.findViewById(R.id.vit_time_timezone_image).performClick();
        Dialog zones = ShadowDialog.getLatestDialog();
        RecyclerView list = zones.findViewById(R.id.vit_time_zone_recycler);
        // The full list of more than 100 zones must be loaded before searching.
        Idle.until("the zone list", () -> list.getAdapter().getItemCount() > 100);
        ((EditText) zones.findViewById(R.id.vit_time_zone_edit)).setText("tokyo");
        // The search for tokyo must narrow both the adapter and the laid-out rows to one.
        Idle.until("the searched zone", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Asia/Tokyo", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        waitStatus("Time zone set");
        assertEquals("Asia/Tokyo", text(time, R.id.vit_time_timezone_text));
    }

    @Test
    public void aChangeWithoutReplyUnlocksTheControlsAndPollingGoesOn() throws Exception {
        openTime();
        // With the device stopped, the mode change gets no reply and a failure dialog appears.
        device.stop();
        time.findViewById(R.id.vit_time_manual).performClick();
        Idle.until("the failure", () -> ShadowDialog.getLatestDialog() != null);
        // After the failure the status line is hidden and the manual control is enabled again.
        assertEquals(View.INVISIBLE, time.findViewById(R.id.vit_time_status).getVisibility());
        assertTrue(time.findViewById(R.id.vit_time_manual).isEnabled());

        // Requests are counted before restarting, then a minute of looper time passes, so any new
        // request proves the poll is still running.
        int before = device.getRequests().size();
        device.start();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(60));
        Idle.until("the next status poll", () -> device.getRequests().size() > before);
    }

    @Test
    public void zonesSearchedBeforeTheListArrivesAreListedOnce() throws Exception {
        openTime();
        Dialog zones;
        // The device answers the zone list only after the search was typed and cleared.
        synchronized (device) {
            time.findViewById(R.id.vit_time_timezone_image).performClick();
            zones = ShadowDialog.getLatestDialog();
            EditText search = zones.findViewById(R.id.vit_time_zone_edit);
            search.setText("tokyo");
            search.setText("");
            // Inside the lock the sleep and idle let the app handle the typed search before the
            // list can arrive.
            Thread.sleep(500);
            ShadowLooper.shadowMainLooper().idle();
        }
        RecyclerView list = zones.findViewById(R.id.vit_time_zone_recycler);
        Idle.until("the zone list", () -> list.getAdapter().getItemCount() > 1);
        // After the search was cleared, the list must hold each available zone id once, with no
        // duplicates left over from the earlier search.
        assertEquals(ZoneId.getAvailableZoneIds().size(), list.getAdapter().getItemCount());
    }
}
