/*
 * Read-only view of a DAC details response: the inherited code reports the call's result, status
 * whether the details were read, and six text fields give names, ids and serial.
 */
package com.melvinix.vitos.json;

/**
 * Details of the connected DAC; status 0 means the details could be read.
 */
public class JsonDetails extends JsonBase {
    /**
     * Apart from the inherited code, so a successful call can still report unread details.
     */
    private int status;
    private String name, vendor_name, product_name, vendor_id, product_id, serial;

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getSerial() {
        return serial;
    }
}
