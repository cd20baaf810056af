/*
 * Shows a paged list of failed imports with one footer row always placed after the last entry.
 * setData and setFootStatus take the page number: page 1 resets the list, while later pages keep
 * the rows and refresh the footer. The footer shows a loading, blank or retry message chosen by
 * footStatus. When tapped, it switches to loading and calls footClick with mPage, so the caller
 * must feed the outcome back through setData or setFootStatus.
 */
package com.melvinix.vitos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvinix.vitos.R;
import com.melvinix.vitos.info.InfoImportFailed;

import java.util.ArrayList;

public class AdapterImportFailed extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_BODY = 0;
    private static final int TYPE_FOOT = 1;

    private final ListenerImportFailed mListener;
    private final ArrayList<InfoImportFailed> mList;
    /**
     * Footer state: 0 shows the loading text, 1 shows nothing, and any other value shows the retry
     * text. Only 2 makes the footer clickable.
     */
    private int footStatus;
    /**
     * Last page number passed in; the footer click hands it to the listener.
     */
    private int mPage = 1;

    public AdapterImportFailed(ListenerImportFailed listener){
        mListener = listener;
        mList = new ArrayList<>();
    }

    /**
     * Page 1 replaces all rows. Later pages append: their rows are signalled as inserted at the old
     * size, and the footer, now after them, as changed so that it shows the new status.
     */
    public void setData(ArrayList<InfoImportFailed> list, int status, int page) {
        mPage = page;
        footStatus = status;
        if (1 == mPage){
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }else {
            final int size = mList.size();
            mList.addAll(list);
            notifyItemRangeInserted(size, list.size());
            // Example: with 10 rows shown, page 2 brings 5. The new rows are signalled at 10..14,
            // and the footer, now at position 15, is getItemCount()-1 = 16-1.
            notifyItemChanged(getItemCount()-1);
        }
    }

    public void setFootStatus(int status, int page) {
        mPage = page;
        footStatus = status;
        // On page 1 the rows are dropped, leaving only the footer to show the status; later pages
        // keep their rows and redraw just the footer.
        if (1 == mPage){
            mList.clear();
            notifyDataSetChanged();
        }else {
            notifyItemChanged(getItemCount()-1);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOT){
            View view = inflater.inflate(R.layout.list_vit_import_foot,parent,false);
            return new FootHolder(view);
        }else {
            View view = inflater.inflate(R.layout.list_vit_import_failed,parent,false);
            return new HolderImportFailed(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOT){
            ((FootHolder)holder).setStatus(footStatus);
        }else {
            ((HolderImportFailed)holder).setInfo(mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so even an empty list has one row.
        return mList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at index mList.size(), one past the last entry.
        if (position == mList.size()){
            return TYPE_FOOT;
        }
        return TYPE_BODY;
    }

    private class FootHolder extends RecyclerView.ViewHolder {

        private final TextView mFootText;

        FootHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the shared footStatus, not only the view, keeps the loading state if
                    // the footer is rebound before new data arrives.
                    footStatus = 0;
                    setStatus(footStatus);
                    mListener.footClick(mPage);
                }
            });
            mFootText = itemView.findViewById(R.id.vit_list_import_failed_foot);
        }

        void setStatus(int status) {
            itemView.setEnabled(2 == status);
            if (1 == status){
                mFootText.setText("");
            }else {
                mFootText.setText(status == 0?R.string.vit_import_failed_loading:R.string.vit_import_failed_retry);
            }
        }
    }
}
