/*
 * Callback contract that receives either a list of InfoDevices or one matched InfoDevices object.
 */
package com.melvinix.vitos.listener;

import com.melvinix.vitos.info.InfoDevices;

import java.util.ArrayList;

public interface UdpDevicesListener {
    void receiveList(ArrayList<InfoDevices> list);

    void matchDevice(InfoDevices devices);
}
