package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioGroup;
import android.widget.TextView;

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
 * J31: the UAC mode.
 */
@RunWith(RobolectricTestRunner.class)
public class VitUacActivityTest {
    private StandInDevice device;
    private ActivityController<VitUacActivity> controller;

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

    private RadioGroup open() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(VitUacActivity.class).setup();
        RadioGroup radio = controller.get().findViewById(R.id.vit_uac_radio);
        Idle.until("the levels", () -> radio.getChildCount() == 3);
        return radio;
    }

    @Test
    public void showsLevelsAndModeAndApplySendsTheCheckedOne() {
        RadioGroup radio = open();
        assertEquals("Standard", ((TextView) radio.getChildAt(0)).getText().toString());
        assertEquals("Compatibility mode 2", ((TextView) radio.getChildAt(2)).getText().toString());
        assertEquals(0, radio.getCheckedRadioButtonId());

        radio.getChildAt(2).performClick();
        VitUacActivity uac = controller.get();
        uac.findViewById(R.id.vit_uac_apply).performClick();
        Idle.until("the success dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The UAC mode has been changed.",
                ((TextView) dialog.findViewById(R.id.vit_dialog_error_text)).getText().toString());
        dialog.findViewById(R.id.vit_dialog_error_btn).performClick();
        assertTrue(uac.isFinishing());
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("manage=uac_mode") && r.contains("mode=2")));

        assertEquals(2, open().getCheckedRadioButtonId());
    }
}
