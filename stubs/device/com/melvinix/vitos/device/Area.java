// Plain stand-in of a VitOS device for the tests and the start; not a rebuild of the device.
package com.melvinix.vitos.device;

import java.util.Map;

/**
 * One group of cgi/app.cgi requests. The device tries its areas in order; an area returns the
 * answer (top-level "code" added when missing) or null when the request is not its own.
 */
public interface Area {
    Map<String, Object> answer(Map<String, String> q);
}
