/*
 * Checks for a whole-string IPv4 literal with octets 0 to 255, no leading zeros and no port.
 */
package com.xs.utils;

public class IpUtils {

    /**
     * A dotted IPv4 literal such as 192.0.2.1.
     */
    public static boolean isIp(String text) {
        return text != null && text.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }
}
