/*
 * Abstract screen that shows and manages one server-side application whose identifier the subclass
 * supplies. Each status fetch shows one of two panels: the installed panel (running or stopped,
 * version, device name, audio views) or the not-installed panel (download progress, errors,
 * install button). The fetch then reposts itself on the handler, every second in transitional
 * states and every minute otherwise. The buttons send install, cancel, start, stop, restart,
 * uninstall and rename commands through the same request helper, and most of them call initData
 * when done, so the panels follow the server's reported state. onStop cancels the stored requests
 * and the pending poll.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.regex.Pattern;

import retrofit2.Call;

public abstract class VitApps2Activity extends VitAudioActivity {
    /**
     * Identifier from initParameter, sent as the "application" value in the status query and in
     * every control request.
     */
    private String app;
    /**
     * Last status code from the server: 0 running, 1 stopped, 2 downloading, 3 a sub-state coded
     * in the message, 5 install error, 6 installed, 7 uninstalling, anything else the plain
     * not-installed view. The install and start buttons read it to choose which command to send.
     */
    private int mStatus;
    private Handler handler = new Handler();
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = initParameter();
        setContentView(R.layout.activity_vit_apps);
        ((TextView) findViewById(R.id.title)).setText(R.string.vit_apps_mpd);
        showToolbarBack();

        // A tick refetches only while isActive is set. A tick that fires while the screen is
        // inactive does nothing and posts nothing, so polling stops until onStart calls initData
        // again.
        runnable = () -> {
            if (isActive) initData();
        };

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground fetches at once, which also restarts the poll chain that
        // onStop breaks.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling keeps late replies from updating a hidden screen. Removing the runnable stops
        // the poll, which would otherwise keep reposting itself.
        if (null != callData) callData.cancel();
        if (null != callInstall) callInstall.cancel();
        if (null != callRoon) callRoon.cancel();
        if (null != callRestart) callRestart.cancel();
        if (null != callUninstall) callUninstall.cancel();
        handler.removeCallbacks(runnable);
    }

    private Call<String> callData;
    private Call<String> callUninstall;

    private void initData() {
        // Drops any queued tick first, so a refresh started by a button replaces the scheduled one
        // instead of adding a second timer.
        handler.removeCallbacks(runnable);
        callData = Http.getInfo("application", app, new AppCallback<JsonApps>() {
            @Override
            public void onSuccess(JsonApps jsonApps) {
                InfoAppsDetails details = jsonApps.getMpd();

                mStatus = details.getStatus();
                String message = details.getMessage();
                if (0 == mStatus || 1 == mStatus) {
                    // In both installed states the message holds the version text.
                    mAppsVersion.setText(String.format(getString(R.string.vit_roon_version), message));

                    if (0 == mStatus) {
                        mAppsStatus.setText(R.string.vit_roon_running);
                        mAppsStart.setText(R.string.vit_roon_stop);
                        // Restart is offered only while the app is running.
                        mAppsRestart.setEnabled(true);
                    } else {
                        mAppsStatus.setText(R.string.vit_roon_stopped);
                        mAppsStart.setText(R.string.vit_roon_start);
                        mAppsRestart.setEnabled(false);
                    }

                    mAppsDeviceName.setText(details.getDevice_name());
                    setAudioDat(jsonApps);
                } else {
                    switch (mStatus) {
                        case 2: // downloading
                            // For status 2 the message is the download percentage, for example
                            // "42", shown under the bold heading as "42%". The button text becomes
                            // cancel, and btnInstall sends install_cancel because mStatus is 2.
                            showStatus(getString(R.string.vit_roon_downloading), message + "%");
                            mNotBtn.setText(R.string.vit_roon_cancel);
                            break;
                        case 3:
                            showStatus3(message);
                            break;
                        case 5: // error_install
                            // getString5 maps the error code in the message to text. An empty
                            // message gives null, and showStatus then hides the status line.
                            showStatus(getString(R.string.vit_roon_error), getString5(message));
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                        case 6:  // installed
                            mNotStatus.setVisibility(View.VISIBLE);
                            mNotStatus.setText(R.string.vit_roon_ready);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                            break;
                        case 7: // uninstalling
                            mNotStatus.setVisibility(View.VISIBLE);
                            mNotStatus.setText(R.string.vit_airplay_uninstall);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            break;
                        default:
                            showStatus(null, null);
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                    }

                    // The heading is cleared once installed, reads as uninstalling for status 7,
                    // and shows the not-installed text for every other state.
                    if (6 == mStatus) {
                        mNotStatusTitle.setText(null);
                    } else {
                        mNotStatusTitle.setText(7 == mStatus ? R.string.vit_roon_uninstall_ing : R.string.vit_roon_install_not);
                    }

                    // The button is hidden for 3, 6 and 7. INVISIBLE rather than GONE keeps its
                    // space in the layout.
                    mNotBtn.setVisibility(3 == mStatus || 6 == mStatus || 7 == mStatus ? View.INVISIBLE : View.VISIBLE);
                }

                // Only the two installed states show uninstall and the info link. Every other
                // state swaps the installed panel for the not-installed panel.
                mAppsUninstall.setVisibility(0 == mStatus || 1 == mStatus ? View.VISIBLE : View.INVISIBLE);

                mAppsWhat.setVisibility(0 == mStatus || 1 == mStatus ? View.VISIBLE : View.GONE);
                mNot.setVisibility(0 == mStatus || 1 == mStatus ? View.GONE : View.VISIBLE);
                // Transitional states poll fast. For example, status 2 schedules the next fetch in
                // 1000 ms, while 0, 1, 5 and unknown codes wait 60000 ms.
                handler.postDelayed(runnable, 2 == mStatus || 3 == mStatus || 6 == mStatus || 7 == mStatus ? 1000 : 60000);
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
                // progress is null only after the uninstall confirm has shown the spinner. The
                // first fetch that finishes afterwards looks the spinner up again and hides it.
                // When progress is set, this block does nothing.
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
    未安装
    */
    private View mNot;
    private TextView mNotStatusTitle, mNotStatus;
    private View mAppsWhat;
    private View mAppsUninstall;
    private TextView mNotBtn;
    /*
    已安装
    */
    private TextView mAppsVersion, mAppsStatus, mAppsRestart, mAppsStart, mAppsDeviceName;

    /**
     * Called once from onCreate, before onStart's first fetch, so every view the fetch callback
     * writes to is bound before a reply can arrive.
     */
    private void initView() {
        mNot = findViewById(R.id.vit_apps_not);
        findViewById(R.id.vit_apps_not_mpd).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.vit_apps_not_icon)).setImageResource(R.mipmap.vit_mpd);
        mNotStatusTitle = findViewById(R.id.vit_apps_not_status_title);
        mNotStatus = findViewById(R.id.vit_apps_not_status);

        mNotBtn = findViewById(R.id.vit_apps_not_btn);
        mNotBtn.setOnClickListener(view -> {
            btnInstall();
        });

        mAppsWhat = findViewById(R.id.vit_apps_what);
        mAppsWhat.setOnClickListener(view -> {
            showWhat();
        });
        mAppsUninstall = findViewById(R.id.vit_apps_uninstall);
        mAppsUninstall.setOnClickListener(view -> {
            btnUninstall();
        });

        ((ImageView) findViewById(R.id.vit_apps_icon)).setImageResource(R.mipmap.vit_mpd);
        mAppsVersion = findViewById(R.id.vit_apps_version);
        mAppsStatus = findViewById(R.id.vit_apps_status);
        mAppsStart = findViewById(R.id.vit_apps_btn_start);
        mAppsStart.setOnClickListener(view -> {
            btnStart();
        });
        mAppsRestart = findViewById(R.id.vit_apps_btn_restart);
        mAppsRestart.setOnClickListener(view -> {
            btnRestart();
        });

        mAppsDeviceName = findViewById(R.id.vit_apps_device);
        findViewById(R.id.vit_apps_device_edit).setOnClickListener(view -> {
            btnEditDeviceName();
        });

        initAudioView();
    }

    private Call<String> callInstall;

    private void btnInstall() {
        // Disabled while the request runs so a double tap cannot send two commands; onFinish
        // re-enables it whatever the outcome.
        mNotBtn.setEnabled(false);
        AppMap map = new AppMap();
        map.put("application", app);
        // While downloading (mStatus 2) the button cancels; in every other state where it is
        // visible it installs.
        map.put("control", 2 == mStatus ? "install_cancel" : "install");
        callInstall = Http.getInfo(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                initData();
                int status = manage.getStatus();
                // Failure toast rules: a nonzero reply fails, except that a cancel sent during
                // download also accepts 2 or 3. For example, with mStatus 2 and reply 3 there is
                // no toast; with mStatus 5 and reply 3 the toast shows.
                if (0 != status && (2 != mStatus || (2 != status && 3 != status))) {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                mNotBtn.setEnabled(true);
            }
        });
    }

    private Call<String> callRoon;

    private void btnStart() {
        mAppsStart.setEnabled(false);
        // Records whether restart was enabled before both buttons are locked for the request.
        boolean isEnabled = mAppsRestart.isEnabled();
        mAppsRestart.setEnabled(false);
        AppMap map = new AppMap();
        map.put("application", app);
        // Status 0 (running) sends stop; any other status sends start.
        map.put("control", 0 == mStatus ? "stop" : "start");
        callRoon = Http.getInfo(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                int status = manage.getStatus();
                if (0 != status) {
                    // The reply's nonzero code is put into the message. The stop-failed text is
                    // used when mStatus is 0, the start-failed text otherwise.
                    showErrorDialog(String.format(getString(0 == mStatus ? R.string.vit_mpd_stop_failed : R.string.vit_mpd_start_failed), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAppsStart.setEnabled(true);
                // Restart is enabled only while running, so flipping its earlier state predicts
                // the new running state. initData then sets it again from the status the server
                // reports.
                mAppsRestart.setEnabled(!isEnabled);
                // Refreshes in onFinish rather than onSuccess, so the panel is re-read after both
                // success and failure.
                initData();
            }
        });
    }

    private Call<String> callRestart;

    private void btnRestart() {
        mAppsStart.setEnabled(false);
        // Both buttons are locked during the request and unlocked in onFinish. The refresh that
        // follows disables restart again if the app reports stopped.
        mAppsRestart.setEnabled(false);
        AppMap map = new AppMap();
        map.put("application", app);
        map.put("control", "restart");
        callRestart = Http.getInfo(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                int status = manage.getStatus();
                if (0 == status) {
                    showDialog(getString(R.string.vit_mpd_restart_title), getString(R.string.vit_mpd_restart_success));
                } else {
                    showErrorDialog(String.format(getString(R.string.vit_mpd_restart_failed), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAppsStart.setEnabled(true);
                mAppsRestart.setEnabled(true);
                initData();
            }
        });
    }

    private void btnUninstall() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Shown before getWindow so the window exists. Its content is then replaced with the
        // custom layout. With no window, the dialog is cancelled and nothing is sent.
        dialog.show();
        Window window = dialog.getWindow();
        if (null == window) {
            dialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_roon_uninstall);
        window.setGravity(Gravity.CENTER);

        ((TextView) window.findViewById(R.id.vit_apps_uninstall_message)).setText(R.string.vit_mpd_uninstall_hint);
        window.findViewById(R.id.vit_dialog_roon_uninstall_ok).setOnClickListener(v -> {
            dialog.cancel();

            // Looked up, since a second confirm finds progress null.
            findViewById(R.id.vit_progress).setVisibility(View.VISIBLE);
            // Nulling progress marks the spinner as shown. Either an uninstall error or the next
            // finished status fetch then finds it null, hides it and stores it again.
            progress = null;

            AppMap map = new AppMap();
            map.put("application", app);
            map.put("control", "uninstall");
            callUninstall = Http.getInfo(map, new AppCallback<JsonBase>() {
                @Override
                public void onSuccess(JsonBase base) {
                    // After the command is accepted the next fetch is expected to report 7, which
                    // polls every second until the state changes.
                    initData();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // On a failed uninstall the spinner is hidden straight away instead of waiting
                    // for a fetch.
                    if (null == progress) {
                        progress = findViewById(R.id.vit_progress);
                        progress.setVisibility(View.GONE);
                    }
                }
            });
        });
        window.findViewById(R.id.vit_dialog_roon_uninstall_cancel).setOnClickListener(v -> dialog.cancel());
    }

    private AlertDialog dialogWhat;

    private void showWhat() {
        // Built on first use and kept, so later taps only reshow the same dialog.
        if (null == dialogWhat) {
            dialogWhat = new AlertDialog.Builder(context).create();
            dialogWhat.show();
            Window window = dialogWhat.getWindow();
            if (null == window) {
                dialogWhat.cancel();
                return;
            }
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setGravity(Gravity.CENTER);
            window.setContentView(R.layout.dialog_vit_mpd_what);
            TextView textView = window.findViewById(R.id.vit_dialog_apps_what_license);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Both links use method references to the public handlers below.
            textView.setOnClickListener(this::btnLicense);
            textView = window.findViewById(R.id.vit_dialog_apps_what_more);
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            textView.setOnClickListener(this::btnLearnMore);
            window.findViewById(R.id.vit_dialog_apps_what_ok).setOnClickListener(v -> dialogWhat.cancel());
        } else {
            dialogWhat.show();
        }
    }

    public void btnLicense(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Opens the license page through ACTION_VIEW, handled by whatever app the system picks.
        Uri content_url = Uri.parse("https://framagit." +
                "org/medoc92/upmpdcli/-/blob/master/COPYING");
        intent.setData(content_url);
        startActivity(intent);
    }

    public void btnLearnMore(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://www." +
                "lesbonscomptes.com/upmpdcli/");
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Three cases. An empty foot hides the line. An empty head shows the foot alone in the accent
     * color. Otherwise the head is bold black and the foot stays gray.
     */
    private void showStatus(String head, String foot) {
        if (TextUtils.isEmpty(foot)) {
            mNotStatus.setVisibility(View.INVISIBLE);
            return;
        }

        mNotStatus.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(head)) {
            mNotStatus.setText(foot);
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            return;
        }

        mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
        // For example, head "Downloading" and foot "42%" are joined, and the spans cover only
        // indices 0 to the head's length, so only "42%" keeps the gray color.
        Spannable builder = new SpannableString(head + foot);
        // 字体
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 颜色
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack));
        builder.setSpan(color, 0, head.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNotStatus.setText(builder);
    }

    private void showStatus3(String message) {
        // Codes 301 to 303 show the downloading heading with "0%". Codes 304 and 305 get their own
        // texts, and any other value falls back to the 306 text.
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

    private String getString5(String message) {
        if (TextUtils.isEmpty(message)) return null;
        // Codes 501 to 506 each have their own text; any other value, including one Tool.getInt
        // cannot match, gets the 507 text.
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

    private Dialog dialogDeviceName;
    private EditText dialogDeviceNameEdit;
    private TextView dialogDeviceNameStatus;
    private View dialogDeviceNameOk;

    private void btnEditDeviceName() {
        // The dialog and its field references are built once. Later opens reuse them and only
        // reset their contents below.
        if (null == dialogDeviceName) {
            dialogDeviceName = new Dialog(context);
            // Neither back nor an outside tap closes it, so only the cancel button or a successful
            // save dismisses it.
            dialogDeviceName.setCancelable(false);
            dialogDeviceName.setCanceledOnTouchOutside(false);
            dialogDeviceName.show();
            Window window = dialogDeviceName.getWindow();
            if (null == window) {
                dialogDeviceName.cancel();
                return;
            }
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Stretches the window to full width, with height fitted to the content.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_apps_device_name);
            window.setGravity(Gravity.CENTER);

            ((TextView) window.findViewById(R.id.vit_dialog_apps_device_title)).setText(R.string.vit_mpd_device_name);

            dialogDeviceNameEdit = window.findViewById(R.id.vit_dialog_apps_device_edit);
            // The cursor stays hidden until the field is tapped.
            dialogDeviceNameEdit.setCursorVisible(false);
            dialogDeviceNameEdit.setOnClickListener(view -> dialogDeviceNameEdit.setCursorVisible(true));
            dialogDeviceNameEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the keyboard saves the name the same way as the OK button.
                    toSetEditDeviceName(dialogDeviceNameStatus);
                }
                // Returning false lets the keyboard's default Done handling continue after the
                // save starts.
                return false;
            });

            dialogDeviceNameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // The limit is in encoded bytes, not characters, so multi-byte characters
                        // use up the 48 bytes sooner.
                        if (s.toString().getBytes().length > 48) {
                            String newStr = substringByte(s.toString());
                            dialogDeviceNameEdit.setText(newStr);//超过最大汉字数截断
                            // Puts the cursor back after the inserted text, clamped to the
                            // truncated length. For example, typing at the end of a 48-byte text
                            // gives start 48 and count 1, which is clamped to 48.
                            int i = start + count;
                            //超过最大截断结果的字符串长度
                            i = i >= newStr.length() ? newStr.length() : i;
                            dialogDeviceNameEdit.setSelection(i);//重新设置新位置
                        }
                    } catch (Exception exception) {
                        L.e("长度限制修改出错", exception);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            dialogDeviceNameStatus = window.findViewById(R.id.vit_dialog_apps_device_status);
            dialogDeviceNameOk = window.findViewById(R.id.vit_dialog_apps_device_ok);
            dialogDeviceNameOk.setOnClickListener(view -> {
                toSetEditDeviceName(dialogDeviceNameStatus);
            });
            window.findViewById(R.id.vit_dialog_apps_device_cancel).setOnClickListener(v -> dialogDeviceName.cancel());
        } else {
            dialogDeviceName.show();
        }

        // Each open starts from the current device name and the neutral hint.
        dialogDeviceNameEdit.setText(mAppsDeviceName.getText());
        dialogDeviceNameStatus.setText(R.string.vit_apps_device_name_hint);
    }

    private void toSetEditDeviceName(TextView status) {
        // Trimmed before checking, so leading and trailing spaces are dropped and an all-space
        // entry counts as empty.
        String name = dialogDeviceNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            status.setText(R.string.vit_apps_device_name_empty);
            return;
        }

        //名称校验 只能由字母 数字 - 空格组成
        if (!Pattern.compile("^[A-Za-z0-9- ]+$").matcher(name).matches()) {
            status.setText(R.string.vit_apps_device_name_failed_format);
            return;
        }

        // The field and OK are locked while the request runs; onFinish unlocks them on success or
        // failure.
        dialogDeviceNameEdit.setEnabled(false);
        status.setText(R.string.vit_apps_device_name_ing);
        dialogDeviceNameOk.setEnabled(false);

        AppMap map = new AppMap();
        map.put("application", app);
        map.put("control", "device_name_set");
        map.put("device_name", name);
        Http.getInfo(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage manage) {
                int code = manage.getStatus();
                if (0 != code) {
                    status.setText(R.string.vit_apps_device_name_failed);
                } else {
                    // On success the label updates at once, the refresh confirms it from the
                    // server, and the dialog closes. On failure the dialog stays open with an
                    // error line.
                    mAppsDeviceName.setText(name);
                    initData();
                    dialogDeviceName.cancel();
                }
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
     * Keeps the longest prefix whose encoded length is at most 48 bytes. For example, a
     * 50-character ASCII string returns its first 48 characters, and the loop stops at the first
     * character that would cross the limit.
     */
    public String substringByte(String str) {
        StringBuffer newString = new StringBuffer();
        StringBuffer tempString = new StringBuffer();
        for (int i = 0; i < str.toCharArray().length; i++) {
            char c = str.charAt(i);
            tempString.append(c);
            if (new String(tempString).getBytes().length > 48) {
                break;
            } else {
                newString.append(c);
            }
        }
        return new String(newString);
    }

    /**
     * Returns the application identifier sent with every request; onCreate calls it once, before
     * the layout is set.
     */
    abstract String initParameter();
}
