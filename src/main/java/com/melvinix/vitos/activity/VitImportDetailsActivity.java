/*
 * Shows the state of a USB import by polling the usb details endpoint and redrawing labels, a
 * progress bar and buttons from the returned status code. onStart starts polling and onStop
 * cancels the pending requests and the timer. Each reply schedules the next poll through the
 * shared handler and runnable: a minute apart for status 0 or 1, a second apart otherwise. The
 * stop button opens a confirmation dialog that sends an import_cancel request and then polls again
 * at once. The failed-items button opens a reused full-screen dialog whose list loads pages of
 * failed entries as the user scrolls.
 */
package com.melvinix.vitos.activity;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterImportFailed;
import com.melvinix.vitos.adapter.ListenerImportFailed;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoUsb;
import com.melvinix.vitos.info.InfoUsbPartition;
import com.melvinix.vitos.json.JsonImportFailed;
import com.melvinix.vitos.json.JsonImportFailedItem;
import com.melvinix.vitos.json.JsonManage;
import com.melvinix.vitos.json.JsonUsb;
import com.melvinix.vitos.storage.ProgressView;

import java.util.ArrayList;

import retrofit2.Call;

public class VitImportDetailsActivity extends VitHttpActivity {

    /**
     * Main-thread handler that carries the single delayed poll; initData and onStop remove it
     * before rescheduling or stopping, so at most one poll chain runs.
     */
    private final Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Loading view from the layout, looked up and hidden on the first finished poll; once
     * non-null, later polls leave it alone.
     */
    private View progress;

    private TextView mTextSource;
    private View mPartitionLayout;
    private TextView mPartitionText;
    private TextView mTextSize;
    private TextView mTextFolder;
    private TextView mTextStatus;

    private ProgressView mProgress;

    private View mLastLayout;
    private TextView mLastTitle;
    private TextView mLast;

    private TextView mBtn;

    private TextView mTextSpeed;
    private TextView mTextCopied;
    private TextView mFailed;
    private TextView mTextCopy;
    private View mFailedBtn;
    private Call<String> callData;
    private Call<String> callCancel;
    private Call<String> callFailed;
    private AlertDialog dialogFailed;
    private AdapterImportFailed mAdapter;
    /**
     * Last page of failed entries requested; reset to 1 each time the failed dialog is shown and
     * raised by the scroll listener.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_import_details);
        showToolbarBack();

        // Each timed poll re-runs initData only while the base class reports the activity as
        // active, so a callback that is already queued does nothing after the screen goes
        // inactive.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    initData();
                }
            }
        };

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling both calls and the queued runnable stops the poll chain while the screen is
        // hidden; onStart restarts it with a fresh request.
        if (callData != null) callData.cancel();
        if (callCancel != null) callCancel.cancel();
        handler.removeCallbacks(runnable);
    }

    /**
     * Status from the latest poll; after the switch it also decides which of the progress bar,
     * last-item row, stop button and counter texts are shown.
     */
    private int mStatus;

