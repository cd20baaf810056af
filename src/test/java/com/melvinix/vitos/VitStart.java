package com.melvinix.vitos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.melvinix.vitos.activity.VitMainActivity;
import com.melvinix.vitos.device.StandInDevice;
import com.melvinix.vitos.info.InfoDevices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start (not a test): Robolectric is the phone. It starts the stand-in device on loopback,
 * reports Wi-Fi, launches the app from the manifest and follows each activity that the app starts.
 * The user's taps come from -Dvitos.taps=id1,text:Shown text,edit_id=text,back,... and reach only the
 * screen in front and its dialogs and popups. After the launch and after each tap it saves a PNG
 * under target/screens/ and prints the visible texts. With -Dvitos.orbiter=ip=...&mac=...&skip=... it
 * starts as the Orbiter app does: main by its component name with a URI carrying that query.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VitStart {
    /**
     * Open screens, back of the stack first, and the last one is the screen in front.
     */
    private final List<ActivityController<? extends Activity>> mScreens = new ArrayList<>();
    /**
     * Screens started with a request code of 0 or more, and only these hand a result to the screen
     * below when they finish.
     */
    private final Set<Activity> mForResult = new HashSet<>();
    private int mStep;

    @Test
    public void start() throws Exception {
        StandInDevice device = Phone.startDevice();
        try {
            Phone.wifiOn();
            Context context = RuntimeEnvironment.getApplication();
            String orbiter = System.getProperty("vitos.orbiter");
            // Main opened by another app with skip=player|firmware opens that screen before its licence check has answered, so that start keeps to models without one.
            if (orbiter != null && (InfoDevices.Z1_PLUS.equalsIgnoreCase(device.model) || InfoDevices.H05.equalsIgnoreCase(device.model))) {
                throw new IllegalStateException("vitos.orbiter starts no licence-gated model");
            }
            // Without vitos.orbiter this is the manifest's launcher intent, and with it an
            // explicit VIEW intent whose URI is only the given query.
            open(orbiter == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, new Uri.Builder().encodedQuery(orbiter).build()).setClassName(context, VitMainActivity.class.getName()));
            show("launch");
            // Taps are split on commas, so a text: tap cannot contain a comma, and once every
            // screen has closed the remaining taps are skipped.
            for (String tap : System.getProperty("vitos.taps", "").split(",")) {
                if (tap.isEmpty() || mScreens.isEmpty()) continue;
                tap(tap);
                show(tap);
            }
        } finally {
            device.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private boolean open(Intent intent) throws Exception {
        // Only explicit intents work here, because getComponent() must be set or a
        // NullPointerException follows.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The lifecycle order is as on a phone: the old top pauses, the new one is created and
        // shown, and only then does the old one stop.
        if (!mScreens.isEmpty()) top().pause();
        System.out.println("== opens " + screen.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
        if (controller.get().isFinishing()) {
            // As on a phone, a screen that finishes while it is created is destroyed without starting.
            System.out.println("== closes " + screen.getSimpleName());
            controller.destroy();
            // The previous top had only paused, so it resumes as if nothing had opened.
            if (!mScreens.isEmpty()) top().resume();
            return false;
        }
        // postCreate(null) passes no saved state, as for a fresh start.
        controller.start().postCreate(null).resume().visible();
        if (!mScreens.isEmpty()) top().stop();
        mScreens.add(controller);
        return true;
    }

    private ActivityController<? extends Activity> top() {
        return mScreens.get(mScreens.size() - 1);
    }

    /** Lets the app work for a while, opening what it starts and closing what it finishes. */
    private void settle() throws Exception {
        // At most 10 rounds of 2.5 s each, 25 s in all, so an app that keeps opening screens still
        // comes to an end.
        for (int round = 0; round < 10 && !mScreens.isEmpty(); round++) {
            long end = System.currentTimeMillis() + 2500;
            // The wait is on time only, and Idle.until keeps running the looper meanwhile.
            Idle.until("the app to settle", () -> System.currentTimeMillis() > end);
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // top() is read again on each pass, so once a screen opens, further starts are read
            // from that screen.
            while ((next = shadowOf(top().get()).getNextStartedActivityForResult()) != null) {
                // Only the app's own activities open, and other intents are only logged.
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(top().get().getPackageName())) {
                    // requestCode is -1 for a plain startActivity, so only screens started for a
                    // result are tracked.
                    if (open(next.intent) && next.requestCode >= 0) mForResult.add(top().get());
                    changed = true;
                } else {
                    System.out.println("== asks the phone for " + next.intent);
                }
            }
            // Loops over a copy because screens are removed inside the loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(mScreens)) {
                if (controller.get().isFinishing()) {
                    int index = mScreens.indexOf(controller);
                    // Read before removal, because afterwards top() points to the screen below.
                    boolean wasTop = controller == top();
                    mScreens.remove(controller);
                    controller.pause();
                    // The screen below comes back only when the finishing screen was in front: it
                    // restarts, gets the result, then resumes.
                    if (wasTop && index > 0) top().restart();
                    // As on a phone, the screen that started it for a result gets that before it resumes.
                    if (index > 0 && mForResult.remove(controller.get())) {
                        ShadowActivity finished = shadowOf(controller.get());
                        // The intent the finished screen was started with lets Robolectric match
                        // the request it answers.
                        shadowOf(mScreens.get(index - 1).get()).receiveResult(controller.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
                    }
                    if (wasTop && index > 0) top().resume();
                    // The finished screen stops and is destroyed last, after the screen below has
                    // resumed.
                    controller.stop().destroy();
                    changed = true;
                }
            }
            // Returns as soon as a round neither opens nor closes a screen.
            if (!changed) return;
        }
    }

    /**
     * The windows of the screen in front that show (its own, its dialogs' and its popups'), the
     * topmost last: in order of their window type, as Android stacks them.
     */
    private List<View> windows() {
        Activity screen = top().get();
        List<View> shown = new ArrayList<>();
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context owner = view.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // Windows of zero width have not been laid out and are left out.
            if (view.isShown() && view.getWidth() > 0 && (view == screen.getWindow().getDecorView() || owner == screen)) shown.add(view);
        }
        // Higher window types lie on top, so sorting by type puts the topmost last, and List.sort
        // is stable, so windows of equal type keep their order.
        shown.sort(Comparator.comparingInt(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type));
        return shown;
    }

    /** Taps a view by its id or by its text (text:...), types (id=text) or presses Back (back). */
    private void tap(String tap) {
        List<View> windows = windows();
        if (tap.equals("back")) {
            // The topmost window gets the key: a dialog or popup of the screen, else the screen.
            System.out.println("== presses Back");
            // Needs at least one shown window in front.
            View window = windows.get(windows.size() - 1);
            // A key press sends both down and up.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        // A text: tap matches by the shown text, so an = inside that text does not make it a
        // typing tap.
        String text = tap.startsWith("text:") ? tap.substring("text:".length()) : null;
        String[] parts = tap.split("=", 2);
        Context context = RuntimeEnvironment.getApplication();
        // An unknown name gives 0, which normally matches no view, so the tap falls through to
        // "nothing to tap".
        int id = context.getResources().getIdentifier(parts[0], "id", context.getPackageName());
        // The topmost window is searched first, so a dialog's view wins over the same id on the
        // screen below.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = text != null ? showing(windows.get(i), text) : windows.get(i).findViewById(id);
            if (view == null || !view.isShown()) continue;
            System.out.println("== taps " + tap);
            // Typing only goes into an EditText, and id=text aimed at any other view taps it
            // instead.
            if (text == null && parts.length > 1 && view instanceof EditText) {
                ((EditText) view).setText(parts[1]);
            } else {
                // As a touch does, the tap goes to the view or to its nearest clickable ancestor.
                while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
                view.performClick();
            }
            return;
        }
        System.out.println("== nothing to tap: " + tap);
    }

    private void show(String name) throws Exception {
        // Settles first, so the picture shows what the app opened or closed after the step.
        settle();
        if (mScreens.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        List<View> windows = windows();
        View screen = top().get().getWindow().getDecorView();
        // Math.max(1, ...) keeps a zero-sized decor view from making createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White shows wherever no window draws.
        canvas.drawColor(Color.WHITE);
        System.out.println("== screen " + (++mStep) + " (" + top().get().getClass().getSimpleName() + ") after " + name + ":");
        for (View window : windows) {
            // save and restore undo each window's translation before the next window draws.
            canvas.save();
            ViewGroup.LayoutParams params = window.getLayoutParams();
            // The screen's own window draws at the origin, and only the other windows are placed.
            if (window != screen && params instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) params;
                // Gravity.CENTER holds both centring bits, so only fully centred windows are
                // centred and the others use lp.x and lp.y as offsets; a 600 px dialog on a 1080
                // px screen starts at x 240.
                boolean centered = (lp.gravity & Gravity.CENTER) == Gravity.CENTER;
                canvas.translate(centered ? (bitmap.getWidth() - window.getWidth()) / 2f : lp.x,
                        centered ? (bitmap.getHeight() - window.getHeight()) / 2f : lp.y);
            }
            window.draw(canvas);
            canvas.restore();
            printTexts(window);
        }
        File dir = new File("target/screens");
        // The return value is ignored: an existing folder is fine, and a folder that could not be
        // made makes the write below throw.
        dir.mkdirs();
        // The step number keeps files in order, and anything but letters, digits and _ becomes _;
        // step 3 after "text:Log in" is 03_text_Log_in.png.
        File file = new File(dir, String.format("%02d_%s.png", mStep, name.replaceAll("[^A-Za-z0-9_]", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file);
    }

    /** The first view under this one that shows exactly this text. */
    private static View showing(View view, String text) {
        // isShown also checks the ancestors, so views under a hidden parent are skipped.
        if (!view.isShown()) return null;
        // The whole text must match exactly, case included, and the search is depth-first, so the
        // first match in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = showing(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        // Empty texts are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
