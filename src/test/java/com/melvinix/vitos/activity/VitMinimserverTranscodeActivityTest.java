package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;
import com.melvinix.vitos.device.ApplicationArea;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * J19 transcode settings: the choices are sent with vitos_transcode_set and the result goes back
 * to the MinimServer screen.
 */
@DeviceTest.NoWifi
public class VitMinimserverTranscodeActivityTest extends DeviceTest {
    private ApplicationArea.Server minimserver;

    @Before
    public void minimserverRuns() {
        device.app("minimserver").status = 0;
        minimserver = device.area(ApplicationArea.class).servers.get("minimserver");
    }

    /** Picks an entry of the kHz or bits popup that the tapped box opened. */
    private static void pick(String value) {
        // Takes the application's latest popup, so pick must follow the tap that opened it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.vit_popup_recycler);
        // The RecyclerView binds its rows after layout, so the rows may not be there yet.
        Idle.until("the popup rows", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (value.equals(text(row, R.id.vit_list_transcode))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no popup row " + value);
    }

    /** Taps Apply and, when the device accepts, the OK of the success dialog. */
    private static void applyAndConfirm(VitMinimserverTranscodeActivity activity) {
        activity.findViewById(R.id.vit_minimserver_transcode_btn_apply).performClick();
        // Apply stays disabled while the request runs and is enabled again once the reply and its
        // dialog are there.
        Idle.until("the applied dialog", () -> activity.findViewById(R.id.vit_minimserver_transcode_btn_apply).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.vit_dialog_error_btn).performClick();
    }

    @Test
    public void chosenOptionsAreSentAndShownOnTheMinimserverScreen() {
        VitMinimserverActivity minim = Robolectric.buildActivity(VitMinimserverActivity.class).setup().get();
        Idle.until("running", () -> "Running".equals(text(minim, R.id.vit_apps_status)));
        minim.findViewById(R.id.vit_minimserver_transcode_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(minim).getNextStartedActivityForResult();
        // The MinimServer screen hands over its current setting in the device's own form.
        assertEquals("pcm=2&dsf=2&dff=1", started.intent.getStringExtra("transcode"));

        VitMinimserverTranscodeActivity activity = Robolectric.buildActivity(VitMinimserverTranscodeActivity.class,
                started.intent).setup().get();
        assertEquals(R.id.vit_minimserver_transcode_pcm2,
                ((RadioGroup) activity.findViewById(R.id.vit_minimserver_transcode_pcm)).getCheckedRadioButtonId());
        activity.findViewById(R.id.vit_minimserver_transcode_pcm3).performClick();
        activity.findViewById(R.id.vit_minimserver_transcode_pcm31).performClick();
        // 32 bit and 88.2 kHz are sent as pcm=32;88, with the bits first and the kHz without the
        // fraction.
        pick("88.2");
        activity.findViewById(R.id.vit_minimserver_transcode_pcm32).performClick();
        pick("32");
        activity.findViewById(R.id.vit_minimserver_transcode_dsf1).performClick();
        activity.findViewById(R.id.vit_minimserver_transcode_dff0).performClick();
        applyAndConfirm(activity);

        assertEquals("pcm=32;88&dsf=1&dff=0", minimserver.transcode);
        ShadowActivity result = shadowOf(activity);
        assertTrue(activity.isFinishing());
        // The result code the MinimServer screen acts on.
        assertEquals(2020, result.getResultCode());
        // The result is delivered by hand, because the two activities were built separately.
        shadowOf(minim).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        assertEquals("PCM: 32 bit / 88.2 kHz", text(minim, R.id.vit_minimserver_transcode_pcm));
        assertEquals("DSF: Convert", text(minim, R.id.vit_minimserver_transcode_dsf));
        assertEquals("DFF: Off", text(minim, R.id.vit_minimserver_transcode_dff));
    }

    @Test
    public void emptyExpertTextIsRefusedAndTrimmedTextApplied() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VitMinimserverTranscodeActivity.class)
                .putExtra("transcode", "pcm=2&dsf=2&dff=1");
        VitMinimserverTranscodeActivity activity = Robolectric.buildActivity(VitMinimserverTranscodeActivity.class,
                intent).setup().get();
        activity.findViewById(R.id.vit_minimserver_transcode_expert_btn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vit_minimserver_transcode_layout_expert).getVisibility());

        // Empty expert text is refused before any request, so the device keeps its setting.
        activity.findViewById(R.id.vit_minimserver_transcode_btn_apply).performClick();
        TextView failed = activity.findViewById(R.id.vit_minimserver_transcode_expert_failed);
        Idle.until("the refusal", () -> failed.getVisibility() == View.VISIBLE);
        assertEquals("Failed: empty expert setting", failed.getText().toString());
        assertEquals("pcm=2&dsf=2&dff=1", minimserver.transcode);

        ((EditText) activity.findViewById(R.id.vit_minimserver_transcode_expert_edit)).setText("  flac:wav24  ");
        applyAndConfirm(activity);
        assertEquals("expert=flac:wav24", minimserver.transcode);
        assertEquals("expert=flac:wav24", shadowOf(activity).getResultIntent().getStringExtra("tran"));
    }
}
