/*
 * USB reply with a USB object and a list of block devices. getBlock never returns null, and
 * isManyE1 tests whether at least two of the blocks are E1 devices.
 */
package com.melvinix.vitos.json;

import com.melvinix.vitos.info.InfoBlock;
import com.melvinix.vitos.info.InfoUsb;

import java.util.ArrayList;
import java.util.List;

public class JsonUsb extends JsonBase {
    private InfoUsb usb;
    private List<InfoBlock> blockdevices;

    public InfoUsb getUsb() {
        return usb;
    }

    public void setUsb(InfoUsb usb) {
        this.usb = usb;
    }

    public List<InfoBlock> getBlock() {
        // An empty default is new on each call and not stored, so adding to it does not change
        // this object.
        return blockdevices == null ? new ArrayList<>() : blockdevices;
    }

    public void setBlock(List<InfoBlock> blockdevices) {
        this.blockdevices = blockdevices;
    }

    /**
     * 是否有多于一个E1设备
     */
    public boolean isManyE1(){
        // Counts blocks whose isE1 is true. For example, three blocks with two E1 give a count of
        // 2 and return true, while one E1 returns false.
        int count = 0;
        for (InfoBlock block: getBlock()
             ) {
            if (block.isE1()){
                count++;
            }
        }
        return count > 1;
    }
}
