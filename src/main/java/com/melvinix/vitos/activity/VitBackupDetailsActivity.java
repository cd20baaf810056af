/*
 * Shows the live state of a USB backup on a remote device, lets the user stop it, and lists the
 * files that failed to copy. Polling starts in onStart: initData sends a "usb"/"backup_details"
 * request, fills the views from the reply, and posts runnable on handler, which calls initData
 * again. The repeat comes after one second while a job is running and after one minute when it is
 * idle or done. onStop cancels the pending requests and the scheduled poll. The stop button opens
 * a confirm dialog whose OK calls toImportCancel, which then refreshes the screen. The failed
 * button opens a reusable dialog that loads failed entries in pages through getFailed as the list
 * scrolls.
 */
package com.melvinix.vitos.activity;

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
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterImportFailed;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoImportFailed;
import com.melvinix.vitos.info.InfoUsb;
import com.melvinix.vitos.info.InfoUsbPartition;
import com.melvinix.vitos.json.JsonImportFailed;
import com.melvinix.vitos.json.JsonImportFailedItem;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonUsb;
import com.melvinix.vitos.storage.ProgressView;

import java.util.ArrayList;

import retrofit2.Call;

public class VitBackupDetailsActivity extends VitHttpActivity {

    /**
     * Created with no explicit looper, so it posts to the looper of the thread that builds the
     * activity; it carries only the polling runnable, which initData and onStop remove by
     * reference.
     */
    private final Handler handler = new Handler();
    /**
     * Built in onCreate; it re-runs initData only while isActive holds, so a poll that fires after
     * the screen went inactive does nothing.
     */
    private Runnable runnable;

    /**
     * Both calls are kept only so onStop can cancel whichever request is still in flight.
     */
    private Call<String> callData;
    private Call<String> callCancel;

    /**
     * The adapter, dialog and page counter are created on the first showDialogFailed and reused on
     * later opens.
     */
    private AdapterImportFailed mAdapter;
    private AlertDialog dialogFailed;
    private Call<String> callFailed;
    /**
     * Highest page of failed entries requested so far; reset to 1 each time the failed dialog is
     * shown.
     */
    private int mPage = 1;

    /**
     * Loading indicator, looked up and hidden when the first details request finishes; being
     * non-null marks it as already hidden.
     */
    private View progress;

    private TextView mTextSource;
    private TextView mTextPartition;
    private TextView mTextAvail;
    private TextView mTextFolder;

    private TextView mTextStatus;
    private ProgressView mProgress;
    private View mLastLayout;
    private TextView mLastTitle;
    private TextView mLast;
    private TextView mBtn;
    /**
     * Last status code from the server (handled values 0 to 4); it picks the status text, which
     * views are visible and the poll interval.
     */
    private int mStatus;

