/*
 * Static forwarders that call overrideActivityTransition on the main or settings activity, passing
 * through the transition type and the enter and exit animations.
 */
package com.melvinix.vitos.tools;

import com.melvinix.vitos.activity.VitMainActivity;
import com.melvinix.vitos.activity.VitSettingsActivity;

public final class ActivityTransitionHelper {
    /**
     * There is one overload per activity class; other activities have no entry here.
     */
    public static void overrideTransition(VitMainActivity context, int type, int enter, int exit) {
        context.overrideActivityTransition(type, enter, exit);
    }

    public static void overrideTransition(VitSettingsActivity context, int type, int enter, int exit) {
        context.overrideActivityTransition(type, enter, exit);
    }
}
