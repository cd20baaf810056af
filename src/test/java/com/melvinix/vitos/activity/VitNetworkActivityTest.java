/*
 * Drives the network settings screen through a static round and back to DHCP. The test waits for
 * the device's current address to load, switches mode through the type popup, and checks that a
 * blank gateway is refused. It then applies a static address and checks it both on the device and
 * in the saved device info, and finally switches back to DHCP. The helpers field, toggleType and
 * apply all work on the activity held in network, so the test must open it first.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J29: static and DHCP network settings.
 */
public class VitNetworkActivityTest extends DeviceTest {
    /**
     * Set by the test when it opens the screen; every helper below reads it, so none may run
     * before open.
     */
    private vitNetworkActivity network;

    private EditText field(int id) {
        return network.findViewById(id);
    }

    /** Picks the other mode in the type popup. */
    private void toggleType() {
        network.findViewById(R.id.vit_network_type).performClick();
        // Tapping the popup's text entry selects the mode not currently shown; from the initial
        // DHCP the first call switches to static, which enables the gateway field checked next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.vit_popup_network_text).performClick();
    }

    /** Applies and waits for the error dialog's text (the success message shows in it too). */
    private String apply() {
        network.findViewById(R.id.vit_network_btn).performClick();
        // The result dialog only appears once the apply has been handled, so the latest dialog is
        // polled until it exists and is showing before its text is read.
        Idle.until("the result dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = text(dialog, R.id.vit_dialog_error_text);
        // The dialog's button is tapped before returning, so the next apply has to raise a dialog
        // of its own.
        dialog.findViewById(R.id.vit_dialog_error_btn).performClick();
        return text;
    }

    @Test
    public void staticSettingsAreCheckedAppliedTestedAndKeptThenDhcp() {
        network = open(vitNetworkActivity.class, null);
        Idle.until("the device's settings", () -> device.ip.contentEquals(field(R.id.vit_network_ip).getText()));
        assertEquals("DHCP", text(network, R.id.vit_network_type));

        toggleType();
        assertTrue(field(R.id.vit_network_gateway).isEnabled());
        field(R.id.vit_network_gateway).setText("");
        // In static mode an empty gateway is refused with code 300 before anything reaches the
        // device.
        assertEquals("Please enter a gateway. (code 300)", apply());

        // The new address is another loopback address, where the stand-in answers too.
        String[] parts = device.ip.split("\\.");
        int last = Integer.parseInt(parts[3]);
        String newIp = "127.0.0." + (last > 150 ? last - 100 : last + 100);
        field(R.id.vit_network_ip).setText(newIp);
        field(R.id.vit_network_netmask).setText("255.0.0.0");
        field(R.id.vit_network_gateway).setText("127.0.0.1");
        field(R.id.vit_network_dns).setText("127.0.0.53");
        assertEquals("The network settings have been applied.", apply());
        // Both the saved device info and the device itself must hold the new address, along with
        // the static type and the DNS that was entered.
        assertEquals(newIp, ToolSave.getInfoDevice().getIp());
        assertEquals(newIp, device.ip);
        assertEquals("static", device.netType);
        assertEquals("127.0.0.53", device.dns);
        // A request carrying network_manage=is_succeed must also have been sent to the device.
        assertTrue(device.getRequests().stream().anyMatch(r -> r.contains("network_manage=is_succeed")));
        // The screen reads the settings back after applying; waiting for the netmask makes the
        // next toggle act on the refreshed state.
        Idle.until("the settings read back", () -> "255.0.0.0".contentEquals(field(R.id.vit_network_netmask).getText()));

        // The second toggle returns to DHCP, which is applied with the fields as they stand and
        // must set the device's type to dhcp.
        toggleType();
        assertEquals("The network settings have been applied.", apply());
        assertEquals("dhcp", device.netType);
    }
}
