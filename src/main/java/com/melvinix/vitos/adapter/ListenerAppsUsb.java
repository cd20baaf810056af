package com.melvinix.vitos.adapter;

import com.melvinix.vitos.info.InfoAppsUsb;
import com.melvinix.vitos.info.InfoAppsUsbChildren;

/**
 * Callback for a tap on an entry, passing both the entry and its picked child.
 */
public interface ListenerAppsUsb {

    void itemClick(InfoAppsUsb appsUsb, InfoAppsUsbChildren children);

}
