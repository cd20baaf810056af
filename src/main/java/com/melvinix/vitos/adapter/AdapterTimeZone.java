/*
 * Shows a searchable list of time-zone names, with a single placeholder row while the full list is
 * empty. mList holds everything from setData and mListFilter holds what is displayed; getFilter
 * narrows mListFilter by case-insensitive substring match against mList. setFailed switches the
 * placeholder from the loading text to the failed text. Tapping that failed placeholder calls
 * FailedClick, and tapping a real row reports the shown name through itemClick.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;

import java.util.ArrayList;

public class AdapterTimeZone extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final ArrayList<String> mList;
    private ArrayList<String> mListFilter;
    private final ListenerTimeZoneClick mListener;
    /**
     * Chooses which placeholder text shows while mList is empty; setData clears it and setFailed
     * sets it.
     */
    private boolean isFailed = false;

    public AdapterTimeZone(ListenerTimeZoneClick listener){
        mListener = listener;
        mList = new ArrayList<>();
        mListFilter = new ArrayList<>();
    }

    public void setData(ArrayList<String> data){
        isFailed = false;
        mList.clear();
        mList.addAll(data);
        // A new list, since after a filter mListFilter may be mList itself or an older result.
        mListFilter = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public void setFailed() {
        isFailed = true;
        mList.clear();
        mListFilter.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_time_zone, parent, false);
        return new HolderTimeZone(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Placeholder mode is keyed on mList, not on mListFilter, so it applies only before data
        // arrives or after setFailed.
        if (mList.isEmpty()){
            if (isFailed){
                ((HolderTimeZone)holder).setData(R.string.vit_time_zone_list_failed);
            }else {
                ((HolderTimeZone)holder).setData(R.string.vit_time_zone_list_ing);
            }
        }else {
            ((HolderTimeZone)holder).setData(mListFilter.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns one placeholder row while mList is empty. When mList has entries but the filter
        // matched none, the count is 0 and no placeholder appears.
        if (mList.isEmpty()){
            return 1;
        }else {
            return mListFilter.size();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Filter runs performFiltering on a worker thread and publishResults on the main
                // thread. Both sides are lower-cased: with query "TOK", the name "Asia/Tokyo"
                // becomes "asia/tokyo", contains "tok", and is kept.
                String query = constraint.toString().toLowerCase();
                if (query.isEmpty()) {
                    // An empty query shows the full list by reusing mList itself rather than
                    // copying it.
                    results.values = mList;
                } else {
                    final ArrayList<String> list = new ArrayList<>();
                    for (String name : mList) {
                        if (name.toLowerCase().contains(query)) {
                            list.add(name);
                        }
                    }
                    results.values = list;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The result replaces mListFilter wholesale; setFailed clears whichever list
                // object it is at that time, and setData replaces it.
                mListFilter = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    class HolderTimeZone extends RecyclerView.ViewHolder {

        HolderTimeZone(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the list is empty, only the failed placeholder reacts; the loading
                    // placeholder ignores taps.
                    if (mList.isEmpty()){
                        if (isFailed){
                            mListener.FailedClick();
                        }
                    }else if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.itemClick(mListFilter.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * itemView is cast to TextView, so list_vit_time_zone must have a TextView as its root
         * view.
         */
        void setData(String text) {
            ((TextView)itemView).setText(text);
        }

        void setData(int resId) {
            ((TextView)itemView).setText(resId);
        }
    }

    public interface ListenerTimeZoneClick {
        void FailedClick();
        void itemClick(String timeZone);
    }
}
