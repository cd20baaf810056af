/*
 * Groups static one-line helpers that each build one Android framework object or make one call on
 * an Android or Material Components object, passing arguments through unchanged. The methods share
 * no state and need no call order; most are overloads of m told apart only by parameter types.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.res.loader.ResourcesLoader;
import android.media.session.MediaSessionManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.button.MaterialButton;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has an empty body, so calling it has no effect.
     */
    public static /* synthetic */ void doNothing() {
    }

    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map targetMap) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(targetMap);
    }

    /**
     * Arguments go to the constructor in the same order: package name, process id, then user id.
     */
    public static /* synthetic */ MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static /* synthetic */ Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    public static /* synthetic */ ResourcesLoader newResourcesLoader() {
        return new ResourcesLoader();
    }

    /**
     * Assigns the field directly, replacing any earlier array; null is stored as given.
     */
    public static /* synthetic */ void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static /* synthetic */ void m(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    public static /* synthetic */ void m(MaterialButton materialButton, CharSequence stateDescription) {
        materialButton.setStateDescription(stateDescription);
    }

    /**
     * Named m$1 because m already takes the same BottomAppBar and int parameters and sets the
     * ambient shadow color; this one sets the spot shadow color.
     */
    public static /* synthetic */ void m$1(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }
}
