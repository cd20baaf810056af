/*
 * Shows and controls one of two server apps on the device; the isMinidlna intent extra picks
 * which, and that fixes appId for every request. initData fetches the app's details through
 * Http.getInfoLong. It then fills either the installed panel (status 0 or 1: version, run state,
 * transcode settings, device name, disk, USB and database storage) or the not-installed panel.
 * Afterwards it reposts itself on the shared handler, after one second while a quick state holds
 * and after sixty seconds otherwise. Button handlers send control requests with the same appId and
 * most of them call initData again when they finish. onStart starts the refresh loop, and onStop
 * cancels the stored calls and the posted runnables.
 */
package com.melvinix.vitos.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterAppsUsb;
import com.melvinix.vitos.adapter.FullyLinearLayoutManager;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoAppsDetails;
import com.melvinix.vitos.info.InfoAppsStorage;
import com.melvinix.vitos.info.InfoAppsUsb;
import com.melvinix.vitos.info.InfoAppsUsbChildren;
import com.melvinix.vitos.json.JsonApps;
import com.melvinix.vitos.json.JsonBase;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.storage.ProgressView;
import com.melvinix.vitos.tools.Tool;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Uses isActive, context, showToolbarBack, showDialog and showErrorDialog without declaring them,
 * so they come from VitHttpActivity; all requests go through Http.getInfoLong with an AppCallback
 * whose onStart, onSuccess, onError and onFinish hooks are overridden below.
 */
public class VitMinimserverActivity extends VitHttpActivity {

    /**
     * Read once in onCreate from the intent and never changed; it picks appId, the texts, which
     * layout parts are shown, and which keys showTranscodeData parses.
     */
    private boolean isMinidlna;
    /**
     * Only decides whether the disk total shows getSize_show or getSize.
     */
    private boolean isZ1Plus;
    /**
     * Reset to false at the start of every initData and set again only by the reply (disk status
     * 2, or app status 2, 3, 6 or 7); it chooses the 1000 ms or 60000 ms delay before the next
     * refresh.
     */
    private boolean isQuick;
    /**
     * The rescan button is shown when either flag is true; rescanBySdb is true only when the sdb
     * database reports status 0, and rescanByUsb only when the USB list is non-empty.
     */
    private boolean rescanBySdb, rescanByUsb;
    /**
     * Kept so onStop can cancel requests still in flight; each field holds only the latest request
     * of its kind, since a new click overwrites it.
     */
    private Call<String> callData, callDlnaStatus, callInstall, callRoon, callRestart, callRescan, callFormat, callClear, callUninstall;
    /**
     * runnable reruns initData and runnableDlnaStatus reruns getDlnaStatus; both do nothing when
     * isActive is false, so a post that fires late does no work.
     */
    private Runnable runnable, runnableDlnaStatus;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity, and the runnables touch views on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Either "minidlna" or "minimserver"; sent as the "application" value of every request and
     * used to pick the matching block from JsonApps.
     */
    private String appId;
    /**
     * Last app status received by initData. The button handlers read it to choose their control
     * string and message (stop or start, install or install_cancel), so it reflects the last
     * completed refresh, not the live state.
     */
    private int mStatus;

    /**
     * progress is null until the first successful refresh finds the overlay and hides it;
     * btnUninstall sets it back to null so the next success or uninstall error hides the overlay
     * again.
     */
    private View progress, mNot;
    private TextView mNotStatusTitle, mNotStatus, mNotBtn;
    private TextView mAppsDeviceName, mAppsVersion, mAppsStatus, mAppsRestart, mAppsStart;
    private View mAppsWhat, mAppsUninstall;
    private TextView mTranscodeExpert, mTranscodePcm, mTranscodeDsf, mTranscodeDff;
    private View mTranscodeBtn, mDeviceEdit;
    private TextView mDiskTotal, mDiskStatus, mDiskCapacity;
    private ProgressView mDiskProgress;
    private View mUsbLine;
    private View mUsbTitle;
    private TextView mDatabaseStatus, mDatabaseCapacity;
    private ProgressView mDatabaseProgress;
    /**
     * mDiskNot is shown instead of the disk details when there is no sdb database; mDiskFormat is
     * shown only when that database is present with a status other than 0.
     */
    private View mDiskNot, mBtnRescan, mDiskFormat;
    /**
     * Found only when isMinidlna is false, and setMinimserverStatus is only reached on that path,
     * either from initData or from getDlnaStatus.
     */
    private TextView mServerStatus;

    private RecyclerView mUsbRecycler;
    private AdapterAppsUsb mUsbAdapter;

    /**
     * Built on the first btnEditDeviceName call and reused; the edit, status and OK views below
     * belong to it and stay null until then.
     */
    private Dialog dialogDeviceName;
    private TextView dialogDeviceNameStatus;
    private EditText dialogDeviceNameEdit;
    private View dialogDeviceNameOk;

    /**
     * Built on the first showWhat call; later calls only show it again.
     */
    private AlertDialog dialogWhat;

    /**
     * The position of a radio id in this array is the "select" value sent in vitos_usb_status_set,
     * and it is also the preselected index that showUsbSettingDialog derives from the partition
     * status.
     */
    private int[] usbSettingIds = new int[]{
            R.id.vit_minimserver_usb_setting0,
            R.id.vit_minimserver_usb_setting1,
            R.id.vit_minimserver_usb_setting2};

    /**
     * Holds the last transcode string, from the server reply or from the transcode screen's
     * result; it is passed back to that screen when it is opened.
     */
    private String transcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras must be read before initView, because initView chooses texts, icons and
        // visible sections from isMinidlna.
        isMinidlna = intent.getBooleanExtra("isMinidlna", false);
        isZ1Plus = intent.getBooleanExtra("isZ1Plus", false);
        appId = isMinidlna ? "minidlna" : "minimserver";

        setContentView(R.layout.activity_vit_minimserver);

        initView();

        // Both runnables are created once here, so handler.removeCallbacks can find and drop the
        // exact instances posted earlier.
        runnable = () -> {
            if (isActive) initData();
        };

