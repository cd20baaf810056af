/*
 * Shows and controls one installable audio service on the device. onCreate reads a pair of keys
 * from the subclass's initParameter, sets one service flag and builds the screen. onStart fetches
 * the service details, and initData keeps polling them through a Handler. Each successful reply
 * goes through showDetails, which stores mStatus and switches between the installed panel (status
 * 0 or 1) and the not-installed panel. The install, start/stop, restart, uninstall and rename
 * actions each send a request built from app_manage and then call initData to refresh. Subclasses
 * fill the hooks setDataDifference, initViewDifference and showWhatDifference, and onStop cancels
 * the stored requests and the queued refresh.
 */
package com.melvinix.vitos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoAppsDetails;
import com.melvinix.vitos.json.JsonApps;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.tools.L;
import com.melvinix.vitos.tools.Tool;

import retrofit2.Call;

/**
 * Abstract screen for one service; a subclass only supplies the key pair through initParameter and
 * may fill the three empty hooks.
 */
public abstract class VitAppsActivity extends VitAudioActivity {
    /**
     * Service key from initParameter()[0]; it picks the service flag and, in initData, which block
     * of the JsonApps reply is read.
     */
    private String app;
    /**
     * Management key from initParameter()[1]; every control request is sent with it.
     */
    private String app_manage;
    /**
     * Status from the most recent details reply; it selects the panel, the action sent by the
     * install and start buttons, and the poll interval.
     */
    protected int mStatus;

    private TextView mNotStatusTitle;
    private TextView mNotStatus;
    private TextView mNotBtn;
    private TextView mAppsVersion;
    private TextView mAppsStatus;
    private TextView mAppsStart;
    private TextView mAppsRestart;
    private TextView mAppsDeviceName;

    private AlertDialog dialogWhat;
    private TextView dialogDeviceNameStatus;
    private EditText dialogDeviceNameEdit;
    private View dialogDeviceNameOk;
    private Dialog dialogDeviceName;

    private View mAppsUninstall;
    private View mAppsWhat;

    /**
     * Spinner reference that also works as a marker: null means the spinner is still visible and
     * the next finished fetch must look it up and hide it.
     */
    private View progress;
    private View mNot;

    /**
     * Created on the thread that builds the activity, so posted refreshes run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Pending requests are kept only so that onStop can cancel them.
     */
    private Call<String> callData;
    private Call<String> callInstall;
    private Call<String> callRoon;
    private Call<String> callRestart;
    private Call<String> callUninstall;