    private TextView mTextSpeed;
    private TextView mTextCopied;
    private TextView mFailed;
    private TextView mTextCopy;
    private View mFailedBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_backup_details);
        showToolbarBack();

        runnable = () -> {
            if (isActive) {
                initData();
            }
        };

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling restarts every time the screen becomes visible, because onStop removed the
        // pending poll.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != callData) {
            callData.cancel();
        }
        if (null != callCancel) {
            callCancel.cancel();
        }

        // Without this, a queued poll could fire after the activity stopped and start new
        // requests.
        handler.removeCallbacks(runnable);
    }

    private void initData() {
        // Clearing any queued poll first keeps a direct call (from onStart or after a cancel) from
        // running a second loop beside the scheduled one; each successful reply posts exactly one
        // new poll.
        handler.removeCallbacks(runnable);
        callData = Http.getInfo("usb",
                "backup_details",
                new AppCallback<JsonUsb>() {

                    @Override
                    public void onSuccess(JsonUsb jsonUsb) {
                        InfoUsb usb = jsonUsb.getUsb();
                        mStatus = usb.getStatus();

                        // Source & partition
                        String model = usb.getModel();
                        mTextSource.setText(String.format(getString(R.string.vit_importer_name), model));
                        String partition = null;
                        ArrayList<InfoUsbPartition> partitions = usb.getPartition();
                        // The chosen partition is found by matching choose_id against each
                        // partition id; with an empty list or no match, partition stays null and
                        // the partition line is hidden.
                        if (!partitions.isEmpty()) {
                            int id = usb.getChoose_id();
                            for (InfoUsbPartition part : partitions) {
                                if (id == part.getId()) {
                                    partition = String.format(getString(R.string.vit_backup_partition),
                                            id,
                                            part.getLabel(context),
                                            part.getSize());
                                    break;
                                }
                            }
                        }
                        mTextPartition.setVisibility(TextUtils.isEmpty(partition) ? View.GONE : View.VISIBLE);
                        mTextPartition.setText(partition);
                        mTextAvail.setText(String.format(getString(R.string.vit_backup_free), usb.getAvail()));
                        mTextFolder.setText(String.format(getString(R.string.vit_backup_details_folder), usb.getFolder()));

                        // Status
                        String message = usb.getMessage();
                        switch (mStatus) {
                            case 0:
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                mTextStatus.setText(R.string.vit_importer_not);
                                break;

                            case 1:
                                String failed = usb.getFailed_code();
                                // The failure codes "410" and "420" take priority over the failed
                                // count; any other code falls through to the count check.
                                if (TextUtils.equals("410", failed)) {
                                    mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    mTextStatus.setText(R.string.vit_importer_cancelled);
                                }
                                else if (TextUtils.equals("420", failed)) {
                                    mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    mTextStatus.setText(R.string.vit_importer_unplugged);
                                }
                                else {
                                    // The variable is reused to hold the failed-file count; an
                                    // empty or "0" count means the job finished cleanly, otherwise
                                    // the count is shown in red.
                                    failed = usb.getFailed();
                                    if (TextUtils.isEmpty(failed) || TextUtils.equals("0", failed)) {
                                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                        mTextStatus.setText(R.string.vit_importer_finished);
                                    }
                                    else {
                                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                        showStatus(getString(R.string.vit_backup_last),
                                                String.format(getString(R.string.vit_importer_failed), failed));
                                    }
                                }
                                break;

                            case 2:
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_scanning));
                                break;

                            case 3:
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                int progress = usb.getProgress();
                                // For example, progress 42 gives the backup title followed by
                                // "42%" and sets the bar to 42.
                                showStatus(getString(R.string.vit_backup_backup), progress + "%");
                                mProgress.setProgress(progress);
                                mLast.setText(message);
                                break;

                            case 4:
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_report));
                                break;
                        }

                        // The progress bar and last-message row appear only while copying (3); the
                        // stop button appears while scanning (2) or copying (3).
                        mProgress.setVisibility(3 == mStatus ? View.VISIBLE : View.GONE);
                        mLastLayout.setVisibility(3 == mStatus ? View.VISIBLE : View.GONE);
                        mBtn.setVisibility(2 == mStatus || 3 == mStatus ? View.VISIBLE : View.GONE);

                        // Details
                        mFailedBtn.setVisibility(View.GONE);
                        if (1 != mStatus && 3 != mStatus) {
                            mTextSpeed.setText(R.string.vit_importer_not);
                            mTextCopied.setText(R.string.vit_importer_not);
                            mFailed.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                            mFailed.setText(R.string.vit_importer_not);
                            mTextCopy.setText(R.string.vit_importer_not);
                        }
                        else {
                            mTextSpeed.setText(usb.getSpeed());
                            String failed = usb.getFailed();
                            // For an ended job with code "420", the copied and failed counts read
                            // as not available, but speed and total still come from the server.
                            if (1 == mStatus
                                    && TextUtils.equals("420", usb.getFailed_code())) {
                                mTextCopied.setText(R.string.vit_importer_not);
                                mFailed.setText(R.string.vit_importer_not);
                                mFailed.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                            } else {
                                mTextCopied.setText(usb.getCopied());
                                if (TextUtils.isEmpty(failed) || TextUtils.equals("0", failed)) {
                                    mFailed.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                } else {
                                    mFailed.setTextColor(ContextCompat.getColor(context, R.color.colorRed));
                                    mFailedBtn.setVisibility(View.VISIBLE);
                                }
                                mFailed.setText(failed);
                            }
                            // This also shows the failed button in the "420" case above, which
                            // skips the button logic in its own branch.
                            if (!TextUtils.isEmpty(failed) && !TextUtils.equals("0", failed)) {
                                mFailedBtn.setVisibility(View.VISIBLE);
                            }
                            mTextCopy.setText(usb.getAll());
                        }

                        // Poll every second while busy, every minute when idle or done
                        if (0 == mStatus || 1 == mStatus) {
                            handler.postDelayed(runnable, 60 * 1000);
                        }
                        else {
                            handler.postDelayed(runnable, 1000);
                        }
                    }

                    // A failed poll is tried again a second later.
                    @Override
                    public void onError(int code, String message) {
                        super.onError(code, message);
                        // The retry happens whatever the last known status was, so errors keep
                        // polling at the fast rate.
                        handler.postDelayed(runnable, 1000);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or error, but the loading view is looked up and
                        // hidden only the first time.
                        if (null == progress) {
                            progress = findViewById(R.id.vit_progress);
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showStatus(String title, String status) {
        // Only the title part is styled bold and black. For example, a title of length 8 gets
        // spans over 0..8, and the status tail keeps the color that the caller set on mTextStatus
        // just before.
        Spannable spannableColor = new SpannableString(title.concat(status));
        spannableColor.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableColor.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(context, R.color.vitBlack)),
                0,
                title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextStatus.setText(spannableColor);
    }

    private void initView() {
        mTextSource = findViewById(R.id.vit_backup_details_source);
        mTextPartition = findViewById(R.id.vit_backup_details_partition);
        mTextAvail = findViewById(R.id.vit_backup_details_size);
        mTextFolder = findViewById(R.id.vit_backup_details_folder);

        mTextStatus = findViewById(R.id.vit_import_details_status);
        mProgress = findViewById(R.id.vit_import_details_progress);
        mLastLayout = findViewById(R.id.vit_import_details_last_layout);
        mLastTitle = findViewById(R.id.vit_import_details_last_title);
        mLast = findViewById(R.id.vit_import_details_last);
        mBtn = findViewById(R.id.vit_import_details_btn);
        // A new confirm dialog is built on each click; it is shown before its window is styled,
        // and the window's content view replaces the default dialog layout.
        mBtn.setOnClickListener(v -> {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            Window window = dialog.getWindow();
            if (null == window) {
                return;
            }

            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_importer_stop);
            window.setGravity(Gravity.CENTER);
            TextView textMsg = window.findViewById(R.id.vit_dialog_importer_msg);
            textMsg.setText(R.string.vit_backup_stop_sure);
            View textOk = window.findViewById(R.id.vit_dialog_importer_stop_ok);
            View textNo = window.findViewById(R.id.vit_dialog_importer_stop_no);

            // Hiding both buttons and blocking cancel keeps the stop request from being sent
            // twice; the dialog is closed only in the request's onFinish.
            textOk.setOnClickListener(view -> {
                textOk.setVisibility(View.INVISIBLE);
                textNo.setVisibility(View.INVISIBLE);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                toImportCancel(dialog);
            });
            textNo.setOnClickListener(view -> dialog.cancel());
        });

        mTextSpeed = findViewById(R.id.vit_import_details_speed);
        mTextCopied = findViewById(R.id.vit_import_details_copied);
        mFailed = findViewById(R.id.vit_import_details_failed);
        mTextCopy = findViewById(R.id.vit_import_details_copy);
        mFailedBtn = findViewById(R.id.vit_import_details_failed_btn);
        mFailedBtn.setOnClickListener(v -> showDialogFailed());
    }

    private void toImportCancel(AlertDialog dialog) {
        callCancel = Http.getInfo("storage_manage",
                "import_cancel",
                new AppCallback<JsonManage>() {

                    @Override
                    public void onSuccess(JsonManage jsonManage) {
                        // The screen refreshes at once after any reply; a non-zero status is
                        // reported to the user with its code in an error dialog.
                        initData();
                        int status = jsonManage.getStatus();
                        if (0 != status) {
                            showErrorDialog(String.format(getString(R.string.vit_backup_stop_failed), status));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the confirm dialog whether the stop request succeeded or failed.
                        dialog.cancel();
                    }
                });
    }

    private void showDialogFailed() {
        // The first call builds the dialog; later calls only show it again, and the show listener
        // then restarts from page 1.
        if (null == dialogFailed) {
            mAdapter = new AdapterImportFailed(page -> getFailed(page));
            dialogFailed = new AlertDialog.Builder(context).create();
            // Back and outside taps are blocked, so the OK button is the way to close it; that
            // cancel also aborts any page request still in flight.
            dialogFailed.setCancelable(false);
            dialogFailed.setCanceledOnTouchOutside(false);
            dialogFailed.setOnShowListener(dialog -> {
                mPage = 1;
                // The footer state is reset before the page-1 request is sent.
                mAdapter.setFootStatus(0, 1);
                getFailed(mPage);
            });
            dialogFailed.setOnCancelListener(dialog -> {
                if (null != callFailed) {
                    callFailed.cancel();
                }
            });
            // The dialog must be shown before its window is configured, because the content view
            // is set on the window afterwards.
            dialogFailed.show();

            Window window = dialogFailed.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_import_failed);
            window.setGravity(Gravity.CENTER);
            TextView textTitle = window.findViewById(R.id.vit_dialog_import_failed_title);
            textTitle.setText(R.string.vit_backup_failed_title);
            RecyclerView recycler = window.findViewById(R.id.vit_dialog_import_failed_recycler);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recycler.setLayoutManager(layoutManager);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Load the next page once the end of the current one is visible
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Pages hold 20 entries. With mPage 1, reaching visible position 20 requests
                    // page 2; the threshold then moves to 40, so repeated scroll events don't send
                    // the same page again.
                    if (VitBackupDetailsActivity.this.mPage * 20 <= lastPosition) {
                        VitBackupDetailsActivity.this.mPage++;
                        getFailed(VitBackupDetailsActivity.this.mPage);
                    }
                }
            });
            recycler.setAdapter(mAdapter);

            window.findViewById(R.id.vit_dialog_import_failed_ok).setOnClickListener(v -> dialogFailed.cancel());
        }
        else {
            dialogFailed.show();
        }
    }

    /**
     * Requests one page of failed entries; callFailed is overwritten each time, so a dialog cancel
     * aborts only the latest request.
     */
    private void getFailed(int page) {
        AppMap map = new AppMap();
        map.put("usb", "backup_failed");
        map.put("page", page);

        callFailed = Http.getInfo(map, new AppCallback<JsonImportFailed>() {

            @Override
            public void onSuccess(JsonImportFailed response) {
                JsonImportFailedItem data = response.getUsb();
                ArrayList<InfoImportFailed> failed = data.getFailed();
                // The adapter gets the page's entries, the server's end flag and the page number
                // they belong to.
                mAdapter.setData(failed, data.getFailed_end(), page);
            }

            @Override
            public void onError(int code, String msg) {
                // Only a page-1 failure goes through the default error handling; a later page
                // failure instead sets the adapter footer to status 2 for that page.
                if (1 == page) {
                    super.onError(code, msg);
                }
                else {
                    mAdapter.setFootStatus(2, page);
                }
            }
        });
    }

}
