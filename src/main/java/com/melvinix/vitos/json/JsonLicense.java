/*
 * Constants for the licensing service: a base address, returned by getUrlBase, and two relative
 * paths for applying for and validating a license.
 */
package com.melvinix.vitos.json;

public class JsonLicense {
    private static final String urlBaseTest = "https://api-test.licensing.example";
    private static final String urlBase = "https://api.licensing.example";
    public static String getUrlBase(){
        // Always returns the non-test base. The test constant is not referred to anywhere else in
        // this class.
        return urlBase;
    }
    public static final String urlRequest = "vitos/v1/license/apply";
    public static final String urlVerify = "vitos/v1/license/validate";
}
