/*
 * Shows the state of a managed music service and its database, and lets the user install it,
 * cancel a download, start, stop, restart, clear the database or uninstall, each by an
 * `Http.getInfo` request whose callback calls `initData` to refresh. `initData` reads the whole
 * state, lays out either the installed panel or the not-installed panel, and schedules its own
 * next run through `handler` and `runnable`. The status code it stores in `mStatus` decides what
 * the buttons send. Every pending request is kept in a `call…` field so `onStop` can cancel it
 * together with the scheduled poll.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoRoon;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonRoon;
import com.melvinix.vitos.storage.PieView;
import com.melvinix.vitos.tools.Tool;

import retrofit2.Call;

/**
 * Roon状态
 * 数据区简略信息
 * 数据库使用空间
 * 数据库文件管理，清理功能
 * Roon启动/停止
 */

public class VitRoonActivity extends VitAudioActivity {

    /**
     * Panel shown while the status is anything other than 0 or 1; its button installs, or cancels
     * a running download.
     */
    private View mNot;
    private TextView mNotStatusTitle;
    private TextView mNotStatus;
    private TextView mNotBtn;

    /**
     * Each request is kept so `onStop` can cancel it if the screen stops before the reply arrives.
     */
    private Call<String> callCancel;
    private Call<String> callInstall;

    /**
     * Info view and controls shown only while the status is 0 or 1.
     */
    private View mRoonWhat;
    private TextView mRoonVersion;
    private TextView mRoonStatus;
    private TextView mRoonBtn1;
    private TextView mRoonBtn2;
    private Call<String> callRoon;
    private Call<String> callRestart;

    /**
     * Built on first use by `showWhat` and then reused.
     */
    private AlertDialog dialogWhat;

    private View mDataLayout;
    private TextView mDataStatus;
    private PieView mDataPie;
    private TextView mDataCapacity;
    private View mDataWhat;

    private Call<String> callClear;
    private Call<String> callUninstall;

    private View audioLayout;

    private View mUninstall;

    /**
     * Last status code from the server. The click handlers read it to choose an action, so it must
     * be current before a button is pressed.
     */
    private int mStatus;

    private Handler handler = new Handler();
    private Runnable runnable;

