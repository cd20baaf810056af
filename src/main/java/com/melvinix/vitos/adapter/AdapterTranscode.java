/*
 * Shows a list of strings as tappable rows, inflating one of two layouts chosen by the khz flag
 * given to the constructor. A tap reports the row's position and its string from the list to
 * ListenerLanguageClick.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;

import java.util.List;

public class AdapterTranscode extends RecyclerView.Adapter<AdapterTranscode.HolderLanguage> {

    private final List<String> mList;
    private final ListenerLanguageClick mListener;
    private final boolean isKhz;

    public AdapterTranscode(List<String> list, ListenerLanguageClick listener,boolean khz){
        // The caller's list is held directly, not copied, so later changes to it show up only
        // after the adapter is notified.
        mList = list;
        mListener = listener;
        isKhz = khz;
    }

    @NonNull
    @Override
    public HolderLanguage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must contain a view with id vit_list_transcode, because the holder looks it
        // up whichever one was inflated.
        final int id = isKhz?R.layout.list_vit_transcode_khz: R.layout.list_vit_transcode_bits;
        View item = LayoutInflater.from(parent.getContext()).inflate(
                id,parent,false);
        return new HolderLanguage(item,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLanguage holder, int position) {
        holder.setTitle(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderLanguage extends RecyclerView.ViewHolder {

        private final TextView textTitle;

        HolderLanguage(@NonNull View itemView, ListenerLanguageClick listener) {
            super(itemView);
            textTitle = itemView.findViewById(R.id.vit_list_transcode);
            itemView.setOnClickListener(v -> {
                // The layout position indexes mList, so the reported string comes from the list
                // rather than from the text on screen.
                int position = getLayoutPosition();
                listener.itemClick(position,mList.get(position));
            });
        }

        void setTitle(String s) {
            textTitle.setText(s);
        }
    }
}
