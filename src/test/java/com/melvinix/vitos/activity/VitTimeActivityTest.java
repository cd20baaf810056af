package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.Phone;
import com.melvinix.vitos.R;
import com.melvinix.vitos.VitApplication;
import com.melvinix.vitos.device.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J30: the device's date, time and time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class VitTimeActivityTest {
    private StandInDevice device;
    private ActivityController<VitTimeActivity> controller;
    private VitTimeActivity time;

    @Before
    public void setUp() throws Exception {
        VitApplication.setBaseUrl(null);
        Phone.wifiOn();
        device = Phone.startDevice();
        Phone.saveDevice(device);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        device.stop();
    }

    private String text(int id) {
        return ((TextView) time.findViewById(id)).getText().toString();
    }

    private void waitStatus(String status) {
        Idle.until(status, () -> status.equals(text(R.id.vit_time_status)));
    }

    @Test
    public void manualDateTimeAndZoneReachTheDeviceAndComeBack() {
        controller = Robolectric.buildActivity(VitTimeActivity.class).setup();
        time = controller.get();
        Idle.until("the device's zone", () -> "Europe/Berlin".equals(text(R.id.vit_time_timezone_text)));
        assertTrue(text(R.id.vit_time_date_text).matches("\\d{4}-\\d\\d-\\d\\d"));
        assertTrue(text(R.id.vit_time_time_text).matches("\\d\\d:\\d\\d:\\d\\d"));

        time.findViewById(R.id.vit_time_manual).performClick();
        waitStatus("Time mode changed");

        time.findViewById(R.id.vit_time_date_image).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitStatus("Date set");
        assertEquals("2030-01-15", text(R.id.vit_time_date_text));

        time.findViewById(R.id.vit_time_time_image).performClick();
        Dialog wheels = ShadowDialog.getLatestDialog();
        // Index 2 of the hours 1-12, PM: 15 o'clock.
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time0)).setCurrentItem(2);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time1)).setCurrentItem(30);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time2)).setCurrentItem(0);
        ((WheelView) wheels.findViewById(R.id.vit_dialog_time_time3)).setCurrentItem(1);
        wheels.findViewById(R.id.vit_dialog_time_time_ok).performClick();
        waitStatus("Time set");
        assertTrue(text(R.id.vit_time_time_text), text(R.id.vit_time_time_text).startsWith("15:30:0"));
        assertEquals("2030-01-15", text(R.id.vit_time_date_text));

        time.findViewById(R.id.vit_time_timezone_image).performClick();
        Dialog zones = ShadowDialog.getLatestDialog();
        RecyclerView list = zones.findViewById(R.id.vit_time_zone_recycler);
        Idle.until("the zone list", () -> list.getAdapter().getItemCount() > 100);
        ((EditText) zones.findViewById(R.id.vit_time_zone_edit)).setText("tokyo");
        Idle.until("the searched zone", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("Asia/Tokyo", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        waitStatus("Time zone set");
        assertEquals("Asia/Tokyo", text(R.id.vit_time_timezone_text));
    }
}
