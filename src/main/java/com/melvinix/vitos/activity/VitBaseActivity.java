/*
 * Base activity that applies the saved in-app language, offers a language picker popup and a set
 * of shared dialog, navigation and text helpers for its subclasses. ToolLanguage wraps the base
 * context before onCreate and reapplies the language on every start and on configuration changes
 * handled in place. Picking a new language saves the index and then either calls the caller's
 * listener or broadcasts LANGUAGE_CHANGE_ACTION through localBroadcast, which a registered
 * LanguageChange receiver answers by restarting the activity. The same receiver finishes the
 * activity on ACTIVITY_FINISH_ACTION, which removeInfoAndToDeviceActivity sends. The error dialogs
 * are built once and reused, while showDialog builds a new dialog on each call.
 */
package com.melvinix.vitos.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterLanguage;
import com.melvinix.vitos.adapter.ListenerLanguageClick;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.listener.LanguageChangeListener;
import com.melvinix.vitos.tools.ToolLanguage;
import com.melvinix.vitos.tools.ToolSave;
import com.melvinix.vitos.tools.ToolSize;

import java.util.List;

public class VitBaseActivity extends AppCompatActivity {

    /**
     * Broadcast action that asks each listening activity to finish; removeInfoAndToDeviceActivity
     * sends it and LanguageChange handles it.
     */
    protected final static String ACTIVITY_FINISH_ACTION = "thunder_vitos_android_activity_finish_action"; //activity结束广播
    protected LanguageChange languageChange;
    /**
     * True from onStart until onStop.
     */
    protected boolean isActive; //这个界面是否是现在正在显示
    /**
     * Set in onCreate, so subclasses can use it only after calling super.onCreate.
     */
    protected LocalBroadcastManager localBroadcast;
    /**
     * Built on the first click of the language row and reused afterwards.
     */
    private PopupWindow mLanguagePopup;
    private AlertDialog errorDialog, titledErrorDialog;
    /**
     * dialogText is reassigned by whichever error dialog is built most recently, so it always
     * points at that dialog's text view; dialogTitle is set only when a titled dialog is first
     * built with a non-empty title.
     */
    private TextView dialogTitle, dialogText;