    /**
     * Service flags set once in onCreate; at most one of them is true.
     */
    private boolean isNAA;
    private boolean isAirplay;
    private boolean isPlayer;
    private boolean isQobuzConnect;
    private boolean isSpotifyConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] keys = initParameter();
        app = keys[0];
        app_manage = keys[1];
        // Any key not listed below, including "roon" or "spotify", falls into the last branch and
        // sets isSpotifyConnect.
        if (TextUtils.equals(app, "airplay")) {
            isAirplay = true;
        } else if (TextUtils.equals(app, "vitos_player")) {
            isPlayer = true;
        } else if (TextUtils.equals(app, "networkaudio")) {
            isNAA = true;
        } else if (TextUtils.equals(app, "qobuz-connect")) {
            isQobuzConnect = true;
        } else {
            isSpotifyConnect = true;
        }

        setContentView(R.layout.activity_vit_apps);
        TextView toolbarTitle = findViewById(R.id.title);
        // The title uses the same flag order, so every key that set isSpotifyConnect gets the last
        // title.
        toolbarTitle.setText(isAirplay ? R.string.vit_apps_airplay : (isPlayer ? R.string.vit_apps_player : (isNAA ? R.string.vit_apps_naa : (isQobuzConnect ? R.string.vit_apps_qobuz_connect : R.string.vit_apps_spotify_connect))));
        showToolbarBack();

        // Polling step that initData reposts; when isActive is false it does nothing, so no new
        // fetch starts.
        runnable = () -> {
            if (isActive) initData();
        };

        // initView must run after the flags are set, because it uses them to decide which links to
        // style.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching on every start restarts the polling that onStop removed.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (callData != null) {
            callData.cancel();
        }
        if (callInstall != null) {
            callInstall.cancel();
        }
        if (callRoon != null) {
            callRoon.cancel();
        }
        if (callRestart != null) {
            callRestart.cancel();
        }
        if (callUninstall != null) {
            callUninstall.cancel();
        }
        // Dropping the queued runnable stops polling until onStart calls initData again.
        handler.removeCallbacks(runnable);
    }

    private void initData() {
        // Removes the queued run, so a refresh started by a button is not followed by an extra
        // poll from the older schedule.
        handler.removeCallbacks(runnable);
        // The reply holds one details block per service; the branches below pick the block for
        // this screen's key.
        callData = Http.getInfo(app, "all", new AppCallback<JsonApps>() {
            @Override
            public void onSuccess(JsonApps jsonApps) {
                InfoAppsDetails details;
                if (isNAA) {
                    details = jsonApps.getNetworkaudio();
                } else if (isPlayer) {
                    details = jsonApps.getVitos_player();
                } else if (isAirplay) {
                    details = jsonApps.getAirplay();
                } else if (TextUtils.equals(app, "roon")) {
                    details = jsonApps.getRoon();
                } else if (isQobuzConnect) {
                    details = jsonApps.getQobuzConnect();
                } else if (TextUtils.equals(app, "spotify")) {
                    details = jsonApps.getSpotify();
                } else {
                    showErrorDialog("no data");
                    return;
                }
                showDetails(jsonApps, details);
                // refresh every second while a transitional status is shown, otherwise once a minute
                handler.postDelayed(runnable, (2 == mStatus || 3 == mStatus || 6 == mStatus || 7 == mStatus) ? 1000 : 60000);
            }

            // A failed refresh is tried again a second later.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Statuses 0 and 1 fill the installed panel. 2, 3, 5 and any unlisted value write the status
     * line through showStatus, while 6 and 7 set fixed text. Example: status 2 with message "40"
     * shows the downloading label followed by "40%", and the button reads cancel.
     */
    protected void showDetails(JsonApps jsonAll, InfoAppsDetails data) {
        mStatus = data.getStatus();
        String message = data.getMessage();
        switch (mStatus) {
            case 0:
            case 1:
                // For statuses 0 and 1 the message field carries the version, which is inserted
                // into the version format string.
                mAppsVersion.setText(String.format(getString(R.string.vit_roon_version), message));

                // Restart is enabled only while running (0); when the service is stopped, the
                // single toggle button reads start.
                if (mStatus == 0) {
                    mAppsStatus.setText(R.string.vit_roon_running);
                    mAppsStart.setText(R.string.vit_roon_stop);
                    mAppsRestart.setEnabled(true);
                } else {
                    mAppsStatus.setText(R.string.vit_roon_stopped);
                    mAppsStart.setText(R.string.vit_roon_start);
                    mAppsRestart.setEnabled(false);
                }
                mAppsDeviceName.setText(data.getDevice_name());
                // setAudioDat comes from the superclass and receives the whole reply, not only
                // this service's block.
                setAudioDat(jsonAll);
                setDataDifference(data);
                break;
            case 2:
                showStatus(getString(R.string.vit_roon_downloading), message + "%");
                mNotBtn.setText(R.string.vit_roon_cancel);
                break;
            case 3:
                showStatus3(message);
                break;
            case 5:
                // getString5 returns null for an empty message, and showStatus then hides the
                // status line.
                showStatus(getString(R.string.vit_roon_error), getString5(message));
                mNotBtn.setText(R.string.vit_roon_install);
                break;
            case 6:
                mNotStatus.setVisibility(View.VISIBLE);
                mNotStatus.setText(R.string.vit_roon_ready);
                mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                break;
            case 7:
                mNotStatus.setVisibility(View.VISIBLE);
                // Every service except the one with isAirplay set gets the second text here.
                mNotStatus.setText(isAirplay ? R.string.vit_airplay_uninstall : R.string.vit_spotify_connect_uninstall);
                mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                break;
            // Any other status, 4 included, counts as not installed: the status line is hidden and
            // the button offers install.
            default:
                showStatus(null, null);
                mNotBtn.setText(R.string.vit_roon_install);
                break;
        }
        // The title and button belong only to the not-installed panel, so statuses 0 and 1 skip
        // this block.
        if (0 != mStatus && 1 != mStatus) {
            if (6 == mStatus) {
                mNotStatusTitle.setText(null);
            } else {
                mNotStatusTitle.setText((7 == mStatus) ? R.string.vit_roon_uninstall_ing : R.string.vit_roon_install_not);
            }
            // Statuses 3, 6 and 7 hide the button (INVISIBLE keeps its space), so no install
            // request can be sent while they are shown.
            mNotBtn.setVisibility((3 == mStatus || 6 == mStatus || 7 == mStatus) ? View.INVISIBLE : View.VISIBLE);
        }

        // These three lines keep the installed and not-installed panels mutually exclusive.
        mAppsUninstall.setVisibility((0 == mStatus || 1 == mStatus) ? View.VISIBLE : View.INVISIBLE);
        mAppsWhat.setVisibility((0 == mStatus || 1 == mStatus) ? View.VISIBLE : View.GONE);
        mNot.setVisibility((0 == mStatus || 1 == mStatus) ? View.GONE : View.VISIBLE);
    }

    /**
     * Subclasses return the service key at index 0 and the management key at index 1; an array
     * shorter than two throws in onCreate.
     */
    abstract String[] initParameter();

    protected void setDataDifference(InfoAppsDetails data) {

    }

    private void initView() {

        mNot = findViewById(R.id.vit_apps_not);
        mNotStatusTitle = findViewById(R.id.vit_apps_not_status_title);
        mNotStatus = findViewById(R.id.vit_apps_not_status);

        mNotBtn = findViewById(R.id.vit_apps_not_btn);
        // What the button does depends on mStatus at tap time: cancel during a download (2),
        // install otherwise.
        mNotBtn.setOnClickListener(view -> btnInstall());

        if (isAirplay) {
            TextView tv = findViewById(R.id.vit_apps_not_airplay_more);
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        } else if (isQobuzConnect) {
            TextView tv = findViewById(R.id.vit_apps_not_qobuz_connect_more);
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else if (isSpotifyConnect) {
            TextView tv = findViewById(R.id.vit_apps_not_spotify_url);

            // Only the middle segment is clickable. The text is built as intro, link span, then
            // ending, and LinkMovementMethod is what lets the span receive taps.
            SpannableString spStr = new SpannableString(getString(R.string.vit_spotify_connect_what_url));
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(@NonNull View view) {
                    btnLearnMore(view);
                }

                @Override
                public void updateDrawState(TextPaint textPaint){
                    // Draws the link in the link color but without an underline.
                    textPaint.setColor(textPaint.linkColor);
                    textPaint.setUnderlineText(false);
                }
            };
            spStr.setSpan(clickableSpan, 0, spStr.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(R.string.vit_spotify_connect_what10);
            tv.append(spStr);
            tv.append(getString(R.string.vit_spotify_connect_what12));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        mAppsWhat = findViewById(R.id.vit_apps_what);
        mAppsWhat.setOnClickListener(view -> showWhat());

        mAppsUninstall = findViewById(R.id.vit_apps_uninstall);
        mAppsUninstall.setOnClickListener(view -> btnUninstall());

        mAppsVersion = findViewById(R.id.vit_apps_version);
        mAppsStatus = findViewById(R.id.vit_apps_status);
        mAppsStart = findViewById(R.id.vit_apps_btn_start);
        mAppsStart.setOnClickListener(view -> btnStart());
        mAppsRestart = findViewById(R.id.vit_apps_btn_restart);
        mAppsRestart.setOnClickListener(view -> btnRestart());

        mAppsDeviceName = findViewById(R.id.vit_apps_device);
        findViewById(R.id.vit_apps_device_edit).setOnClickListener(view -> btnEditDeviceName());

        // initAudioView comes from the superclass; the subclass hook runs last, so every view here
        // is already bound when it runs.
        initAudioView();
        initViewDifference();
    }

    protected void initViewDifference() {

    }

    /**
     * Public so that it can serve as a click handler. The flags are checked in the order isNAA,
     * isAirplay, isQobuzConnect, isPlayer, and any remaining service opens the last link.
     */
    public void btnLearnMore(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(isNAA ? getString(R.string.vit_naa_policy) : (isAirplay ? "https://www.apple.com/airplay/" : isQobuzConnect ? "https://qobuz.com/connect" : (isPlayer ? "https://www.audio-vendor.example/orbiter-plugin" : "https://www.spotify.com/connect/"))));
        startActivity(intent);
    }

    protected void btnInstall() {
        // The button stays disabled until onFinish, so repeat taps cannot send a second request
        // while one is pending.
        mNotBtn.setEnabled(false);
        callInstall = Http.getInfo(app_manage, (2 == mStatus) ? "install_cancel" : "install", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                // initData is asynchronous, so mStatus below still holds the status from before
                // this request.
                initData();
                int status = json.getStatus();
                // A nonzero reply is reported unless the request was a cancel during a download
                // (mStatus 2) and the reply is 2 or 3. Example: mStatus 2 with reply 3 shows
                // nothing; mStatus 5 with reply 2 shows "Failed".
                if (status != 0 && (2 != mStatus || 2 != status && 3 != status)) {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                mNotBtn.setEnabled(true);
            }
        });
    }

    protected void btnStart() {
        mAppsStart.setEnabled(false);
        // Remembered so that onFinish can set the restart button from its state before the tap.
        boolean wasRestartEnabled = mAppsRestart.isEnabled();
        mAppsRestart.setEnabled(false);
        // The action toggles: "stop" when running (0), "start" for any other status.
        callRoon = Http.getInfo(app_manage, (mStatus == 0) ? "stop" : "start", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                int status = json.getStatus();
                if (status != 0) {
                    int errorTextStop = isNAA ? R.string.vit_naa_stop_failed : (isAirplay ? R.string.vit_airplay_stop_failed : (isPlayer ? R.string.vit_player_stop_failed : (isQobuzConnect ? R.string.vit_qobuz_connect_stop_failed : R.string.vit_spotify_connect_stop_failed)));
                    int errorTextStart = isNAA ? R.string.vit_naa_start_failed : (isPlayer ? R.string.vit_player_start_failed : (isQobuzConnect ? R.string.vit_qobuz_connect_start_failed : R.string.vit_spotify_connect_start_failed));
                    // The reply status fills the format string; mStatus is still the value from
                    // before the request, so a failed start gets the start text.
                    showErrorDialog(String.format(getString((mStatus != 0) ? errorTextStart : errorTextStop), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAppsStart.setEnabled(true);
                // Restart ends up enabled only if it was disabled before the tap, as after
                // starting a stopped service; the refresh then sets it again from the new status.
                mAppsRestart.setEnabled(!wasRestartEnabled);
                initData();
            }
        });
    }

    protected void btnRestart() {
        mAppsStart.setEnabled(false);
        mAppsRestart.setEnabled(false);
        callRestart = Http.getInfo(app_manage, "restart", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                int status = json.getStatus();
                if (status == 0) {
                    // Title and message are both picked by the same flag order, and the dialog is
                    // shown only for reply status 0.
                    int title = isNAA ? R.string.vit_naa_restart_title : (isAirplay ? R.string.vit_airplay_restart_title : (isPlayer ? R.string.vit_player_restart_title : (isQobuzConnect ? R.string.vit_qobuz_connect_restart_title : R.string.vit_spotify_connect_restart_title)));
                    int message = isNAA ? R.string.vit_naa_restart_success : (isAirplay ? R.string.vit_airplay_restart_success : (isPlayer ? R.string.vit_player_restart_success : (isQobuzConnect ? R.string.vit_qobuz_connect_restart_success : R.string.vit_spotify_connect_restart_success)));
                    showDialog(getString(title), getString(message));
                } else {
                    int message = isNAA ? R.string.vit_naa_restart_failed : (isAirplay ? R.string.vit_airplay_restart_failed : (isPlayer ? R.string.vit_player_restart_failed : (isQobuzConnect ? R.string.vit_qobuz_connect_restart_failed : R.string.vit_spotify_connect_restart_failed)));
                    showErrorDialog(String.format(getString(message), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAppsStart.setEnabled(true);
                mAppsRestart.setEnabled(true);
                // Both buttons are re-enabled whatever the result, and the refresh then sets
                // restart from the new status.
                initData();
            }
        });
    }

    /**
     * Builds a new confirmation dialog on every tap; only the ok button sends "uninstall".
     */
    private void btnUninstall() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The window is set up after show(), once the dialog has created it, and the custom layout
        // replaces the default content.
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_roon_uninstall);
        window.setGravity(Gravity.CENTER);
        TextView hint = window.findViewById(R.id.vit_apps_uninstall_message);
        hint.setText(isNAA ? R.string.vit_naa_uninstall_hint : (isAirplay ? R.string.vit_airplay_uninstall_hint : (isPlayer ? R.string.vit_player_uninstall_hint : (isQobuzConnect ? R.string.vit_qobuz_connect_uninstall_hint : R.string.vit_spotify_connect_uninstall_hint))));

        TextView textOk = window.findViewById(R.id.vit_dialog_roon_uninstall_ok);
        textOk.setText(isPlayer ? R.string.vit_player_uninstall_btn : R.string.vit_roon_uninstall_ok);
        textOk.setOnClickListener(view -> {
            dialog.cancel();
            // Nulling progress after showing it lets the next initData or onError reply find the
            // view again and hide it. Because of that, the spinner stays up until the uninstall
            // produces a fresh reply. The view is looked up, since a second confirm finds it null.
            findViewById(R.id.vit_progress).setVisibility(View.VISIBLE);
            progress = null;
            callUninstall = Http.getInfo(app_manage, "uninstall", new AppCallback<JsonBase>() {
                @Override
                public void onSuccess(JsonBase json) {
                    // The refresh started here hides the spinner in its onFinish, because progress
                    // was set to null on confirm.
                    initData();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    if (null == progress) {
                        progress = findViewById(R.id.vit_progress);
                        progress.setVisibility(View.GONE);
                    }
                }
            });
        });
        window.findViewById(R.id.vit_dialog_roon_uninstall_cancel).setOnClickListener(view -> dialog.cancel());
    }

    /**
     * Built once on first use and shown again afterwards. showWhatDifference must give the window
     * a layout containing the ok button, whose lookup has no null check; the more-info text is
     * optional.
     */
    private void showWhat() {
        if (null == dialogWhat) {
            dialogWhat = new AlertDialog.Builder(context).create();
            dialogWhat.show();

            Window window = dialogWhat.getWindow();
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setGravity(Gravity.CENTER);
            showWhatDifference(window);

            TextView tvMore = window.findViewById(R.id.vit_dialog_apps_what_more);
            if (null != tvMore) {
                tvMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                tvMore.setOnClickListener(this::btnLearnMore);
            }

            window.findViewById(R.id.vit_dialog_apps_what_ok).setOnClickListener(view -> dialogWhat.cancel());
        } else {
            dialogWhat.show();
        }
    }

    protected void showWhatDifference(Window window) {

    }

    /**
     * Empty info hides the line. Info without a name is shown in the accent color. Otherwise the
     * name is drawn bold and black ahead of info in gray; example: a name of length 12 gets both
     * spans over characters 0 to 12 only.
     */
    private void showStatus(String name, String info) {
        if (TextUtils.isEmpty(info)) {
            mNotStatus.setVisibility(View.INVISIBLE);
            return;
        }
        mNotStatus.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(name)) {
            mNotStatus.setText(info);
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            return;
        }
        mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
        Spannable span = new SpannableString(name + info);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNotStatus.setText(span);
    }

    /**
     * Tool.getInt turns the message into a code: 301 to 303 show a 0% download, 304 and 305 show
     * their own texts, and any other value shows the 306 text.
     */
    private void showStatus3(String message) {
        switch (Tool.getInt(message)) {
            case 301:
            case 302:
            case 303:
                showStatus(getString(R.string.vit_roon_downloading), "0%");
                break;
            case 304:
                showStatus(null, context.getString(R.string.vit_roon_304));
                break;
            case 305:
                showStatus(null, getString(R.string.vit_roon_305));
                break;
            default:
                showStatus(null, getString(R.string.vit_roon_306));
                break;
        }
    }

    /**
     * Maps 501 to 506 to their own texts and any other nonempty message to the 507 text; null for
     * an empty message keeps the status line hidden.
     */
    private String getString5(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        switch (Tool.getInt(message)) {
            case 501:
                return getString(R.string.vit_roon_501);
            case 502:
                return getString(R.string.vit_roon_502);
            case 503:
                return getString(R.string.vit_roon_503);
            case 504:
                return getString(R.string.vit_roon_504);
            case 505:
                return getString(R.string.vit_roon_505);
            case 506:
                return getString(R.string.vit_roon_506);
            default:
                return getString(R.string.vit_roon_507);
        }
    }

    /**
     * The dialog is built once and kept. Every opening, the first included, refills the field from
     * the shown name and resets the hint, because the last two lines sit outside the if.
     */
    private void btnEditDeviceName() {
        if (null == dialogDeviceName) {
            dialogDeviceName = new Dialog(context);
            // Back and outside taps cannot close it, so only the cancel button or a successful
            // save does.
            dialogDeviceName.setCancelable(false);
            dialogDeviceName.setCanceledOnTouchOutside(false);
            dialogDeviceName.show();
            Window window = dialogDeviceName.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setGravity(Gravity.CENTER);
            // The layout chosen for isNAA must hold the same view ids as the other layout, because
            // the lookups below are shared.
            if (isNAA) {
                window.setContentView(R.layout.dialog_vit_naa_device_name);
            } else {
                window.setContentView(R.layout.dialog_vit_apps_device_name);
                TextView dialogTitle = window.findViewById(R.id.vit_dialog_apps_device_title);
                dialogTitle.setText(isAirplay ? R.string.vit_airplay_device_name : (isQobuzConnect ? R.string.vit_qobuz_connect_device_name : R.string.vit_spotify_connect_device_name));
            }
            dialogDeviceNameEdit = window.findViewById(R.id.vit_dialog_apps_device_edit);
            // The cursor stays hidden until the field is tapped.
            dialogDeviceNameEdit.setCursorVisible(false);
            dialogDeviceNameEdit.setOnClickListener(view -> dialogDeviceNameEdit.setCursorVisible(true));
            dialogDeviceNameEdit.setOnEditorActionListener((view, actionId, keyEvent) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toSetEditDeviceName(dialogDeviceNameStatus);
                }
                // Returning false lets the default done-key handling run as well.
                return false;
            });


            // The limit counts encoded bytes, not characters: 16 when isNAA is set, 48 otherwise.
            final int editMaxLength = isNAA ? 16 : 48;//Byte
            dialogDeviceNameEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    //设备名字符串按字节长度限制
                    try {
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        // Example with limit 16: 15 ASCII characters plus one 3-byte character
                        // make 18 bytes, so the text is cut back to the 15 characters.
                        if (s.toString().getBytes().length > editMaxLength) {
                            String newString = substringByte(s.toString(), editMaxLength);
                            // setText calls this watcher again, but the shortened text is within
                            // the limit, so that pass changes nothing.
                            dialogDeviceNameEdit.setText(newString);
                            // The cursor goes to the end of the inserted text, capped at the new
                            // length so the selection stays in range.
                            int posi = start + count >= newString.length() ? newString.length() : start + count;
                            dialogDeviceNameEdit.setSelection(posi);
                        }
                    } catch (Exception e) {
                        L.e("长度限制修改出错", e);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialogDeviceNameStatus = window.findViewById(R.id.vit_dialog_apps_device_status);
            dialogDeviceNameOk = window.findViewById(R.id.vit_dialog_apps_device_ok);
            dialogDeviceNameOk.setOnClickListener(view -> toSetEditDeviceName(dialogDeviceNameStatus));
            window.findViewById(R.id.vit_dialog_apps_device_cancel).setOnClickListener(view -> dialogDeviceName.cancel());
        } else {
            dialogDeviceName.show();
        }
        dialogDeviceNameEdit.setText(mAppsDeviceName.getText());
        dialogDeviceNameStatus.setText(R.string.vit_apps_device_name_hint);
    }

    /**
     * Sends the trimmed name; an empty name only shows a hint. While the request is pending, the
     * field and ok button are disabled, and onFinish enables them whatever the result. Only reply
     * status 0 updates the shown name, refreshes and closes the dialog; otherwise the dialog stays
     * open with the failure text.
     */
    private void toSetEditDeviceName(TextView status) {
        String name = dialogDeviceNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            status.setText(R.string.vit_apps_device_name_empty);
            return;
        }
        dialogDeviceNameEdit.setEnabled(false);
        status.setText(R.string.vit_apps_device_name_ing);
        dialogDeviceNameOk.setEnabled(false);
        // Here app_manage is the parameter name and "device_name_set" its value, with the new name
        // under "device_name".
        AppMap requestMap = new AppMap();
        requestMap.put(app_manage, "device_name_set");
        requestMap.put("device_name", name);
        Http.getInfo(requestMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                if (json.getStatus() != 0) {
                    status.setText(R.string.vit_apps_device_name_failed);
                    return;
                }
                // The label is set at once so it shows the new name before the refresh reply
                // arrives.
                mAppsDeviceName.setText(name);
                initData();
                dialogDeviceName.cancel();
            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                status.setText(R.string.vit_apps_device_name_failed);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dialogDeviceNameEdit.setEnabled(true);
                dialogDeviceNameOk.setEnabled(true);
            }
        });
    }

    /**
     * 按字节长度截取字符串（最多 48 字节）
     *
     * @param str 原字符串
     * @return 返回截取后的字符串
     */
    public String substringByte(String str) {
        // Public form with the fixed 48-byte limit, the same limit used for names when isNAA is
        // not set.
        return substringByte(str, 48);
    }

    /**
     * Adds one character at a time and stops at the first one that would push the encoded length
     * past maxLength, giving the longest prefix that fits. Example: maxLength 4 and "ab" followed
     * by a 3-byte character and "c": "ab" is 2 bytes, adding the next makes 5, so the result is
     * "ab".
     */
    private String substringByte(String str, int maxLength) {
        StringBuffer newString = new StringBuffer();
        StringBuffer tempString = new StringBuffer();
        for (int i = 0; i < str.toCharArray().length; i++) {
            char charAt = str.charAt(i);
            tempString.append(charAt);
            // Breaking rather than skipping means that later characters are never added, even ones
            // that would still fit.
            if (new String(tempString).getBytes().length > maxLength) {
                break;
            }
            newString.append(charAt);
        }
        return new String(newString);
    }
}
