/*
 * Holds the list of devices drawn by HolderDevices rows and hands the click listener to each
 * holder it creates; setData replaces the whole list and redraws every row.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoDevices;

import java.util.ArrayList;

public class AdapterDevices extends RecyclerView.Adapter<HolderDevices> {

    private final ArrayList<InfoDevices> mDevices;
    private final ListenerDevicesClick mListener;

    public AdapterDevices(ListenerDevicesClick listener){
        mListener = listener;
        mDevices = new ArrayList<>();
    }

    public void setData(ArrayList<InfoDevices> devices){
        mDevices.clear();
        mDevices.addAll(devices);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own backing list, not a copy, so a caller that changes it must also
     * call a notify method before the view shows the change.
     */
    public ArrayList<InfoDevices> getData() {
        return mDevices;
    }

    @NonNull
    @Override
    public HolderDevices onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_vit_devices, parent,false);
        return new HolderDevices(item,mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderDevices holder, int position) {
        holder.setInfo(mDevices.get(position));
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }
}
