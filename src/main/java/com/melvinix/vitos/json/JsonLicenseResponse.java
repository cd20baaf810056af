/*
 * Models the license answer from either source: status holds the result with message and error
 * text, and the record comes under device or data, both using Data. A Data can nest the licensed
 * request as JsonLicenseRequest.
 */
package com.melvinix.vitos.json;

/**
 * License answer of the device or of the license server; status holds the license result code.
 */
public class JsonLicenseResponse extends JsonBase {
    /**
     * A nested object, unlike the int status of other responses; its code is separate from the
     * inherited code.
     */
    private Status status;
    private Data device;
    private Data data;

    public static class Status {
        private int code;
        private String message, error;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getError() {
            return error;
        }
    }

    public static class Data {
        private String serial_number, mac_address, expiry_timestamp, license_key;
        /**
         * Has the same three keys as the request the app sends.
         */
        private JsonLicenseRequest licensed_device;

        public String getSerial_number() {
            return serial_number;
        }

        public String getMac_address() {
            return mac_address;
        }

        /**
         * Seconds since the epoch, as text.
         */
        public String getExpiry_timestamp() {
            // Kept as text; Tool.getLong turns it into a number, giving 0 for null or bad text.
            return expiry_timestamp;
        }

        public String getLicense_key() {
            return license_key;
        }

        public JsonLicenseRequest getLicensed_device() {
            return licensed_device;
        }
    }

    public Status getStatus() {
        return status;
    }

    public Data getDevice() {
        return device;
    }

    public Data getData() {
        return data;
    }
}
