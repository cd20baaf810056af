package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * J13 Player: skip opens the store while no Orbiter app is installed, then the Orbiter app with the
 * device's ip; uninstall ends with the app not installed on the device.
 */
@DeviceTest.NoWifi
public class VitPlayerActivityTest extends DeviceTest {
    @Test
    public void skipAndUninstall() {
        // Only installed apps can be opened; a store app takes market: links.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, new ComponentName("com.android.vending", "Store"), "market", null);

        VitPlayerActivity activity = Robolectric.buildActivity(VitPlayerActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.vit_apps_status);
        // Skip is only tried once the status reads Running.
        Idle.until("running", () -> "Running".contentEquals(status.getText()));

        activity.findViewById(R.id.vit_apps_skip_btn).performClick();
        Dialog skip = ShadowDialog.getLatestDialog();
        // Tapping the dialog's button sends the user to the store page for the Orbiter package and
        // closes the dialog.
        skip.findViewById(R.id.vit_dialog_error_btn).performClick();
        assertEquals("market://details?id=com.melvinix.orbiter",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(skip.isShowing());

        install(pm, new ComponentName("com.melvinix.orbiter", "Main"), "thunder", "orbiter.main");
        activity.findViewById(R.id.vit_apps_skip_btn).performClick();
        Intent orbiter = shadowOf(activity).getNextStartedActivity();
        // The device's address travels as the ip query parameter, and the intent names the Orbiter
        // package explicitly.
        assertEquals("thunder://orbiter.main?ip=" + device.getAddress(), orbiter.getDataString());
        assertEquals("com.melvinix.orbiter", orbiter.getPackage());

        activity.findViewById(R.id.vit_apps_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_roon_uninstall_ok).performClick();
        // A second confirm before any reply
        activity.findViewById(R.id.vit_apps_uninstall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_roon_uninstall_ok).performClick();
        TextView title = activity.findViewById(R.id.vit_apps_not_status_title);
        // Despite two confirms, the title must pass through Uninstalling… and settle at Not
        // installed.
        Idle.until("uninstalling", () -> "Uninstalling…".contentEquals(title.getText()));
        Idle.until("not installed", () -> "Not installed".contentEquals(title.getText()));
        // In the final state the install button shows, the progress view is gone and the device
        // reports the app as not installed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vit_apps_not_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vit_progress).getVisibility());
        assertFalse(device.app("vitos_player").install);
    }

    /**
     * Registers the activity with a VIEW filter in the DEFAULT and BROWSABLE categories for the
     * scheme; implicit starts only match filters holding DEFAULT. With a null host any link of
     * that scheme matches, as for market:, while a host such as orbiter.main limits matches to
     * that authority on any port.
     */
    private static void install(ShadowPackageManager pm, ComponentName activity, String scheme, String host) {
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        if (host != null) filter.addDataAuthority(host, null);
        pm.addIntentFilterForActivity(activity, filter);
    }
}
