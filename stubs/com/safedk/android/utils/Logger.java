// Stand-in for SafeDK's Logger, which is not public: the tracing calls SafeDK adds to the code go
// nowhere. Only the members the app calls.
package com.safedk.android.utils;

public final class Logger {
    public static void d(String message) {
    }
}
