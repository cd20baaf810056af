/*
 * Shows the state of a USB backup job and lets the user start it, stop it or pick a partition,
 * with the state polled from the server through Http. onStart calls initData, which fetches the
 * full state with usb=backup, redraws every view and then schedules the next poll on the shared
 * handler. Statuses 0 and 1 repeat initData after 60 seconds. Statuses 2, 3 and 4 hand over to
 * getProgress, which polls every second until the status turns to 0, 1 or 9 and then calls
 * initData again. Each poll first removes both pending runnables, so only one loop stays queued,
 * and onStop cancels every call and post. mStatus, chooseId, partition and mUsbName are set by the
 * fetches and read by the start/stop button, the cancel dialog and the partition dialog.
 */
package com.melvinix.vitos.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterImportPartition;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoDevices;
import com.melvinix.vitos.info.InfoUsb;
import com.melvinix.vitos.info.InfoUsbPartition;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonUsb;
import com.melvinix.vitos.storage.ProgressView;
import com.melvinix.vitos.tools.Tool;
import com.melvinix.vitos.tools.ToolSave;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;

/**
 * Uses the inherited context and isActive. Each network callback here ends by posting the next
 * poll, so the screen keeps refreshing itself for as long as it is started.
 */
public class VitBackupActivity extends VitHttpActivity {

