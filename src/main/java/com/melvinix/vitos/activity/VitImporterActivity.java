/*
 * Shows the state of a USB import on a remote device, fetched over HTTP, and lets the user start
 * or stop that import and pick a source partition. initData fetches the full state and redraws
 * every section. While the status is 2, 3 or 4, it hands over to getProgress, which polls a
 * lighter progress call each second and returns control to initData once the status is 0, 1 or 9.
 * Both loops run on one Handler through two Runnables, and initData and getProgress each remove
 * both pending posts first, so only one timer chain is alive. The fetches write mStatus, chooseId,
 * mUsbName and partition, and the buttons, the start and cancel requests and the partition dialog
 * read them.
 */
package com.melvinix.vitos.activity;

import android.annotation.SuppressLint;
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
 * Takes context and isActive from VitHttpActivity and uses both throughout.
 */
public class VitImporterActivity extends VitHttpActivity {

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * posted Runnables and their view updates run there.
     */
    private final Handler handler = new Handler();
    /**
     * These are the delayed re-entries into getProgress and initData. They are kept as fields so
     * that removeCallbacks can drop exactly these posts.
     */
    private Runnable runnableProgress;
    private Runnable runnableData;

    private View   progress;

    private View   mEmpty;
    private View   mEmptyBtn;
    private View   mEmptyWhat;

    private View   mLayoutSource;
    private TextView mTextSource;

    private View   mLayoutPartition;
    private TextView mTextPartition;
    private View   mBtnPartition;
    private AlertDialog     mDialogPartition;
    private AdapterImportPartition partitionAdapter;
    private ArrayList<InfoUsbPartition> partition;
    private String  usbModel;
    private TextView partitionModel;

    private View   mLayoutSize;
    private TextView mTextSize;

    private TextView mTextStatus;
    private ProgressView mProgress;

    private TextView mTextLast;

    private TextView mBtn;
    private TextView mBtnDetails;

    private String mUsbName;
    private int    mStatus;
    private int    chooseId = -1;

