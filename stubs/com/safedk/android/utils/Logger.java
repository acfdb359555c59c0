// Stand-in for the SafeDK SDK's Logger (outside code that can't be had here): logs nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}
