package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.melvinix.vitos.DeviceTest;
import com.melvinix.vitos.Idle;
import com.melvinix.vitos.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J20 skipped files: the list of the files and playlists that the scan skipped, opened from the
 * MinimServer screen; clearing the database there empties it.
 */
@DeviceTest.NoWifi
public class VitMinimserverSkippedActivityTest extends DeviceTest {
    @Before
    public void minimserverRuns() {
        // Status 0 is Running, which the database buttons below need.
        device.app("minimserver").status = 0;
    }

    @Test
    public void listsTheSkippedFilesAndPlaylistsWithTheirCounts() {
        VitMinimserverActivity minim = Robolectric.buildActivity(VitMinimserverActivity.class).setup().get();
        Idle.until("running", () -> "Running".equals(text(minim, R.id.vit_apps_status)));
        minim.findViewById(R.id.vit_minimserver_database_skipped).performClick();
        Intent intent = shadowOf(minim).getNextStartedActivity();
        assertEquals(VitMinimserverSkippedActivity.class.getName(), intent.getComponent().getClassName());

        // Built from the very intent the MinimServer screen started, so it gets the same extras.
        VitMinimserverSkippedActivity skipped = Robolectric.buildActivity(VitMinimserverSkippedActivity.class, intent).setup().get();
        // The count in each title is the number of listed paths.
        Idle.until("the list", () -> "Skipped files (2)".equals(text(skipped, R.id.vit_minimserver_skipped_file_title)));
        assertEquals("/mnt/sdb/Music/Demo/01 Intro.wma\n/mnt/sdb/Music/Demo/02 Broken.flac",
                text(skipped, R.id.vit_minimserver_skipped_file));
        assertEquals("Skipped playlists (1)", text(skipped, R.id.vit_minimserver_skipped_m3u_title));
        assertEquals("/mnt/sdb/Music/Playlists/Old.m3u", text(skipped, R.id.vit_minimserver_skipped_m3u));

        // The clear is done on the MinimServer screen, and the skipped screen does not reload by
        // itself. A new instance is built to see the emptied list.
        minim.findViewById(R.id.vit_minimserver_database_clear).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.vit_dialog_roon_clear_ok).performClick();
        Idle.until("cleared", () -> !confirm.isShowing());
        VitMinimserverSkippedActivity again = Robolectric.buildActivity(VitMinimserverSkippedActivity.class, intent).setup().get();
        Idle.until("the empty list", () -> "Skipped files (0)".equals(text(again, R.id.vit_minimserver_skipped_file_title)));
        // An empty list shows "None" with a count of 0.
        assertEquals("None", text(again, R.id.vit_minimserver_skipped_file));
        assertEquals("None", text(again, R.id.vit_minimserver_skipped_m3u));
    }
}