    /**
     * Set when the loading view has been hidden; null means the next finished request must look it
     * up and hide it.
     */
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_roon);

        showToolbarBack();

        // Polling task. `isActive` comes from the parent activity and stops a queued poll from
        // requesting while the screen is not active.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isActive) initData();
            }
        };
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start refreshes at once, and that refresh restarts the polling chain which
        // `onStop` broke.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request in flight and the queued poll, so no callback updates views after
        // the screen stops.
        if (null != callData) callData.cancel();

        if (null != callInstall) callInstall.cancel();
        if (null != callCancel) callCancel.cancel();
        if (null != callRoon) callRoon.cancel();
        if (null != callRestart) callRestart.cancel();
        if (null != callClear) callClear.cancel();
        if (null != callUninstall) callUninstall.cancel();

        handler.removeCallbacks(runnable);
    }

    /**
     * Status request in flight, cancelled in `onStop`.
     */
    private Call<String> callData;

    private void initData() {
        // Drops any queued poll first, so a refresh started by a button does not leave two polls
        // chained at once.
        handler.removeCallbacks(runnable);

        callData = Http.getInfo("roon", "all", new AppCallback<JsonRoon>() {
            @Override
            public void onSuccess(JsonRoon json) {
                InfoRoon info = json.getRoon();
                mStatus = info.getStatus();
                String message = info.getMessage();

                //下载中 message: 进度
                //错误 message: err_code
                //运行/停止 message: version

                if (0 == mStatus || 1 == mStatus) {
                    // For status 0 and 1 the message holds the version, which is inserted into the
                    // version text.
                    mRoonVersion.setText(String.format(getString(R.string.vit_roon_version), message));

                    if (0 == mStatus) {
                        mRoonStatus.setText(R.string.vit_roon_running);
                        mRoonBtn1.setText(R.string.vit_roon_stop);
                        // Restart is enabled only while running (status 0), not while stopped
                        // (status 1).
                        mRoonBtn2.setEnabled(true);
                    } else {
                        mRoonStatus.setText(R.string.vit_roon_stopped);
                        mRoonBtn1.setText(R.string.vit_roon_start);
                        mRoonBtn2.setEnabled(false);
                    }

                    // A database status of 0 shows the normal text in gray and hides the help
                    // link. Any other value shows the warning in the accent color and reveals the
                    // link that opens the clear dialog.
                    if (0 == info.getDatabase_status()) {//正常
                        mDataWhat.setVisibility(View.GONE);
                        mDataStatus.setText(R.string.vit_roon_ok);
                        mDataStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                    } else {
                        mDataWhat.setVisibility(View.VISIBLE);
                        mDataStatus.setText(R.string.vit_roon_insufficient);
                        mDataStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    }
                    int scale = info.getDatabase_scale();
                    // For a scale of 30 the text receives "30%" and the pie below receives 100 -
                    // 30 = 70.
                    mDataCapacity.setText(String.format(getString(R.string.vit_storage_available), info.getDatabase_available(), scale + "%", info.getDatabase_all()));
                    mDataPie.setData(100 - scale);
                    mDataLayout.setVisibility(View.VISIBLE);

                    boolean showDac = json.isShowDac();
                    // The audio settings section appears only when the reply asks for it, and only
                    // then are its values passed to the parent's `setAudioDat`.
                    audioLayout.setVisibility(showDac ? View.VISIBLE : View.GONE);//是否开启参数调整
                    if (showDac) setAudioDat(json);
                } else {//未安装/未就绪，服务安装中，错误通知
                    // The cases are checked by value, so `default` standing before 6 and 3 changes
                    // nothing. Status 4 and any unknown code take the not-installed branch.
                    // Statuses 6 and 7 write the status line directly instead of going through
                    // `showStatus`.
                    switch (mStatus) {
                        case 2://下载中
                            // With a message of "42" the line shows the downloading title followed
                            // by "42%".
                            showStatus(getString(R.string.vit_roon_downloading), message + "%");
                            mNotBtn.setText(R.string.vit_roon_cancel);
                            break;
                        case 5://error
                            showStatus(getString(R.string.vit_roon_error), getString5(message));
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                        case 7:
                            mNotStatus.setVisibility(View.VISIBLE);
                            mNotStatus.setText(R.string.vit_roon_uninstall_ing_message);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            break;
                        default://未安装
                            // Both arguments are null, so `showStatus` only hides the status line.
                            showStatus(null, null);
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                        case 6:
                            mNotStatus.setVisibility(View.VISIBLE);
                            mNotStatus.setText(R.string.vit_roon_ready);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                            break;
                        case 3:
                            showStatus3(message);
                            break;
                    }

                    // Status 6 clears the title, status 7 shows the uninstalling title, and every
                    // other status here shows the not-installed title.
                    if (6 == mStatus) {
                        mNotStatusTitle.setText(null);
                    } else
                        mNotStatusTitle.setText(7 == mStatus ? R.string.vit_roon_uninstall_ing : R.string.vit_roon_install_not);
                    // While installing (3), ready (6) or uninstalling (7) the button is
                    // `INVISIBLE`, which keeps its space in the layout; for the other statuses it
                    // can be pressed.
                    mNotBtn.setVisibility(3 == mStatus || 6 == mStatus || 7 == mStatus ? View.INVISIBLE : View.VISIBLE);//非安装中，未卸载，没准备好
                }
                // Uninstall is offered only when the server allows it and the service is installed
                // (status 0 or 1).
                mUninstall.setVisibility((info.getUninstall() && (0 == mStatus || 1 == mStatus)) ? View.VISIBLE : View.INVISIBLE);
                mNot.setVisibility((0 == mStatus || 1 == mStatus) ? View.GONE : View.VISIBLE);
                mRoonWhat.setVisibility((0 == mStatus || 1 == mStatus) ? View.VISIBLE : View.GONE);

                // Transient states (2, 3, 6, 7) are polled every second; running, stopped, error
                // and not installed are polled every minute. For example status 2 waits 1000 ms
                // and status 0 waits 60000 ms.
                handler.postDelayed(runnable, (2 == mStatus || 3 == mStatus || 6 == mStatus || 7 == mStatus) ? 1000 : 60 * 1000);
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
                // Only hides the loading view once: after the first finish the cached view makes
                // later finishes skip this. `btnUninstall` sets the field back to null so the
                // refresh after uninstalling hides the view again.
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Maps the sub-code carried by status 3: 301 to 303 show the download line at "0%", 304 and
     * 305 have their own texts, and any other value, unparsable ones included, shows the 306 text.
     * The last three use no title, so `showStatus` draws them in the accent color.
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
     * An empty message gives null, so `showStatus` hides the status line. Codes 501 to 506 get
     * their own texts and anything else falls back to the 507 text.
     */
    private String getString5(String message) {
        if (TextUtils.isEmpty(message)) return null;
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

    private void initView() {
        mNot = findViewById(R.id.vit_roon_not);
        mNotStatusTitle = findViewById(R.id.vit_roon_not_status_title);
        mNotStatus = findViewById(R.id.vit_roon_not_status);
        mNotBtn = findViewById(R.id.vit_roon_not_btn);
        mNotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the request finishes, so a second tap cannot
                // send a duplicate install or cancel.
                mNotBtn.setEnabled(false);
                if (2 == mStatus) {//下载中，取消
                    // Status 2 means a download is running, so the tap cancels it. A reply status
                    // other than 0 only shows a short "Failed" toast.
                    callCancel = Http.getInfo("roon_manage", "install_cancel", new AppCallback<JsonManage>() {
                        @Override
                        public void onSuccess(JsonManage json) {
                            initData();
                            if (0 != json.getStatus())
                                Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            mNotBtn.setEnabled(true);
                        }
                    });
                } else {//安装
                    // Any other status starts an install. Only a reply status of exactly 1 opens
                    // the error dialog; the refresh shows the rest.
                    callInstall = Http.getInfo("roon_manage", "install", new AppCallback<JsonManage>() {
                        @Override
                        public void onSuccess(JsonManage json) {
                            initData();
                            if (1 == json.getStatus())
                                showErrorDialog(getString(R.string.vit_roon_507));
                        }

                        @Override
                        public void onFinish() {
                            mNotBtn.setEnabled(true);
                        }
                    });
                }
            }
        });

        TextView notIntroduce = findViewById(R.id.vit_roon_not_introduce);
        // Replaces the paint flags so the link text is drawn underlined.
        notIntroduce.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        notIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toRoonWeb();
            }
        });

        mRoonWhat = findViewById(R.id.vit_roon_what);
        mRoonWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWhat();
            }
        });
        mRoonVersion = findViewById(R.id.vit_roon_version);
        mRoonStatus = findViewById(R.id.vit_roon_status);
        mRoonBtn1 = findViewById(R.id.vit_roon_btn1);
        mRoonBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends stop while the last status was 0 (running) and start otherwise. A nonzero
                // reply shows the matching failure text with the code inserted.
                callRoon = Http.getInfo("roon_manage", 0 == mStatus ? "stop" : "start", new AppCallback<JsonManage>() {
                    @Override
                    public void onSuccess(JsonManage json) {
                        initData();
                        int status = json.getStatus();

                        if (0 != status) {
                            showErrorDialog(String.format(getString(0 == mStatus ? R.string.vit_roon_stop_failed : R.string.vit_roon_start_failed), status));
                        }
                    }
                });
            }
        });

        mRoonBtn2 = findViewById(R.id.vit_roon_btn2);
        mRoonBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callRestart = Http.getInfo("roon_manage", "restart", new AppCallback<JsonManage>() {
                    @Override
                    public void onSuccess(JsonManage json) {
                        initData();
                        int status = json.getStatus();

                        // A reply status of 0 shows the restart success dialog; any other value
                        // shows the failure text with that code.
                        if (0 == status) {
                            showDialog(getString(R.string.vit_roon_restart_title), getString(R.string.vit_roon_restart_success));
                        } else {
                            showErrorDialog(String.format(getString(R.string.vit_roon_restart_failed), status));
                        }
                    }
                });
            }
        });

        mDataLayout = findViewById(R.id.vit_roon_data);
        mDataStatus = findViewById(R.id.vit_roon_data_status);
        mDataPie = findViewById(R.id.vit_roon_data_pie);
        mDataCapacity = findViewById(R.id.vit_roon_data_capacity);
        mDataWhat = findViewById(R.id.vit_roon_data_what);
        // The warning link and the clear button open the same confirm flow, each with its own
        // dialog layout and button ids.
        mDataWhat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClear(R.layout.dialog_vit_roon_data, R.id.vit_dialog_roon_data_ok, R.id.vit_dialog_roon_data_cancel);
            }
        });
        findViewById(R.id.vit_roon_data_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClear(R.layout.dialog_vit_roon_clear, R.id.vit_dialog_roon_clear_ok, R.id.vit_dialog_roon_clear_cancel);
            }
        });

        mUninstall = findViewById(R.id.vit_roon_uninstall);
        mUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnUninstall();
            }
        });

        audioLayout = findViewById(R.id.vit_roon_audio_layout);
        initAudioView();
    }

    //卸载
    private void btnUninstall() {
        // The dialog must be shown before its window content is replaced, because `setContentView`
        // on the window fills the shown dialog with the custom layout.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_roon_uninstall);
        window.setGravity(Gravity.CENTER);

        final View ok = window.findViewById(R.id.vit_dialog_roon_uninstall_ok);
        final View cancel = window.findViewById(R.id.vit_dialog_roon_uninstall_cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Looked up, since a second confirm finds progress null.
                findViewById(R.id.vit_progress).setVisibility(View.VISIBLE);
                // Clearing the field makes the next finished status refresh look up the loading
                // view again and hide it.
                progress = null;
                callUninstall = Http.getInfo("roon_manage", "uninstall", new AppCallback<JsonBase>() {
                    @Override
                    public void onSuccess(JsonBase json) {
                        // On success the loading view stays until the refresh's `onFinish` hides
                        // it; only `onError` hides it here.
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
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    /**
     * Builds a confirm dialog from the given layout and the ids of its OK and cancel buttons,
     * which must exist in that layout or the listeners cannot be attached.
     */
    private void btnClear(int layout, final int okId, final int cancelId) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(layout);
        window.setGravity(Gravity.CENTER);

        final View ok = window.findViewById(okId);
        final View cancel = window.findViewById(cancelId);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the clear runs, the dialog cannot be dismissed and both buttons are
                // disabled, so the request cannot be sent twice or its dialog closed early.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                ok.setEnabled(false);
                cancel.setEnabled(false);
                toClear(dialog);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
    }

    private void toClear(final AlertDialog dialog) {
        // Sent through `getInfoLong` rather than `getInfo`. The status is refreshed before the
        // outcome dialog is shown.
        callClear = Http.getInfoLong("roon_manage", "clear", new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                initData();
                int status = json.getStatus();
                if (0 == status) {
                    showDialog(getString(R.string.vit_roon_clear_title), getString(R.string.vit_roon_clear_success));
                } else {
                    showErrorDialog(String.format(getString(R.string.vit_roon_clear_failed), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the locked confirm dialog however the request ends, success or failure.
                dialog.cancel();
            }
        });
    }

    /**
     * Builds the help dialog once and reuses it. Later calls only show it again, so listeners and
     * text are set only on first use.
     */
    private void showWhat() {
        if (null == dialogWhat) {
            dialogWhat = new AlertDialog.Builder(context).create();
            dialogWhat.show();
            Window window = dialogWhat.getWindow();
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_roon_what);
            window.setGravity(Gravity.CENTER);

            TextView more = window.findViewById(R.id.vit_dialog_roon_what_more);
            more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toRoonWeb();
                }
            });

            TextView what = window.findViewById(R.id.vit_dialog_roon_what_here);
            // The middle part of the help text becomes a link in the accent color placed between
            // two plain parts. `LinkMovementMethod` is needed for the `ClickableSpan` to receive
            // taps.
            SpannableString spannableString = new SpannableString(getString(R.string.vit_roon_what21));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        // Tries to open the companion app by package name. If that throws, it
                        // opens the store through a `market:` URI, and if that throws too, it
                        // opens the store's web page.
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.roon.mobile");
                        context.startActivity(intent);
                    } catch (Exception el) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.roon.mobile"));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.roon.mobile"));
                            startActivity(intent);
                        }
                    }
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent));
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            what.setText(R.string.vit_roon_what20);
            what.append(spannableString);
            what.append(getString(R.string.vit_roon_what22));
            what.setMovementMethod(LinkMovementMethod.getInstance());

            window.findViewById(R.id.vit_dialog_roon_what_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogWhat.cancel();
                }
            });
        } else dialogWhat.show();
    }

    /**
     * Opens the service's introduction page in whatever app handles an `ACTION_VIEW` web link.
     */
    private void toRoonWeb() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://kb.roonlabs.com/What_is_Roon%3F"));
        startActivity(intent);
    }

    /**
     * An empty or null status hides the line and ignores the title. A status with no title is
     * drawn in the accent color. With a title, the joined text is gray and only the title's
     * characters are bold and black: for the downloading title and "42%" the spans cover 0 up to
     * the title's length, leaving "42%" gray.
     */
    private void showStatus(String title, String status) {
        if (TextUtils.isEmpty(status)) {
            mNotStatus.setVisibility(View.INVISIBLE);
            return;
        }
        mNotStatus.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(title)) {
            mNotStatus.setText(status);
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));

            Spannable allStatus = new SpannableString(title + status);
            StyleSpan titleBold = new StyleSpan(Typeface.BOLD);
            allStatus.setSpan(titleBold, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan black = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack));
            allStatus.setSpan(black, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNotStatus.setText(allStatus);
        }
    }
}
