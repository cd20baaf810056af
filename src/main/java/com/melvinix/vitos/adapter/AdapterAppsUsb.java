/*
 * Shows USB storage devices as rows, each headed by the device's model and holding its own nested
 * list of partitions drawn by AdapterAppsUsbChildren. setList replaces the rows and counts how
 * many entries have model e1, to decide whether several such devices are present. That flag is
 * pushed into each InfoAppsUsb when it is bound. Clicks are not handled here; the shared listener
 * is handed to every nested partition adapter, which reports them.
 */
package com.melvinix.vitos.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoAppsUsb;

import java.util.ArrayList;

public class AdapterAppsUsb extends RecyclerView.Adapter<AdapterAppsUsb.HolderLanguage> {

    public static final String e1 = "Silent Angel E1";

    private final ArrayList<InfoAppsUsb> mList;
    private final ListenerAppsUsb mListener;

    // true when more than one E1 device is in the list
    private boolean showSerial;

    public AdapterAppsUsb(ListenerAppsUsb listener){
        mList = new ArrayList<>();
        this.mListener = listener;
    }

    public void setList(ArrayList<InfoAppsUsb> list) {
        // Counts entries whose model equals e1; TextUtils.equals treats a null model as no match.
        // With two E1 devices and one other, count ends at 2, so showSerial becomes true; with a
        // single E1 it stays false.
        int count = 0;
        for (InfoAppsUsb info:list){
            if (TextUtils.equals(e1,info.getModel())){
                count ++;
            }
        }
        showSerial = count > 1;
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public HolderLanguage onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_apps_usb,parent,false);
        return new HolderLanguage(item, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderLanguage holder, int position) {
        InfoAppsUsb usb = mList.get(position);
        // The flag is written onto the item each time it is bound, so it reflects the count from
        // the most recent setList.
        usb.setManyE1(showSerial);
        holder.setInfo(usb);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class HolderLanguage extends RecyclerView.ViewHolder {

        private final View line;
        private final TextView title;
        private final AdapterAppsUsbChildren adapter;

        HolderLanguage(@NonNull View itemView, ListenerAppsUsb listener) {
            super(itemView);
            line = itemView.findViewById(R.id.vit_list_apps_usb_line);
            title = itemView.findViewById(R.id.vit_list_apps_usb_title);
            RecyclerView recyclerView = itemView.findViewById(R.id.vit_list_apps_usb_recycler);
            recyclerView.setLayoutManager(new FullyLinearLayoutManager(itemView.getContext()));
            adapter = new AdapterAppsUsbChildren(mListener);
            recyclerView.setAdapter(adapter);
            // The nested list and its adapter are built once per holder and reused on every
            // rebind; nested scrolling is off so the outer list does the scrolling.
            recyclerView.setNestedScrollingEnabled(false);
        }

        void setInfo(InfoAppsUsb usb) {
            // Hides the divider on the first row only, so separators appear between devices but
            // not above the top one.
            line.setVisibility(getLayoutPosition()==0?View.GONE:View.VISIBLE);
            title.setText(usb.getModel());
            adapter.setList(usb,usb.getChildren());
        }

    }
}
