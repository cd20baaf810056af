/*
 * Query map preset with app_v=2 and app_os=android; int values are stored as decimal strings.
 */
package com.melvinix.vitos.http;

import java.util.HashMap;

public class AppMap extends HashMap<String, String> {
    public AppMap() {
        super();
        super.put("app_v", "2");
        super.put("app_os", "android");
    }

    public void put(String key, int value) {
        super.put(key, String.valueOf(value));
    }
}
