/*
 * Wraps the USB import-failure details of a reply and makes sure the nested object is never null
 * once read.
 */
package com.melvinix.vitos.json;

public class JsonImportFailed extends JsonBase {
    private JsonImportFailedItem usb;

    public JsonImportFailedItem getUsb() {
        // The assignment inside the ternary stores the new item, so later calls return the same
        // instance.
        return usb == null ? usb = new JsonImportFailedItem() : usb;
    }

    public void setUsb(JsonImportFailedItem usb) {
        this.usb = usb;
    }
}
