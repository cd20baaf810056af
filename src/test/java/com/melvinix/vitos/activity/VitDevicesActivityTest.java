/*
 * Tests the device list screen. It covers the language popup, which saves a choice and restarts
 * the list in it, UDP discovery of the device, a device on another subnet that a tap resets, and
 * the connect-by-IP dialog with its input checks and failures. A row is found by matching the
 * device's address among the RecyclerView's children. nextStarted takes the shadow's next started
 * intent, so each check uses that intent up. The class runs under DeviceTest.NotSaved.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.StandInDevice;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.tools.ToolLanguage;
import com.melvinix.vitos.tools.ToolSave;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * The device list: J3 language popup, J4 discovery by UDP, J5 connect by IP.
 */
@DeviceTest.NotSaved
public class VitDevicesActivityTest extends DeviceTest {
    /**
     * Opens the list through the inherited open helper. Tests pass null for a plain start and pass
     * the captured restart intent to reopen the list.
     */
    private VitDevicesActivity open(Intent intent) {
        return open(VitDevicesActivity.class, intent);
    }

    /** The list row of the stand-in device, or null while it is not shown. */
    private View row(VitDevicesActivity list) {
        // Only the children currently attached to the RecyclerView are searched, so a row that is
        // not laid out reads as absent and the method returns null.
        RecyclerView recycler = list.findViewById(R.id.vit_devices_recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (device.getAddress().equals(text(row, R.id.vit_list_devices_ip))) return row;
        }
        return null;
    }

    /**
     * Gives the state text of the device's row, or null while the row is absent. This lets
     * Idle.until poll it from before discovery has found the device.
     */
    private String state(VitDevicesActivity list) {
        View row = row(list);
        return row == null ? null : text(row, R.id.vit_list_devices_state);
    }

