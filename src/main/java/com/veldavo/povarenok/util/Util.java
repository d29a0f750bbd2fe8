/*
 * Sends a debug message to AppLog.debug.
 */
package com.veldavo.povarenok.util;

import com.veldavo.povarenok.AppLog;

public class Util {

    public static void log(String msg) {
        AppLog.debug(msg);
    }
}
