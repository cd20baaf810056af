/*
 * Sets the zone layout and gives its RecyclerView a LinearLayoutManager built from the activity's
 * context, which lays items out in a vertical list by default.
 */
package com.melvinix.vitos.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;

public class VitZoneActivity extends VitHttpActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vit_zone);

        RecyclerView recyclerView = findViewById(R.id.vit_zone_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
}
