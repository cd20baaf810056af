package com.melvinix.vitos.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager for a RecyclerView nested in a scrolling page. Under the page the list
 * gets an unbounded height, and the auto-measure of LinearLayoutManager then lays out all its
 * rows.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

}
