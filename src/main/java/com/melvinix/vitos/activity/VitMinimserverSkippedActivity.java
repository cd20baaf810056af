package com.melvinix.vitos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.info.InfoMinimserverSkipped;
import com.melvinix.vitos.info.InfoMinimserverSkippedFile;
import com.melvinix.vitos.json.JsonMinimserverSkipped;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * Files and playlists that MinimServer's scan skipped.
 */
public class VitMinimserverSkippedActivity extends VitHttpActivity {
    private Call<String> callData;
    private TextView mFileTitle, mFile, mM3uTitle, mM3u;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_minimserver_skipped);
        showToolbarBack();

        mFileTitle = findViewById(R.id.vit_minimserver_skipped_file_title);
        mFile = findViewById(R.id.vit_minimserver_skipped_file);
        mM3uTitle = findViewById(R.id.vit_minimserver_skipped_m3u_title);
        mM3u = findViewById(R.id.vit_minimserver_skipped_m3u);
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != callData) callData.cancel();
    }

    private void initData() {
        AppMap appMap = new AppMap();
        appMap.put("application", "minimserver");
        appMap.put("control", "vitos_skipped_list");
        callData = Http.getInfoLong(appMap, new AppCallback<JsonMinimserverSkipped>() {
            @Override
            public void onSuccess(JsonMinimserverSkipped json) {
                InfoMinimserverSkipped skipped = json.getSkipped_list();
                mFileTitle.setText(String.format(getString(R.string.vit_minimserver_skipped_file), skipped.getFile_num()));
                mFile.setText(getLines(skipped.getFile()));
                mM3uTitle.setText(String.format(getString(R.string.vit_minimserver_skipped_m3u), skipped.getM3u_num()));
                mM3u.setText(getLines(skipped.getM3u()));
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
     * One path a line; an empty list shows the "none" text.
     */
    private String getLines(ArrayList<InfoMinimserverSkippedFile> list) {
        if (list.isEmpty()) return getString(R.string.vit_minimserver_skipped_none);
        StringBuilder lines = new StringBuilder();
        for (InfoMinimserverSkippedFile item : list) {
            if (lines.length() > 0) lines.append('\n');
            lines.append(item.getFile());
        }
        return lines.toString();
    }
}