    /**
     * These hold the in-flight requests so that onStop can cancel them. Each one is replaced by
     * the next call of its kind.
     */
    private Call<String> callData;
    private Call<String> callImport;
    private Call<String> callProgress;
    private Call<String> callCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState  );
        setContentView( R.layout.activity_vit_importer );
        showToolbarBack();

        // Both Runnables check isActive, so a post that fires after the screen has stopped does
        // not start a request.
        runnableProgress = () -> {
            if ( isActive ) getProgress();
        };

        runnableData = () -> {
            if ( isActive ) initData();
        };
        // Views are looked up here, before onStart runs initData, because the fetch callbacks
        // write straight into these fields.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each onStart starts a fresh fetch, which restarts the polling loop that onStop broke
        // off.
        initData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ( callData != null )     callData.cancel();
        if ( callImport != null )   callImport.cancel();
        if ( callProgress != null ) callProgress.cancel();
        if ( callCancel != null )   callCancel.cancel();

        // Removing both posts ends the loop. Without this, the Runnables would still fire later
        // and be held back only by isActive.
        handler.removeCallbacks( runnableProgress );
        handler.removeCallbacks( runnableData );
    }

    /**
     * Fetches the full import state, redraws every section and schedules the next refresh. The
     * empty case, status 0 and status 1 retry after 60 s. Status 9 with a code retries after 1 s.
     * Statuses 2, 3 and 4 switch to getProgress after 1 s. An error retries after 60 s.
     */
    private void initData() {
        // Clearing both posts first keeps a single timer chain, because buttons, dialogs and
        // callbacks also call this method while a post may be queued.
        handler.removeCallbacks( runnableProgress );
        handler.removeCallbacks( runnableData );

        AppMap map = new AppMap();
        map.put( "usb", "all" );

        // todo "choose_id", 在nas挂载点有多个分区时需要传
        if ( -1 != chooseId ) {
            // Once a partition is known, it is sent back so the server reports on that partition.
            map.put( "choose_id", chooseId );
        }

        callData = Http.getInfo( map,new AppCallback<JsonUsb>(){
            @Override
            public void onSuccess( JsonUsb response ) {
                InfoUsb usb = response.getUsb();
                usb.setManyE1( response.isManyE1() );
                mStatus = usb.getStatus();
                mUsbName = usb.getName();
                String text = usb.getMessage();

                // 无u盘
                if ( 9 == mStatus && ( TextUtils.equals( "903", text ) || TextUtils.equals( "906", text ) ) ) {
                    // Re-enables the refresh button that its own click disabled, then retries
                    // after a minute. The rest of the screen is left as it was.
                    mEmptyBtn.setEnabled( true );
                    mEmpty.setVisibility( View.VISIBLE );
                    mEmptyWhat.setVisibility( View.GONE );
                    handler.postDelayed( runnableData, 60000 );
                    return;
                }

                mEmpty.setVisibility( View.GONE );
                mEmptyWhat.setVisibility( View.VISIBLE );

                // 信息
                usbModel = usb.getModel();
                // With no model, the row is hidden but its text is still set, using the literal
                // "null".
                mLayoutSource.setVisibility( TextUtils.isEmpty( usbModel ) ? View.GONE : View.VISIBLE );
                mTextSource.setText( String.format( getString( R.string.vit_importer_name ), TextUtils.isEmpty( usbModel ) ? "null" : usbModel ) );

                partition = usb.getPartition();
                if ( partition.isEmpty() ) {
                    mLayoutPartition.setVisibility( View.GONE );
                } else {
                    mLayoutPartition.setVisibility( View.VISIBLE );
                    // chooseId comes from the server only when the partition list is non-empty.
                    // Otherwise the previous value stays.
                    chooseId = usb.getChoose_id();
                    // The picker button appears only with two or more partitions. It and the row
                    // are clickable only at status 0 or 1. With a single partition the row is
                    // shown but disabled.
                    boolean isShow = partition.size() > 1;
                    mBtnPartition.setVisibility( isShow ? View.VISIBLE : View.GONE );
                    if ( isShow ) {
                        boolean isEnabled = ( 0 == mStatus || 1 == mStatus );
                        mBtnPartition.setEnabled( isEnabled );
                        mLayoutPartition.setEnabled( isEnabled );
                    } else {
                        mLayoutPartition.setEnabled( false );
                    }

                    // Fills the row from the partition whose id equals chooseId. For example,
                    // chooseId 2 with ids 1 and 2 uses the second entry. If no id matches, the row
                    // keeps its previous text.
                    for ( InfoUsbPartition p : partition ) {
                        if ( chooseId != p.getId() ) continue;
                        mTextPartition.setText( String.format( getString( R.string.vit_backup_partition ), chooseId, p.getLabel( context ), p.getSize() ) );
                        break;
                    }
                }

                String size = usb.getUsed();
                mLayoutSize.setVisibility( TextUtils.isEmpty( size ) ? View.GONE : View.VISIBLE );
                mTextSize.setText( TextUtils.isEmpty( size ) ? "null" : size );


                // 中间
                if ( 2 == mStatus ) {
                    // A null title makes showStatus draw the value alone in the accent colour. The
                    // button stays enabled, because a click at status 2 or 3 opens the stop
                    // dialog.
                    showStatus( null, getString( R.string.vit_importer_scanning ) );
                    mBtn.setEnabled( true );

                } else if ( 3 == mStatus ) {
                    // For example, a progress of 45 shows the importing title followed by "45%"
                    // and sets the bar to 45.
                    int pro = usb.getProgress();
                    showStatus( getString( R.string.vit_importer_importing ), pro + "%" );
                    mProgress.setProgress( pro );
                    mBtn.setEnabled( true );

                } else if ( 4 == mStatus ) {
                    showStatus( null, getString( R.string.vit_importer_report ) );
                    mBtn.setEnabled( false );

                } else if ( 9 == mStatus ) {
                    // The message is read as a numeric code. Any code not listed in the switch
                    // gets the 904 text.
                    int code = Tool.getInt( text );

                    // The bottom line is shown only for codes 910 and 911. The early return below
                    // keeps this setting.
                    mTextLast.setVisibility( ( 910 == code || 911 == code ) ? View.VISIBLE : View.GONE );

                    // 状态
                    switch ( code ) {
                        case 901:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_importer_901 ) );
                            break;
                        case 902:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_importer_902 ) );
                            break;
                        case 905:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_roon_ready ) );
                            break;
                        case 906:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_importer_906 ) );
                            break;
                        case 910:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_backup_is_importer ) );

                            // last
                            showLast( getString( R.string.vit_importer_last ), getString( R.string.vit_importer_not ), R.color.vitGray );
                            break;
                        case 911:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_backup_is_importer ) );
                            // This must come after showStatus, which has just set the grey colour
                            // that this line overrides with red.
                            mTextStatus.setTextColor( ContextCompat.getColor( context, R.color.colorRed ) );

                            // last
                            if ( TextUtils.equals( "410", usb.getFailed_code() ) ) showLast( getString( R.string.vit_importer_last ), getString( R.string.vit_importer_cancelled ), R.color.colorRed );
                            else {
                                // A failed code of 410 was handled above. Here a failed count of
                                // "0" reads as finished, and any other count such as "3" is
                                // formatted into the failed text in red.
                                String num = usb.getFailed_num();
                                if ( TextUtils.equals( "0", num ) ) showLast( getString( R.string.vit_importer_last ), getString( R.string.vit_importer_finished ), R.color.vitGray );
                                else showLast( getString( R.string.vit_importer_last ), String.format( getString( R.string.vit_importer_failed ), num ), R.color.colorRed );
                            }
                            break;
                        default:
                            showStatus( getString( R.string.vit_format_status ), getString( R.string.vit_importer_904 ) );
                            break;
                    }

                    // At status 9 start is locked and details opens only for 911. The bar is
                    // hidden, and the refresh runs after 1 s. The method returns before the shared
                    // tail, so that tail's settings do not apply.
                    mBtn.setText( R.string.vit_importer_start );
                    mBtn.setEnabled( false );
                    mBtnDetails.setText( R.string.vit_importer_details_last );
                    mBtnDetails.setEnabled( ( 911 == code ) );
                    mProgress.setVisibility( View.GONE );

                    handler.postDelayed( runnableData, 1000 );
                    return;

                } else {
                    // An enough value of 0 enables start and picks the enough0 text. Any other
                    // value disables start and picks enough1.
                    mBtn.setEnabled( 0 == usb.getEnough() );
                    showStatus( getString( R.string.vit_format_status ), getString( 0 == usb.getEnough() ? R.string.vit_importer_enough0 : R.string.vit_importer_enough1 ) );
                }

                // The bar is visible only at status 3.
                mProgress.setVisibility( ( 3 == mStatus ) ? View.VISIBLE : View.GONE );

                // 底部
                mTextLast.setVisibility( View.VISIBLE );

                // The label reads as the current file during status 3 and as the last result
                // otherwise.
                String last = ( 3 == mStatus ) ? getString( R.string.vit_importer_file ) : getString( R.string.vit_importer_last );
                // Unlike code 911, status 1 takes its count from the message itself. A message of
                // "0" reads as finished, and "5" is formatted into the failed text. A failed code
                // of 410 takes precedence as cancelled.
                if ( 1 == mStatus ) {
                    if ( TextUtils.equals( "410", usb.getFailed_code() ) ) showLast( last, getString( R.string.vit_importer_cancelled ), R.color.colorRed );
                    else if ( TextUtils.equals( "0", text ) ) showLast( last, getString( R.string.vit_importer_finished ), R.color.vitGray );
                    else showLast( last, String.format( getString( R.string.vit_importer_failed ), text ), R.color.colorRed );
                } else if ( 3 == mStatus ) {
                    // At status 3 the message is shown as it is, in grey.
                    showLast( last, text, R.color.vitGray );
                } else {
                    showLast( last, getString( R.string.vit_importer_not ), R.color.vitGray );
                }

                // The button reads start at status 0 or 1 and stop otherwise. This matches the
                // click handler, which cancels at 2 or 3; at 4 the button was disabled above.
                mBtn.setText( ( 0 == mStatus || 1 == mStatus ) ? R.string.vit_importer_start : R.string.vit_importer_stop );
                mBtnDetails.setText( ( 1 == mStatus ) ? R.string.vit_importer_details_last : R.string.vit_importer_details );
                // Details is disabled at status 0 and 4. Status 9 never reaches this line.
                mBtnDetails.setEnabled( !( 0 == mStatus || 4 == mStatus || 9 == mStatus ) );

                // Idle states refresh slowly. Active states switch to the one-second progress
                // poll.
                if ( 0 == mStatus || 1 == mStatus || 9 == mStatus ) {
                    handler.postDelayed( runnableData, 60000 );
                } else {
                    handler.postDelayed( runnableProgress, 1000 );
                }
            }

            // A failed fetch gives the refresh button back and keeps the slow retry.
            @Override
            public void onError( int code, String message ) {
                super.onError( code, message );
                mEmptyBtn.setEnabled( true );
                handler.postDelayed( runnableData, 60000 );
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the loading view when the first fetch finishes. After that, progress is
                // cached, so later fetches skip this block.
                if ( progress == null ) {
                    progress = findViewById( R.id.vit_progress );
                    progress.setVisibility( View.GONE );
                }
            }
        } );
    }

    /**
     * Polls only the progress and redraws the status, bar, bottom line and button states. Button
     * texts are not changed, so they keep what initData set before it handed over.
     */
    private void getProgress() {
        handler.removeCallbacks( runnableProgress );
        handler.removeCallbacks( runnableData );
        callProgress = Http.getInfo( "usb", "progress", new AppCallback<JsonUsb>() {
            @Override
            public void onSuccess( JsonUsb response ) {
                InfoUsb usb = response.getUsb();
                mStatus = usb.getStatus();

                // Idle and ended states need the full layout, so control goes back to initData,
                // which also takes over scheduling.
                if ( ( 0 == mStatus ) || ( 1 == mStatus ) || ( 9 == mStatus ) ) {
                    initData();
                    return;
                }

                // 中间
                if ( 2 == mStatus ) {
                    showStatus( null, getString( R.string.vit_importer_scanning ) );

                } else if ( 3 == mStatus ) {
                    int pro = usb.getProgress();
                    showStatus( getString( R.string.vit_importer_importing ), pro + "%" );
                    mProgress.setProgress( pro );

                } else if ( 4 == mStatus ) {
                    showStatus( null, getString( R.string.vit_importer_report ) );
                }

                mProgress.setVisibility( ( 3 == mStatus ) ? View.VISIBLE : View.GONE );

                // 底部
                if ( 3 == mStatus ) {
                    showLast( getString( R.string.vit_importer_file ), usb.getMessage(), R.color.vitGray );
                } else {
                    showLast( getString( R.string.vit_importer_last ), getString( R.string.vit_importer_not ), R.color.vitGray );
                }

                // At status 4 both buttons are disabled. At 2 or 3 they stay enabled, so the user
                // can stop the import or open details.
                mBtn.setEnabled( 4 != mStatus );
                mBtnDetails.setEnabled( 4 != mStatus );

                handler.postDelayed( runnableProgress, 1000 );
            }

            // A failed poll is tried again a second later.
            @Override
            public void onError( int code, String message ) {
                super.onError( code, message );
                handler.postDelayed( runnableProgress, 1000 );
            }
        } );
    }

    // 状态/透传
    @SuppressLint ("SetTextI18n")
    private void showStatus( String title, String value ) {
        // An empty or null value hides the status view. An empty title shows the value alone in
        // accent colour. Otherwise the text is grey, with the title part bold black.
        if ( TextUtils.isEmpty( value )  ) {
            mTextStatus.setVisibility( View.GONE );
        } else {
            mTextStatus.setVisibility( View.VISIBLE );

            if ( TextUtils.isEmpty( title )  ) {
                mTextStatus.setTextColor( ContextCompat.getColor( context, R.color.colorAccent ) );
                mTextStatus.setText( value );

            } else {
                mTextStatus.setTextColor( ContextCompat.getColor( context, R.color.vitGray ) );

                // Both spans cover 0 to title.length(), so only the title is styled. For a
                // 7-character title followed by "45%", characters 7 to 9 keep the grey view
                // colour.
                Spannable span = new SpannableString( title + "" + value );
                span.setSpan( new StyleSpan( Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                span.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.vitBlack ) ) , 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                mTextStatus.setText( span );
            }
        }
    }

    /**
     * colorRes is the colour resource for the value part. The title part is always bold black.
     */
    private void showLast( String title, String value, int colorRes ) {
        // title must be non-null, since its length sets the span end. Unlike showStatus, no empty
        // check is made here.
        mTextLast.setTextColor( ContextCompat.getColor( context, colorRes ) );

        Spannable span = new SpannableString( title + "" + value );
        span.setSpan( new StyleSpan( Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        span.setSpan( new ForegroundColorSpan( ContextCompat.getColor( context, R.color.vitBlack ) ) , 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        mTextLast.setText( span );
    }

    /**
     * Looks up the views, swaps in device-specific images and wires every click listener.
     */
    private void initView() {
        // z1 plus 图片
        InfoDevices mDevices = ToolSave.getInfoDevice( context );
        // When no device info is saved, all three flags are false and the layout's default image
        // stays.
        final boolean isZ1Plus = mDevices != null && mDevices.isZ1Plus();
        final boolean isZ1C = mDevices != null && mDevices.isZ1C();
        final boolean isH05 = mDevices != null && mDevices.isH05();

        // H05 is checked first, so it wins if more than one flag is true.
        if ( isH05 ) {
            ( ( ImageView ) findViewById( R.id.vit_importer_empty_image ) ).setImageResource( R.mipmap.vit_backup_empty_black_h05 );
        } else if ( isZ1Plus ) {
            ( ( ImageView ) findViewById( R.id.vit_importer_empty_image ) ).setImageResource( R.mipmap.vit_backup_empty_black_z1_plus );
        } else if ( isZ1C ) {
            ( ( ImageView ) findViewById( R.id.vit_importer_empty_image ) ).setImageResource( R.mipmap.vit_backup_empty_black_z1_c );
        }

        // 无u盘
        mEmpty = findViewById( R.id.vit_importer_empty );
        mEmptyBtn = findViewById( R.id.vit_importer_empty_refresh );
        // Disabling the button prevents repeated taps. The fetch re-enables it in the empty case
        // and on error.
        mEmptyBtn.setOnClickListener( ( view ) -> {
            mEmptyBtn.setEnabled( false );
            initData();
        } );

        mEmptyWhat = findViewById( R.id.vit_importer_what );
        mEmptyWhat.setOnClickListener( ( view ) -> {
            // The dialog is shown first, and then its window content is replaced with the custom
            // layout.
            AlertDialog dialog = new AlertDialog.Builder( context ).create();
            dialog.show();
            Window w = dialog.getWindow();
            assert w != null;
            w.setBackgroundDrawableResource( R.drawable.vitTran );
            w.setContentView( R.layout.dialog_vit_importer_what );
            w.setGravity( Gravity.CENTER );

            // z1 plus 图片
            if ( isH05 ) {
                ( ( ImageView ) w.findViewById( R.id.vit_dialog_importer_image ) ).setImageResource( R.mipmap.vit_backup_empty_gray_h05 );
            } else if ( isZ1Plus ) {
                ( ( ImageView ) w.findViewById( R.id.vit_dialog_importer_image ) ).setImageResource( R.mipmap.vit_backup_empty_gray_z1_plus );
            } else if ( isZ1C ) {
                ( ( ImageView ) w.findViewById( R.id.vit_dialog_importer_image ) ).setImageResource( R.mipmap.vit_backup_empty_gray_z1_c );
            }

            w.findViewById( R.id.vit_dialog_importer_what_ok ).setOnClickListener( (v) -> dialog.cancel() );
        } );

        mLayoutSource = findViewById( R.id.vit_importer_source_layout );
        mTextSource = findViewById( R.id.vit_importer_source );

        mLayoutPartition = findViewById( R.id.vit_importer_partition_layout );
        // Taps go to btnPartition, which itself ignores lists with fewer than two partitions.
        mLayoutPartition.setOnClickListener( view -> btnPartition() );
        mTextPartition = findViewById( R.id.vit_importer_partition );
        mBtnPartition = findViewById( R.id.vit_importer_partition_btn );

        mLayoutSize = findViewById( R.id.vit_importer_size_layout );
        mTextSize = findViewById( R.id.vit_importer_size );

        // 中间
        mTextStatus = findViewById( R.id.vit_importer_status );
        mProgress = findViewById( R.id.vit_importer_progress );

        // 底部
        mTextLast = findViewById( R.id.vit_importer_last );

        mBtn = findViewById( R.id.vit_importer_btn );
        // The action is chosen from mStatus at click time. Status 2 or 3 opens the stop
        // confirmation. Any other status disables the button and sends a start request.
        mBtn.setOnClickListener( (v) -> {
            if ( 2 == mStatus || 3 == mStatus ) toImportCancel();
            else {
                mBtn.setEnabled( false );
                toImport();
            }
        } );

        mBtnDetails = findViewById( R.id.vit_importer_details );
        mBtnDetails.setOnClickListener( (v) -> startActivity( new Intent( context, VitImportDetailsActivity.class ) ) );
    }

    // 开始
    private void toImport() {
        // Sends the import request with the USB name, the chosen partition if any, and the phone's
        // time. Any answer triggers a refresh. A non-zero status shows a mapped error, and a
        // network error re-enables the button.
        AppMap map = new AppMap();
        map.put( "storage_manage", "import" );
        map.put( "usb_name", mUsbName );

        if ( -1 != chooseId ) {
            map.put( "choose_id", chooseId );
        }

        // 手机时间 格式：2023-01-03_10:51:26
        String time = new SimpleDateFormat( "yyyy-MM-dd_HH:mm:ss" ).format( new Date() );
        map.put( "app_time", time );

        callImport = Http.getInfo( map, new AppCallback<JsonManage>() {
            @Override
            public void onSuccess( JsonManage response ) {
                // The refresh runs before the status check, so the screen follows the server
                // whether or not the start succeeded.
                initData();

                int code = response.getStatus();
                if ( 0 != code ) {
                    showErrorDialog( getStartErrorText( response.getMessage() ) );
                }
            }

            @Override
            public void onError( int status, String msg ) {
                super.onError( status, msg );
                mBtn.setEnabled( true );
            }
        } );
    }

    // 取消
    @SuppressLint ("SetTextI18n")
    private void toImportCancel() {
        // Asks the user to confirm before sending import_cancel.
        AlertDialog dialog = new AlertDialog.Builder( context ).create();
        dialog.show();
        Window w = dialog.getWindow();
        assert w != null;
        w.setBackgroundDrawableResource( R.drawable.vitTran );
        w.setContentView( R.layout.dialog_vit_importer_stop );
        w.setGravity( Gravity.CENTER );

        View ok = w.findViewById( R.id.vit_dialog_importer_stop_ok );
        View no = w.findViewById( R.id.vit_dialog_importer_stop_no );
        ok.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Hiding both buttons and blocking dismissal stop a second tap or an early close
                // while the request runs.
                ok.setVisibility( View.INVISIBLE );
                no.setVisibility( View.INVISIBLE );
                dialog.setCancelable( false );
                dialog.setCanceledOnTouchOutside( false );

                callCancel = Http.getInfo( "storage_manage", "import_cancel", new AppCallback<JsonManage>() {
                    @Override
                    public void onSuccess( JsonManage response ) {
                        initData();

                        int code = response.getStatus();
                        if ( 0 != code ) {
                            // The numeric status is formatted into the stop-failed text.
                            showErrorDialog( String.format( getString( R.string.vit_importer_stop_failed ), code ) );
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the dialog after either success or failure.
                        dialog.cancel();
                    }
                } );

            }
        } );

        no.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dialog.cancel();
            }
        } );
    }

    /**
     * Parses the message into a code and picks the matching start-error template with that code
     * formatted in. An unlisted code such as 905 falls back to the 801 template but still shows
     * 905.
     */
    private String getStartErrorText( String text ) {
        int num = Tool.getInt( text );
        switch ( num ) {
            case 801:
                return String.format( getString( R.string.vit_importer_start_801 ), num );
            case 802:
                return String.format( getString( R.string.vit_importer_start_802 ), num );
            case 803:
                return String.format( getString( R.string.vit_importer_start_803 ), num );
            case 804:
                return String.format( getString( R.string.vit_importer_start_804 ), num );
            case 805:
                return String.format( getString( R.string.vit_importer_start_805 ), num );
            case 901:
                return String.format( getString( R.string.vit_importer_start_901 ), num );
            case 902:
                return String.format( getString( R.string.vit_importer_start_902 ), num );
            case 903:
                return String.format( getString( R.string.vit_importer_start_903 ), num );
            case 904:
                return String.format( getString( R.string.vit_importer_start_904 ), num );
            default:
                return String.format( getString( R.string.vit_importer_start_801 ), num );
        }
    }

    // 分区
    private void btnPartition() {
        // The picker opens only when a list with at least two partitions has been fetched.
        if ( null == partition ) return;
        if ( partition.size() < 2 ) return;

        // The dialog is built once and cached. Later opens only show it again, and lines at the
        // end refresh its contents each time.
        if ( mDialogPartition == null ) {
            mDialogPartition = new AlertDialog.Builder( context ).create();
            mDialogPartition.show();

            Window w = mDialogPartition.getWindow();
            // If the window is missing, this returns before partitionModel and partitionAdapter are set.
            // The dialog is then already cached, so later opens go to the else branch.
            if ( w == null ) return;
            w.setBackgroundDrawableResource( R.drawable.vitTran );
            w.setContentView( R.layout.dialog_vit_import_partition );
            w.setGravity( Gravity.CENTER );

            partitionModel = w.findViewById( R.id.vit_dialog_backup_partition_model );
            partitionModel.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG );
            partitionModel.getPaint().setAntiAlias( true );

            RecyclerView recyclerView = w.findViewById( R.id.vit_dialog_import_partition_list );
            recyclerView.setLayoutManager( new LinearLayoutManager( context ) );
            // A selection stores the new id and label, refetches with that choose_id and closes
            // the dialog. It also sets the size row straight from the chosen partition's info,
            // before the fetch returns.
            partitionAdapter = new AdapterImportPartition( ( id, text, info ) -> {
                chooseId = id;
                mTextPartition.setText( text );
                initData();

                // 切换后取消弹窗
                mDialogPartition.cancel();

                // 空间
                String size = info.getUsed();
                mTextSize.setText( TextUtils.isEmpty( size ) ? "null" : size );
            } );
            recyclerView.setAdapter( partitionAdapter );
        } else {
            mDialogPartition.show();
        }

        // Refreshes the model and the list on every open, so the highlighted entry follows the
        // latest chooseId.
        partitionModel.setText( usbModel );
        partitionAdapter.setData( partition, chooseId );
    }
}