    private void initData() {
        // Drops any queued poll first, because onStart, the timer and a successful cancel can all
        // call this, and each reply queues its own next poll.
        handler.removeCallbacks(runnable);
        callData = Http.getInfo("usb", "details", new AppCallback<JsonUsb>() {

            @Override
            public void onSuccess(JsonUsb jsonUsb) {
                InfoUsb info = jsonUsb.getUsb();
                mStatus = info.getStatus();

                String model = info.getModel();
                if (!TextUtils.isEmpty(model)) {
                    mTextSource.setText(String.format(getString(R.string.vit_importer_name), model));
                }

                String partition = null;
                ArrayList<InfoUsbPartition> partitions = info.getPartition();
                // The label comes from the partition whose id equals choose_id. If the list is
                // empty or no id matches, partition stays null and the whole row is hidden.
                if (!partitions.isEmpty()) {
                    int chooseId = info.getChoose_id();
                    for (InfoUsbPartition usbPartition : partitions) {
                        if (chooseId == usbPartition.getId()) {
                            partition = String.format(getString(R.string.vit_backup_partition), chooseId, usbPartition.getLabel(context), usbPartition.getSize());
                            break;
                        }
                    }
                }
                mPartitionLayout.setVisibility(TextUtils.isEmpty(partition) ? View.GONE : View.VISIBLE);
                mPartitionText.setText(partition);

                String size = info.getUsed();
                if (!TextUtils.isEmpty(size)) {
                    mTextSize.setText(size);
                }

                String folder = info.getFolder();
                if (!TextUtils.isEmpty(folder)) {
                    mTextFolder.setText(folder);
                }

                String message = info.getMessage();
                // Status codes not listed here leave the status text as it was, but the visibility
                // rules and counters below still apply.
                switch (mStatus) {
                    case 0: {
                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                        mTextStatus.setText(R.string.vit_importer_not);
                        break;
                    }
                    case 1: {
                        // A failed code of "410" selects the cancelled text before the failed
                        // count is checked. Otherwise a count that is empty or "0" selects the
                        // finished text, and any other value, say "5", is formatted into the
                        // failed text in the accent colour.
                        if (TextUtils.equals("410", info.getFailed_code())) {
                            mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                            mTextStatus.setText(R.string.vit_importer_cancelled);
                        } else {
                            String error = info.getFailed();
                            if (!TextUtils.isEmpty(error) && !TextUtils.equals("0", error)) {
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                                mTextStatus.setText(String.format(getString(R.string.vit_importer_failed), error));
                            } else {
                                mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                                mTextStatus.setText(R.string.vit_importer_finished);
                            }
                        }
                        break;
                    }
                    case 2: {
                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        // The colour set just before showStatus applies to the value part only,
                        // because showStatus paints the key black.
                        showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_scanning));
                        break;
                    }
                    case 3: {
                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                        // The same integer drives both the "NN%" suffix and the progress bar, so a
                        // progress of 42 shows "42%" and a bar at 42.
                        int progress = info.getProgress();
                        showStatus(getString(R.string.vit_importer_importing), progress + "%");
                        mProgress.setProgress(progress);

                        mLast.setText(message);
                        break;
                    }
                    case 4: {
                        mTextStatus.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                        showStatus(getString(R.string.vit_format_status), getString(R.string.vit_importer_report));
                        break;
                    }
                }
                // The progress bar and last-item row appear only for status 3, and the stop button
                // only for status 2 or 3. The failed button is hidden here and shown again below
                // only when there are failures.
                mProgress.setVisibility(3 == mStatus ? View.VISIBLE : View.GONE);
                mLastLayout.setVisibility(3 == mStatus ? View.VISIBLE : View.GONE);
                mBtn.setVisibility(2 == mStatus || 3 == mStatus ? View.VISIBLE : View.GONE);
                mFailedBtn.setVisibility(View.GONE);
                // Only statuses 1 and 3 show real speed, copied, failed and total values; every
                // other status puts the same placeholder string in all four.
                if (1 == mStatus || 3 == mStatus) {
                    mTextSpeed.setText(info.getSpeed());
                    mTextCopied.setText(info.getCopied());

                    String failed = info.getFailed();
                    // Here too an empty or "0" failed count means nothing failed: the text stays
                    // grey and the failed-list button stays hidden. A count such as "3" turns the
                    // text to the accent colour and shows the button.
                    if (!TextUtils.isEmpty(failed) && !TextUtils.equals("0", failed)) {
                        mFailed.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

                        mFailedBtn.setVisibility(View.VISIBLE);
                    } else {
                        mFailed.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                    }
                    mFailed.setText(failed);
                    mTextCopy.setText(info.getAll());
                } else {
                    mTextSpeed.setText(R.string.vit_importer_not);
                    mTextCopied.setText(R.string.vit_importer_not);
                    mFailed.setTextColor(ContextCompat.getColor(context, R.color.vitGray));
                    mFailed.setText(R.string.vit_importer_not);
                    mTextCopy.setText(R.string.vit_importer_not);
                }

                // Poll slowly while idle or finished, every second while busy
                if (0 == mStatus || 1 == mStatus) {
                    // 60 * 1000 ms is one minute between polls for status 0 or 1; every other
                    // status polls again after 1000 ms.
                    handler.postDelayed(runnable, 60 * 1000);
                } else {
                    handler.postDelayed(runnable, 1000);
                }
            }

            // A failed poll is tried again a second later.
            @Override
            public void onError(int code, String message) {
                super.onError(code, message);
                handler.postDelayed(runnable, 1000);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The null check makes this run only once, so the loading view is found and hidden
                // after the first reply and later polls do not look it up again.
                if (progress == null) {
                    progress = findViewById(R.id.vit_progress);
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets the status text to key followed by value, with the key bold and black. For example, a
     * key of "Status: " gives spans over characters 0 to 8, and the value keeps the colour already
     * set on the TextView.
     */
    private void showStatus(String key, String value) {
        Spannable spannable = new SpannableString(key + value);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int black = ContextCompat.getColor(context, R.color.vitBlack);
        spannable.setSpan(new ForegroundColorSpan(black), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextStatus.setText(spannable);
    }

    private void initView() {
        mTextSource = findViewById(R.id.vit_import_details_source);
        mPartitionLayout = findViewById(R.id.vit_import_details_partition_layout);
        mPartitionText = findViewById(R.id.vit_import_details_partition);
        mTextSize = findViewById(R.id.vit_import_details_size);
        mTextFolder = findViewById(R.id.vit_import_details_folder);
        mTextStatus = findViewById(R.id.vit_import_details_status);
        mProgress = findViewById(R.id.vit_import_details_progress);
        mLastLayout = findViewById(R.id.vit_import_details_last_layout);
        mLastTitle = findViewById(R.id.vit_import_details_last_title);
        mLast = findViewById(R.id.vit_import_details_last);
        mBtn = findViewById(R.id.vit_import_details_btn);
        // The stop dialog is built fresh on every tap. Its content view is set after show(), once
        // the dialog's window exists, and it is centred over a transparent background.
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setBackgroundDrawableResource(R.drawable.vitTran);
                window.setContentView(R.layout.dialog_vit_importer_stop);
                window.setGravity(Gravity.CENTER);

                final View btnOk = window.findViewById(R.id.vit_dialog_importer_stop_ok);
                final View btnNo = window.findViewById(R.id.vit_dialog_importer_stop_no);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding both buttons and making the dialog non-cancellable blocks a
                        // second cancel request or dismissal while this one runs; the request's
                        // onFinish closes the dialog.
                        btnOk.setVisibility(View.INVISIBLE);
                        btnNo.setVisibility(View.INVISIBLE);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        toImportCancel(dialog);
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });

        mTextSpeed = findViewById(R.id.vit_import_details_speed);
        mTextCopied = findViewById(R.id.vit_import_details_copied);
        mFailed = findViewById(R.id.vit_import_details_failed);
        mTextCopy = findViewById(R.id.vit_import_details_copy);
        mFailedBtn = findViewById(R.id.vit_import_details_failed_btn);
        // Opens the failed-items dialog. The button is visible only when the latest poll reported
        // failures for status 1 or 3.
        mFailedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogFailed();
            }
        });
    }

    /**
     * Sends the import_cancel request and keeps it in callCancel so onStop can abort it.
     */
    private void toImportCancel(final AlertDialog dialog) {
        callCancel = Http.getInfo("storage_manage", "import_cancel", new AppCallback<JsonManage>() {

            @Override
            public void onSuccess(JsonManage jsonManage) {
                // Polls again at once so the screen shows the new state without waiting for the
                // queued timer, which initData removes. A non-zero reply status is then formatted
                // into an error dialog, so status 7 would show the stop-failed text with 7.
                initData();

                int status = jsonManage.getStatus();
                if (0 != status) {
                    showErrorDialog(String.format(getString(R.string.vit_importer_stop_failed), status));
                }
            }

            @Override
            public void onFinish() {
                dialog.cancel();
            }
        });
    }

    /**
     * The first call builds the dialog, list and adapter; later calls only show the same dialog
     * again. In both cases the show listener restarts paging from page 1.
     */
    private void showDialogFailed() {
        if (dialogFailed == null) {
            // The adapter's footer click asks for a given page again, for example to retry one
            // whose request failed.
            mAdapter = new AdapterImportFailed(new ListenerImportFailed() {
                @Override
                public void footClick(int page) {
                    getFailed(page);
                }
            });
            dialogFailed = new AlertDialog.Builder(context).create();
            dialogFailed.setCancelable(false);
            dialogFailed.setCanceledOnTouchOutside(false);
            dialogFailed.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Each showing clears the paging state: the footer is set to status 0 for page
                    // 1, and page 1 is fetched again.
                    mPage = 1;
                    mAdapter.setFootStatus(0, mPage);
                    getFailed(mPage);
                }
            });
            // Closing the dialog aborts any page request still running, so a late reply does not
            // update the list after the dialog is closed.
            dialogFailed.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callFailed != null) callFailed.cancel();
                }
            });
            // show() comes before the window is configured because the content view and size are
            // set on the dialog's window after it has been shown.
            dialogFailed.show();
            Window window = dialogFailed.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setBackgroundDrawableResource(R.drawable.vitTran);
            window.setContentView(R.layout.dialog_vit_import_failed);
            window.setGravity(Gravity.CENTER);
            RecyclerView recycler = window.findViewById(R.id.vit_dialog_import_failed_recycler);

            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recycler.setLayoutManager(layoutManager);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Pages hold 20 entries, so the next page is requested once the last visible
                    // position reaches mPage * 20. With mPage 1, seeing position 20 (the 21st row)
                    // raises mPage to 2 and fetches page 2; the next fetch comes at position 40.
                    if (mPage * 20 <= last) {
                        mPage++;
                        getFailed(mPage);
                    }
                }
            });

            recycler.setAdapter(mAdapter);
            window.findViewById(R.id.vit_dialog_import_failed_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogFailed.cancel();
                }
            });
        } else {
            dialogFailed.show();
        }
    }

    /**
     * Fetches one page of failed entries and passes the items, the end flag and the page number to
     * the adapter. The call is kept in callFailed so closing the dialog can cancel it.
     */
    private void getFailed(final int page) {
        AppMap map = new AppMap();
        map.put("usb", "failed");
        map.put("page", page);
        callFailed = Http.getInfo(map, new AppCallback<JsonImportFailed>() {

            @Override
            public void onSuccess(JsonImportFailed jsonImportFailed) {
                JsonImportFailedItem item = jsonImportFailed.getUsb();
                mAdapter.setData(item.getFailed(), item.getFailed_end(), page);
            }

            @Override
            public void onError(int code, String msg) {
                // A failure on page 1 gets the base callback's error handling. A failure on a
                // later page only sets the list footer to status 2 for that page, which leaves the
                // footer click as the way to request it again.
                if (1 == page) {
                    super.onError(code, msg);
                } else {
                    mAdapter.setFootStatus(2, page);
                }
            }
        });
    }
}