    /**
     * The four calls are kept only so that onStop can cancel any request still in flight.
     */
    private Call<String> callData;
    private Call<String> callImport;
    private Call<String> callProgress;
    private Call<String> callCancel;
    /**
     * Built with no looper argument, so it posts to the thread that creates the activity, and
     * every scheduled poll runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Both runnables are created in onCreate and are the only things posted to the handler, which
     * lets a single removeCallbacks pair clear every pending poll.
     */
    private Runnable runnableProgress;
    private Runnable runnableData;
    private View progress;
    private View mEmptyBtn;
    /**
     * Replaced by each successful initData and null until the first one. btnPartition checks for
     * null and needs at least two entries.
     */
    private ArrayList<InfoUsbPartition> partition;
    /**
     * -1 means no partition is chosen, and then choose_id is left out of both requests. It is
     * replaced by the server's choice after each fetch that returns partitions, or by the user's
     * pick in the partition dialog.
     */
    private int chooseId = -1;
    /**
     * Last status from the server. The values handled are 0 and 1 (start allowed), 2 and 3 (the
     * button stops the job), 4 (button disabled) and 9 (a message code in the usb message).
     */
    private int mStatus;
    /**
     * Set only after a successful fetch that is not an empty-device result. toImport sends it as
     * usb_name.
     */
    private String mUsbName;
    private String usbModel;
    private View mBtnPartition;
    private TextView partitionModel;
    private TextView mTextSource;
    private TextView mTextPartition;
    private TextView mTextAvail;
    private TextView mTextStatus;
    private TextView mBtn;
    private TextView mBtnDetails;
    private TextView mTextLast;
    private ProgressView mProgress;
    private View mEmpty;
    private View mEmptyWhat;
    private View mTextSourceLayout;
    /**
     * Built on the first partition click and reused afterwards. partitionModel and
     * partitionAdapter are filled at the same time.
     */
    private AlertDialog mDialogPartition;
    private AdapterImportPartition partitionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_backup);
        showToolbarBack();
        // Each runnable checks isActive before running, so a post that fires while isActive is
        // false starts no request.
        runnableProgress = () -> {
            if (isActive)
                getProgress();
        };
        runnableData = () -> {
            if (isActive)
                initData();
        };
        // The views must be found before onStart runs initData, because the callbacks write to
        // them without null checks.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop removed every pending post, so this call is what restarts the polling loop each
        // time the screen becomes visible again.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != callData)
            callData.cancel();
        if (null != callImport)
            callImport.cancel();
        if (null != callProgress)
            callProgress.cancel();
        if (null != callCancel)
            callCancel.cancel();
        // Cancelling the calls alone is not enough, because a post already queued would start a
        // new request later.
        handler.removeCallbacks(runnableProgress);
        handler.removeCallbacks(runnableData);
    }

    /**
     * Fetches the full backup state, redraws the screen from it, and chooses the next poll from
     * the status: 60 s for the idle or empty cases, 1 s for status 9, or the progress loop.
     */
    private void initData() {
        // Clearing both runnables first keeps a second loop from running when this is called from
        // a click or from getProgress while a post is still queued.
        handler.removeCallbacks(runnableProgress);
        handler.removeCallbacks(runnableData);
        AppMap map = new AppMap();
        map.put("usb", "backup");
        if (-1 != chooseId)
            map.put("choose_id", chooseId);
        callData = Http.getInfo(map, new AppCallback<JsonUsb>() {
            @Override
            public void onSuccess(JsonUsb json) {
                InfoUsb usb = json.getUsb();
                usb.setManyE1(json.isManyE1());
                mStatus = usb.getStatus();
                String msg = usb.getMessage();
                // Status 9 with message "903" or "906" shows the empty layout, gives the refresh
                // button back and retries in 60 s. It returns before any other view is touched, so
                // those views keep their old content.
                if (9 == mStatus && (TextUtils.equals("903", msg) || TextUtils.equals("906", msg))) {
                    mEmptyBtn.setEnabled(true);
                    mEmpty.setVisibility(View.VISIBLE);
                    mEmptyWhat.setVisibility(View.GONE);
                    handler.postDelayed(runnableData, 60000);
                    return;
                }
                mUsbName = usb.getName();
                mEmpty.setVisibility(View.GONE);
                mEmptyWhat.setVisibility(View.VISIBLE);
                usbModel = usb.getModel();
                // An empty model hides the whole source row rather than showing a blank name.
                if (TextUtils.isEmpty(usbModel)) {
                    mTextSourceLayout.setVisibility(View.GONE);
                } else {
                    mTextSourceLayout.setVisibility(View.VISIBLE);
                    mTextSource.setText(String.format(getString(R.string.vit_backup_name), usbModel));
                }
                partition = usb.getPartition();
                // With no partitions, chooseId keeps its previous value and both partition views
                // are hidden.
                if (partition.isEmpty()) {
                    mTextPartition.setVisibility(View.GONE);
                    mBtnPartition.setVisibility(View.GONE);
                } else {
                    chooseId = usb.getChoose_id();
                    // The switch button appears only when there is a real choice. For example,
                    // with two partitions and status 3 it is visible but disabled, because
                    // switching is allowed only in statuses 0 and 1.
                    boolean showSwitch = partition.size() > 1;
                    mBtnPartition.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
                    if (showSwitch) {
                        mBtnPartition.setEnabled(0 == mStatus || 1 == mStatus);
                        mTextPartition.setEnabled(0 == mStatus || 1 == mStatus);
                    } else {
                        mTextPartition.setEnabled(false);
                    }
                    // Only a partition whose id matches chooseId writes the label. If none
                    // matches, the label keeps its previous text.
                    for (InfoUsbPartition info : partition) {
                        if (chooseId == info.getId()) {
                            mTextPartition.setText(String.format(getString(R.string.vit_backup_partition), chooseId, info.getLabel(context), info.getSize()));
                            break;
                        }
                    }
                }
                String avail = usb.getAvail();
                if (TextUtils.isEmpty(avail)) {
                    mTextAvail.setVisibility(View.GONE);
                } else {
                    mTextAvail.setVisibility(View.VISIBLE);
                    mTextAvail.setText(String.format(getString(R.string.vit_backup_free), avail));
                }
                // Statuses 2 and 4 pass a null title, so showStatus draws a single accent-coloured
                // message. Status 3 shows the percentage, for example 42 gives the backup title
                // followed by "42%", and moves the progress bar to match.
                if (2 == mStatus) {
                    showStatus(null, getString(R.string.vit_backup_scanning));
                } else if (3 == mStatus) {
                    int pro = usb.getProgress();
                    showStatus(getString(R.string.vit_backup_backup), pro + "%");
                    mProgress.setProgress(pro);
                } else if (4 == mStatus) {
                    showStatus(null, getString(R.string.vit_backup_report));
                } else if (9 == mStatus) {
                    // The message is parsed as a number. Only 910 and 911 keep the last-result
                    // line visible, and any code without its own case falls back to the
                    // vit_importer_904 text.
                    int statusCode = Tool.getInt(msg);
                    mTextLast.setVisibility((910 == statusCode) || (911 == statusCode) ? View.VISIBLE : View.GONE);
                    switch (statusCode) {
                        case 901:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_901));
                            break;
                        case 902:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_902));
                            break;
                        case 905:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_backup_waiting));
                            break;
                        case 906:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_906));
                            break;
                        case 910:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_backup_is_importer));
                            // Set after showStatus, so the red replaces the gray that showStatus
                            // just applied.
                            mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                            showLast(getString(R.string.vit_backup_last), getString(R.string.vit_importer_not), R.color.vitGray);
                            break;
                        case 911:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_backup_is_importer));
                            mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                            setLastResult(usb);
                            break;
                        default:
                            showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_904));
                            break;
                    }
                    // In every status 9 case start is blocked and the details button opens only
                    // for 911. The next full fetch comes after 1 second, and the early return
                    // skips the general button logic below.
                    mBtn.setText(R.string.vit_backup_start);
                    mBtn.setEnabled(false);
                    mBtnDetails.setText(R.string.vit_backup_details_last);
                    mBtnDetails.setEnabled(911 == statusCode);
                    handler.postDelayed(runnableData, 1000);
                    return;
                } else {
                    showStatus(getString(R.string.vit_format_status), getString(R.string.vit_backup_ready));
                }
                if (9 != mStatus) {
                    // Status 4 disables the button. The label shows start for 0 and 1 and stop
                    // otherwise, which matches the click handler sending 2 and 3 to the cancel
                    // dialog.
                    mBtn.setEnabled((4 != mStatus));
                    mBtn.setText((0 == mStatus || 1 == mStatus) ? R.string.vit_backup_start : R.string.vit_backup_stop);
                    mProgress.setVisibility((3 == mStatus) ? View.VISIBLE : View.GONE);
                    // Status 1 shows the outcome of the last job, status 3 shows the server
                    // message as the current file, and every other status shows the "not" text.
                    if (1 == mStatus) {
                        setLastResult(usb);
                    } else if (3 == mStatus) {
                        showLast(getString(R.string.vit_backup_file), msg, R.color.vitGray);
                    } else {
                        showLast(getString(R.string.vit_backup_last), getString(R.string.vit_importer_not), R.color.vitGray);
                    }
                    // Details are disabled in statuses 0 and 4. Status 1 shows the last-result
                    // label and the other statuses show the plain details label.
                    mBtnDetails.setText((1 != mStatus) ? R.string.vit_backup_details_btn : R.string.vit_backup_details_last);
                    mBtnDetails.setEnabled((0 != mStatus) && (4 != mStatus));
                    // Idle statuses are checked again after a minute. Any other status, including
                    // values this code does not name, moves to the one-second progress loop.
                    if ((0 == mStatus) || (1 == mStatus)) {
                        handler.postDelayed(runnableData, 60000);
                    } else {
                        handler.postDelayed(runnableProgress, 1000);
                    }
                    // A status 9 result may have hidden this line, so it is shown again here.
                    mTextLast.setVisibility(View.VISIBLE);
                }
            }

            // Failed code "410" or "420" picks a fixed red text. Otherwise a failed_num of "0"
            // gives the finished text in gray, and any other count is put into the failed text in
            // red. The time text from usb is always appended.
            private void setLastResult(InfoUsb usb) {
                String last;
                int color = R.color.colorRed;
                if (TextUtils.equals("410", usb.getFailed_code())) {
                    last = getString(R.string.vit_importer_cancelled);
                } else if (TextUtils.equals("420", usb.getFailed_code())) {
                    last = getString(R.string.vit_importer_unplugged);
                } else {
                    String num = usb.getFailed_num();
                    if (TextUtils.equals("0", num)) {
                        last = getString(R.string.vit_importer_finished);
                        color = R.color.vitGray;
                    } else {
                        last = String.format(getString(R.string.vit_importer_failed), num);
                    }
                }
                showLast(getString(R.string.vit_backup_last), last + usb.getTimeStr(context), color);
            }

            // A failed fetch gives the refresh button back and keeps the slow retry.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                mEmptyBtn.setEnabled(true);
                handler.postDelayed(runnableData, 60000);
            }

            @Override
            public void onFinish() {
                // The vit_progress view is hidden after the first fetch ends, whether it succeeded
                // or not. After that the field is no longer null, so later fetches leave the view
                // alone.
                super.onFinish();
                if (null == progress) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Lighter one-second poll with usb=backup_progress. It updates only the status line, the
     * progress bar, the last line and the enabled state of the buttons. Button labels stay as
     * initData last set them.
     */
    private void getProgress() {
        handler.removeCallbacks(runnableProgress);
        handler.removeCallbacks(runnableData);
        callProgress = Http.getInfo("usb", "backup_progress",
                new AppCallback<JsonUsb>() {
                    @Override
                    public void onSuccess(JsonUsb json) {
                        InfoUsb usb = json.getUsb();
                        mStatus = usb.getStatus();
                        // Once the job has left the active statuses, initData takes over, because
                        // only it redraws the partition, source and label views and returns to the
                        // slow poll.
                        if ((0 == mStatus) || (1 == mStatus) || (9 == mStatus)) {
                            initData();
                            return;
                        }
                        if (2 == mStatus) {
                            showStatus(null, getString(R.string.vit_importer_scanning));
                        } else if (3 == mStatus) {
                            int pro = usb.getProgress();
                            showStatus(getString(R.string.vit_backup_backup), pro + "%");
                            mProgress.setProgress(pro);
                        } else if (4 == mStatus) {
                            showStatus(null, getString(R.string.vit_importer_report));
                        }
                        // The bar is visible only in status 3, so it hides as soon as status 2 or
                        // 4 comes in.
                        mProgress.setVisibility((3 == mStatus) ? View.VISIBLE : View.GONE);
                        if (3 == mStatus) {
                            showLast(getString(R.string.vit_backup_file), usb.getMessage(), R.color.vitGray);
                        } else {
                            showLast(getString(R.string.vit_backup_last), getString(R.string.vit_importer_not), R.color.vitGray);
                        }
                        // Status 4 disables both buttons. In statuses 2 and 3 they stay enabled,
                        // so the user can still stop the job or open the details.
                        mBtn.setEnabled((4 != mStatus));
                        mBtnDetails.setEnabled(!(4 == mStatus));
                        handler.postDelayed(runnableProgress, 1000);
                    }

                    // A failed poll is tried again a second later.
                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        handler.postDelayed(runnableProgress, 1000);
                    }
                });
    }

    /**
     * An empty msg hides the line. A message with no title is drawn in the accent colour. With a
     * title, the text is gray and only the first title.length() characters are bold and black. For
     * example, the title "Status: " makes characters 0 to 7 bold.
     */
    private void showStatus(String title, String msg) {
        if (TextUtils.isEmpty(msg)) {
            mTextStatus.setVisibility(View.GONE);
            return;
        }
        mTextStatus.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(title)) {
            mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            mTextStatus.setText(msg);
            return;
        }
        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
        Spannable span = new SpannableString(title + msg);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextStatus.setText(span);
    }

    /**
     * Same title styling as showStatus, but it has no empty check and no accent case, and the
     * caller picks the colour of the message part.
     */
    private void showLast(String title, String msg, int colorLast) {
        mTextLast.setTextColor(ContextCompat.getColor(context, colorLast));
        Spannable span = new SpannableString(title + msg);
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextLast.setText(span);
    }

    /**
     * A missing device record leaves all three flags false, so the empty image and the help dialog
     * image keep whatever the layouts define.
     */
    private void initView() {
        InfoDevices device = ToolSave.getInfoDevice(context);
        boolean isH05 = (null != device && device.isH05());
        boolean isZ1Plus = (null != device && device.isZ1Plus());
        boolean isZ1C = (null != device && device.isZ1C());
        if (isH05) {
            ((ImageView) findViewById(R.id.vit_importer_empty_image)).setImageResource(R.mipmap.vit_backup_empty_black_h05);
        } else if (isZ1Plus) {
            ((ImageView) findViewById(R.id.vit_importer_empty_image)).setImageResource(R.mipmap.vit_backup_empty_black_z1_plus);
        } else if (isZ1C) {
            ((ImageView) findViewById(R.id.vit_importer_empty_image)).setImageResource(R.mipmap.vit_backup_empty_black_z1_c);
        }
        mEmpty = findViewById(R.id.vit_importer_empty);
        mEmptyBtn = findViewById(R.id.vit_importer_empty_refresh);
        // The button is disabled until initData answers. It is enabled again by onError or by the
        // 903/906 branch.
        mEmptyBtn.setOnClickListener(view -> {
            mEmptyBtn.setEnabled(false);
            initData();
        });
        mEmptyWhat = findViewById(R.id.vit_importer_what);
        // If the dialog has no window, the click only shows a default empty dialog and returns.
        mEmptyWhat.setOnClickListener(view -> {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            final Window window = dialog.getWindow();
            if (null == window)
                return;
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_backup_what);
            window.setGravity(Gravity.CENTER);
            if (isH05) {
                ((ImageView) window.findViewById(R.id.vit_dialog_importer_image)).setImageResource(R.mipmap.vit_backup_empty_gray_h05);
            } else if (isZ1Plus) {
                ((ImageView) window.findViewById(R.id.vit_dialog_importer_image)).setImageResource(R.mipmap.vit_backup_empty_gray_z1_plus);
            } else if (isZ1C) {
                ((ImageView) window.findViewById(R.id.vit_dialog_importer_image)).setImageResource(R.mipmap.vit_backup_empty_gray_z1_c);
            }
            window.findViewById(R.id.vit_dialog_importer_what_ok).setOnClickListener(v -> dialog.cancel());
        });

        mTextSourceLayout = findViewById(R.id.vit_backup_title_layout);
        mTextSource = findViewById(R.id.vit_backup_source);
        mTextPartition = findViewById(R.id.vit_backup_partition);
        mBtnPartition = findViewById(R.id.vit_backup_partition_btn);
        mTextAvail = findViewById(R.id.vit_backup_size);
        mTextStatus = findViewById(R.id.vit_importer_status);
        mProgress = findViewById(R.id.vit_importer_progress);
        mTextLast = findViewById(R.id.vit_importer_last);
        mBtn = findViewById(R.id.vit_importer_btn);
        // The same button stops the job in statuses 2 and 3 and starts it otherwise. When
        // starting, it is disabled at once so a double tap cannot send two start requests.
        mBtn.setOnClickListener(v -> {
            if ((2 == mStatus) || (3 == mStatus)) {
                toImportCancel();
            } else {
                mBtn.setEnabled(false);
                toImport();
            }
        });
        mBtnDetails = findViewById(R.id.vit_importer_details);
        mBtnDetails.setOnClickListener(v -> {
            Intent intent = new Intent(context, VitBackupDetailsActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Starts a backup with storage_manage=backup, the current device name, the chosen partition
     * when one is set, and the local time formatted as date and time joined by an underscore.
     */
    private void toImport() {
        AppMap map = new AppMap();
        map.put("storage_manage", "backup");
        map.put("usb_name", mUsbName);
        if (-1 != chooseId)
            map.put("choose_id", chooseId);
        map.put("app_time", new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()));
        callImport = Http.getInfo(map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess(JsonManage json) {
                // The screen refreshes first, whatever the outcome, so the button state comes from
                // the server. A non-zero status then also shows the mapped error text.
                initData();
                int status = json.getStatus();
                if (0 != status)
                    showErrorDialog(getStartErrorText(json.getMessage()));
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // Only a failed request enables the button again. After a successful one, the
                // refreshed state decides.
                mBtn.setEnabled(true);
            }
        });
    }

    /**
     * Each known code has its own string and every string, including the fallback, is formatted
     * with the code. For example, "805" gives vit_backup_start_805 filled with 805. Codes that are
     * not listed use vit_backup_start_failed.
     */
    private String getStartErrorText(String msg) {
        int status = Tool.getInt(msg);
        switch (status) {
            case 801:
                return String.format(getString(R.string.vit_backup_start_801), status);
            case 802:
                return String.format(getString(R.string.vit_backup_start_802), status);
            case 803:
                return String.format(getString(R.string.vit_backup_start_803), status);
            case 804:
                return String.format(getString(R.string.vit_backup_start_804), status);
            case 805:
                return String.format(getString(R.string.vit_backup_start_805), status);
            case 901:
                return String.format(getString(R.string.vit_backup_start_901), status);
            case 902:
                return String.format(getString(R.string.vit_backup_start_902), status);
            case 903:
                return String.format(getString(R.string.vit_backup_start_903), status);
            case 904:
                return String.format(getString(R.string.vit_backup_start_904), status);
            default:
                return String.format(getString(R.string.vit_backup_start_failed), status);
        }
    }

    /**
     * Asks for confirmation before sending storage_manage=import_cancel. If the dialog has no
     * window, the dialog is shown empty and nothing is sent.
     */
    private void toImportCancel() {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        final Window window = dialog.getWindow();
        if (null == window)
            return;
        window.setBackgroundDrawableResource(R.drawable.vitTran);
        window.setContentView(R.layout.dialog_vit_importer_stop);
        window.setGravity(Gravity.CENTER);
        TextView msg = window.findViewById(R.id.vit_dialog_importer_msg);
        msg.setText(R.string.vit_backup_stop_sure);
        View ok = window.findViewById(R.id.vit_dialog_importer_stop_ok);
        View no = window.findViewById(R.id.vit_dialog_importer_stop_no);
        // After confirming, both buttons are hidden and the dialog can no longer be dismissed, so
        // only the request's end can close it.
        ok.setOnClickListener(v -> {
            ok.setVisibility(View.INVISIBLE);
            no.setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            callCancel = Http.getInfo("storage_manage", "import_cancel", new AppCallback<JsonManage>() {
                @Override
                public void onSuccess(JsonManage json) {
                    // Refreshes even when the server refuses, so the screen shows the real status.
                    // A non-zero status also shows the returned code.
                    initData();
                    int status = json.getStatus();
                    if (0 != status)
                        showErrorDialog(String.format(getString(R.string.vit_backup_stop_failed), status));
                }

                @Override
                public void onFinish() {
                    // Runs after success and after failure, so the locked dialog always closes.
                    dialog.cancel();
                }
            });
        });
        no.setOnClickListener(v -> dialog.cancel());
    }

    /**
     * Does nothing with fewer than two partitions, which is also when the switch button is hidden.
     */
    public void btnPartition(View view) {
        if ((null == partition) || (partition.size() < 2))
            return;
        if (null == mDialogPartition) {
            mDialogPartition = new AlertDialog.Builder(context).create();
            mDialogPartition.show();
            Window window = mDialogPartition.getWindow();
            if (null == window)
                return;
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_import_partition);
            window.setGravity(Gravity.CENTER);
            partitionModel = window.findViewById(R.id.vit_dialog_backup_partition_model);
            // setFlags replaces all paint flags with underline only, so anti-aliasing must be
            // turned back on after it.
            partitionModel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            partitionModel.getPaint().setAntiAlias(true);
            RecyclerView listView = window.findViewById(R.id.vit_dialog_import_partition_list);
            listView.setLayoutManager(new LinearLayoutManager(context));
            // A pick stores the new partition id and writes the label and free space from the
            // chosen entry right away. It then runs a full fetch that sends the new choose_id, and
            // closes the dialog.
            partitionAdapter = new AdapterImportPartition((partitionId, msg, info) -> {
                chooseId = partitionId;
                mTextPartition.setText(msg);
                mTextAvail.setText(String.format(getString(R.string.vit_backup_free), info.getAvail()));
                initData();
                mDialogPartition.cancel();
            });
            listView.setAdapter(partitionAdapter);
        } else {
            mDialogPartition.show();
        }
        // Refreshed on each opening, so a reused dialog shows the latest model, the latest list
        // and the current selection.
        partitionModel.setText(usbModel);
        partitionAdapter.setData(partition, chooseId);
    }

}
