/*
 * Callback for a device row's button, with the adapter position and the entry.
 */
package com.melvinix.vitos.adapter;

import com.melvinix.vitos.info.InfoDevices;

public interface ListenerDevicesClick {

    void itemClick(int index,InfoDevices info);

}