        runnableDlnaStatus = () -> {
            if (isActive) getDlnaStatus();
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen becomes visible a fresh refresh loop starts; initData removes any
        // pending runnable first, so two loops are never posted.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every stored request so its callback does not update the views after the screen
        // is hidden.
        if (callData != null) callData.cancel();
        if (callDlnaStatus != null) callDlnaStatus.cancel();
        if (callInstall != null) callInstall.cancel();
        if (callRoon != null) callRoon.cancel();
        if (callRestart != null) callRestart.cancel();
        if (callRescan != null) callRescan.cancel();
        if (callClear != null) callClear.cancel();
        if (callUninstall != null) callUninstall.cancel();
        // Removing both runnables stops the 1 s or 60 s refresh loop and the 100 ms status poll
        // until onStart runs again.
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(runnableDlnaStatus);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // The request code is not checked. Only a result code of 2020 with a non-empty "tran"
        // extra updates the display, and it does so at once, before the next refresh replaces it
        // with the server's value.
        if (2020 == result && data != null) {
            String tran = data.getStringExtra("tran");
            if (!TextUtils.isEmpty(tran)) {
                transcode = tran;
                showTranscodeData(transcode);
            }
        }
    }

    private void initData() {
        // Drops any pending refresh, so a call from a button and a call from the timer never leave
        // two refreshes scheduled.
        handler.removeCallbacks(runnable);
        isQuick = false;
        // The reply holds a block for each app; only the block matching isMinidlna is read.
        callData = Http.getInfoLong("application", appId, new AppCallback<JsonApps>() {
            @Override
            public void onSuccess(JsonApps apps) {
                InfoAppsDetails appDetails;
                if (isMinidlna) {
                    appDetails = apps.getMinidlna();
                } else {
                    appDetails = apps.getMinimserver();
                }

                mStatus = appDetails.getStatus();
                String message = appDetails.getMessage();
                // Statuses 0 and 1 fill the installed panel; every other status fills the
                // not-installed panel in the else branch.
                if (0 == mStatus || 1 == mStatus) {
                    mAppsVersion.setText(String.format(getString(R.string.vit_roon_version), message));
                    // Status 0 shows running, labels the start button "stop" and enables restart;
                    // status 1 does the reverse and disables restart.
                    if (mStatus == 0) {
                        mAppsStatus.setText(R.string.vit_roon_running);
                        mAppsStart.setText(R.string.vit_roon_stop);
                        mAppsRestart.setEnabled(true);
                    } else {
                        mAppsStatus.setText(R.string.vit_roon_stopped);
                        mAppsStart.setText(R.string.vit_roon_start);
                        mAppsRestart.setEnabled(false);
                    }

                    // Only this variant has a server-status row. While running, it polls the
                    // status through getDlnaStatus; when stopped, it shows the stopped text
                    // directly with status 1.
                    if (!isMinidlna) {
                        if (mStatus == 0) {
                            getDlnaStatus();
                        } else {
                            setMinimserverStatus(1);
                        }
                        mDeviceEdit.setEnabled(mStatus == 0);
                        mTranscodeBtn.setEnabled(mStatus == 0);
                    }
                    // Rescan is enabled only while the app runs; whether the button is visible at
                    // all is decided further down.
                    mBtnRescan.setEnabled(mStatus == 0);

                    transcode = appDetails.getTranscode();
                    showTranscodeData(transcode);
                    mAppsDeviceName.setText(appDetails.getDevice_name());

                    // A missing sdb database and one with status 5 get the same treatment: all
                    // disk details are hidden and rescanBySdb is cleared.
                    InfoAppsStorage sdbDatabase = appDetails.getSdb_database();
                    if (sdbDatabase == null) {
                        showDiskNot();
                    } else {
                        int status = sdbDatabase.getStatus();
                        if (5 == status) {
                            showDiskNot();
                        } else {
                            mDiskNot.setVisibility(GONE);
                            mDiskTotal.setVisibility(VISIBLE);
                            mDiskStatus.setVisibility(VISIBLE);
                            // isZ1Plus picks which size field fills the total line.
                            mDiskTotal.setText(spannableString(R.string.vit_minimserver_disk_total, isZ1Plus ? sdbDatabase.getSize_show() : sdbDatabase.getSize()));

                            // Status 0 shows the OK text with the capacity bar and hides the
                            // format button; any other status shows a red warning and the format
                            // button instead.
                            if (status == 0) {
                                mDiskStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                mDiskStatus.setText(spannableString(R.string.vit_format_status, R.string.vit_roon_ok));

                                String ratio = sdbDatabase.getRatio();

                                // The bar is filled with 100 minus the integer Tool.getInt returns
                                // for ratio; for example, a ratio giving 30 fills the bar to 70.
                                mDiskProgress.setProgress(100 - Tool.getInt(ratio));
                                // vit_storage_available2 takes available, ratio and all in that
                                // order with ratio passed bare, while the database line below
                                // appends "%" itself and uses vit_storage_available.
                                String capacity = String.format(getString(R.string.vit_storage_available2),
                                        sdbDatabase.getAvailable(), ratio, sdbDatabase.getAll());
                                mDiskCapacity.setText(spannableString(R.string.vit_roon_capacity, capacity));

                                mDiskProgress.setVisibility(VISIBLE);
                                mDiskCapacity.setVisibility(VISIBLE);
                                mDiskFormat.setVisibility(GONE);

                                rescanBySdb = true;
                            } else {
                                // Status 2 shows the formatting text, disables the format button
                                // and forces the 1 s refresh; other non-zero statuses show the
                                // format prompt with the button enabled.
                                if (2 == status) isQuick = true;

                                mDiskStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                mDiskStatus.setText(2 == status ? R.string.vit_format_formatting : R.string.vit_minimserver_disk_format);
                                mDiskFormat.setEnabled(2 != status);

                                mDiskProgress.setVisibility(GONE);
                                mDiskCapacity.setVisibility(GONE);
                                mDiskFormat.setVisibility(VISIBLE);

                                rescanBySdb = false;
                            }
                        }
                    }

                    // An empty list hides the USB divider, title and list together; the list goes
                    // to the adapter either way, so stale rows are replaced.
                    ArrayList<InfoAppsUsb> usbDatabase = appDetails.getUsb_database();
                    mUsbLine.setVisibility(usbDatabase.isEmpty() ? GONE : VISIBLE);
                    mUsbTitle.setVisibility(usbDatabase.isEmpty() ? GONE : VISIBLE);
                    mUsbRecycler.setVisibility(usbDatabase.isEmpty() ? GONE : VISIBLE);
                    mUsbAdapter.setList(usbDatabase);

                    rescanByUsb = !usbDatabase.isEmpty();
                    // For example, with no usable sdb database and one USB entry, rescanByUsb
                    // alone keeps the button visible.
                    mBtnRescan.setVisibility((rescanBySdb || rescanByUsb) ? VISIBLE : GONE);

                    // When the reply has no sda4 database, the database views keep whatever they
                    // showed before.
                    InfoAppsStorage sda4Database = appDetails.getSda4_database();
                    if (sda4Database != null) {
                        int dbStatus = sda4Database.getStatus();
                        // Status 0 shows the OK text and any other value shows the insufficient
                        // text; the bar uses the same 100 minus ratio rule as the disk.
                        mDatabaseStatus.setText(spannableString(R.string.vit_format_status,
                                dbStatus == 0 ? R.string.vit_roon_ok : R.string.vit_roon_insufficient));

                        String dbRatio = sda4Database.getRatio();

                        mDatabaseProgress.setProgress(100 - Tool.getInt(dbRatio));
                        String capacity = String.format(getString(R.string.vit_storage_available),
                                sda4Database.getAvailable(), dbRatio + "%", sda4Database.getAll());
                        mDatabaseCapacity.setText(spannableString(R.string.vit_roon_capacity, capacity));
                    }
                } else {
                    // Not installed, or an install / uninstall is in progress
                    switch (mStatus) {
                        // The message is shown as a percentage, and the button turns into cancel;
                        // btnInstall then sends install_cancel because mStatus is 2.
                        case 2:
                            showStatus(getString(R.string.vit_roon_downloading), message + "%");
                            mNotBtn.setText(R.string.vit_roon_cancel);
                            break;
                        // The numeric message code is turned into text by showStatus3.
                        case 3:
                            showStatus3(message);
                            break;
                        // getError5 maps the code to text; an empty message gives null, which
                        // makes showStatus hide the line.
                        case 5:
                            showStatus(getString(R.string.vit_roon_error), getError5(message));
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                        // Shows the ready text in gray; the title is cleared below and the button
                        // hidden.
                        case 6:
                            mNotStatus.setVisibility(VISIBLE);
                            mNotStatus.setText(R.string.vit_roon_ready);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                            break;
                        // Shows the variant's uninstall text in the accent color; the title
                        // becomes the uninstalling text below.
                        case 7:
                            mNotStatus.setVisibility(VISIBLE);
                            mNotStatus.setText(isMinidlna ? R.string.vit_minidlna_uninstall : R.string.vit_minimserver_uninstall);
                            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            break;
                        // A null text makes showStatus hide the status line, leaving only the
                        // install button.
                        default:
                            showStatus(null, null);
                            mNotBtn.setText(R.string.vit_roon_install);
                            break;
                    }

                    if (6 == mStatus) {
                        mNotStatusTitle.setText(null);
                    } else {
                        mNotStatusTitle.setText(7 == mStatus ? R.string.vit_roon_uninstall_ing : R.string.vit_roon_install_not);
                    }
                    // INVISIBLE rather than GONE keeps the button's space in the layout for
                    // statuses 3, 6 and 7.
                    mNotBtn.setVisibility((3 != mStatus && 6 != mStatus && 7 != mStatus) ? VISIBLE : View.INVISIBLE);
                }

                // Uninstall and the info button appear only when installed, and the not-installed
                // panel only otherwise; uninstall keeps its space when hidden.
                mAppsUninstall.setVisibility((mStatus == 0 || 1 == mStatus) ? VISIBLE : View.INVISIBLE);
                mAppsWhat.setVisibility((mStatus == 0 || 1 == mStatus) ? VISIBLE : GONE);
                mNot.setVisibility((mStatus == 0 || 1 == mStatus) ? GONE : VISIBLE);

                // These in-progress statuses need fast polling. For example, status 2 schedules
                // the next refresh after 1000 ms, while a running app with a healthy disk waits
                // 60000 ms.
                if (2 == mStatus || 3 == mStatus || 6 == mStatus || 7 == mStatus) {
                    isQuick = true;
                }
                handler.postDelayed(runnable, isQuick ? 1000 : 60000);

                // The overlay is looked up and hidden only when progress is null, which happens on
                // the first success and after an uninstall is confirmed.
                if (progress == null) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(GONE);
                }
            }

            // A failed refresh is tried again a second later, and its success hides the overlay.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                handler.postDelayed(runnable, 1000);
            }

            // Lives inside the callback and is used for both the null and status-5 cases; clearing
            // rescanBySdb leaves the rescan button's visibility to the USB list alone.
            private void showDiskNot() {
                mDiskNot.setVisibility(VISIBLE);
                mDiskTotal.setVisibility(GONE);
                mDiskStatus.setVisibility(GONE);
                mDiskProgress.setVisibility(GONE);
                mDiskCapacity.setVisibility(GONE);
                mDiskFormat.setVisibility(GONE);
                rescanBySdb = false;
            }
        });
    }

    private void getDlnaStatus() {
        // Drops a pending poll so only one status request chain runs at a time.
        handler.removeCallbacks(runnableDlnaStatus);
        // Status 2 maps to the loading text in setMinimserverStatus, so the row shows that text
        // while the request is in flight.
        setMinimserverStatus(2);

        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        appMap.put("control", "vitos_dlna_status");

        callDlnaStatus = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                int status = jsonManage.getStatus();
                setMinimserverStatus(status);

                // A reply of 2 schedules another poll after 100 ms, so polling continues until the
                // server answers another status; nothing reposts after an error.
                if (2 == status) {
                    handler.postDelayed(runnableDlnaStatus, 100);
                }
            }
        });
    }

    /**
     * 0 shows running, 1 shows stopped, and any other value shows vit_import_failed_loading. The
     * prefix is colored vitBlack and the rest keeps the view's color; for example, 1 gives the
     * status label followed by the stopped text.
     */
    private void setMinimserverStatus(int status) {
        String before = getString(R.string.vit_format_status);
        String after = getString(status == 0 ? R.string.vit_roon_running : 1 == status ? R.string.vit_roon_stopped : R.string.vit_import_failed_loading);
        Spannable text = new SpannableString(before + after);
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, before.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        mServerStatus.setText(text);
    }

    private void showTranscodeData(String data) {
        String uPcm, uDsd, uDff;
        // Each value defaults to "0", so a missing key, or an empty or null string, displays
        // through transcodeFormat's "0" text.
        uPcm = uDsd = uDff = "0";

        if (!TextUtils.isEmpty(data)) {
            // This variant reads "pcm=" and "dsd=" pairs separated by "&". For example,
            // "pcm=1&dsd=2" gives uPcm "1" and uDsd "2".
            if (isMinidlna) {
                String[] ds = data.split("&");
                for (String d : ds) {
                    if (d.startsWith("pcm=")) {
                        uPcm = d.substring(4);
                    } else if (d.startsWith("dsd=")) {
                        uDsd = d.substring(4);
                    }
                }
            } else if (data.startsWith("expert=")) {
                data = data.substring(7);
                data = String.format(getString(R.string.vit_minimserver_transcode_stream), data);
                mTranscodeExpert.setText(spannableString(R.string.vit_minimserver_transcode_expert, data));
                mTranscodeExpert.setVisibility(VISIBLE);
                mTranscodePcm.setVisibility(GONE);
                mTranscodeDsf.setVisibility(GONE);
                mTranscodeDff.setVisibility(GONE);
                return;
            } else {
                // The other variant reads pcm, dsf and dff. For example, "pcm=2&dff=1" gives uPcm
                // "2", uDsd "0" and uDff "1"; the dsf value is stored in uDsd.
                String[] ds = data.split("&");
                for (String d : ds) {
                    if (d.startsWith("pcm=")) {
                        uPcm = d.substring(4);
                    } else if (d.startsWith("dsf=")) {
                        uDsd = d.substring(4);
                    } else if (d.startsWith("dff=")) {
                        uDff = d.substring(4);
                    }
                }
            }
        }

        mTranscodePcm.setText(spannableString(R.string.vit_minimserver_transcode_pcm, transcodeFormat(uPcm)));
        mTranscodePcm.setVisibility(VISIBLE);
        mTranscodeExpert.setVisibility(GONE);

        mTranscodeDsf.setVisibility(VISIBLE);
        // One variant shows a single dsd line and hides the dff line; the other labels the uDsd
        // line as dsf and shows dff as well.
        if (isMinidlna) {
            mTranscodeDsf.setText(spannableString(R.string.vit_minimserver_transcode_dsd, transcodeFormat(uDsd)));
            mTranscodeDff.setVisibility(GONE);
        } else {
            mTranscodeDsf.setText(spannableString(R.string.vit_minimserver_transcode_dsf, transcodeFormat(uDsd)));
            mTranscodeDff.setText(spannableString(R.string.vit_minimserver_transcode_dff, transcodeFormat(uDff)));
            mTranscodeDff.setVisibility(VISIBLE);
        }
    }

    /**
     * "0" and "2" have fixed texts. "1" shows the transcode_2 text in one variant and transcode_1
     * in the other.
     */
    private String transcodeFormat(String data) {
        if (TextUtils.equals("0", data)) {
            return getString(R.string.vit_minimserver_transcode_0);
        } else if (TextUtils.equals("1", data)) {
            return getString(isMinidlna ? R.string.vit_minimserver_transcode_2 : R.string.vit_minimserver_transcode_1);
        } else if (TextUtils.equals("2", data)) {
            return getString(R.string.vit_minimserver_transcode_2);
        } else {
            // Any other value must have at least two ";"-separated parts, because ds[1] is read.
            // The second part is the rate, and short forms get their decimal: "24;176" formats
            // transcode_31 with "176.4" and "24".
            String[] ds = data.split(";");
            String select = ds[1];
            if (TextUtils.equals("44", select)) {
                select = "44.1";
            } else if (TextUtils.equals("88", select)) {
                select = "88.2";
            } else if (TextUtils.equals("176", select)) {
                select = "176.4";
            } else if (TextUtils.equals("352", select)) {
                select = "352.8";
            }
            return String.format(getString(R.string.vit_minimserver_transcode_31), select, ds[0]);
        }
    }

    private void initView() {
        TextView serviceName = findViewById(R.id.title);
        // The title, intro block, icons and license link all depend on isMinidlna, which onCreate
        // has already read.
        serviceName.setText(isMinidlna ? R.string.vit_apps_minidlna : R.string.vit_apps_minimserver);

        showToolbarBack();

        mNot = findViewById(R.id.vit_apps_not);
        findViewById(R.id.vit_apps_not_minimserver).setVisibility(isMinidlna ? GONE : VISIBLE);
        findViewById(R.id.vit_apps_not_minidlna).setVisibility(isMinidlna ? VISIBLE : GONE);

        mNotStatusTitle = findViewById(R.id.vit_apps_not_status_title);
        mNotStatus = findViewById(R.id.vit_apps_not_status);
        mNotBtn = findViewById(R.id.vit_apps_not_btn);
        mNotBtn.setOnClickListener(v -> btnInstall());

        // The same icon is set on both the not-installed and the installed panel.
        int iconId = isMinidlna ? R.mipmap.vit_minidlna : R.mipmap.vit_minimserver;
        ((ImageView) findViewById(R.id.vit_apps_not_icon)).setImageResource(iconId);
        ((ImageView) findViewById(R.id.vit_apps_icon)).setImageResource(iconId);

        mAppsWhat = findViewById(R.id.vit_apps_what);
        mAppsWhat.setOnClickListener(v -> showWhat());
        mAppsUninstall = findViewById(R.id.vit_apps_uninstall);
        mAppsUninstall.setOnClickListener(v -> btnUninstall());
        mAppsVersion = findViewById(R.id.vit_apps_version);
        mAppsStatus = findViewById(R.id.vit_apps_status);
        mAppsStart = findViewById(R.id.vit_apps_btn_start);
        mAppsStart.setOnClickListener(v -> btnStart());
        mAppsRestart = findViewById(R.id.vit_apps_btn_restart);
        mAppsRestart.setOnClickListener(v -> btnRestart());
        mAppsDeviceName = findViewById(R.id.vit_apps_device);

        mTranscodeBtn = findViewById(R.id.vit_minimserver_transcode_btn);
        // Opens the transcode screen with request code 2020 and the current transcode string;
        // onActivityResult reads its reply.
        mTranscodeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(context, VitMinimserverTranscodeActivity.class);
            intent.putExtra("isMinidlna", isMinidlna);
            intent.putExtra("transcode", transcode);
            startActivityForResult(intent, 2020);
        });
        mTranscodeExpert = findViewById(R.id.vit_minimserver_transcode_expert);
        mTranscodePcm = findViewById(R.id.vit_minimserver_transcode_pcm);
        mTranscodeDsf = findViewById(R.id.vit_minimserver_transcode_dsf);
        mTranscodeDff = findViewById(R.id.vit_minimserver_transcode_dff);

        mDeviceEdit = findViewById(R.id.vit_apps_device_edit);
        mDeviceEdit.setOnClickListener(v -> btnEditDeviceName());

        mDiskNot = findViewById(R.id.vit_minimserver_disk_not);
        mDiskTotal = findViewById(R.id.vit_minimserver_disk_total);
        mDiskStatus = findViewById(R.id.vit_minimserver_disk_status);
        mDiskProgress = findViewById(R.id.vit_minimserver_disk_progress);
        mDiskCapacity = findViewById(R.id.vit_minimserver_disk_capacity);

        mDatabaseStatus = findViewById(R.id.vit_minimserver_database_status);
        mDatabaseProgress = findViewById(R.id.vit_minimserver_database_progress);
        mDatabaseCapacity = findViewById(R.id.vit_minimserver_database_capacity);

        mUsbLine = findViewById(R.id.vit_minimserver_usb_line);
        mUsbTitle = findViewById(R.id.vit_minimserver_usb_title);
        mUsbRecycler = findViewById(R.id.vit_minimserver_usb_recycler);
        // Nested scrolling is turned off so the list moves with the enclosing page instead of
        // scrolling by itself.
        mUsbRecycler.setLayoutManager(new FullyLinearLayoutManager(context));
        mUsbRecycler.setNestedScrollingEnabled(false);
        // A row click passes the drive and the chosen partition to showUsbSettingDialog.
        mUsbAdapter = new AdapterAppsUsb(this::showUsbSettingDialog);
        mUsbRecycler.setAdapter(mUsbAdapter);

        mBtnRescan = findViewById(R.id.vit_minimserver_disk_rescan);
        mBtnRescan.setOnClickListener(v -> btnRescan());

        mDiskFormat = findViewById(R.id.vit_minimserver_disk_format);
        mDiskFormat.setOnClickListener(v ->
                startActivity(new Intent(context, VitFormatActivity.class)));
        findViewById(R.id.vit_minimserver_database_skipped).setOnClickListener(v ->
                startActivity(new Intent(context, VitMinimserverSkippedActivity.class)));
        findViewById(R.id.vit_minimserver_database_clear).setOnClickListener(v -> btnClear());

        if (isMinidlna) {
            findViewById(R.id.vit_apps_not_minidlna_license).setOnClickListener(v -> btnLicense());

            // Moves the child at index 6 of vit_apps_have to index 5 for this variant. Any
            // exception, such as the one from removeViewAt when there are fewer than seven
            // children, is ignored and leaves the order unchanged.
            try {
                LinearLayout haveList = findViewById(R.id.vit_apps_have);
                View have = haveList.getChildAt(6);
                haveList.removeViewAt(6);
                haveList.addView(have, 5);
            } catch (Exception ignored) {
            }
        } else {
            // The sentence is built from three strings, with a tap target on the middle one that
            // opens the license page.
            TextView not = findViewById(R.id.vit_apps_not_minimserver_license);
            SpannableString spStr = new SpannableString(getString(R.string.vit_minimserver_introduce3));
            ClickableSpan clickable = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    btnLicense();
                }
            };
            spStr.setSpan(clickable, 0, spStr.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            not.setText(R.string.vit_minimserver_introduce2);
            not.append(spStr);
            not.append(getString(R.string.vit_minimserver_introduce31));
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            not.setMovementMethod(LinkMovementMethod.getInstance());

            // The server-status row and the skipped-files button are shown only in this variant.
            findViewById(R.id.vit_minimserver_server_layout).setVisibility(VISIBLE);
            mServerStatus = findViewById(R.id.vit_minimserver_server_status);

            findViewById(R.id.vit_minimserver_database_skipped).setVisibility(VISIBLE);
        }
    }

    private void showUsbSettingDialog(InfoAppsUsb infoAppsUsb, InfoAppsUsbChildren info) {
        // The dialog is shown before getWindow so the window exists when its content is set; a
        // null window cancels the dialog and returns.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            dialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_apps_usb);
        window.setGravity(Gravity.CENTER);

        ((TextView) window.findViewById(R.id.vit_apps_usb_model)).setText(infoAppsUsb.getModel());

        TextView partition = window.findViewById(R.id.vit_apps_usb_partition);
        String partitionStr = context.getString(R.string.vit_dlna_usb_partition);
        // The partition line is formatted from the index, the label and the file-system size in
        // that order.
        partition.setText(String.format(partitionStr, info.getIndex(), info.getLabel(context), info.getFssize()));

        TextView uuid = window.findViewById(R.id.vit_apps_usb_uuid);
        uuid.setText(R.string.vit_dlna_usb_uuid);
        uuid.append(info.getUuid());

        ((TextView) window.findViewById(R.id.vit_apps_usb_current)).setText(info.getStatusStr(context));

        // Partition statuses 1 or 2 preselect the second radio button, 3 or 4 the third, and any
        // other status the first.
        int settingType = 0;
        int status = info.getStatus();
        if (1 == status || 2 == status) {
            settingType = 1;
        } else if (3 == status || 4 == status) {
            settingType = 2;
        }

        View btnCancel = window.findViewById(R.id.vit_apps_usb_cancel);
        View btnOk = window.findViewById(R.id.vit_apps_usb_ok);
        RadioGroup radio = window.findViewById(R.id.vit_minimserver_usb_setting);
        radio.check(usbSettingIds[settingType]);
        TextView tIng = window.findViewById(R.id.vit_minimserver_usb_ing);

        btnOk.setOnClickListener(v -> {
            AppMap appMap = new AppMap();
            appMap.put("application", appId);
            // The checked id is mapped back to its array index; if no id matches, select stays 0.
            int checkedId = radio.getCheckedRadioButtonId();
            int select = 0;
            for (int i = 0; i < usbSettingIds.length; i++) {
                if (checkedId == usbSettingIds[i]) {
                    select = i;
                    break;
                }
            }
            // The request names both the drive (ptuuid and serial) and the partition (uuid) along
            // with the chosen index.
            appMap.put("control", "vitos_usb_status_set");
            appMap.put("select", select);
            appMap.put("ptuuid", infoAppsUsb.getPtuuid());
            appMap.put("serial", infoAppsUsb.getSerial());
            appMap.put("uuid", info.getUuid());
            Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
                @Override
                public void onStart() {
                    super.onStart();
                    btnOk.setEnabled(false);
                    btnCancel.setEnabled(false);
                    tIng.setText(R.string.vit_dlna_usb_applying);
                    tIng.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                    tIng.setVisibility(VISIBLE);
                    for (int i = 0; i < radio.getChildCount(); i++) {
                        radio.getChildAt(i).setEnabled(false);
                    }
                }

                @Override
                public void onSuccess(JsonManage jsonManage) {
                    // On status 0 the page refreshes and the dialog closes. Any other status
                    // leaves the dialog open with the server's message in red, so the user can try
                    // again.
                    if (jsonManage.getStatus() == 0) {
                        initData();
                        tIng.setVisibility(View.INVISIBLE);
                        dialog.cancel();
                    } else {
                        tIng.setText(String.format(getString(R.string.vit_dlna_usb_failed), jsonManage.getMessage()));
                        tIng.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // A transport error shows the numeric code in the same failed text.
                    tIng.setText(String.format(getString(R.string.vit_dlna_usb_failed), String.valueOf(code)));
                    tIng.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                }

                @Override
                public void onFinish() {
                    // Unlocks every control after success, failure or error, so a dialog that
                    // stays open can be used again.
                    super.onFinish();
                    btnOk.setEnabled(true);
                    btnCancel.setEnabled(true);
                    for (int i = 0; i < radio.getChildCount(); i++) {
                        radio.getChildAt(i).setEnabled(true);
                    }
                }
            });
        });

        btnCancel.setOnClickListener(v -> dialog.cancel());
    }

    private void btnInstall() {
        // The button stays disabled until the request finishes, so one click sends one request.
        mNotBtn.setEnabled(false);

        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        // While mStatus is 2, the same button cancels the install instead of starting it.
        appMap.put("control", 2 == mStatus ? "install_cancel" : "install");

        callInstall = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                // initData only starts a request, so mStatus below still holds the value from the
                // last completed refresh, the one that chose the control.
                initData();

                int status = jsonManage.getStatus();
                // A non-zero reply shows "Failed", except when cancelling (mStatus 2) and the
                // reply is 2 or 3.
                if (status != 0 &&
                        (!(2 == mStatus && (2 == status || 3 == status)))) {
                    Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                mNotBtn.setEnabled(true);
            }
        });
    }

    private void btnStart() {
        mAppsStart.setEnabled(false);
        // Remembers whether restart was enabled before both buttons are locked for the request.
        boolean restart = mAppsRestart.isEnabled();
        mAppsRestart.setEnabled(false);

        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        // A running app (mStatus 0) is stopped and any other installed state is started.
        appMap.put("control", mStatus == 0 ? "stop" : "start");

        callRoon = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                int status = jsonManage.getStatus();
                if (status != 0) {
                    int stopFailed = isMinidlna ? R.string.vit_minidlna_stop_failed : R.string.vit_minimserver_stop_failed;
                    int startFailed = isMinidlna ? R.string.vit_minidlna_start_failed : R.string.vit_minimserver_start_failed;
                    // The failure text matches the attempted action, start when mStatus is not 0,
                    // and is formatted with the returned status.
                    showErrorDialog(String.format(getString(mStatus != 0 ? startFailed : stopFailed), status));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mAppsStart.setEnabled(true);
                // Restart is set to the opposite of its earlier state, because a stop leaves
                // nothing to restart and a start makes restart possible; the initData that follows
                // sets it again from the new status.
                mAppsRestart.setEnabled(!restart);
                initData();
            }
        });
    }

    private void btnRestart() {
        mAppsStart.setEnabled(false);
        // Both buttons stay locked until onFinish, which unlocks them and refreshes.
        mAppsRestart.setEnabled(false);

        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        appMap.put("control", "restart");

        callRestart = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                int status = jsonManage.getStatus();
                // Status 0 shows the variant's success dialog; anything else shows its failure
                // text with the status number.
                if (status == 0) {
                    int title = isMinidlna ? R.string.vit_minidlna_restart_title : R.string.vit_minimserver_restart_title;
                    int msg = isMinidlna ? R.string.vit_minidlna_restart_success : R.string.vit_minimserver_restart_success;
                    showDialog(getString(title), getString(msg));
                } else {
                    int failed = isMinidlna ? R.string.vit_minidlna_restart_failed : R.string.vit_minimserver_restart_failed;
                    showErrorDialog(String.format(getString(failed), status));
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
        // Shown first so getWindow returns the window that receives the custom layout; a null
        // window cancels the dialog.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            dialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_roon_uninstall);
        window.setGravity(Gravity.CENTER);

        ((TextView) window.findViewById(R.id.vit_apps_uninstall_message)).setText(
                isMinidlna ? R.string.vit_minidlna_uninstall_hint : R.string.vit_minimserver_uninstall_hint);

        window.findViewById(R.id.vit_dialog_roon_uninstall_ok).setOnClickListener(v -> {
            dialog.cancel();

            // After the overlay is shown, progress is set to null. That makes the next successful
            // refresh, or an error, look the overlay up again and hide it. The overlay is looked
            // up, since a second confirm finds progress null.
            findViewById(R.id.vit_progress).setVisibility(VISIBLE);
            progress = null;

            AppMap appMap = new AppMap();
            appMap.put("application", appId);
            appMap.put("control", "uninstall");
            // A successful reply starts a refresh, whose success hides the overlay through the
            // progress check in initData.
            callUninstall = Http.getInfoLong(appMap, new AppCallback<JsonBase>() {
                @Override
                public void onSuccess(JsonBase jsonBase) {
                    initData();
                }

                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // On a transport error no refresh is started, so the overlay is hidden here.
                    if (progress == null) {
                        progress = findViewById(R.id.vit_progress);
                        progress.setVisibility(GONE);
                    }
                }
            });
        });
        window.findViewById(R.id.vit_dialog_roon_uninstall_cancel).setOnClickListener(v -> dialog.cancel());
    }

    private void showWhat() {
        // Built once, with the layout and links of the current variant; later calls only show it
        // again.
        if (dialogWhat == null) {
            dialogWhat = new AlertDialog.Builder(context).create();
            dialogWhat.show();
            Window window = dialogWhat.getWindow();
            if (window == null) {
                return;
            }
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setGravity(Gravity.CENTER);
            if (isMinidlna) {
                window.setContentView(R.layout.dialog_vit_minidlna_what);
                // Both variants wire a learn-more button to btnLearnMore and a license button to
                // btnLicense.
                window.findViewById(R.id.vit_dialog_minidlna_what_more).setOnClickListener(this::btnLearnMore);
                window.findViewById(R.id.vit_dialog_minidlna_what_license).setOnClickListener(v -> btnLicense());
            } else {
                window.setContentView(R.layout.dialog_vit_minimserver_what);
                TextView getting = window.findViewById(R.id.vit_dialog_minimserver_what_getting);
                SpannableString spStr = new SpannableString(getString(R.string.vit_minimserver_introduce6));
                // The tap target covers the whole inserted string and opens the same guide page as
                // the guide button below.
                ClickableSpan clickable = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        toWeb("https://minimserver.com/userguide.html");
                    }
                };
                spStr.setSpan(clickable, 0, spStr.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                getting.setText(R.string.vit_minimserver_introduce5);
                getting.append(spStr);
                getting.append(getString(R.string.vit_minimserver_introduce7));
                getting.setMovementMethod(LinkMovementMethod.getInstance());

                window.findViewById(R.id.vit_dialog_minimserver_what_guide).setOnClickListener(v ->
                        toWeb("https://minimserver.com/userguide.html"));
                window.findViewById(R.id.vit_dialog_minimserver_what_license).setOnClickListener(v -> btnLicense());
                window.findViewById(R.id.vit_dialog_minimserver_what_more).setOnClickListener(this::btnLearnMore);
            }
            // The OK id belongs to the minimserver layout name, but it is looked up in whichever
            // layout was set above.
            window.findViewById(R.id.vit_dialog_minimserver_what_ok).setOnClickListener(v -> dialogWhat.cancel());
        } else {
            dialogWhat.show();
        }
    }

    /**
     * Takes a View so it can be passed as a click listener by method reference.
     */
    public void btnLearnMore(View view) {
        toWeb(isMinidlna ? "http://minidlna.sourceforge.net" : "https://minimserver.com");
    }

    private void btnLicense() {
        toWeb(isMinidlna ? "https://www.gnu.org/licenses/old-licenses/gpl-2.0.html" : "https://minimserver.com/");
    }

    /**
     * Hands the address to any app that can view it, using an ACTION_VIEW intent.
     */
    private void toWeb(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /// Disk
    public void btnDiskNot(View view) {
        String title = getString(isMinidlna ? R.string.vit_minidlna_disk_no_title : R.string.vit_minimserver_disk_no_title);
        String msg = getString(isMinidlna ? R.string.vit_minidlna_disk_no_msg : R.string.vit_minimserver_disk_no_msg);
        showDialog(title, msg);
    }

    /**
     * An empty after hides the line but keeps its space. An empty before shows after alone in the
     * accent color. Otherwise before is bold and black and after is gray; for example,
     * ("Downloading", "40%") shows a bold label followed by a gray percentage.
     */
    private void showStatus(String before, String after) {
        if (TextUtils.isEmpty(after)) {
            mNotStatus.setVisibility(View.INVISIBLE);
            return;
        }

        mNotStatus.setVisibility(VISIBLE);

        if (TextUtils.isEmpty(before)) {
            mNotStatus.setText(after);
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            mNotStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
            Spannable text = new SpannableString(before + after);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, before.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, before.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
            mNotStatus.setText(text);
        }
    }

    private void showStatus3(String message) {
        // Codes 301 to 303 show the downloading text at 0%, 304 and 305 have their own texts, and
        // any other value, including one Tool.getInt cannot read, shows the 306 text.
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

    private String getError5(String message) {
        // An empty message returns null, so showStatus hides the status line instead of showing an
        // error.
        if (TextUtils.isEmpty(message)) return null;
        switch (Tool.getInt(message)) {
            case 501:
                message = getString(R.string.vit_roon_501);
                break;
            case 502:
                message = getString(R.string.vit_roon_502);
                break;
            case 503:
                message = getString(R.string.vit_roon_503);
                break;
            case 504:
                message = getString(R.string.vit_roon_504);
                break;
            case 505:
                message = getString(R.string.vit_roon_505);
                break;
            case 506:
                message = getString(R.string.vit_roon_506);
                break;

            // Code 507 and any unknown code share the same text.
            case 507:
            default:
                message = getString(R.string.vit_roon_507);
                break;
        }
        return message;
    }

    /// 编辑设备名
    private void btnEditDeviceName() {
        // Built once, and it cannot be dismissed by back or outside touch, so only cancel or a
        // successful save closes it.
        if (dialogDeviceName == null) {
            dialogDeviceName = new Dialog(context);
            dialogDeviceName.setCancelable(false);
            dialogDeviceName.setCanceledOnTouchOutside(false);
            dialogDeviceName.show();
            Window window = dialogDeviceName.getWindow();
            if (window == null) {
                dialogDeviceName.cancel();
                return;
            }

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The dialog spans the full width.
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_minimserver_device_name);
            window.setGravity(Gravity.CENTER);

            TextView title = window.findViewById(R.id.vit_dialog_apps_device_title);
            title.setText(isMinidlna ? R.string.vit_minidlna_device_name : R.string.vit_minimserver_device_name);

            View mHint = window.findViewById(R.id.vit_dialog_apps_device_minimserver);
            if (!isMinidlna) {
                mHint.setVisibility(VISIBLE);
            }

            dialogDeviceNameEdit = window.findViewById(R.id.vit_dialog_apps_device_edit);
            // The cursor stays hidden until the field is tapped.
            dialogDeviceNameEdit.setCursorVisible(false);
            dialogDeviceNameEdit.setOnClickListener(v -> dialogDeviceNameEdit.setCursorVisible(true));
            // The keyboard's Done action submits the same way as the OK button; returning false
            // leaves the default Done handling in place.
            dialogDeviceNameEdit.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    toSetEditDeviceName(dialogDeviceNameStatus);
                }
                return false;
            });

            dialogDeviceNameStatus = window.findViewById(R.id.vit_dialog_apps_device_status);

            dialogDeviceNameOk = window.findViewById(R.id.vit_dialog_apps_device_ok);
            dialogDeviceNameOk.setOnClickListener(v -> toSetEditDeviceName(dialogDeviceNameStatus));

            window.findViewById(R.id.vit_dialog_apps_device_cancel).setOnClickListener(v ->
                    dialogDeviceName.cancel());
        } else {
            dialogDeviceName.show();
        }

        // The field is prefilled from the name on screen. In one variant the 12-character
        // bracketed prefix and the trailing "]" that toSetEditDeviceName adds are stripped, so
        // only the user's part is edited.
        String deviceName = mAppsDeviceName.getText().toString();
        if (!isMinidlna) {
            if (deviceName.startsWith("MinimServer[")) {
                deviceName = deviceName.substring(12);
            }
            if (deviceName.endsWith("]")) {
                deviceName = deviceName.substring(0, deviceName.length() - 1);
            }
        }

        dialogDeviceNameEdit.setText(deviceName);
        // The hint replaces any failure text left from an earlier attempt.
        dialogDeviceNameStatus.setText(R.string.vit_apps_device_name_hint);
    }

    private void toSetEditDeviceName(final TextView status) {
        // The trimmed name must consist only of letters, digits, hyphens and spaces, at least one
        // character; otherwise the format error is shown and nothing is sent.
        String value = dialogDeviceNameEdit.getText().toString().trim();

        Pattern pattern = Pattern.compile("^[A-Za-z0-9- ]+$");
        if (!pattern.matcher(value).matches()) {
            status.setText(R.string.vit_apps_device_name_failed_format);
            return;
        }

        // The same bracketed prefix that btnEditDeviceName strips is added back before sending.
        if (!isMinidlna) {
            value = "MinimServer[" + value + "]";
        }

        if (TextUtils.isEmpty(value)) {
            status.setText(R.string.vit_apps_device_name_empty);
            return;
        }

        // The field and OK button are locked until onFinish so the name cannot be changed or
        // resent mid-request.
        dialogDeviceNameEdit.setEnabled(false);
        status.setText(R.string.vit_apps_device_name_ing);
        dialogDeviceNameOk.setEnabled(false);

        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        appMap.put("control", "device_name_set");
        appMap.put("device_name", value);

        final String finalValue = value;
        Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                // A non-zero status keeps the dialog open with the failed text.
                if (jsonManage.getStatus() != 0) {
                    status.setText(R.string.vit_apps_device_name_failed);
                    return;
                }

                // The new name is shown at once, before the refresh replaces it with the server's
                // value.
                mAppsDeviceName.setText(finalValue);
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
                // Re-enabling here matters because the dialog is reused; otherwise the next open
                // would find the controls still locked.
                dialogDeviceNameEdit.setEnabled(true);
                dialogDeviceNameOk.setEnabled(true);
            }
        });
    }

    private void btnRescan() {
        // Locked until onFinish, which unlocks it and refreshes; the refresh also sets it again
        // from the app status.
        mBtnRescan.setEnabled(false);
        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        appMap.put("control", "vitos_rescan");
        callRescan = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                int status = jsonManage.getStatus();
                String msg;
                // Status 0 gives the variant's success text; any other value gives its failure
                // text formatted with the status.
                if (status == 0) {
                    msg = getString(isMinidlna ? R.string.vit_minidlna_rescan_success : R.string.vit_minimserver_rescan_success);
                } else {
                    int msgId = isMinidlna ? R.string.vit_minidlna_rescan_failed : R.string.vit_minimserver_rescan_failed;
                    msg = String.format(getString(msgId), status);
                }
                showDialog(getString(R.string.vit_minimserver_rescan), msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mBtnRescan.setEnabled(true);
                initData();
            }
        });
    }

    private void btnClear() {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // Shown first so its window can take the custom layout; a null window cancels it.
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            dialog.cancel();
            return;
        }
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_roon_clear);
        window.setGravity(Gravity.CENTER);
        int hint = isMinidlna ? R.string.vit_minidlna_clear_hint : R.string.vit_minimserver_clear_hint;
        ((TextView) window.findViewById(R.id.vit_dialog_roon_clear_hint)).setText(hint);
        View mTextOk = window.findViewById(R.id.vit_dialog_roon_clear_ok);
        View mTextCancel = window.findViewById(R.id.vit_dialog_roon_clear_cancel);
        // Once confirmed, the dialog can no longer be dismissed and both buttons are locked, so it
        // stays up until toClear's request finishes.
        mTextOk.setOnClickListener(v -> {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            mTextOk.setEnabled(false);
            mTextCancel.setEnabled(false);
            toClear(dialog);
        });
        mTextCancel.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * The result dialog shows only when a reply arrives; onFinish always refreshes and closes the
     * confirmation, so it also closes after a transport error.
     */
    private void toClear(final AlertDialog dialog) {
        AppMap appMap = new AppMap();
        appMap.put("application", appId);
        appMap.put("control", "vitos_database_clear");
        callClear = Http.getInfoLong(appMap, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage jsonManage) {
                int status = jsonManage.getStatus();
                String msg;
                if (status == 0) {
                    msg = getString(isMinidlna ? R.string.vit_minidlna_clear_success : R.string.vit_minimserver_clear_success);
                } else {
                    int msgId = isMinidlna ? R.string.vit_minidlna_clear_failed : R.string.vit_minimserver_clear_failed;
                    msg = String.format(getString(msgId), status);
                }
                showDialog(getString(R.string.vit_minimserver_clear), msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                initData();
                dialog.cancel();
            }
        });
    }
}
