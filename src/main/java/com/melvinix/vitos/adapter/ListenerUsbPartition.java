package com.melvinix.vitos.adapter;

import com.melvinix.vitos.info.InfoUsbPartition;

public interface ListenerUsbPartition {

    /**
     * Called when a row is picked, with its index, its key and its entry.
     */
    void itemClick(int index,String key,InfoUsbPartition info);

}