    protected Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so every resource this activity loads already resolves through the
        // language-wrapped context.
        super.attachBaseContext(ToolLanguage.AttachLanguage(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on each start so an activity returning from the back stack picks up a language
        // chosen elsewhere.
        ToolLanguage.initLanguage(this);
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles the configuration change itself instead of being
        // recreated, so the language has to be reapplied here.
        ToolLanguage.initLanguage(this);
    }

    protected void showToolbarBack() {
        // The current layout must contain R.id.toolbar, so call this after setContentView.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity; the item is still passed to super.
        if (android.R.id.home == item.getItemId()) this.finish();
        return super.onOptionsItemSelected(item);
    }


    // -----------------------------------------------------------------
    // Tool View
    // -----------------------------------------------------------------
    protected void toWifiActivity() {
        startActivity(new Intent(this, VitWifiActivity.class));
    }

    protected void restartOneself() {
        // The same intent is reused, so its extras reach the new instance.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * A saved index of -1 leaves the title as the layout sets it. The click handler captures
     * languageCheck now, so a choice made later in this instance is only seen after a restart.
     * Example: a saved index of 2 shows languages[2]; an index beyond the array is swallowed by
     * the catch.
     */
    protected void initLanguage(final LanguageChangeListener languageListener) {

        final int languageCheck = ToolLanguage.getLanguageCheck(context);
        final String[] languages = getResources().getStringArray(R.array.language_list);
        TextView title = findViewById(R.id.vit_language_title);
        final View icon = findViewById(R.id.vit_language_icon);
        findViewById(R.id.vit_language_layout).setOnClickListener(v -> showLanguagePopup(v, icon, languages, languageCheck, languageListener));
        if (-1 != languageCheck) {
            try {
                title.setText(languages[languageCheck]);
            } catch (Exception e) {
                //
            }
        }
    }

    private void showLanguagePopup(View v, final View icon, final String[] languages, final int languageCheck, final LanguageChangeListener languageListener) {
        // One row of ToolSize.getSize(35) per language, so four languages give a popup 4 ×
        // getSize(35) tall.
        final int height = ToolSize.getSize(35) * languages.length;
        // Only the first call builds the popup and its adapter, so the icon, languageCheck and
        // listener passed on that first call are the ones the popup keeps using.
        if (null == mLanguagePopup) {
            View container = getLayoutInflater().inflate(R.layout.vit_popup_language, null);
            mLanguagePopup = new PopupWindow(ToolSize.getSize(120), height);
            mLanguagePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Turns the icon back after the opening rotation in the three-argument
                    // showLanguagePopup.
                    icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vit_rotate_left_90_back));
                }
            });
            mLanguagePopup.setAnimationStyle(R.style.VitPopupByBottom);//设置动画效果
            mLanguagePopup.setContentView(container);//设置内容布局
            mLanguagePopup.setFocusable(true);//获取焦点
            mLanguagePopup.setOutsideTouchable(true);//设置可触摸弹出框以外区域
            mLanguagePopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.vitTran));//必须设置背景，点击空白处隐藏界面

            // The popup is shown before its adapter is attached; the extra getSize(18) is added to
            // the upward offset.
            showLanguagePopup(v, icon, height + ToolSize.getSize(18));
            final RecyclerView recyclerView = container.findViewById(R.id.vit_popup_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AdapterLanguage adapter = new AdapterLanguage(languages, new ListenerLanguageClick() {
                @Override
                public void itemClick(int position, String name) {
                    // The popup closes on every tap, including a tap on the current language.
                    mLanguagePopup.dismiss();
                    // -1 counts as index 0. Example: nothing saved and row 0 tapped, so nothing is
                    // saved or sent.
                    if (position == languageCheck || (position == 0 && -1 == languageCheck))
                        return;
                    ToolLanguage.saveLanguageCheck(context, position);
                    // Without a listener, the change goes out as a local broadcast carrying the
                    // new index, and a registered LanguageChange restarts its activity.
                    if (null == languageListener) {
                        Intent intent = new Intent(ToolLanguage.LANGUAGE_CHANGE_ACTION);
                        intent.putExtra(ToolLanguage.LANGUAGE_CHANGE_CODE, position);
                        localBroadcast.sendBroadcast(intent);
                    } else {
                        languageListener.LanguageCheck();
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            showLanguagePopup(v, icon, height + ToolSize.getSize(18));
        }
    }

    private void showLanguagePopup(View v, View icon, int height) {
        // A negative y offset of -height moves the popup up from the anchor's bottom edge so it
        // opens above the row; x is shifted by getSize(10).
        mLanguagePopup.showAsDropDown(v, ToolSize.getSize(10), -height);
        icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.vit_rotate_left_90));
    }

    @SuppressLint("InflateParams")
    public void showErrorDialog(String msg) {
        // Both one-argument and listener variants share the errorDialog and dialogText fields, so
        // whichever runs first fixes the button's behaviour; a later call with a different
        // listener only changes the text.
        if (null == errorDialog) {
            errorDialog = new AlertDialog.Builder(context).create();
            // Back presses and outside taps are ignored, so only the button closes the dialog.
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            // show() runs before the window is customised, so the layout set below replaces the
            // content the dialog installs when it is first shown.
            errorDialog.show();
            Window window = errorDialog.getWindow();
            // A dialog without a window cannot be styled, so it is closed and the message is
            // dropped; errorDialog stays non-null and later calls take the else branch.
            if (null == window) {
                errorDialog.cancel();
                return;
            }
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_error);
            window.setGravity(Gravity.CENTER);

            dialogText = window.findViewById(R.id.vit_dialog_error_text);
            dialogText.setText(msg);
            window.findViewById(R.id.vit_dialog_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel only hides the dialog; errorDialog is kept and reused by later calls.
                    errorDialog.cancel();
                }
            });
        } else {
            dialogText.setText(msg);
            // The button may still run a listener that an earlier call gave.
            errorDialog.getWindow().findViewById(R.id.vit_dialog_error_btn).setOnClickListener(v -> errorDialog.cancel());
            // Shown again only if the user already closed it.
            if (!errorDialog.isShowing()) errorDialog.show();
        }
    }

    @SuppressLint("InflateParams")
    public void showErrorDialog(String msg, final View.OnClickListener clickListener) {
        if (null == errorDialog) {
            errorDialog = new AlertDialog.Builder(context).create();
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.show();
            Window window = errorDialog.getWindow();
            if (null == window) {
                errorDialog.cancel();
                return;
            }
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_error);
            window.setGravity(Gravity.CENTER);

            dialogText = window.findViewById(R.id.vit_dialog_error_text);
            dialogText.setText(msg);
            window.findViewById(R.id.vit_dialog_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.cancel();
                    // The dialog closes before the caller's listener runs.
                    clickListener.onClick(v);
                }
            });
        } else {
            dialogText.setText(msg);
            // The dialog was built by an earlier call: the button takes this call's listener.
            errorDialog.getWindow().findViewById(R.id.vit_dialog_error_btn).setOnClickListener(v -> {
                errorDialog.cancel();
                clickListener.onClick(v);
            });
            // Shown again only if the user already closed it.
            if (!errorDialog.isShowing()) errorDialog.show();
        }
    }

    /**
     * Uses its own titledErrorDialog, so it does not change the errorDialog of the other two
     * variants.
     */
    @SuppressLint("InflateParams")
    public void showErrorDialog(String title, String msg) {
        if (null == titledErrorDialog) {
            titledErrorDialog = new AlertDialog.Builder(context).create();
            titledErrorDialog.setCancelable(false);
            titledErrorDialog.setCanceledOnTouchOutside(false);
            titledErrorDialog.show();
            Window window = titledErrorDialog.getWindow();
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_error);
            window.setGravity(Gravity.CENTER);

            // When the first call has an empty title, dialogTitle stays null and the title text
            // from the layout remains for every later call.
            if (!TextUtils.isEmpty(title)) {
                dialogTitle = window.findViewById(R.id.vit_dialog_error_title);
                dialogTitle.setText(title);
            }

            dialogText = window.findViewById(R.id.vit_dialog_error_text);
            dialogText.setText(msg);
            window.findViewById(R.id.vit_dialog_error_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titledErrorDialog.cancel();
                }
            });
        } else {
            if (!TextUtils.isEmpty(title) && null != dialogTitle) dialogTitle.setText(title);
            dialogText.setText(msg);
            if (!titledErrorDialog.isShowing()) titledErrorDialog.show();
        }
    }

    public void showDialog(String title, String msg) {
        showDialog(title, msg, null);
    }

    @SuppressLint("InflateParams")
    public void showDialog(String title, String msg, final View.OnClickListener listener) {
        // A new dialog is built on every call, so two calls show two stacked dialogs.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (null == window) {
            alertDialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_error);
        window.setGravity(Gravity.CENTER);

        TextView titleText = window.findViewById(R.id.vit_dialog_error_title);
        titleText.setText(title);

        TextView textView = window.findViewById(R.id.vit_dialog_error_text);
        textView.setText(msg);

        window.findViewById(R.id.vit_dialog_error_btn).setOnClickListener(v -> {
            // The listener runs before the dialog closes; a null listener just closes it.
            if (null != listener) listener.onClick(v);
            alertDialog.cancel();
        });
    }


    // -----------------------------------------------------------------
    // Tool Function
    // -----------------------------------------------------------------

    public class LanguageChange extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTIVITY_FINISH_ACTION)) {
                finish();
            } else if (TextUtils.equals(action, ToolLanguage.LANGUAGE_CHANGE_ACTION)) {
                restartOneself();
            }
        }
    }

    protected void exitApp() {
        ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        // Finishes every task of this app and removes it from recents before the process is ended.
        for (ActivityManager.AppTask task : tasks) {
            task.finishAndRemoveTask();
        }
        // Ends the process as well, so no later lifecycle callbacks can be relied on.
        System.exit(0);
    }

    /**
     * Formats the string at resId with the string at argResId as its one argument.
     */
    protected String stringFormat(int resId, int argResId) {
        // String.format ignores the argument if the format string has no specifier.
        return String.format(getString(resId), getString(argResId));
    }

    protected Spannable spannableString(int prefixResId, int suffixResId) {
        return spannableString(getString(prefixResId), getString(suffixResId));
    }

    protected Spannable spannableString(int prefixResId, String suffix) {
        return spannableString(getString(prefixResId), suffix);
    }

    protected Spannable spannableString(String prefix, String suffix) {
        // Example: prefix "Name: " and suffix "abc" give "Name: abc" with indices 0 to 5 coloured.
        Spannable spannable = new SpannableString(prefix + suffix);
        // Only prefix is coloured; suffix keeps the view's default colour.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    protected void toOrbiter(boolean isDialog) {
        InfoDevices devices = ToolSave.getInfoDevice(context);
        // With no saved device, ip is null and the link contains the text ip=null.
        toOrbiter(isDialog, null == devices ? null : devices.getIp(), "");
    }

    protected void toOrbiter(boolean isDialog, String ip, String tail) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // tail is appended right after the ip with no separator, so it has to start with its
            // own separator; with an empty tail the link ends at the ip.
            intent.setData(Uri.parse("thunder://orbiter.main?ip=" + ip + tail));
            // Limited to that package, so if it is not installed startActivity throws and the
            // catch runs.
            intent.setPackage("com.melvinix.orbiter");
            startActivity(intent);
        } catch (Exception e) {
            // isDialog chooses between a prompt whose button opens the store and opening the store
            // at once.
            if (isDialog) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(R.drawable.vitTran);
                window.setContentView(R.layout.dialog_vit_player_skip);
                window.findViewById(R.id.vit_dialog_error_btn).setOnClickListener(v -> {
                    toMarketOrbiter();
                    dialog.cancel();
                });
            } else {
                toMarketOrbiter();
            }
        }
    }

    protected void toMarketOrbiter() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The market link is tried first; if no app handles it, the web store page is opened.
            intent.setData(Uri.parse("market://details?id=com.melvinix.orbiter"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.melvinix.orbiter"));
            startActivity(intent);
        }
    }


    protected void removeInfoAndToDeviceActivity() {
        // Forgets the saved device, opens the device list, and then asks every listening activity,
        // this one included if registered, to finish.
        ToolSave.removeInfoDevice();
        startActivity(new Intent(context, VitDevicesActivity.class));
        localBroadcast.sendBroadcast(new Intent(VitBaseActivity.ACTIVITY_FINISH_ACTION));
    }

}
