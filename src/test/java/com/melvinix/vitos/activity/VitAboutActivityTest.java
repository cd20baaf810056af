/*
 * Builds the about screen with Robolectric and checks its version text, that each link row starts
 * an ACTION_VIEW intent for the URL held in its string resource, and which rows the language
 * choice shows. The helper opened clicks a view and then takes the next started intent from the
 * shadow, so each call uses up one intent, in click order.
 */
package com.melvinix.vitos.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.tools.ToolLanguage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J32: the about screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VitAboutActivityTest {

    /**
     * Returns the data string of the intent that the click started. The assertion fails if its
     * action is not ACTION_VIEW, and if the click started nothing, getNextStartedActivity gives
     * null and getAction throws.
     */
    private static String opened(VitAboutActivity about, int id) {
        about.findViewById(id).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsTheVersionAndTheLinksOpenTheirPages() {
        VitAboutActivity about = Robolectric.buildActivity(VitAboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.vit_about_version)).getText().toString());
        assertEquals(about.getString(R.string.vit_splash_policy), opened(about, R.id.vit_about_privacy));
        assertEquals(about.getString(R.string.vit_about_contact_url), opened(about, R.id.vit_about_contact));
        // With the default language the user-agreement row is hidden, so only the privacy and
        // contact links can be opened.
        assertEquals(View.GONE, about.findViewById(R.id.vit_about_user).getVisibility());
    }

    @Test
    public void simplifiedChineseAddsTheUserAgreementAndBeian() {
        // The language choice is saved before the activity is built, so the screen reads choice 3
        // during setup and shows the user-agreement and beian rows.
        ToolLanguage.saveLanguageCheck(RuntimeEnvironment.getApplication(), 3);
        VitAboutActivity about = Robolectric.buildActivity(VitAboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.vit_about_user_url), opened(about, R.id.vit_about_user));
        assertEquals(about.getString(R.string.vit_about_beian_url), opened(about, R.id.vit_about_beian));
    }
}