    /**
     * Gives the class name of the next started activity, or null if none is pending.
     * getNextStartedActivity removes the intent it returns, so a second call sees the following
     * intent.
     */
    private String nextStarted(VitDevicesActivity list) {
        Intent next = shadowOf(list).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void languagePopupSavesTheChoiceAndRestartsInIt() {
        VitDevicesActivity list = open(null);
        list.findViewById(R.id.vit_language_layout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView languages = popup.getContentView().findViewById(R.id.vit_popup_recycler);
        // Eight language rows are expected. The row at index 1 is the one whose restarted screen
        // is titled Deutsch below.
        Idle.until("the languages", () -> languages.getChildCount() == 8);
        languages.getChildAt(1).performClick();

        // The saved language choice equals the tapped position, 1.
        assertEquals(1, ToolLanguage.getLanguageCheck(list));
        assertTrue(list.isFinishing());
        // The restart intent targets the same activity. Opening it shows whether the saved
        // language takes effect when the list is rebuilt.
        Intent restart = shadowOf(list).getNextStartedActivity();
        assertEquals(VitDevicesActivity.class.getName(), restart.getComponent().getClassName());
        VitDevicesActivity restarted = open(restart);
        assertEquals("Deutsch", text(restarted, R.id.vit_language_title));
        // The restarted list is in German.
        Idle.until("the device in German", () -> "Bereit".equals(state(restarted)));
        // The row's button label is also translated, not only the state text.
        assertEquals("Verwalten", text(row(restarted), R.id.vit_list_devices_btn));
    }

    @Test
    public void listsTheDeviceAndTapOpensMain() {
        VitDevicesActivity list = open(null);
        String ready = list.getString(R.string.vit_devices_ready);
        Idle.until("the device's row", () -> ready.equals(state(list)));
        View row = row(list);
        assertEquals(device.name, text(row, R.id.vit_list_devices_name));
        assertEquals(device.version, text(row, R.id.vit_list_devices_version));

        // Tapping the row button saves the device, starts the main screen and finishes the list.
        row.findViewById(R.id.vit_list_devices_btn).performClick();
        assertEquals(VitMainActivity.class.getName(), nextStarted(list));
        assertEquals(device.mac, ToolSave.getInfoDevice().getMac());
        assertTrue(list.isFinishing());
    }

    @Test
    public void discoveryStartsOnceItsPortIsFree() throws Exception {
        DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.3", StandInDevice.UDP_PORT));
        VitDevicesActivity list = open(null);
        // The Wi-Fi change, reported half a second after Wi-Fi came, finds the port taken too.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(600));
        // Once the port is released, a later attempt must bind it and the row must reach the ready
        // state.
        other.close();
        Idle.until("the device's row", () -> list.getString(R.string.vit_devices_ready).equals(state(list)));
    }

    @Test
    public void deviceOnAnotherSubnetIsResetByTap() {
        // A broadcast address outside the phone's network makes the row show the network state
        // instead of ready.
        device.broadcast = "10.200.0.255";
        VitDevicesActivity list = open(null);
        Idle.until("the device's row", () -> list.getString(R.string.vit_devices_network).equals(state(list)));

        // A tap on a row in the network state sends a reset to the device instead of opening the
        // main screen.
        row(list).findViewById(R.id.vit_list_devices_btn).performClick();
        Idle.until("the reset to reach the device", () -> device.resetCount == 1);
        // The device then reports this network and is ready.
        Idle.until("the device to be ready", () -> list.getString(R.string.vit_devices_ready).equals(state(list)));
        // The reset tap started no screen, so the list stays open.
        assertNull(nextStarted(list));
    }

    /** Types an ip into the guide dialog and taps connect; returns the dialog's error text. */
    private TextView connect(Dialog guide, String ip) {
        ((EditText) guide.findViewById(R.id.vit_dialog_devices_ip)).setText(ip);
        guide.findViewById(R.id.vit_dialog_devices_ip_btn).performClick();
        return guide.findViewById(R.id.vit_dialog_devices_error);
    }

    @Test
    public void connectByIpChecksTheIpAndOpensMain() {
        VitDevicesActivity list = open(null);
        list.findViewById(R.id.vit_devices_empty_btn).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        String invalid = list.getString(R.string.vit_devices_guide_ip);
        // Three octets, and an octet above 255, both show the invalid-IP text in the guide dialog.
        assertEquals(invalid, connect(guide, "192.168.1").getText().toString());
        assertEquals(invalid, connect(guide, "192.168.1.256").getText().toString());

        // A valid address finishes the list once the device answers, and both the device's MAC and
        // this address are saved.
        connect(guide, device.getAddress());
        Idle.until("the main screen", () -> list.isFinishing());
        assertEquals(VitMainActivity.class.getName(), nextStarted(list));
        InfoDevices saved = ToolSave.getInfoDevice();
        assertEquals(device.mac, saved.getMac());
        assertEquals(device.getAddress(), saved.getIp());
    }

    @Test
    public void connectByIpOffersOrbiterForOtherModelsAndShowsFailures() {
        // With model V12, connecting by IP shows the orbiter dialog instead of opening the main
        // screen.
        device.model = "V12";
        VitDevicesActivity list = open(null);
        list.findViewById(R.id.vit_devices_empty_btn).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        connect(guide, device.getAddress());
        // The latest dialog differs from guide only once the orbiter dialog has been shown over
        // it.
        Idle.until("the Orbiter dialog", () -> ShadowDialog.getLatestDialog() != guide);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_orbiter_ok));
        // Cancelling the orbiter dialog leaves the guide dialog open, so it is used again below.
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_orbiter_cancel).performClick();

        // Nothing answers at this address: the error names it with its code.
        TextView error = connect(guide, "127.0.0.254");
        // The expected text is formatted with the address and 2016, the code this test expects
        // when nothing answers at that address.
        String failed = String.format(list.getString(R.string.vit_devices_guide_failed), "127.0.0.254", 2016);
        Idle.until("the failure", () -> failed.equals(error.getText().toString()));
        assertNull(nextStarted(list));
    }
}
